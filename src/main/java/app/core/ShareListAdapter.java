/*
 * Lists the apps that can take a file, one row per ResolveInfo, using the platform's icon-and-text
 * row layout. The base ArrayAdapter inflates each row and fills text1 with the item's toString.
 * getView then replaces that text with the app's label and sets the app's icon, both looked up
 * through the activity's PackageManager. setItems swaps the whole list and sends a single change
 * notification.
 */
package app.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Rows of ShareListActivity: each app that takes the file, with its icon and label.
 */
public final class ShareListAdapter extends ArrayAdapter<ResolveInfo> {
    public final File file;
    public final PackageManager packageManager;

    public ShareListAdapter(Activity activity, List<ResolveInfo> items, File file) {
        super(activity, android.R.layout.activity_list_item, android.R.id.text1, items);
        this.file = file;
        this.packageManager = activity.getPackageManager();
    }

    /** Replaces the rows. */
    public void setItems(List<ResolveInfo> items) {
        // With automatic notification off, clear and addAll change the list silently.
        // notifyDataSetChanged then sends one update and turns automatic notification back on.
        setNotifyOnChange(false);
        clear();
        // A null list leaves the adapter empty.
        if (items != null) {
            addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The label and icon are loaded again every time a row is bound, including recycled views.
        ResolveInfo info = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(info.loadLabel(packageManager));
        ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(info.loadIcon(packageManager));
        return view;
    }
}
