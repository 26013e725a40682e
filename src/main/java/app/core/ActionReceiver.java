/*
 * Receives broadcasts and routes each one by the integer kind fixed at construction, casting the
 * stored target to the type that branch expects. Kind 0 notifies a ChangeObserver, and kind 1
 * hands the intent to an IntentHandler. Kind 2 closes an ImportAudioActivity with a result chosen
 * from an FFmpeg status code, and kind 3 cancels FFmpeg for a matching export session. Kind 4
 * builds an InstallState from extras and passes it to registered listeners. Any other kind handles
 * measurement actions for an AppContext. A kind paired with the wrong target type fails with
 * ClassCastException on the first broadcast.
 */
package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.alvomex.R;
import com.alvomex.av.ffmpeg.FFmpeg;
import com.alvomex.services.VideoExportService;
import com.alvomex.ui.helper.ImportAudioActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

public final class ActionReceiver extends BroadcastReceiver {

    /**
     * Chooses the branch in onReceive; target must be an instance of the class that branch casts
     * to.
     */
    public final int       kind;
    public final Object    target;

    public ActionReceiver(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        switch(this.kind) {
            case 0:
                ((ChangeObserver) this.target).onChange();
                break;

			case 1:
				((IntentHandler) this.target).handle(intent);
				break;
            // FFmpeg audio import
            case 2: {
                final ImportAudioActivity act = (ImportAudioActivity) this.target;
                // The service flag and progress dialog are cleared before the outcome is checked,
                // so the activity is left in the same state whichever result it returns.
                act.serviceStarted = false;

                if(act.progressDialog != null && act.progressDialog.isShowing())
                    act.progressDialog.dismiss();
                act.progressDialog = null;

                // The broadcast must carry dest_file_path, because File's constructor throws
                // NullPointerException on a null path.
                final String filePath = intent.getStringExtra("dest_file_path");
                final File audioFile = new File(filePath);
                // A missing status_code defaults to 1, which falls through to the failure branch.
                final int status_code =
                    intent.getIntExtra(
                        "status_code",
                        1
                    );
                final boolean fileExists = audioFile.exists();
                final Uri importedUri = Uri.fromFile(audioFile);

                final Intent rspIntent = new Intent();
                rspIntent.setData(importedUri);
                rspIntent.putExtra("dest_file_path", filePath);
                rspIntent.putExtra("src_file_path",  act.sourceFilePath);

                // Success needs both status 0 and an existing output file; for example, status 0
                // with no file reaches the else branch and reports failure with code 0.
                if(0 == status_code && fileExists) {
                    act.setResult(Activity.RESULT_OK, rspIntent);
                }
                else if(255 == status_code) {
                    Toast.makeText(
                        act.getApplicationContext(),
                        R.string.notice_audio_imp_canceled,
                        Toast.LENGTH_LONG
                    ).show();
                    act.setResult(Activity.RESULT_CANCELED, rspIntent);
                }
                else {
                    Toast.makeText(
                        act.getApplicationContext(),
                        act.getString(R.string.err_audio_imp_failed, status_code),
                        Toast.LENGTH_LONG
                    ).show();
                    // Every other code is shown in the message, and the caller receives
                    // RESULT_FIRST_USER along with the same response data.
                    act.setResult(Activity.RESULT_FIRST_USER, rspIntent);
                }
                // Reached in all three cases, so the activity always closes once its import
                // broadcast arrives.
                act.finish();
            }
            break;
            case 3:
                // Only the cancel-export action is acted on; null or other intents are ignored.
                if(
                    null != intent
                    && "com.alvomex.services.VideoExportService.ACTION_CANCEL_EXPORT".equals(intent.getAction())
                ){
                    // A missing session_id becomes -1, and the cancel only applies when the id
                    // equals the service's current sessionIds value, so a stale request cannot
                    // stop a different export.
                    final int msgSesId = intent.getIntExtra("session_id", -1);

                    final VideoExportService service = (VideoExportService) this.target;
                    if(msgSesId == service.sessionIds.get())
                        FFmpeg.cancel();
                }
                break;
			case 4:
				final InstallListenerRegistry that = (InstallListenerRegistry) this.target;

				// Install broadcasts about other packages are logged and dropped before any state
				// is built.
				if (!context.getPackageName().equals(intent.getStringExtra("package.name"))) {
					that.logger.log(
						"ListenerRegistryBroadcastReceiver received broadcast for third party app: %s",
						intent.getStringExtra("package.name")
					);
					return;
				}
				that.logger.log("List of extras in received intent:");
				Bundle extras = intent.getExtras();
				Iterator<String> keys = extras.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					that.logger.log("Key: %s; value: %s", key, extras.get(key));
				}
				PlayLogger logger = that.logger;
				int status = intent.getIntExtra("install.status", 0);
				int errorCode = intent.getIntExtra("error.code", 0);
				logger.log("List of extras in received intent needed by fromUpdateIntent:");
				logger.log("Key: %s; value: %s", "install.status", Integer.valueOf(status));
				logger.log("Key: %s; value: %s", "error.code", Integer.valueOf(errorCode));
				int installStatus = intent.getIntExtra("install.status", 0);
				// Missing numeric extras default to 0 when the InstallState is assembled from
				// status, byte counts, error code and package name.
				long bytesDownloaded = intent.getLongExtra("bytes.downloaded", 0);
				long totalBytes = intent.getLongExtra("total.bytes.to.download", 0);
				int installError = intent.getIntExtra("error.code", 0);
				String packageName = intent.getStringExtra("package.name");
				InstallState installState = InstallState.zza(installStatus, bytesDownloaded, totalBytes, installError, packageName);
				that.logger.log("ListenerRegistryBroadcastReceiver.onReceive: %s", installState);
				// The listeners are iterated over a copy while holding the registry lock, so a
				// listener that registers or unregisters during onStateUpdate cannot break the
				// iteration.
				synchronized (that) {
					Iterator it = new HashSet(that.listeners).iterator();
					while (it.hasNext()) {
						((InstallStateUpdatedListener) it.next()).onStateUpdate(installState);
					}
				}
				break;

            default:
                AppContext appCtx = (AppContext) this.target;
                if (intent == null) {
                    // checkComponent is called before every use of log or scheduler in this
                    // branch.
                    AppContext.checkComponent(appCtx.log);
                    appCtx.log.warning.log("App receiver called with null intent");
                }
                else {
                    String action = intent.getAction();
                    if (action == null) {
                        AppContext.checkComponent(appCtx.log);
                        appCtx.log.warning.log("App receiver called with null action");
                    }
                    else {
                        if (action.equals("com.google.android.gms.measurement.BATCHES_AVAILABLE")) {
                            AppContext.checkComponent(appCtx.log);
                            appCtx.log.verbose.log("[sgtm] App Receiver notified batches are available");
                            AppContext.checkComponent(appCtx.scheduler);
                            // This task is given the receiver itself, while the triggers task
                            // below is given appCtx.
                            appCtx.scheduler.post(new MeasurementReceiverTask(4, this));
                            break;
                        } else if (action.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                            // The trigger path does nothing unless the config enables
                            // TRIGGER_NOTIFICATIONS.
                            TriggerFlags.load();
                            if (!appCtx.config.isEnabled(null, RequestKeys.TRIGGER_NOTIFICATIONS)) {
                                break;
                            }
                            AppContext.checkComponent(appCtx.log);
                            appCtx.log.verbose.log("App receiver notified triggers are available");
                            AppContext.checkComponent(appCtx.scheduler);
                            appCtx.scheduler.post(new MeasurementReceiverTask(5, appCtx));
                            break;
                        }
                        // Reached only for unrecognised actions, because both known actions leave
                        // the switch with break before this warning.
                        AppContext.checkComponent(appCtx.log);
                        appCtx.log.warning.log("App receiver called with unknown action");
                    }
                }
                break;
        }
    }

    /**
     * Fixes kind 5, which has no case of its own and so lands in the default measurement branch.
     */
    public ActionReceiver(final AppContext appCtx) {
        this.kind = 5;
        this.target = appCtx;
    }
}
