/*
 * An ArrayAdapter over CachedFile entries that fills each row from the entry's errorMessage text
 * and its file's date and size. Selection is stored on the entries themselves, in their ready
 * flag, so getSelectedItems scans the current items and setSelectionMode(false) clears every flag
 * before a redraw. Each row's menu button opens a popup whose item clicks go to a ProjectStore of
 * kind 20 that carries this adapter and the row's entry.
 */
package app.core;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Pair;

import com.alvomex.R;

import java.util.ArrayList;

/**
 * Rows of the project list: title, date and size of each project video, and a button with the
 * row's menu (ProjectStore kind 20 handles its items). In selection mode the button is hidden and
 * selected rows (CachedFile.ready) are highlighted.
 */
public final class ProjectAdapter extends ArrayAdapter<CachedFile> {
    /** The list callback whose host (the list fragment) acts on the row menu's items. */
    public final ProjectListCallback helper;
    public boolean selectionMode = false;

    public ProjectAdapter(Context context, ArrayList<CachedFile> items, ProjectListCallback helper) {
        super(context, R.layout.project_list_item, items);
        this.helper = helper;
    }

    /** The entries picked while in selection mode. */
    public ArrayList<CachedFile> getSelectedItems() {
        ArrayList<CachedFile> selected = new ArrayList<>();
        // Entries come back in list order, and null items are skipped.
        for (int i = 0; i < getCount(); i++) {
            CachedFile item = getItem(i);
            if (item != null && item.ready) {
                selected.add(item);
            }
        }
        return selected;
    }

    /** Leaving selection mode clears every selection. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            for (int i = 0; i < getCount(); i++) {
                CachedFile item = getItem(i);
                if (item != null) {
                    item.ready = false;
                }
            }
        }
        // Redraws in both directions, so the menu buttons show or hide and the highlights follow
        // the cleared flags.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every field below is set again, including the activated
        // state and the click listener, so that no earlier entry shows through.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.project_list_item, parent, false);
        final CachedFile item = getItem(position);
        Context context = getContext();
        ((TextView) row.findViewById(R.id.projectName)).setText(item.errorMessage);
        // Date and time with the year, taken from the file's modification time, followed by the
        // size in short form.
        String date = DateUtils.formatDateTime(context, item.file.lastModified(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
        ((TextView) row.findViewById(R.id.projectInfo)).setText(
                date + "  " + Formatter.formatShortFileSize(context, item.file.length()));
        // The activated state draws the highlight for an entry that is selected.
        row.setActivated(item.ready);
        ImageButton menuButton = row.findViewById(R.id.projectMenu);
        menuButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        // The listener captures this row's entry and is replaced on every bind, so a recycled row
        // opens the right menu.
        menuButton.setOnClickListener(v -> showItemMenu(v, item));
        return row;
    }

    /** Opens the row's menu; its items go to ProjectStore kind 20 with this adapter and the entry. */
    public void showItemMenu(View anchor, CachedFile item) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        popup.inflate(R.menu.menu_project_item);
        ((MenuBuilder) popup.getMenu()).setCallback(new ProjectStore(20, new Pair<>(this, item)));
        popup.show();
    }
}
