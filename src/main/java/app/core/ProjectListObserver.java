/*
 * Reacts to the project list activity's clean-up signals, with kind selecting the action. The
 * activity passed in must be an AppCompatActivity with the list fragment under list_fragment and
 * the progress view in its layout.
 */
package app.core;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.alvomex.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Observes the project list activity's model. Kind 0 (projectsData): the database was cleaned up,
 * so the list is loaded again. Kind 1 (statusData): the clean-up is over, so the progress
 * indicator goes.
 */
public final class ProjectListObserver implements Observer<Object> {
    public final Activity activity;
    public final int kind;

    public ProjectListObserver(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                // The fragment is looked up on every change instead of being held, so a recreated
                // fragment is still found; a missing fragment or model skips the reload.
                ProjectListFragment fragment = (ProjectListFragment) ((AppCompatActivity) this.activity)
                        .getSupportFragmentManager().findFragmentByTag("list_fragment");
                if (fragment != null && fragment.projectListViewModel != null) {
                    fragment.projectListViewModel.reload();
                }
                break;
            }
            case 1: {
                // The view is looked up in the activity's current layout each time the signal
                // arrives.
                LinearProgressIndicator indicator = this.activity.findViewById(R.id.progressIndeterminate);
                indicator.hide();
                break;
            }
            default:
                // Only kinds 0 and 1 are valid; any other value fails here at the first change.
                throw new IllegalStateException("Unknown observer kind: " + this.kind);
        }
    }
}
