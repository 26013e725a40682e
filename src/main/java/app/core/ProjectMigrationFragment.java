/*
 * Runs the one-off move of projects into app storage as unique WorkManager work and mirrors its
 * state on screen. isNeeded decides whether the screen is offered at all. onViewCreated binds the
 * views and the buttons and starts two ResultDispatcher observers on the work, one for the model
 * and one for this screen. Because the work is unique by name, a screen recreated during a
 * migration follows the same work instead of starting another.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.alvomex.R;
import com.alvomex.ui.projectlist.MigrateWorker;

import java.io.File;
import java.util.List;

/**
 * The project list's migration screen (Android 11 and later): offers to move the projects kept in
 * the old shared AlvoMex folders (and videos dropped into the import folders) into the app's
 * storage, runs MigrateWorker for it, and shows its progress and failure (ResultDispatcher kinds 1
 * and 2 follow the work). It closes when the work has succeeded or when the user puts it off.
 */
public final class ProjectMigrationFragment extends MigrationFragment {
    /** Unique name of the migration work. */
    public static final String WORK_NAME = "migrate_data";

    /**
     * True from Android 11 on while a folder MigrateWorker takes from holds project videos and no
     * .migrated marker.
     */
    public static boolean isNeeded(Context context) {
        // Below API 30 the screen is never offered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        for (File dir : StorageManager2.getInstance(context).getStorageDirs()) {
            File[] videos = dir.listFiles(new MediaFileFilter(6));
            // For example, a folder with three videos and a .migrated file is skipped, while an
            // empty folder never counts.
            if (videos != null && videos.length > 0 && !new File(dir, ".migrated").exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.migration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progressBar);
        progressGroup = view.findViewById(R.id.progressGroup);
        errorGroup = view.findViewById(R.id.errorGroup);
        errorText = view.findViewById(R.id.errorText);
        primaryButton = view.findViewById(R.id.primaryButton);
        retryButton = view.findViewById(R.id.retryButton);
        secondaryButton = view.findViewById(R.id.secondaryButton);
        // Scoped to this fragment, so the model survives a recreation of the screen.
        viewModel = new ViewModelProvider(this).get(MigrationViewModel.class);

        // KEEP leaves migration work that is already queued or running alone, so a second tap
        // starts nothing new. Retry uses REPLACE, which cancels any existing work under the name
        // and enqueues a fresh run.
        primaryButton.setOnClickListener(v -> startMigration(ExistingWorkPolicy.KEEP));
        retryButton.setOnClickListener(v -> startMigration(ExistingWorkPolicy.REPLACE));
        // Closing only removes the screen; work already enqueued keeps running.
        secondaryButton.setOnClickListener(v -> close());
        updateButtons();

        // Delivers the list of work under WORK_NAME (empty before anything has been enqueued) and
        // hands its current value to each new observer.
        LiveData<List<WorkInfo>> workInfos = WorkManager.getInstance(requireContext())
                .getWorkInfosForUniqueWorkLiveData(WORK_NAME);
        // The model's observer comes first, so the screen sees the started flag of the same state.
        workInfos.observe(getViewLifecycleOwner(), new ResultDispatcher(2, viewModel));
        workInfos.observe(getViewLifecycleOwner(), new ResultDispatcher(1, this));
    }

    public void startMigration(ExistingWorkPolicy policy) {
        // The error group is hidden before updateButtons reads its visibility, so a retry shows
        // Start again until the work reports a new failure.
        errorGroup.setVisibility(View.GONE);
        updateButtons();
        WorkManager.getInstance(requireContext()).enqueueUniqueWork(WORK_NAME, policy,
                OneTimeWorkRequest.from(MigrateWorker.class));
    }

    /** Start is offered until the work failed; then try again is. */
    @Override
    public void updateButtons() {
        // The error group's visibility is the only failure state the screen keeps, so the views
        // must be bound before this runs.
        boolean failed = errorGroup.getVisibility() == View.VISIBLE;
        primaryButton.setVisibility(failed ? View.GONE : View.VISIBLE);
        retryButton.setVisibility(failed ? View.VISIBLE : View.GONE);
    }

    /** The moved projects are listed, and the screen goes. */
    @Override
    public void finishMigration() {
        // The list is found in the parent fragment manager under list_fragment, the same tag
        // ProjectListObserver uses.
        ProjectListFragment list = (ProjectListFragment) getParentFragmentManager().findFragmentByTag("list_fragment");
        if (list != null && list.projectListViewModel != null) {
            list.projectListViewModel.reload();
        }
        close();
    }

    public void close() {
        // commit is asynchronous: the removal happens on a later main-thread pass, after the
        // current callback returns.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
