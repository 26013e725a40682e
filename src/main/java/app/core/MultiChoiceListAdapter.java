/*
 * Builds rows with ArrayAdapter's text view. As each row is drawn, a true entry in checkedItems is
 * copied into the ListView's check state.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Items of a multiple-choice dialog list: each row shows the checked state that the dialog's
 * checkedItems array gives it.
 */
public final class MultiChoiceListAdapter extends ArrayAdapter<CharSequence> {
    public final AlertDialogParams params;
    public final ListView listView;

    public MultiChoiceListAdapter(AlertDialogParams params, Context context, int layout, CharSequence[] items,
                                  ListView listView) {
        // android.R.id.text1 is the TextView in layout that shows each item.
        super(context, layout, android.R.id.text1, items);
        this.params = params;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        boolean[] checked = params.checkedItems;
        // Only true is ever set here; unchecking is left to the ListView. checkedItems must be at
        // least as long as the items array.
        if (checked != null && checked[position]) {
            listView.setItemChecked(position, true);
        }
        return view;
    }
}
