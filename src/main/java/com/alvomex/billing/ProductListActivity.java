/*
 * Activity that lists purchasable products and drives in-app purchases through a shared
 * BillingHelper. onStart registers it as a listener and starts billing setup, and onStop
 * unregisters it. In between, loaded SKU details rebuild the product list and completed purchases
 * mark rows owned. Buy and consume buttons find their product through the row's position tag.
 * Every change ends in refreshList.
 */
package com.alvomex.billing;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.IabResult;
import com.android.util.SkuDetails;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.alvomex.R;
import com.alvomex.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListActivity extends ListActivity implements PurchaseListener {
	private View clickedView;
	List<ProductItem> products = new ArrayList<ProductItem>(5);
	private BillingHelper billingHelper;
	
	OnClickListener closeListener = new CloseClickHandler(this);

	private ProductListAdapter adapter;

	/**
	 * Called after every list change; when the adapter is empty, the empty view tells a connected
	 * user that purchases are still loading and an offline user that a connection is needed.
	 */
	private void refreshList() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            TextView v = (TextView) findViewById(android.R.id.empty);
            if (NetworkUtils.isConnected(this)) {
                v.setText("Please wait while purchases are being loaded...");
            } else {
                v.setText("You need to be connected to the Internet to purchase products or restore your purchases");
            }
        }
	}

	@Override
	public final void onPurchaseFinished2(IabResult result) {
        // A failure with response -1005 is dropped silently; any other failure is logged to
        // Crashlytics and shown in a long toast with its response code.
        if (result.isFailure()) {
            int response = result.getResponse();
            String message = result.getMessage();
            if (response != -1005) {
                Crashlytics.log(Log.ERROR, "ProductListActivity", "onPurchaseFinished(): " + message);
                Toast.makeText(this, "Purchase FAILED. Response code " + result.getResponse(), Toast.LENGTH_LONG).show();
            }
        }
		
	}

	@Override
	public final void onPurchased(String sku) {
		String message = "onPurchasedProduct: " + sku;
		// Marking the row owned also refreshes the list, before the purchase is reported to
		// analytics.
		markSkuOwned(sku);
		Map<String, String> params = new HashMap<String, String>();
		params.put("successful", sku);
		FlurryAgent.logEvent("purchase", params);
	}

	@Override
	public final void onSkuDetailsLoaded(List skuDetails) {
		// The list is replaced, not appended to, so a repeated load leaves one row per entry of
		// the latest details.
		products.clear();
		
		for (SkuDetails details : (List<SkuDetails>) skuDetails) {
			ProductItem item = new ProductItem(this, details);
			products.add(item);
		}
		
		refreshList();
	}

	@Override
	public final void markSkuOwned(String sku) {
		// Every item with a matching SKU is flagged; an unknown SKU flags nothing but still
		// refreshes the list.
		for (ProductItem item : products) {
			if (item.details.getSku().equals(sku)) {
				item.purchased = true;
			}
		}
		refreshList();
	}

	@Override
	public final void onConsumeFinished(String sku) {		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String message = "onActivityResult(" + requestCode +"," + resultCode + "," + intent + ")";
		if (billingHelper != null) {
			billingHelper.handleActivityResult(requestCode, resultCode, intent);
		}
	}

	public void onBuyBtnClicked(View v) {
		// The button's parent is the list row, whose tag must hold its Integer position; a missing
		// tag fails when it is unboxed.
		View listItem = (View)v.getParent();
		clickedView = v;
		int pos = (Integer)listItem.getTag();
		ProductItem item = (ProductItem) adapter.getItem(pos);
		// A RuntimeException from launching is reported to Crashlytics and shown as a toast
		// instead of ending the activity.
		try {
			billingHelper.launchPurchase(this, item.details.getSku());
		} catch(RuntimeException e) {
			Crashlytics.logException(e);
			Toast.makeText(this, "Error launching purchase", Toast.LENGTH_LONG).show();
		}
	}

	public void onConsumeBtnClicked(View v) {
		View listItem = (View)v.getParent();
		int pos = (Integer)listItem.getTag();
		ProductItem item = (ProductItem) adapter.getItem(pos);
		String sku = item.details.getSku();
		billingHelper.consume(sku);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.product_list);
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // The window spans the screen width less 50 pixels, so a 1080 px screen gives 1030 px; the
	    // height wraps the content.
	    getWindow().setLayout(dm.widthPixels - 50, LayoutParams.WRAP_CONTENT);

	    adapter = new ProductListAdapter(this);
	    setListAdapter(adapter);
		((ImageButton)findViewById(R.id.closeButton)).setOnClickListener(closeListener);
	    
		billingHelper = BillingHelper.getInstance(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The listener is added before setup starts so that it is in place for any callbacks that
		// setup produces; an IllegalStateException from setup is only logged.
		billingHelper.addListener(this);
		try {
			billingHelper.startSetup(this);
		} catch(IllegalStateException e) {
			Log.e("ProductListActivity", "onStart(): " + e.getMessage());
		}
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
	    // Pairs with the registration in onStart, so a stopped activity is removed from the
	    // helper's listeners.
	    billingHelper.removeListener(this);
		FlurryAgent.onEndSession(this);
	}
}
