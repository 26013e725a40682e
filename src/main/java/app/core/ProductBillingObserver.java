/*
 * LiveData observer that updates the product list screen from billing data, with behaviour chosen
 * by kind. Kind 0 shows the error message for a billing result. Kind 1 hands a product list to the
 * list adapter through a task posted to the list view. Kind 2 shows a thanks snackbar when the
 * response code is 0. Any other kind shows either the no-products text or the error message. The
 * activity's emptyView and listView must exist before updates arrive.
 */
package app.core;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingResult;
import com.google.android.material.snackbar.Snackbar;
import com.alvomex.R;
import com.alvomex.ui.inapplist.ProductListActivity;

import java.util.List;

public final class ProductBillingObserver implements Observer {

    public final int kind;
    public final ProductListActivity activity;

    public ProductBillingObserver(ProductListActivity activity, int billingErrorKind) {
        this.kind = billingErrorKind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0: {
                final BillingResult response = (BillingResult) obj;
                if (response != null) {
                    this.activity.emptyView.setText(this.activity.getBillingErrorMessage(response));
                }
            }
            return;
            case 1: {
                final List list = (List) obj;
                final ProductListAdapter productListAdapter = (ProductListAdapter) this.activity.listView.getAdapter();
                if (productListAdapter != null) {
                    // Without an adapter on the list view the received list is dropped; otherwise
                    // the update runs later from the view's message queue.
                    this.activity.listView.post(new PreviewStartTask(21, productListAdapter, list));
                }
            }
            return;
            case 2: {
                final BillingResult response = (BillingResult) obj;
                final ProductListActivity activity = this.activity;
                // Response code 0 is BillingResponseCode.OK in the billing library; any other code
                // shows nothing here.
                if (response.getResponseCode() == 0) {
                    final CharSequence text = activity.getText(R.string.billing_thanks);
                    // Duration 0 is Snackbar.LENGTH_LONG; the snackbar is anchored to the window's
                    // content view.
                    Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), text, 0).show();
                }
            }
            return;
            default: {
                final BillingResult response = (BillingResult) obj;
                if (response != null) {
                    // A successful result on this path means the query found no products, so the
                    // fixed no-products text replaces any error.
                    if (response.getResponseCode() == 0) {
                        this.activity.emptyView.setText(R.string.billing_no_products_text);
                    } else {
                        this.activity.emptyView.setText(this.activity.getBillingErrorMessage(response));
                    }
                }
            }
        }
    }
}
