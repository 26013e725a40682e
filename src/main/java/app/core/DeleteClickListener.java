/*
 * Handles a dialog click by deleting a list of cached entries, removing any stored project under
 * each entry's version before deleting its file. Afterwards it reloads the fragment's list and
 * finishes the action mode if one was given.
 */
package app.core;

import android.content.DialogInterface;

import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;
import java.util.Collections;

public final class DeleteClickListener implements DialogInterface.OnClickListener {

    public final ArrayList<CachedFile> entries;
    public final ProjectStore projectStoreActivity;
    public final ActionMode refresher;

    public DeleteClickListener(ProjectStore projectStore, ArrayList<CachedFile> entries, ActionMode refresher) {
        this.projectStoreActivity = projectStore;
        this.entries = entries;
        this.refresher = refresher;
    }

    /**
     * Deletes the one entry picked from a row's menu; no action mode is open then.
     */
    public DeleteClickListener(ProjectListFragment fragment, CachedFile entry) {
        this(fragment.projectStore, new ArrayList<>(Collections.singletonList(entry)), null);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The store's value must hold the ProjectListFragment, or this cast throws before any
        // entry is deleted.
        ProjectListFragment listFragment = (ProjectListFragment) projectStoreActivity.value;

        for (CachedFile entry : entries) {
            // An exception skips the rest of that entry only, so a failing store delete leaves its
            // file in place, but the loop goes on.
            try {
                // A version of -1 means there is no stored project, so only the file is removed.
                if (entry.version != -1) {
                    ProjectStore store = ProjectStore.getInstance(listFragment.requireContext());
                    store.deleteProject(entry.version);
                }

                entry.file.delete();
            } catch (Exception ignored) {
            }
        }

        listFragment.projectListViewModel.reload();

        // Finishing the action mode clears the selection.
        if (refresher != null) {
            refresher.finish();
        }
    }
}
