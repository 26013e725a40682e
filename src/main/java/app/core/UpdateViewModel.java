/*
 * ViewModel that drives in-app update checks by wiring an AppUpdateManager and an UpdateRepository
 * into LiveData streams. checkForUpdate starts an update-info request whose listeners feed the
 * repository, and startUpdateFlow either shows an update dialog or posts a continue event. Both
 * sources merge into updateEvents, and onCleared unregisters the repository from the update
 * client.
 */
package app.core;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.alvomex.ui.LauncherActivity;
import com.alvomex.ui.appupdate.AppUpdateManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import java.util.concurrent.Executor;

public class UpdateViewModel extends AndroidViewModel {

  public static final int DEFAULT_STATE = 0;

  public final boolean hasPlayStore;
  public final AppUpdateManager appUpdateManager;
  public final UpdateRepository updateRepository;

  public final LiveData installState;
  public final LiveData updateAvailable;
  public final LiveData updateStatus;

  public final MediatorLiveData updateEvents = new MediatorLiveData();

  // --- Constructor ---
  public UpdateViewModel(Application application) {
    super(application);
    Integer.toHexString(this.hashCode());
    int buildLevel = Build.VERSION.SDK_INT;

    boolean hasStore = false;
    // hasPlayStore is true only when the package com.android.vending has a launch intent. Any
    // exception from the lookup is reported and leaves the flag false instead of failing
    // construction.
    try {
      PackageManager packageManager = application.getPackageManager();
      Intent intent = packageManager.getLaunchIntentForPackage("com.android.vending");
      if (intent != null) {
        hasStore = true;
      }
    } catch (Exception e) {
      Logger.report(e);
    }
    this.hasPlayStore = hasStore;
    RemoteConfigHolder.instance.start();
    AppUpdateManager helper = new AppUpdateManager();
    // The manager's updates LiveData is created here because addSource below observes it and
    // startUpdateFlow posts to it.
    helper.updates = new MutableLiveData();
    this.appUpdateManager = helper;

    this.updateRepository =
        new UpdateRepository(application);
    this.installState = updateRepository.installState;
    // The manager's updates and the repository's events are both merged into updateEvents, each
    // through its own MediatorObserver bound to updateEvents.
    this.updateEvents.addSource(
      appUpdateManager.updates,
      new MediatorObserver(updateEvents, 0));

    this.updateEvents.addSource(
      updateRepository.events,
        new MediatorObserver(updateEvents, 0));
    // updateAvailable maps each updateInfo value with UpdateMapper mode 0 and emits only when the
    // mapped value differs from the last one.
    this.updateAvailable = Transformations.distinctUntilChanged(
           Transformations.map(
                updateRepository.updateInfo,
                new UpdateMapper(0)));
    // updateStatus maps with mode 1, drops repeated results, then maps again with mode 2, so mode
    // 2 runs only on changed values.
    this.updateStatus = Transformations.map(
            Transformations.distinctUntilChanged(
                Transformations.map(
                    updateRepository.updateInfo,
                    new UpdateMapper(1))),
            new UpdateMapper(2));
  }

  /**
   * Unregisters the repository from the update client when the ViewModel is cleared.
   */
  @Override
  public final void onCleared() {
    UpdateRepository repository = this.updateRepository;
    if (repository != null) {
      com.google.android.play.core.appupdate.AppUpdateManager client = repository.client;
      // Unregistering holds the client's monitor, so it cannot overlap other code that
      // synchronizes on the same client.
      synchronized (client) {
        client.unregisterListener(repository);
      }
    }
  }

  public final void checkForUpdate() {
    if (updateRepository != null) {
      long startTime = System.currentTimeMillis();
      MutableLiveData refresh = updateRepository.updateInfo;
      Resource current = (Resource) refresh.getValue();
      // A request starts only when no value is set yet or the current value is not loading, so
      // repeated calls during a check do not stack requests. Setting the loading value first marks
      // the check as in progress, and setValue means this must run on the main thread.
      if (current == null || !current.isLoading()) {
        refresh.setValue(Resource.loading(null));
        // Without the Play Store's update service the library's task fails with
        // InstallException(-9) (API not available).
        Task<AppUpdateInfo> appUpdateInfoTask = updateRepository.client.getAppUpdateInfo();
        // The first listener receives the start time; the success and failure listeners run on
        // the main thread.
        appUpdateInfoTask.addOnCompleteListener(
            new RepositoryListener(updateRepository, startTime));
        RepositoryListener successListener = new RepositoryListener(updateRepository, 1);
        Executor executor = TaskExecutors.MAIN_THREAD;
        appUpdateInfoTask.addOnSuccessListener(
            executor, successListener);
        appUpdateInfoTask.addOnFailureListener(
            executor, new RepositoryListener(updateRepository, 2));
        appUpdateInfoTask.addOnCompleteListener(
            new RepositoryListener(updateRepository, 3));
      }
    }
  }

  public final void startUpdateFlow(LauncherActivity launcherActivity) {
    AppUpdateManager updateManager = appUpdateManager;
    AppUpdateManager latest = AppUpdateManager.loadLatest();
    // Only update type 2 can lead to a dialog; any other type goes straight to the continue event.
    if (2 == latest.getUpdateType()) {
      UpdatePolicy apiSpec = new UpdatePolicy(latest, null);
      // A priority of 4 or more selects update type 1, and anything lower selects 0; for example,
      // priority 5 gives 1 and priority 3 gives 0.
      int updateType = apiSpec.updatePriority() >= 4 ? 1 : 0;
      boolean performsUpdate = apiSpec.isReadyForPrompt();
      if (performsUpdate) {
        try {
          AppUpdateManager.showUpdateDialog(launcherActivity, latest, updateType);
          // Returning here skips the continue event once the dialog call succeeds. If the call
          // throws, the trace is printed and execution falls through to post the continue event.
          return;
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }
    // postValue allows calls off the main thread; the event reaches updateEvents through the
    // manager's updates source.
    updateManager.updates.postValue(new EventWrapper(ExitAction.CONTINUE));
  }
}
