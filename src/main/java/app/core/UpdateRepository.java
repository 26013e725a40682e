/*
 * Wraps Play's AppUpdateManager. The constructor registers the repository as install-state
 * listener, so Play's callbacks feed status and installState. startUpdate launches the update
 * screen, and handleActivityResult turns that screen's result into an exit action on events.
 * handleActivityResult uses setValue, so it must run on the main thread; onStateUpdate uses
 * postValue and may run on any thread.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.IntentSender;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * The Play in-app update state of the app: the last update info (updateInfo), the install status
 * (status), a one-time event when a download has finished (installState) and the exit actions
 * that the update flow's results ask for (events). Request codes: 1001 flexible, 1002 immediate.
 */
public final class UpdateRepository implements InstallStateUpdatedListener {
    public final AppUpdateManager client;
    public final MutableLiveData updateInfo = new MutableLiveData();
    public final MutableLiveData events = new MutableLiveData();
    public final MediatorLiveData installState = new MediatorLiveData();
    /**
     * Written by the listener callback and read elsewhere; volatile makes each write visible to
     * other threads.
     */
    public volatile int status;

    public UpdateRepository(Application application) {
        this.client = AppUpdateManagerFactory.create(application);
        // Registered at construction, so install progress is reported from the start.
        client.registerListener(this);
    }

    @Override
    public void onStateUpdate(InstallState state) {
        status = state.installStatus();
        if (status == InstallStatus.DOWNLOADED) {
            // Only DOWNLOADED produces an event; every other status just updates status.
            installState.postValue(new EventWrapper(Boolean.TRUE));
        }
    }

    /**
     * Starts Play's update screen for an available update: immediate for priority 4 or more (or an
     * immediate update already in progress), else flexible. False when no flow was started.
     */
    public boolean startUpdate(AppUpdateInfo info, Activity activity) {
        int type;
        // An immediate update the app started earlier and that is still running is resumed as
        // immediate, whatever its priority.
        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            type = AppUpdateType.IMMEDIATE;
        } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // For example, priority 3 gives FLEXIBLE (request 1001), and priority 4 gives
            // IMMEDIATE (request 1002).
            type = info.updatePriority() >= 4 ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;
        } else {
            return false;
        }
        // Play may allow only some types for this update; a type it refuses is not started.
        if (!info.isUpdateTypeAllowed(type)) {
            return false;
        }
        try {
            // The request code tells handleActivityResult which kind of flow is answering.
            return client.startUpdateFlowForResult(info, type, activity, type == AppUpdateType.IMMEDIATE ? 1002 : 1001);
        } catch (IntentSender.SendIntentException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Takes the result of Play's update screen: a declined immediate update closes the task, any
     * other result lets the app go on. True when the user accepted the update.
     */
    public boolean handleActivityResult(int requestCode, int resultCode) {
        // Cancelling an immediate update closes the task; a cancelled flexible update falls
        // through to CONTINUE.
        if (requestCode == 1002 && resultCode == Activity.RESULT_CANCELED) {
            events.setValue(new EventWrapper(ExitAction.FINISH_TASK));
            return false;
        }
        events.setValue(new EventWrapper(ExitAction.CONTINUE));
        // Any result other than RESULT_OK, a failure code included, returns false while the app
        // goes on.
        return resultCode == Activity.RESULT_OK;
    }

    /** Installs a downloaded flexible update (Play restarts the app). */
    public void completeUpdate() {
        client.completeUpdate();
    }
}
