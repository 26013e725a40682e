/*
 * Hosts the opening of a project behind a non-cancelable indeterminate dialog and a headless task
 * fragment. onCreate configures the dialog, built with this activity, and attaches a cancel
 * listener. It then reuses the fragment registered under the tag openProjectTask or adds a new
 * one. onDestroy dismisses the dialog if it is still showing.
 */
package com.alvomex.ui.helper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.OpenProjectBackHandler;
import app.core.ProjectCancelListener;
import app.core.ProjectOpenFragment;
import app.core.ProjectOpenHost;

public class OpenProjectActivity extends AppCompatActivity implements ProjectOpenHost {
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
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager restores its fragments, so the lookup finds the
        // earlier task instead of adding a second one.
        this.openProjectTask = (ProjectOpenFragment) fragmentManager.findFragmentByTag("openProjectTask");
        if (this.openProjectTask == null) {
            this.openProjectTask = new ProjectOpenFragment();

            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this.openProjectTask, "openProjectTask");
            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // returns.
            fragmentTransaction.commitNow();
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
