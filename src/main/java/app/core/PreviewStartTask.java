/*
 * A Runnable whose kind selects the job, with owner and arg holding the two objects that job
 * needs; each constructor pairs a kind with the types its case casts them to. run handles list and
 * share updates, creates the storage folder, restarts the camera preview, and reports camera open
 * or switch outcomes to the main screen. Any kind not matched falls to the default, which treats
 * owner as a CameraSwitchCallback, so each kind must be built with the constructor whose types its
 * case expects, or the casts fail.
 */
package app.core;

import android.graphics.SurfaceTexture;

import androidx.lifecycle.Lifecycle;

import com.alvomex.R;
import com.alvomex.ui.main.MainActivity;

import java.io.File;

/**
 * Camera preview steps. Kinds 6 and 7 run on the camera thread: 6 attaches a new preview texture
 * and restarts the preview, 7 starts a stopped preview and then refreshes the screen through the
 * callback. The other kinds run on the main thread with the outcome of an open or a switch: 8 the
 * camera opened, 3 and 9 the open failed, 4 and 5 the switch failed. Kind 24 (a plain thread)
 * loads the share list's targets for a file.
 */
public final class PreviewStartTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public PreviewStartTask(int kind, CameraController controller, SurfaceTexture texture) {
        this.kind = kind;
        this.owner = controller;
        this.arg = texture;
    }

    public PreviewStartTask(int kind, CameraController controller, MainActivityResultHandler callback) {
        this.kind = kind;
        this.owner = controller;
        this.arg = callback;
    }

    public PreviewStartTask(int kind, CameraController controller, ProjectStore callback) {
        this.kind = kind;
        this.owner = controller;
        this.arg = callback;
    }

    public PreviewStartTask(int kind, ProjectStore callback, Exception error) {
        this.kind = kind;
        this.owner = callback;
        this.arg = error;
    }

    public PreviewStartTask(int kind, CameraSwitchCallback callback, Exception error) {
        this.kind = kind;
        this.owner = callback;
        this.arg = error;
    }

    public PreviewStartTask(int kind, ShareIntentHelper model, java.io.File file) {
        this.kind = kind;
        this.owner = model;
        this.arg = file;
    }

    public PreviewStartTask(int kind, StorageManager2 storage, StackTraceElement[] callerStack) {
        this.kind = kind;
        this.owner = storage;
        this.arg = callerStack;
    }

    public PreviewStartTask(int kind, ProductListAdapter adapter, java.util.List items) {
        this.kind = kind;
        this.owner = adapter;
        this.arg = items;
    }

    @Override
    public void run() {
        switch (kind) {
            case 21: {
                // Product list (main thread): the adapter shows the new rows.
                ProductListAdapter adapter = (ProductListAdapter) owner;
                // Replaces the adapter's list as a whole and then notifies it, so the rows redraw
                // from the new items.
                adapter.items = (java.util.List) arg;
                adapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                // Storage folder (a plain thread): made with its .nomedia file if missing; a
                // failure is reported with the stack of the thread that chose the folder.
                File dir = ((StorageManager2) owner).getStorageDir();
                try {
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new java.io.IOException("Cannot create " + dir);
                    }
                    // createNewFile returns false without error when the file already exists, so a
                    // repeat run changes nothing; a .nomedia file tells media scanners to skip the
                    // folder.
                    new File(dir, ".nomedia").createNewFile();
                } catch (java.io.IOException e) {
                    // Swapping in the saved stack makes the logged trace point at the code that
                    // picked the folder, not at this worker thread.
                    e.setStackTrace((StackTraceElement[]) arg);
                    Logger.logException(e);
                }
                break;
            }
            case 24: {
                // Share list: load the apps that take the file, off the main thread.
                ShareIntentHelper model = (ShareIntentHelper) owner;
                // postValue hands the list to the main thread, since setValue may not be called
                // from this thread.
                model.pendingList.postValue(model.getShareTargets((File) arg));
                break;
            }
            case 6: {
                CameraController controller = (CameraController) owner;
                controller.previewTexture = (SurfaceTexture) arg;
                // Clearing previewTextureSet marks the new texture as not yet attached, and a live
                // camera restarts its preview so the next start picks it up.
                controller.previewTextureSet = false;
                if (controller.camera != null) {
                    controller.stopPreview();
                    controller.startPreview();
                }
                break;
            }
            case 7: {
                CameraController controller = (CameraController) owner;
                MainActivityResultHandler callback = (MainActivityResultHandler) arg;
                // Only a camera that is open and not already previewing is started, so running
                // this twice starts the preview once.
                if (controller.camera != null && !controller.previewStarted) {
                    controller.startPreview();
                }
                // refreshState is posted to the main handler because this case runs on the camera
                // thread.
                controller.mainHandler.post(callback::refreshState);
                break;
            }
            case 8: {
                MainActivity activity = (MainActivity) ((ProjectStore) arg).value;
                // An activity that has fallen below CREATED, that is, one already destroyed, gets
                // no screen updates.
                if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    activity.applyCameraFlip();
                    activity.cameraButtonController.updateStopButton(true);
                }
                break;
            }
            case 3:
            case 9: {
                Exception error = (Exception) arg;
                ((ProjectStore) owner).onCameraError(error.getMessage());
                break;
            }
            default: {
                MainActivity activity = ((CameraSwitchCallback) owner).target;
                if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    activity.stopWithToast(R.string.err_camera);
                    activity.cameraButtonController.updateStopButton(true);
                }
                break;
            }
        }
    }
}
