/*
 * Shows a dialog-sized list of purchasable products and starts in-app purchases for them through a
 * shared BillingManager. onCreate builds the adapter and fetches the manager. onStart registers a
 * billing event listener and asks the billing helper to query the inventory asynchronously, and
 * onStop unregisters that listener. A row's buy button leads to onBuyBtnClicked, which fills the
 * helper's purchase state and launches the store's buy intent under a random request code;
 * onActivityResult hands the outcome back to the helper. Static accessors let the separate
 * listener and adapter classes reach the item list, the buy listener and the empty-text refresh.
 */
package com.alvomex;

import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AppLogger;
import unnamed.BillingEventListener;
import unnamed.BillingManager;
import unnamed.BillingResult;
import unnamed.BuyClickListener;
import unnamed.CloseClickListener;
import unnamed.InAppBillingHelper;
import unnamed.PayloadUtil;
import unnamed.ProductItem;
import unnamed.ProductListAdapter;
import unnamed.PurchaseFinishedListener;

public class ProductListActivity extends ListActivity {
    static final String TAG = ProductListActivity.class.getSimpleName();

    /**
     * Process-wide manager from BillingManager.getInstance(); its billingHelper field can be null,
     * so each use here checks it first.
     */
    private BillingManager mHelper;
    private BillingEventListener mTransactionListener;
    private View mClickedView; // holds the view that initiated a purchase
    private ProductListAdapter mAdapter; // The adapter for the list containing our products

    /**
     * Product rows behind the list; other classes reach it only through getItems, and refreshList
     * must follow a change so the adapter redraws.
     */
    private List<ProductItem> items = new ArrayList<>(5);

    private View.OnClickListener closeListener = new CloseClickListener(this);

    private View.OnClickListener buyListener = new BuyClickListener(this);

    /**
     * Static accessors give the listener and adapter classes, which are built with this activity,
     * access to its private state.
     */
    public static List<ProductItem> getItems(ProductListActivity activity) {
        return activity.items;
    }

    public static View.OnClickListener getBuyListener(ProductListActivity activity) {
        return activity.buyListener;
    }

    public static void refreshList(ProductListActivity activity) {
        activity.updateEmptyText();
    }

