/*
 * Routes a view click to one of four behaviours, chosen by an integer action code fixed at
 * construction. The target is cast to the type that the chosen action expects, so a mismatched
 * pair fails with ClassCastException only at click time. Code 0 fires a prompt's action listener
 * and 1 toggles the main screen's effects list. Code 2 starts or skips an in-app purchase for the
 * clicked row and shows failures in a snackbar, and any other code closes the timer settings
 * screen.
 */
package app.core;

import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.snackbar.Snackbar;

import com.alvomex.ui.inapplist.ProductListActivity;
import com.alvomex.ui.main.MainActivity;
import com.alvomex.ui.main.timer.TimerSettingsActivity;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Selects the switch branch in onClick, and any value other than 0, 1 or 2 falls to the
     * default branch.
     */
    public final int action;
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View rowitem) {
        ProductItem inappItem;
        int v = this.action;
        Object body = this.target;

        switch (v) {
            case 0:
                PromptView alert = (PromptView) body;
                ActionListener listener = alert.options.actionListener;
                if (listener != null) {
                    listener.onAction();
                }
                break;
            case 1:
                MainActivity mainItem = (MainActivity) body;
                if (mainItem.effectsRecyclerView.getVisibility() == View.VISIBLE) {
                    mainItem.effectsRecyclerView.setVisibility(View.GONE);
                }
                else {
                    mainItem.effectsRecyclerView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                ProductListAdapter adapter = (ProductListAdapter) body;
                // The clicked row's tag must hold its Integer adapter position, and a null tag
                // fails on unboxing.
                inappItem = (ProductItem) adapter.getItem((Integer) rowitem.getTag());
                ProductListActivity activity = (ProductListActivity) adapter.listener.host;

                ProductListViewModel billingbox = activity.billingViewModel;

                BillingResult billingResult;

                try {
                    SkuDetails product = inappItem.sku;
                    product.getSku();
                    // Owned items never launch the purchase flow, and a result built from code 0
                    // is used instead.
                    if (!inappItem.owned) {
                        billingResult = billingbox.billingManager.launchPurchaseFlow(activity, product);
                    }
                    else {
                        billingResult = BillingResponseCodes.createResult(0);
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                    billingResult = BillingResponseCodes.createResult(5);
                }

                // Only a nonzero response code shows a message, which the activity derives from
                // the result and which is anchored to the window's content view.
                if (billingResult.getResponseCode() != 0) {
                    String errorMessage = activity.getBillingErrorMessage(billingResult);
                    View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    Snackbar.make(view, errorMessage, 0).show();
                }
                break;
            default:
                TimerSettingsActivity timerActivity = (TimerSettingsActivity) body;
                int timerValue = TimerSettingsActivity.DEFAULT_MODE;
                // The default branch ignores the clicked view and only finishes the timer settings
                // activity.
                timerActivity.finish();
                break;
        }
    }
}
