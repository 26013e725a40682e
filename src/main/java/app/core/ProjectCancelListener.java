/*
 * A dialog cancel listener that switches on kind. Kind 1 treats target as an OpenProjectActivity:
 * it stops the project load and then finishes the activity. Any other kind throws, so a listener
 * built with an unknown kind fails on its first cancel.
 */
package app.core;

import android.content.DialogInterface;

import com.alvomex.ui.helper.OpenProjectActivity;

/**
 * Cancel listener of the project-opening progress dialog (kind 1): stops the load and closes the
 * activity.
 */
public final class ProjectCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public ProjectCancelListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (this.kind) {
            case 1: {
                OpenProjectActivity activity = (OpenProjectActivity) this.target;
                // The load is stopped before finish, so no loaded project comes back to an
                // activity that is closing.
                activity.openProjectTask.cancelLoadTask();
                activity.finish();
                break;
            }
            default:
                throw new IllegalStateException("Unknown cancel listener kind: " + this.kind);
        }
    }
}