    // updates list and empty text
    private void updateEmptyText() {
        // Notifying first makes isEmpty reflect the current items; the text is rewritten only when
        // there are no rows, and billing availability is checked before connectivity.
        mAdapter.notifyDataSetChanged();
        if (mAdapter.isEmpty()) {
            TextView emptyList = (TextView) findViewById(android.R.id.empty);
            String emptyText;
            if (mHelper.isBillingAvailable()) {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, so null counts as
                // disconnected.
                boolean isConnected = (networkInfo != null && networkInfo.isConnected());
                if (isConnected) {
                    emptyText = "Please wait while purchases are being loaded...";
                } else {
                    emptyText = "You need to be connected to the Internet to purchase products or restore your purchases";
                }
            } else {
                emptyText = "Billing not available";
            }
            emptyList.setText(emptyText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Dialog width is five sixths of the screen in integer arithmetic, multiplied first: 1080
        // px gives 5400 / 6 = 900.
        int width = metrics.widthPixels * 5 / 6;
        int height = metrics.heightPixels;

        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.product_list);

        // Applied after the content is set; the height wraps the list instead of filling the
        // screen.
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        mAdapter = new ProductListAdapter(this);
        setListAdapter(mAdapter);

        ((ImageButton) findViewById(R.id.closeButton)).setOnClickListener(closeListener);

        // Created once here, but attached to the manager only between onStart and onStop.
        mTransactionListener = new BillingEventListener(this);
        mHelper = BillingManager.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHelper.addListener(mTransactionListener);

        // The outer catch covers isBillingAvailable and the inner one the inventory query; both
        // only log.
        try {
            if (mHelper.isBillingAvailable()) {
                if (mHelper.billingHelper != null) {
                    try {
                        // Asynchronous query for the manager's SKU list; results go to the
                        // manager's inventoryListener, not to this activity.
                        mHelper.billingHelper.queryInventoryAsync(true, mHelper.skus, mHelper.inventoryListener);
                    } catch (IllegalStateException queryEx) {
                        AppLogger.logException(queryEx);
                    }
                }
            }
        } catch (IllegalStateException ise) {
            AppLogger.logException(ise);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every resume, since billing or connectivity may have changed while the
        // activity was hidden.
        updateEmptyText();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mHelper.removeListener(mTransactionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // begin a purchase for the product of the list row holding the clicked button
    public void onBuyBtnClicked(View buyButtonView) {
        mClickedView = buyButtonView;
        // The row's tag must hold its Integer position; these lookups run before the try, so a
        // failure here is not turned into the toast below.
        View itemView = (View) buyButtonView.getParent();
        Integer pos = (Integer) itemView.getTag();
        ProductItem product = (ProductItem) mAdapter.getItem(pos);

        try {
            String sku = product.skuDetails.sku;
            if (mHelper.billingHelper != null) {
                String payload = PayloadUtil.createPayload();
                // request code identifying this purchase flow in onActivityResult
                int requestCode = new Random().nextInt(90000) + 9999;
                InAppBillingHelper billingHelper = mHelper.billingHelper;
                PurchaseFinishedListener listener = mHelper.purchaseListener;
                // The two checks run before beginAsyncOperation, so a throw there leaves no
                // operation open; from here on each failure must reach endAsyncOperation below.
                billingHelper.ensureNotDisposed();
                billingHelper.ensureSetUp();
                billingHelper.beginAsyncOperation();
                // Stored on the helper so its handleActivityResult can match the returned request
                // code and report against this SKU and listener.
                billingHelper.requestCode = requestCode;
                billingHelper.purchaseListener = listener;
                billingHelper.purchaseItemType = "inapp";
                billingHelper.purchaseSku = sku;

                BillingResult result;
                if ("inapp".equals("subs") && !billingHelper.subscriptionsSupported) {
                    result = new BillingResult(-2047, sku);
                } else if (!billingHelper.connected) {
                    result = new BillingResult(-2042);
                } else {
                    try {
                        // Asks the billing service, API version 3, for a buy intent for this
                        // package, SKU, item type and payload; a nonzero response code in the
                        // bundle becomes a failure result.
                        Bundle buyIntentBundle = billingHelper.billingService.getBuyIntent(3,
                                billingHelper.context.getPackageName(), sku, "inapp", payload);
                        int response = InAppBillingHelper.getResponseCode(buyIntentBundle);
                        if (response != 0) {
                            result = new BillingResult(response, sku);
                        } else {
                            PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                            if (pendingIntent != null) {
                                IntentSender intentSender = pendingIntent.getIntentSender();
                                // The purchase screen is launched only when the helper accepts the
                                // intent sender; its outcome returns through onActivityResult with
                                // requestCode.
                                result = billingHelper.checkIntentSender(intentSender);
                                if (result.isSuccess()) {
                                    startIntentSenderForResult(intentSender, requestCode, new Intent(), 0, 0, 0);
                                }
                            } else {
                                result = new BillingResult(-2050, sku);
                            }
                        }
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Each exception becomes a failure result carrying its message, so the
                        // shared failure path below handles all of them.
                        result = new BillingResult(-2046, sendEx.getMessage());
                    } catch (RemoteException remoteEx) {
                        result = new BillingResult(-2041, remoteEx.getMessage());
                    } catch (Exception otherEx) {
                        result = new BillingResult(-2052, otherEx.getMessage());
                    }
                }

                // Success leaves the async operation open here; on failure it is ended at once and
                // the listener gets the result with no purchase.
                if (result.isFailure()) {
                    billingHelper.endAsyncOperation();
                    if (listener != null) {
                        listener.onPurchaseFinished(result, null);
                    }
                }
            }
        } catch (Exception igEx) {
            // Any exception escaping the purchase setup is logged and reported to the user instead
            // of propagating.
            AppLogger.logException(igEx);
            Toast.makeText(this, "Cannot initiate purchase: unknown error.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a manager the result is dropped, not even passed to super; otherwise the helper
        // gets first claim and super sees only results it did not handle.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!(mHelper.billingHelper != null
                && mHelper.billingHelper.handleActivityResult(requestCode, resultCode, data))) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
