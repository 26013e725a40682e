/*
 * Binds a list of purchasable items to rows that show a trimmed title, a description and a buy
 * button. The button's label, icon, tint and content description reflect whether the item is
 * owned, pending or for sale. Each button is tagged with its row position and given a ClickHandler
 * built on this adapter, so the click path can find the item again.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import com.android.billingclient.api.SkuDetails;
import com.alvomex.R;

import java.util.ArrayList;
import java.util.List;

public final class ProductListAdapter extends BaseAdapter {
    public final AudioCallback listener;
    /**
     * Public and replaceable, even with null; getCount and getItem treat null as an empty list.
     * Entries must be ProductItem, because getView casts them.
     */
    public List items;

    public ProductListAdapter(final AudioCallback listener) {
        this.listener = listener;
        items = new ArrayList<>();
    }

    @Override public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override public final Object getItem(final int position) {
        return items == null ? null : items.get(position);
    }

    @Override public final long getItemId(final int position) {
        return position;
    }

    @Override public final View getView(final int position, View convertView, final ViewGroup parent) {
        Context context = parent.getContext();
        // Reuses the recycled row when one is passed and inflates a new one only otherwise.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.product_list_item, parent, false);
        final ProductItem item = (ProductItem) getItem(position);
        // Any failure while binding is logged and swallowed, leaving the row with whatever it
        // showed before, so one bad item does not stop the list from drawing.
        try {
            final SkuDetails sku = item.sku;
            String title = sku.getTitle();
            // Cuts the title at its last '(' when that index is above 0. For example, "Gold Pack
            // (Demo)" becomes "Gold Pack " and then "Gold Pack" after trim. A title with no '(' or
            // starting with '(' is kept whole.
            title = title.substring(0, title.lastIndexOf('(') > 0 ? title.lastIndexOf('(') : title.length());
            // An empty or null description sets the text to null.
            final String description = sku.getDescription();
            ((TextView) convertView.findViewById(R.id.product_id)).setText(title.trim());
            ((TextView) convertView.findViewById(R.id.product_description)).setText(TextUtils.isEmpty(description) ? null : description.trim());
            final Button buyButton = convertView.findViewById(R.id.buyButton);
            // Enabled and made visible on every bind, so this recycled view does not keep an
            // earlier state.
            buyButton.setEnabled(true);
            buyButton.setVisibility(View.VISIBLE);
            // The tag carries the row position, which the shared click handler needs to find the
            // item.
            buyButton.setTag(position);
            buyButton.setOnClickListener(new ClickHandler(2, this));
            final ColorStateList colorStateList;
            // owned is checked before pending, so an item flagged as both shows as owned.
            if (item.owned) {
                buyButton.setText(R.string.btn_owned);
                buyButton.setContentDescription(context.getString(R.string.content_dsc_item_n_purchased, position));
                buyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_done_white_24dp, 0, 0, 0);
                // Reads colorButtonNormal from the button's theme, falling back to the platform's
                // dark background colour. The TypedArray is recycled in finally even if the read
                // throws.
                final TypedArray a=buyButton.getContext().obtainStyledAttributes(null, new int[]{R.attr.colorButtonNormal});
                final int resourceId;
                try {
                    resourceId=a.getResourceId(0, android.R.color.background_dark);
                }finally {
                    a.recycle();
                }
                colorStateList=AppCompatResources.getColorStateList(buyButton.getContext(),resourceId);
            } else if (item.pending) {
                buyButton.setText(R.string.btn_pending);
                buyButton.setContentDescription(context.getString(R.string.content_dsc_item_n_pending, position));
                // Clears the check icon that a recycled row from an owned item may still carry.
                buyButton.setCompoundDrawables(null, null, null, null);
                colorStateList=AppCompatResources.getColorStateList(buyButton.getContext(),R.color.btn_bg_dark_orange);
            } else {
                buyButton.setText(sku.getPrice());
                buyButton.setContentDescription(context.getString(R.string.content_dsc_buy_item_n, position));
                buyButton.setCompoundDrawables(null, null, null, null);
                colorStateList=AppCompatResources.getColorStateList(buyButton.getContext(),R.color.btn_bg_green3);
            }
            // Applied after every branch, so each state replaces the tint a recycled row had.
            ViewCompat.setBackgroundTintList(buyButton,colorStateList);
        } catch (final Exception e) {
            Logger.logException(e);
        }
        return convertView;
    }
}
