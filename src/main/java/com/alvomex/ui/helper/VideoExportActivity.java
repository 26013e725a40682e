/*
 * Exports the file named by the launching intent's EXTRA_STREAM Uri through a FileViewModel, after
 * a headless fragment checks notification permission. onCreate wraps the file path in a
 * ResultProcessor, obtains the view model, observes its export state and result, and adds or
 * reuses the notify_perm fragment. onStart asks that fragment for the permission and starts the
 * export when it returns true. Both export entry points give the same input to the view model,
 * then run an ExportTask on its executor from Android Q on, or call runExport directly on older
 * versions.
 */
package com.alvomex.ui.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.alvomex.R;

import java.io.File;
import java.util.Objects;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import app.core.Logger;
import app.core.ExportActions;
import app.core.ExportCallback;
import app.core.ExportTask;
import app.core.FileViewModel;
import app.core.NotifyPermissionFragment;
import app.core.ObserverWrapper;
import app.core.ResultProcessor;

public class VideoExportActivity extends AppCompatActivity implements ExportActions {
    public FileViewModel exportViewModel;
    public NotifyPermissionFragment notifyPermissionFragment;
    public ResultProcessor inputFile;

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED.
     */
    public final ActivityResultLauncher permissionRequestLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ExportCallback(this, 0));

    @Override
    public final void startExportWithNotification() {
        exportViewModel.source = inputFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            exportViewModel.executor.execute(new ExportTask(5, exportViewModel, inputFile));
        } else {
            exportViewModel.runExport();
        }
    }

    @Override
    public final void startExport() {
        exportViewModel.source = inputFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            exportViewModel.executor.execute(new ExportTask(5, exportViewModel, inputFile));
        } else {
            exportViewModel.runExport();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Get the source file information as extras from the intent
            final Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

            // A missing extra or a Uri without a path makes requireNonNull throw, and the catch
            // turns that into a toast and finish.
            final String filePath = Objects.requireNonNull(uri).getPath();
            Objects.requireNonNull(filePath);
            final File file = new File(filePath);
            inputFile = new ResultProcessor(file);
        } catch (Exception e) {
            Logger.report(e);

            Toast.makeText(getApplicationContext(), R.string.err_no_file, Toast.LENGTH_LONG).show();
            finish();
            // Returning before the view model and fragment exist works because finishing in
            // onCreate means onStart, which dereferences notifyPermissionFragment, never runs.
            return;
        }

        final ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(),
                getDefaultViewModelCreationExtras());
        final KClass classRef = Reflection.getOrCreateKotlinClass(FileViewModel.class);
        final String canonicalName = classRef.getQualifiedName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }

        // The key repeats the default key format, so this returns the same instance as a plain
        // provider.get(FileViewModel.class) and survives configuration changes.
        exportViewModel = provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, FileViewModel.class);

        exportViewModel.exportState.observe(this, new ObserverWrapper(1, new ExportCallback(this, 1)));
        exportViewModel.exportResult.observe(this, new ObserverWrapper(1, new ExportCallback(this, 2)));

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final String tag = "notify_perm";
        // Lookup by tag reuses a fragment restored after recreation instead of adding a duplicate.
        notifyPermissionFragment = (NotifyPermissionFragment) fragmentManager.findFragmentByTag(tag);

        if (notifyPermissionFragment == null) {
            notifyPermissionFragment = new NotifyPermissionFragment();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(notifyPermissionFragment, tag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // This runs on every start, so coming back to the activity with the permission granted
        // calls startExport again.
        if (notifyPermissionFragment.ensurePermission(true)) {
            startExport();
        }
    }
}
