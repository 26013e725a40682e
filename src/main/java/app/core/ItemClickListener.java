/*
 * Routes item clicks by kind. Kind 0 either opens the tapped project or toggles its selection when
 * the fragment has an action mode; any other kind forwards the position to a dialog's listener.
 * Whether the fragment's menuHost is null is what separates plain taps from selection taps.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.alvomex.R;

/**
 * Item clicks of two lists. Kind 0, the project list: a tap plays the project, or while the
 * selection action mode is open it adds the row to the selection or takes it out. Kind 1, the
 * item list of a dialog built by MultiHolder: the item goes to the dialog's item listener, and the
 * dialog closes unless it is a single-choice list.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;
    public final DialogController controller;

    /**
     * The kind passed here decides the branch; only 0 takes the project-list path.
     */
    public ItemClickListener(int kind, ProjectListFragment fragment) {
        this.kind = kind;
        this.target = fragment;
        this.controller = null;
    }

    public ItemClickListener(AlertDialogParams params, DialogController controller) {
        this.kind = 1;
        this.target = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                ProjectListFragment fragment = (ProjectListFragment) this.target;
                CachedFile item = fragment.projectAdapter.getItem(position);
                if (fragment.menuHost == null) {
                    fragment.openProject(0, item);
                    return;
                }
                // ready also serves as the selection flag, and activated mirrors it to give the
                // row its selected look.
                item.ready = !item.ready;
                view.setActivated(item.ready);
                // Recounted from the adapter on every toggle; the title string formats that count.
                fragment.selectedCount = fragment.projectAdapter.getSelectedItems().size();
                fragment.menuHost.setTitle(fragment.getString(R.string.am_sel_title, fragment.selectedCount));
                break;
            }
            default: {
                AlertDialogParams params = (AlertDialogParams) this.target;
                // The listener gets the dialog and the clicked position as its which argument.
                params.neutralListener.onClick(controller.dialog, position);
                // Checkable lists stay open so more items can be toggled; plain lists close after
                // one choice.
                if (!params.isCheckable) {
                    controller.dialog.dismiss();
                }
                break;
            }
        }
    }
}
