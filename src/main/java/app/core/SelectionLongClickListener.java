/*
 * On long-press, starts a support action mode that uses the fragment's project store as its
 * callback, unless a mode is already active. It then marks the pressed item ready, sets the
 * selected count to 1, shows that count in the mode's title and selects the view.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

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
        // Returning false leaves the long-press unconsumed when a mode is already running.
        if (this.fragment.menuHost != null) return false;

        this.fragment.selectedCount = 1;
        AppCompatActivity host = (AppCompatActivity) this.fragment.requireActivity();
        ProjectStore store = this.fragment.projectStore;
        this.fragment.menuHost = host.getDelegate().startSupportActionMode(store);

        // The mode may fail to start; the fragment then keeps menuHost null and selectedCount 1.
        if (this.fragment.menuHost == null) return false;
        CachedFile item = this.fragment.projectAdapter.getItem(position);
        if (item == null) return false;

        item.ready = true;
        this.fragment.menuHost.setTitle(this.fragment.getString(R.string.am_sel_title, this.fragment.selectedCount));
        view.setSelected(true);
        return true;
    }
}
