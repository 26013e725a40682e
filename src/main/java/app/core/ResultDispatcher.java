/*
 * Routes Observer callbacks to one of six handlers chosen by kind, casting target to the type that
 * handler expects and the changed value to a list, a session state or result data. Kind 0 syncs
 * pack ownership in the effects catalog with the main screen's overlay and recorder. Kind 1 drives
 * the migration screen from WorkInfo states, and kind 2 sets the started flag on a
 * MigrationViewModel, the same field that kind 1 reads. Kinds 3 and 4 forward to a sync controller
 * and a list screen. Every other kind presents a result.
 */
package app.core;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.alvomex.R;
import com.alvomex.renderer.VideoEffectSurfaceView;
import com.alvomex.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class ResultDispatcher implements Observer {
    /**
     * Selects the branch in onChanged; target must be of the type that branch casts to, or the
     * cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ResultDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.target;
                List list = (List) obj;
                int screenState = MainActivity.INITIAL_STATE;
                // A null list skips every update below and the observer just returns.
                if (list != null) {
                    boolean isEmpty = list.isEmpty();
                    VideoEffectSurfaceView videoEffectSurfaceView = mainActivity.effectSurfaceView;
                    videoEffectSurfaceView.getClass();
                    // The effects update is handed to queueEvent rather than applied here, and it
                    // carries whether the list is empty.
                    videoEffectSurfaceView.queueEvent(new EffectsUpdate(videoEffectSurfaceView, isEmpty));
                    mainActivity.effectsRecyclerView.getClass();
                    list.size();
                    String str = "com.alvomex.effects.pack1";
                    // Ownership is true only when the list holds this exact package string. Each
                    // PackEffectSpec whose packageName equals it gets that value, and other specs
                    // are left alone. Example: the list [com.alvomex.effects.pack1] marks that
                    // pack owned, and an empty list marks it not owned.
                    boolean contains = list.contains(str);
                    ArrayList effects = EffectsCatalog.EFFECTS;
                    int size = effects.size();
                    int i = 0;
                    while (i < size) {
                        Object item = effects.get(i);
                        i++;
                        EffectSpec effectSpec = (EffectSpec) item;
                        if (effectSpec instanceof PackEffectSpec) {
                            String name = effectSpec.packageName;
                            if (name.equals(str)) {
                                ((PackEffectSpec) effectSpec).owned = contains;
                            }
                        }
                    }
                    Object adapter = mainActivity.effectsRecyclerView.getAdapter();
                    EffectListAdapter itemAdapter = (EffectListAdapter) adapter;
                    // The refresh is skipped when no adapter is set on the recycler view.
                    if (itemAdapter != null) {
                        itemAdapter.notifyDataSetChanged();
                    }
                    ProgressOverlay progressOverlay = mainActivity.progressOverlay;
                    if (progressOverlay != null) {
                        // A non-empty list shows the overlay, clears pending, unmutes and lifts
                        // the primary recorder's length limit. An empty list only hides the
                        // overlay. Nothing here, the refresh included, runs when the overlay is
                        // null.
                        boolean z = list.isEmpty();
                        progressOverlay.visible = !z;
                        if (!z) {
                            progressOverlay.pending = false;
                        }
                        if (!z) {
                            RecordingManager.muted = false;
                            Object obj3 = RecordingManager.stateLock;
                            // primaryRecorder is checked and changed under stateLock, so another
                            // holder of the lock cannot replace it between the null check and the
                            // write.
                            synchronized (obj3) {
                                if (RecordingManager.primaryRecorder != null) {
                                    RecordingManager.primaryRecorder.limitEnabled = false;
                                }
                            }
                        }
                        // Runs for both empty and non-empty lists.
                        mainActivity.applyCameraFlip();
                    }
                }
                return;
            }
            case 1: {
                MigrationFragment migrationFragment = (MigrationFragment) this.target;
                List list = (List) obj;
                if (list != null) {
                    MigrationViewModel migrationViewModel = migrationFragment.viewModel;
                    // Read once before the loop, so a change to started while the loop runs is not
                    // seen here.
                    boolean started = migrationViewModel.started;
                    Boolean.TRUE.equals(migrationViewModel.stateLiveData.getValue());
                    // Each WorkInfo first resets the screen to idle (progress hidden, buttons
                    // enabled), and then its state decides what follows. By WorkInfo.State order,
                    // 0 is ENQUEUED, 1 RUNNING, 2 SUCCEEDED, 3 FAILED, 4 BLOCKED and 5 CANCELLED.
                    // SUCCEEDED, FAILED and CANCELLED end the loop at once, so later entries are
                    // never looked at.
                    for (int i = 0; i < list.size(); i++) {
                        WorkInfo.State state = ((WorkInfo) list.get(i)).getState();
                        migrationFragment.progressBar.hide();
                        migrationFragment.progressGroup.setVisibility(View.GONE);
                        migrationFragment.primaryButton.setEnabled(true);
                        migrationFragment.retryButton.setEnabled(true);
                        migrationFragment.secondaryButton.setEnabled(true);
                        migrationFragment.updateButtons();
                        int ordinal = state.ordinal();
                        // States 0, 1 and 4 fall through to showing the progress indicator
                        if (ordinal != 0 && ordinal != 1) {
                            // SUCCEEDED finishes the migration only if it was started; either way
                            // the loop ends.
                            if (ordinal == 2) {
                                if (started) {
                                    migrationFragment.finishMigration();
                                }
                                return;
                            }
                            // FAILED shows the error group and the try-again label only if the
                            // migration was started.
                            if (ordinal == 3) {
                                if (started) {
                                    migrationFragment.errorGroup.setVisibility(View.VISIBLE);
                                    migrationFragment.errorText.setText(R.string.migration_failed);
                                    migrationFragment.retryButton.setText(R.string.btn_try_again);
                                    migrationFragment.updateButtons();
                                }
                                return;
                            }
                            if (ordinal != 4) {
                                // CANCELLED returns and leaves the idle reset from the top of the
                                // loop in place.
                                if (ordinal != 5) {
                                    continue;
                                }
                                return;
                            }
                        }
                        // With a show delay the indicator shows after it, keeping one pending show;
                        // otherwise it shows at once.
                        migrationFragment.progressBar.show();
                        migrationFragment.progressGroup.setVisibility(View.VISIBLE);
                        // The buttons stay disabled until a later SUCCEEDED, FAILED or CANCELLED
                        // entry runs the idle reset again.
                        migrationFragment.errorGroup.setVisibility(View.GONE);
                        migrationFragment.primaryButton.setEnabled(false);
                        migrationFragment.retryButton.setEnabled(false);
                        migrationFragment.secondaryButton.setEnabled(false);
                    }
                }
                return;
            }
            case 2: {
                MigrationViewModel migrationViewModel2 = (MigrationViewModel) this.target;
                List list = (List) obj;
                migrationViewModel2.getClass();
                if (list != null) {
                    // ENQUEUED or RUNNING sets started to true, CANCELLED sets it to false, and
                    // SUCCEEDED, FAILED or BLOCKED leave it unchanged. The last entry that changes
                    // it wins. Example: [RUNNING, CANCELLED] ends with started false.
                    for (int i = 0; i < list.size(); i++) {
                        int ordinal = ((WorkInfo) list.get(i)).getState().ordinal();
                        if (ordinal != 0 && ordinal != 1) {
                            if (ordinal == 5) {
                                migrationViewModel2.started = false;
                            }
                        } else {
                            migrationViewModel2.started = true;
                        }
                    }
                }
                return;
            }
            case 3: {
                SyncController syncController = (SyncController) this.target;
                SessionState sessionState = (SessionState) obj;
                // Each new session state is wrapped in a new SyncEvent before being set on events.
                syncController.events.setValue(new SyncEvent(sessionState));
                return;
            }
            case 4: {
                ListScreen listScreen = (ListScreen) this.target;
                List list = (List) obj;
                // The list is not inspected; every change, null included, triggers a full refresh.
                listScreen.refresh();
                return;
            }
            default:
                // Every kind outside 0 to 4 lands here, so target must be a ResultPresenter and
                // obj a ResultData.
                ResultPresenter resultPresenter = (ResultPresenter) this.target;
                resultPresenter.present((ResultData) obj);
                return;
        }
    }
}
