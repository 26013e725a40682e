package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.alvomex.R;

/**
 * Handles long-press to enter selection mode in the list.
 */
public final class SelectionLongClickListener implements AdapterView.OnItemLongClickListener {

    public final ProjectListFragment fragment;

    public SelectionLongClickListener(ProjectListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // While an action mode is already active, the long-press is not consumed and no second
        // mode is started.
        if (this.fragment.menuHost != null) return false;

        // This value is formatted into the action mode title below as the count shown.
        this.fragment.sortMode = 1;
        ActionBarHost host = this.fragment.requireHostActivity();
        ProjectStore store = this.fragment.activityLauncher;
        this.fragment.menuHost = host.getDelegate().startActionMode(store);

        // startActionMode can return null when no mode starts; the press is then left unconsumed.
        if (this.fragment.menuHost == null) return false;
        ProjectItem item = (ProjectItem) this.fragment.projectAdapter.getItem(position);
        if (item == null) return false;

        item.ready = true;
        this.fragment.menuHost.setTitle(this.fragment.getString(R.string.am_sel_title, this.fragment.sortMode));
        view.setSelected(true);
        return true;
    }
}
