/*
 * Listens to a FragmentManager's back stack and, on every change, asks the activity to rebuild its
 * options menu; invalidateOptionsMenu makes the system call onCreateOptionsMenu again.
 */
package app.core;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

/**
 * Redraws the host activity's options menu when its fragment back stack changes, as the menu
 * entries come from the fragments shown.
 */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final Activity activity;

    public BackStackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        activity.invalidateOptionsMenu();
    }
}
