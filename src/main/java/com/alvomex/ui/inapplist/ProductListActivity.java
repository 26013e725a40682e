/*
 * Lists in-app products and reports billing state through a ProductListViewModel whose
 * BillingManager holds the billing connection. onCreate inflates the list with its empty view,
 * obtains the view model and binds four observers to its purchase state, errors, purchase updates
 * and query results. onResume and the refresh menu item either connect the manager or, once it is
 * ready, query it again. getBillingErrorMessage turns a BillingResult response code into the text
 * shown to the user.
 */
package com.alvomex.ui.inapplist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingResult;

import com.alvomex.GarudaApplication;
import com.alvomex.R;
import com.alvomex.ui.appupdate.DefaultUpdateReadyObserver;

import app.core.AudioCallback;
import app.core.BillingManager;
import app.core.Logger;
import app.core.ProductBillingObserver;
import app.core.ProductListAdapter;
import app.core.ProductListViewModel;

public class ProductListActivity extends AppCompatActivity {
    public TextView emptyView;
    public ListView listView;
    public ProductListViewModel billingViewModel;

    /**
     * Codes -1, 0, 2, 3 and 6 are the billing library's disconnected, OK, service-unavailable,
     * billing-unavailable and error codes, and OK maps to the loading-inventory text. The five
     * listed negative codes share one not-supported message, and any other code, for example 7,
     * falls back to the internal-error text.
     */
    public final String getBillingErrorMessage(final BillingResult response) {
        final String message;

        switch (response.getResponseCode()) {
            case -1:
                message = getString(R.string.err_billing_svc_disconnected);
                break;
            case 0:
                message = getString(R.string.billing_loading_inv_text);
                break;
            case 2:
                message = getString(R.string.err_billing_svc_unavailable);
                break;
            case 3:
                message = getString(R.string.err_billing_unavailable);
                break;
            case 6:
                message = getString(R.string.err_billing_svc_error);
                break;
            case -2043:
            case -2042:
            case -2041:
            case -2047:
            case -2046:
                message = getString(R.string.err_billing_svc_no_sup);
                break;
            default:
                message = getString(R.string.err_internal_error);
        }

        return message;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
            // Enables the up arrow, whose press reaches onSupportNavigateUp.
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The ListView shows this view instead of the list while the adapter has no items.
        this.emptyView = findViewById(android.R.id.empty);

        final ProductListAdapter adapter = new ProductListAdapter(new AudioCallback(16, this));

        this.listView = findViewById(android.R.id.list);
        this.listView.setAdapter(adapter);
        this.listView.setEmptyView(this.emptyView);
        this.listView.focusableViewAvailable(this.listView);

        final ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(),
                getDefaultViewModelCreationExtras());
        final Class<ProductListViewModel> classRef = ProductListViewModel.class;
        final String canonicalName = classRef.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // This is the same key the default ViewModelProvider.get(Class) uses, so the model and its
        // billing manager survive configuration changes.
        this.billingViewModel = provider.get("androidx.lifecycle.ViewModelProvider" +
                ".DefaultKey:" + canonicalName, classRef);

        // Bind observers to view model livedata
        this.billingViewModel.billingManager.purchaseStateFlow.observe(this, new ProductBillingObserver(this, 0));

        this.billingViewModel.errors.observe(this, new ProductBillingObserver(this, 1));

        final BillingManager billingManager = this.billingViewModel.billingManager;
        billingManager.purchaseUpdateListener.observe(this, new ProductBillingObserver(this, 2));

        billingManager.queryResultListener.observe(this, new ProductBillingObserver(this, 3));

        final Context context = GarudaApplication.getAppContext();

        final Intent intent;
        try {
            // getLaunchIntentForPackage returns null when the store app is not installed; a lookup
            // that throws is reported and ends onCreate early, which skips only the update
            // observer.
            intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
        } catch (Exception e) {
            Logger.report(e);
            return;
        }
        if (intent != null) { // Check if the store app is installed
            new DefaultUpdateReadyObserver(this, -2);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_opt_product_list_activity, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;

        // Refresh reconnects or re-queries purchases and consumes the event, while any other item
        // goes to the superclass.
        if (item.getItemId() == R.id.refresh) {
            final BillingManager billingManager = this.billingViewModel.billingManager;
            // A disconnected manager only connects; otherwise the purchases are queried again.
            if (!billingManager.isReady()) {
                // Not connected yet, so connect first
                billingManager.connect();
            } else {
                billingManager.refreshPurchases();
            }

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Fetch the product details
        final BillingManager billingManager = this.billingViewModel.billingManager;

        // Because this runs on every resume, products and purchases are fetched again each time
        // the activity returns to the foreground.
        if (billingManager.isReady()) {
            // If the client is already connected, retrieve the product
            // details here
            billingManager.queryInAppPurchases();

            // Get the list of purchases made by the user
            billingManager.refreshPurchases();
        } else {
            // Else we have to connect the billing client before we
            // retrieve the product details
            billingManager.connect();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation is routed to the back handling instead of a parent activity, and false is
        // returned afterwards.
        onBackPressed();
        return false;
    }
}
