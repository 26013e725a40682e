package com.alvomex.ui.helper;

import android.os.Bundle;

import app.core.DialogOwner;
import app.core.FragmentStore;
import app.core.OpenProjectBackHandler;
import app.core.PreferenceActivity;
import app.core.ProjectCancelListener;
import app.core.ProjectOpenFragment;
import app.core.TransactionRecord;

/**
 * Shows a non-cancelable progress dialog while a headless ProjectOpenFragment, tagged
 * "openProjectTask", opens the project.
 */
public class OpenProjectActivity extends PreferenceActivity implements DialogOwner {
    public OpenProjectBackHandler progressDialog;
    public ProjectOpenFragment openProjectTask;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show loading progress
        this.progressDialog = new OpenProjectBackHandler(this, this);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage("Opening video ...");
        this.progressDialog.setCancelable(false);

        final ProjectCancelListener listener = new ProjectCancelListener(1, this);
        this.progressDialog.setOnCancelListener(listener);

        // Reuse the headless task fragment if it already exists
        final FragmentStore fragmentManager = getFragmentStore();

        this.openProjectTask = (ProjectOpenFragment) fragmentManager.findFragmentByTag("openProjectTask");
        if (this.openProjectTask == null) {
            this.openProjectTask = new ProjectOpenFragment();

            final TransactionRecord fragmentTransaction = new TransactionRecord(fragmentManager);
            fragmentTransaction.addOperation(0, this.openProjectTask, "openProjectTask", 1);
            // commitNow adds the fragment right away, so the tag lookup above finds it after the
            // next recreation.
            fragmentTransaction.commitNow(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Dismiss the dialog if still showing
        if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
}
