package app.core;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alvomex.ui.LauncherActivity;
import com.alvomex.ui.appupdate.AppUpdateHelper;

/**
 * Joins the Play update helper and UpdateRepository into live data the UI observes; updateEvents
 * carries events from both sources.
 */
public class UpdateViewModel extends ApplicationViewModel {

  public static final int DEFAULT_STATE = 0;

  public final boolean hasPlayStore;
  public final AppUpdateHelper appUpdateManager;
  public final UpdateRepository updateRepository;

  public final MergedLiveData installState;
  public final MergedLiveData updateAvailable;
  public final MergedLiveData updateStatus;

  public final MergedLiveData updateEvents = new MergedLiveData(0);

  // --- Constructor ---
  public UpdateViewModel(Application application) {
    super(application);
    Integer.toHexString(this.hashCode());
    int buildLevel = BuildFlags.level;

    // Stays false when no launch intent exists for the Play Store package or when the lookup
    // throws; the exception is reported, not rethrown.
    boolean hasStore = false;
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
    AppServices.instance.start();
    AppUpdateHelper helper = new AppUpdateHelper();
    helper.updates = new MutableData();
    this.appUpdateManager = helper;

    this.updateRepository =
        new UpdateRepository(application);
    this.installState = updateRepository.installState;
    this.updateEvents.addSource(
      (MutableData) appUpdateManager.updates,
      new MediatorObserver(updateEvents, 0));

    this.updateEvents.addSource(
      updateRepository.events,
        new MediatorObserver(updateEvents, 0));
    this.updateAvailable = ConfigReader.distinct(
           ConfigReader.map(
                updateRepository.updateInfo,
                new UpdateMapper(0)));
    // The distinct step sits between the two mappings, so mapper 2 only sees values that pass it,
    // not every updateInfo change.
    this.updateStatus = ConfigReader.map(
            ConfigReader.distinct(
                ConfigReader.map(
                    updateRepository.updateInfo,
                    new UpdateMapper(1))),
            new UpdateMapper(2));
  }

  /**
   * Unregisters the repository from the update client when the ViewModel is cleared.
   */
  @Override
  public final void onCleared() {
    // Unregisters while holding the client's monitor.
    UpdateRepository repository = this.updateRepository;
    if (repository != null) {
      UpdateClient client = repository.client;
      synchronized (client) {
        client.listeners.unregister(repository);
      }
    }
  }

  /**
   * Does nothing while a refresh is already loading, so repeated calls never start overlapping
   * requests; the loading state is set before the request goes out.
   */
  public final void checkForUpdate() {
    if (updateRepository != null) {
      long startTime = System.currentTimeMillis();
      StateData refresh = updateRepository.refreshState;
      LoadState current = (LoadState) refresh.getValue();
      if (current == null || !current.isLoading()) {
        refresh.setValue(LoadState.loading(null));
        UpdateClient client = updateRepository.client;
        UpdateService service = client.service;
        String packageName = client.context.getPackageName();
        ServiceConnector connector = service.connector;
        UpdateTask appUpdateInfoTask;
        // Without a service connection the task fails at once with code -9; the message is logged
        // only when the PlayCore tag allows error level (6).
        if (connector == null) {
          PlayLogger logger = UpdateService.LOGGER;
          Object[] args = {-9};
          if (Log.isLoggable("PlayCore", 6)) {
            Log.e("PlayCore", PlayLogger.format(logger.tag, "onError(%d)", args));
          }
          appUpdateInfoTask = CallbackSubscriber.failed(new UpdateException(-9));
        } else {
          UpdateService.LOGGER.info("requestUpdateInfo(%s)", packageName);
          var o = new ErrorCallback();
          var request = new RequestRunnable(service, o, packageName, o);
          // The request is posted to the connector's handler; the returned task completes later
          // through the ErrorCallback.
          var post = new RequestRunnable(connector, o, o, request, 2);
          connector.handler().post(post);
          appUpdateInfoTask = o.task;
        }
        // The first listener receives the start time; the success and failure listeners run on
        // ExecutorHolder.MAIN.
        appUpdateInfoTask.addListener(
            new RepositoryListener(updateRepository, startTime));
        RepositoryListener successListener = new RepositoryListener(updateRepository, 1);
        TaskExecutor executor = ExecutorHolder.MAIN;
        appUpdateInfoTask.addSuccessListener(
            executor, successListener);
        appUpdateInfoTask.addFailureListener(
            executor, new RepositoryListener(updateRepository, 2));
        appUpdateInfoTask.addListener(
            new RepositoryListener(updateRepository, 3));
      }
    }
  }

  /**
   * Shows the Play update dialog only when availability is 2 and the prompt is ready; priority 4
   * or more selects type 1, else 0. In every other case, including a dialog that throws, CONTINUE
   * is posted so the caller moves on.
   */
  public final void startUpdateFlow(LauncherActivity launcherActivity) {
    AppUpdateHelper updateManager = appUpdateManager;
    AppUpdateHelper latest = AppUpdateHelper.loadLatest();
    if (2 == latest.availability()) {
      ApiSpec apiSpec = new ApiSpec(latest, null);
      int updateType = apiSpec.updatePriority() >= 4 ? 1 : 0;
      boolean performsUpdate = apiSpec.isReadyForPrompt();
      if (performsUpdate) {
        try {
          AppUpdateHelper.showUpdateDialog(launcherActivity, latest, updateType);
          return;
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }
    ((MutableData) updateManager.updates).post(new UpdateEvent(UpdateAction.CONTINUE));
  }
}
