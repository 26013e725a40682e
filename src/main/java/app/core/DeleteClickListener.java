package app.core;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class DeleteClickListener implements DialogInterface.OnClickListener {

    public final ArrayList<CachedFile> entries;
    public final ProjectStore projectStoreActivity;
    public final Refresher refresher;

    public DeleteClickListener(ProjectStore projectStore, ArrayList<CachedFile> entries, Refresher refresher) {
        this.projectStoreActivity = projectStore;
        this.entries = entries;
        this.refresher = refresher;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProjectListFragment listFragment = (ProjectListFragment) projectStoreActivity.value;

        for (CachedFile entry : entries) {
            // A failing entry is skipped so the remaining entries are still deleted.
            try {
                // Version -1 marks an entry with no store record; only its file is removed.
                if (entry.version != -1) {
                    ProjectStore store = ProjectStore.getInstance(listFragment.X());
                    store.deleteProject(entry.version);
                }

                entry.file.delete();
            } catch (Exception ignored) {
            }
        }

        // Reloads once, after every entry has been handled.
        listFragment.projectListViewModel.reload();

        refresher.refresh();
    }
}
