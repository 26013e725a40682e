/*
 * Handles a tap on a row of a multiple-choice dialog list. The row's checked state is read from
 * the ListView at click time, copied into params.checkedItems, and passed together with the
 * controller's dialog to params.adapterHolder.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Item clicks of a multiple-choice dialog list: the item's new checked state is stored in
 * checkedItems and reported to the dialog's multi-choice listener.
 */
public final class ItemLongClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialogParams params;
    public final ListView listView;
    public final DialogController controller;

    public ItemLongClickListener(AlertDialogParams params, ListView listView, DialogController controller) {
        this.params = params;
        this.listView = listView;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The state is read from the ListView rather than flipped here, so checkedItems follows
        // what the list shows.
        boolean checked = listView.isItemChecked(position);
        // checkedItems may be null, and then only the listener is told.
        if (params.checkedItems != null) {
            params.checkedItems[position] = checked;
        }
        params.adapterHolder.onClick(controller.dialog, position, checked);
    }
}
