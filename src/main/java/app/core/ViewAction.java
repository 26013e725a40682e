/*
 * Runnable that performs one of many small deferred actions on an untyped target, choosing the
 * action by kind. Each kind casts the target to the type it expects, so a mismatched target throws
 * ClassCastException when run. Actions include activity recreation, billing connection and
 * queries, emoji font loading, process lifecycle events, LiveData posting and splash-screen setup.
 * Two helper methods flush pending user metadata, a user id and a key map, to a store. Both take
 * the pending value under a lock and write it after the lock is released.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;

import com.alvomex.GarudaApplication;
import com.alvomex.ui.SplashActivity;
import com.alvomex.ui.common.widget.MediaControllerView;
import com.alvomex.ui.main.MainActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ViewAction implements Runnable {

    public final int kind;
    public final Object target;

    public ViewAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only a marked user id is written; the reference keeps its value and only the mark is
     * cleared, in the same lock as the read, so each marked value is taken once.
     */
    private final void flushPendingValue() {
        final UserMetadata metadata = (UserMetadata) this.target;
        String flushedValue = null;
        boolean valueToPublish = false;
        synchronized (metadata.userId) {
            if (((AtomicMarkableReference) metadata.userId).isMarked()) {
                flushedValue = (String) ((AtomicMarkableReference) metadata.userId).getReference();
                ((AtomicMarkableReference) metadata.userId).set(flushedValue, false);
                valueToPublish = true;
            }
        }
        // The store write happens outside the lock so the write does not hold up code
        // synchronizing on userId; the flushed id can itself be null if a null id was marked.
        if (valueToPublish) {
            metadata.store.writeUserId(metadata.sessionId, flushedValue);
        }
    }

    /**
     * Clears queuedWrite, then takes the marked key map as a Map under the lock on pending and
     * clears its mark, and writes it after releasing the lock, forwarding pending.internal
     * unchanged.
     */
    private final void flushPendingMap() {
        final PendingKeys pending = (PendingKeys) this.target;
        ((AtomicReference) pending.queuedWrite).set(null);
        Map flushedValues = null;
        synchronized (pending) {
            if (((AtomicMarkableReference) pending.snapshot).isMarked()) {
                flushedValues = ((KeyMap) ((AtomicMarkableReference) pending.snapshot).getReference()).toMap();
                final AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) pending.snapshot;
                // The same KeyMap stays in place; only the mark is cleared, so an unmarked
                // snapshot is skipped on the next run.
                atomicMarkableReference.set((KeyMap) atomicMarkableReference.getReference(), false);
            }
        }
        if (flushedValues != null) {
            final UserMetadata metadata = pending.metadata;
            metadata.store.writeKeys(metadata.sessionId, flushedValues, pending.internal);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    // API 28 and later recreate() directly; API 26/27 relaunch through the
                    // activity thread, with recreate() as the fallback.
                    ActivityCompat.recreate(activity);
                }
                break;
            }
            case 1:
                ((BillingManager) this.target).connect();
                break;
            case 2:
                // The pending action is cleared only after it returns, so if it throws it stays
                // set and runs again on a later run.
                final PendingActionHolder holder = (PendingActionHolder) this.target;
                final Runnable runnable = holder.pendingAction;
                if (runnable != null) {
                    runnable.run();
                    holder.pendingAction = null;
                }
                break;
            case 3:
                DeferredJob.runJob((DeferredJob) this.target);
                break;
            case 4: {
                // Emoji font loading: if no callback is set it returns early. It then fetches the
                // font, builds a typeface, memory-maps the font file and reads its metadata into a
                // MetadataRepo. The callback gets either the repo or the failure, and cleanUp runs
                // in both paths.
                final FontMetadataLoader loader = (FontMetadataLoader) this.target;
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    final FontInfo font = loader.fetchFont();
                    final int resultCode = font.getResultCode();
                    if (resultCode == 2) {
                        // a throttled result only takes the lock before failing below
                        synchronized (loader.lock) {
                        }
                    }
                    // Any non-zero result aborts; for result 1 the message is "fetchFonts result
                    // is not OK. (1)", which the catch below passes to onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadataRepo;
                    // Every beginSection is paired with an endSection in a finally, so a throw
                    // inside does not leave trace sections open.
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Trace.beginSection(TraceNames.truncate("TypefaceCompat.createFromFontInfo"));
                        Typeface typeface;
                        try {
                            typeface = TypefaceCompat.createFromFontInfo(loader.context, null, new FontInfo[] { font }, 0);
                        } finally {
                            Trace.endSection();
                        }
                        final ByteBuffer buffer = TypefaceCompatUtil.mmap(loader.context, null, font.getUri());
                        // A missing mapped buffer or typeface is turned into a failure for the
                        // callback instead of building a repo.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new MetadataRepo(typeface, MetadataReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it may have been cleared
                    // while the font was loading; a cleared callback gets nothing.
                    synchronized (loader.lock) {
                        final MetadataLoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    loader.cleanUp();
                } catch (Throwable e) {
                    synchronized (loader.lock) {
                        final MetadataLoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(e);
                        }
                    }
                    loader.cleanUp();
                }
                break;
            }
            case 5: {
                final Context application = (GarudaApplication) this.target;
                try {
                    // only called for its side effect; failures are ignored
                    application.getExternalFilesDirs(null);
                } catch (Exception e) {
                }
                break;
            }
            case 6:
                ((DelayedStartRunnable) this.target).activity.startNextActivity();
                break;
            case 7:
                final ResultListener listener = (ResultListener) this.target;
                // The listener gets a null result; a null target is skipped.
                if (listener != null) {
                    listener.onResult(null);
                }
                break;
            case 8:
                ((MainActivity) this.target).startRecording();
                break;
            case 9:
                final ProjectListHostViewModel check = (ProjectListHostViewModel) this.target;
                final MutableLiveData myLiveData = check.statusData;
                try {
                    // evaluate runs on this thread and postValue hands the result to observers; on
                    // any exception the error is reported and FALSE is posted, so observers still
                    // get a value.
                    myLiveData.postValue(check.evaluate());
                }
                catch (Exception ex) {
                    Logger.report(ex);
                    myLiveData.postValue(Boolean.FALSE);
                }
                break;
            case 10:
                ((PermissionRequester) this.target).setProgressVisible(false);
                break;
            case 11:
                final PermissionRequestFragment permissionRequestFragment = (PermissionRequestFragment) this.target;
                // The static pendingPermissions collection is copied into an array of its current
                // size and requested with false as the second argument.
                final String[] s = new String[PermissionRequestFragment.pendingPermissions.size()];
                permissionRequestFragment.requestPermissions((String[]) PermissionRequestFragment.pendingPermissions.toArray(s), false);
                break;
            case 12:
                // Sends process-level pause and stop events. ON_PAUSE goes out only when no
                // activity is resumed. ON_STOP goes out only when none is started and a pause has
                // been sent. With both counts at 0, both events fire in order; with resumedCount 0
                // and startedCount 1, only ON_PAUSE fires.
                final ProcessLifecycleTracker tracker = (ProcessLifecycleTracker) this.target;
                final LifecycleRegistry registry = tracker.registry;
                if (tracker.resumedCount == 0) {
                    tracker.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (tracker.startedCount == 0 && tracker.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    tracker.stopSent = true;
                }
                break;
            case 13:
                final BillingManager billingManager = ((ProductListViewModel) this.target).billingManager;
                // A ready client queries purchases and refreshes them; otherwise it only connects,
                // and no query is made on this run.
                if (billingManager.isReady()) {
                    billingManager.queryInAppPurchases();
                    billingManager.refreshPurchases();
                }
                else {
                    billingManager.connect();
                }
                break;
            case 14:
                final InvalidationCallback invalidationCallback = (InvalidationCallback) this.target;
                final boolean hasObservers = invalidationCallback.observerCount > 0;
                // The compare-and-set runs before the observer check, so it flips refreshPending
                // to true even with no observers, and in that case nothing is launched.
                if (invalidationCallback.refreshPending.compareAndSet(false, true) && hasObservers) {
                    BuildersKt.launch(invalidationCallback.database.getScope(), invalidationCallback.coroutineContext, CoroutineStart.DEFAULT, new RefreshBlock(invalidationCallback, null, 0));
                }
                break;
            case 15:
                final CatalogLoader catalogLoader = (CatalogLoader) this.target;
                try {
                    // Posts the catalog entries as a success resource; any exception is reported
                    // and posted as an error resource instead.
                    catalogLoader.result.postValue(Resource.success((ArrayList) ProductCatalog.getInstance().entries));
                }
                catch (Exception ex2) {
                    Logger.report(ex2);
                    catalogLoader.result.postValue(Resource.error(ex2));
                }
                break;
            case 16:
                // Finishes the splash-screen auto-configuration. It stores the configuration
                // results in the default preferences and applies preference defaults. It logs an
                // "initial_config" analytics event and then opens MainActivity.
                final FrameRenderer frameRenderer = (FrameRenderer) this.target;
                final SplashActivity splashActivity = frameRenderer.splashActivity;
                final AutoConfigStats consentManager = frameRenderer.stats;
                final AutoConfigResult config = consentManager.getResult();
                final SharedPreferences sharedPreferences = splashActivity.getSharedPreferences(AppPreferenceManager.getDefaultSharedPreferencesName(splashActivity), 0);
                // Stores key_run_autoconfig as false together with a fixed version code and the
                // current Build.FINGERPRINT.
                sharedPreferences.edit().putBoolean("key_run_autoconfig", false).putInt("key_ver_code", 2401516).putString("key_rom_fingerprint", Build.FINGERPRINT).apply();
                final int readMode = config.readMode;
                // The read format is always stored as 1, alongside the measured read mode and
                // timing.
                sharedPreferences.edit().putInt("key_read_mode", readMode).putInt("key_read_fmt", 1).putLong("key_rpx_timing", config.readTiming).apply();
                AppPreferenceManager.setDefaultValues(splashActivity);
                final Analytics logger = (Analytics) AnalyticsHolder.get(splashActivity).analytics;
                // With no analytics instance the event is skipped, but the preferences above are
                // already written.
                if (logger != null) {
                    final Bundle bundle = new Bundle(10);
                    bundle.putString("read_format", AutoConfigStats.formatName(1));
                    bundle.putString("read_mode", AutoConfigStats.readModeName(readMode));
                    final long readTime = config.readTiming;
                    bundle.putLong("read_time", readTime);
                    // negative timings keep grade 0 ("Undefined")
                    int grade = 0;
                    // Grades the read time in buckets: 15 gives 20 ("Fast"), 45 gives 60 ("Slow"),
                    // 61 gives 100 ("Very Slow"), and -5 stays 0 ("Undefined").
                    if (readTime >= 0L) {
                        if (readTime <= 10L) {
                            grade = 10;
                        }
                        else if (readTime <= 20L) {
                            grade = 20;
                        }
                        else if (readTime <= 40L) {
                            grade = 40;
                        }
                        else if (readTime <= 60L) {
                            grade = 60;
                        }
                        else {
                            grade = 100;
                        }
                    }
                    bundle.putString("read_time_grade",
                            grade != 10
                            ? grade != 20
                            ? grade != 40 ? grade != 60 ? grade != 100 ? "Undefined" : "Very Slow" : "Slow" : "Moderate"
                            : "Fast" : "Very Fast");
                    // The boolean is logged as a long, 1 or 0.
                    bundle.putLong("bad_preconfig", config.badPreconfig ? 1L : 0L);
                    logger.logEvent("initial_config", bundle);
                }
                // MainActivity is opened and the splash finished only when the splash is at least
                // STARTED; otherwise it stays put, with the preferences already written.
                if (splashActivity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                    final Intent intent = new Intent(splashActivity, MainActivity.class);
                    intent.putExtra("caller", SplashActivity.class.getName());
                    splashActivity.startActivity(intent);
                    splashActivity.finish();
                }
                break;
            case 17:
                final MediaControllerView mediaController = ((StopTimerFragment) this.target).mediaController;
                if (mediaController != null) {
                    mediaController.updateProgress();
                }
                break;
            case 18:
                // Re-enables fast-forward, rewind and the seek bar and removes any touch listener
                // set on the seek bar, but only while the fragment still has a controller.
                final StopTimerFragment owner2 = ((MediaPlayerControlAdapter) this.target).owner;
                final MediaControllerView mediaController2 = owner2.mediaController;
                if (mediaController2 != null) {
                    mediaController2.updatePlayPauseButton();
                    final MediaControllerView mediaController3 = owner2.mediaController;
                    mediaController3.fastForwardButton.setEnabled(true);
                    mediaController3.rewindButton.setEnabled(true);
                    mediaController3.seekBar.setEnabled(true);
                    mediaController3.seekBar.setOnTouchListener(null);
                }
                break;
            case 19:
                flushPendingValue();
                break;
            case 20:
                this.flushPendingMap();
                break;
            case 21:
                ((LinkedList)this.target).pop();
                break;
            case 22:
                final FileViewModel fileViewModel = (FileViewModel) this.target;
                // Dispatches the model's current value again through its own dispatch method.
                fileViewModel.dispatch(fileViewModel.current);
                break;
            default:
                final Throwable2 throwable2 = (Throwable2) this.target;
                // Submits an AudioCallback of kind 27 for the same object to that object's
                // executor rather than running it here.
                throwable2.executor.submit(new AudioCallback(27, throwable2));
                break;
        }
    }
}
