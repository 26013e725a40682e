/*
 * Opens one legacy android.hardware.Camera at a time, configures it and runs its preview.
 * openCamera opens the device by id, configureParameters picks sizes, focus, frame rate and flash
 * and sets the display orientation, and startPreview attaches the SurfaceTexture and starts
 * frames. closeCamera stops the preview and releaseCamera resets the fields; switchCamera chains
 * the two. Getters read shared fields under lock, and most writes take it too. Failures are logged
 * and reach the UI through uiBridge on the activity's UI thread.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.alvomex.GarudaApplication;
import com.alvomex.ui.main.MainActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class CameraController implements Camera.ErrorCallback, Marker, FrameAvailableListener {

    /**
     * Counts cameras opened by any instance: raised after each successful Camera.open, lowered in
     * releaseCamera; openCamera logs when it is already above zero.
     */
    public static final AtomicInteger openCount = new AtomicInteger(0);

    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final Handler mainHandler;
    /**
     * Started in the constructor so cameraHandler can be built on its looper; onFrameAvailable
     * posts its work here.
     */
    public final HandlerThread cameraThread;
    public final Handler cameraHandler;
    public Camera camera = null;
    public int cameraId = -1;
    public boolean disposed = false;
    public volatile boolean previewStarted = false;
    /**
     * True only after setPreviewTexture succeeded with a non-null texture; stopPreview and
     * releaseCamera clear it so the next startPreview attaches the texture again.
     */
    public boolean previewTextureSet = false;
    public Camera.Parameters params;
    public SurfaceTexture previewTexture = null;
    public CameraSize requestedSize = CameraSize.DEFAULT;
    /**
     * Size actually applied; configureSizes and configureParameters replace it and releaseCamera
     * resets it to CameraSize.DEFAULT.
     */
    public CameraSize previewSize = requestedSize;
    public String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    public boolean torchSupported = false;
    public final Object lock = new Object();
    /**
     * May stay null, in which case every UI notification is skipped.
     */
    public CameraUiBridge uiBridge = null;

    public CameraController(MainActivity activity) {
        this.activity = activity;
        prefs = AppPreferenceManager.getSharedPreferences(GarudaApplication.getAppContext());
        mainHandler = new Handler(Looper.getMainLooper());
        cameraThread = new HandlerThread("CameraThread", -2);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    /**
     * SurfaceTexture.isReleased exists only from API 26, so older devices, or null, report false
     * and applyPreviewTexture uses the texture as it is.
     */
    public static boolean isTextureReleased(SurfaceTexture texture) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || texture == null) {
            return false;
        }
        return texture.isReleased();
    }

    /**
     * Rates are in thousandths of a frame per second. Parameters already at 30000 or more at both
     * ends are left alone; with no supported ranges, the highest legacy frame rate is set, or 30
     * when none is listed.
     */
    public static void applyPreviewFpsRange(Camera.Parameters param) {
        int[] fpsRange = new int[2];
        param.getPreviewFpsRange(fpsRange);
        if (fpsRange[0] >= 30000 && fpsRange[1] >= 30000) {
            return;
        }

        List<int[]> supportedRanges = param.getSupportedPreviewFpsRange();
        if (supportedRanges == null || supportedRanges.isEmpty()) {
            List<Integer> supportedRates = param.getSupportedPreviewFrameRates();
            int maxRate = 0;

            if (supportedRates != null && !supportedRates.isEmpty()) {
                for (int rate : supportedRates) {
                    if (rate > maxRate) {
                        maxRate = rate;
                    }
                }
            }
            param.setPreviewFrameRate(maxRate == 0 ? 30 : maxRate);
            return;
        }

        // If every range's maximum exceeds 35000, the first range stays chosen.
        int bestIndex = 0;

        // Prefer an exact 30 fps range, else the highest maximum not above 35 fps.
        for (int i = 0; i < supportedRanges.size(); ++i) {
            int[] range = supportedRanges.get(i);
            int[] best = supportedRanges.get(bestIndex);
            if (range[1] <= 35000) {
                if (range[0] == 30000 && range[1] == 30000) {
                    bestIndex = i;
                    break;
                }
                if (range[1] > best[1]) {
                    bestIndex = i;
                    best = supportedRanges.get(i);
                }

                // A tie on the maximum goes to the higher minimum: for [15000,24000],
                // [24000,24000], [15000,30000] the loop moves to index 1 on the tie, then to index
                // 2 for its higher maximum, so 15000..30000 is applied.
                if (range[1] == best[1] && range[0] > best[0]) {
                    bestIndex = i;
                }
            }
        }
        param.setPreviewFpsRange(supportedRanges.get(bestIndex)[0], supportedRanges.get(bestIndex)[1]);
        param.getPreviewFpsRange(fpsRange);
        // Zoom is reset only on this range path, not on the early returns.
        if (param.isZoomSupported()) {
            param.setZoom(0);
        }
    }

    /**
     * Posts the texture to the camera thread in a PreviewStartTask instead of handling it on the
     * callback's thread.
     */
    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        cameraHandler.post(new PreviewStartTask(6, this, surfaceTexture));
    }

    /**
     * openCamera calls this after it has already stored the requested id.
     */
    public final void checkNotDisposed() {
        synchronized (lock) {
            if (disposed) {
                throw new IllegalStateException("disposed");
            }
        }
    }

    /**
     * A no-op without a camera. A failing stopPreview is only logged; the finally block still
     * releases the device and queues a MainActivityTask on the UI thread.
     */
    public final void closeCamera() {
        if (camera != null) {
            try {
                try {
                    stopPreview();
                } catch (Exception e) {
                    Logger.log(e);
                }
            } finally {
                releaseCamera();
                if (uiBridge != null) {
                    uiBridge.activity.runOnUiThread(new MainActivityTask(uiBridge, this));
                }
            }
        }
    }

    public final CameraSize getPreviewSize() {
        synchronized (lock) {
            return previewSize;
        }
    }

    /**
     * Reads the id under lock, then asks Camera.getCameraInfo directly rather than the cache; any
     * exception is logged and reported as not front-facing.
     */
    public final boolean isFrontFacing() {
        try {
            int idx;

            synchronized (lock) {
                idx = cameraId;
            }

            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(idx, info);
            return CameraInfo.CAMERA_FACING_FRONT == info.facing;
        } catch (Exception e) {
            Logger.log(e);
            return false;
        }
    }

    public final boolean isTorchOn() {
        synchronized (lock) {
            return camera != null && torchSupported;
        }
    }

    public final void openCamera(int cameraId, final CameraSize requestedSize) {
        // Preferences and cameraId take the new id before the disposed check, so they change even
        // when it throws.
        prefs.edit().putInt("key_cam_id", cameraId).apply();
        this.cameraId = cameraId;
        checkNotDisposed();
        // A camera still held from an earlier open is released and logged before opening again.
        if (camera != null) {
            camera.release();
            camera = null;
            Logger.log(new GlException("previous instance not released"));
        }
        // A positive count means a camera, possibly in another instance, is still open; this is
        // logged but does not stop the open.
        int cnt = openCount.get();
        if (cnt > 0) {
            Logger.log(new RuntimeException(MessageBuilder.withPrefix(cnt, "cnt = ")));
        }

        boolean isFrontFacing = false;

        try {
            // With two cameras, id 5 fails with "Camera ID [5] is out of range [0..1]"; this and
            // any Camera.open failure are wrapped below with the open count.
            if (!CameraInfoCache.INSTANCE.hasCamera(cameraId)) {
                throw new RuntimeException(String.format(
                        Locale.ENGLISH, "Camera ID [%1$d] is out of range [0..%2$d]",
                        cameraId, CameraInfoCache.INSTANCE.cameraCount - 1));
            }

            isFrontFacing = CameraInfoCache.INSTANCE.isFrontCamera(cameraId);
            if (!this.requestedSize.equals(requestedSize)) {
                this.requestedSize = requestedSize;
            }

            Camera camera = Camera.open(cameraId);

            openCount.incrementAndGet();
            synchronized (lock) {
                this.camera = camera;
                this.cameraId = cameraId;
            }
            prefs.edit().putInt("key_cam_id", cameraId).apply();
        } catch (Throwable e) {
            String msg = String.format(
                    "Failed to open camera %d, openCnt = %d.",
                    cameraId, openCount.get());
            throw new WrappedException(msg, e);
        }

        // A setup failure goes through closeCamera, which releases the device and lowers
        // openCount, before being rethrown with the camera's facing.
        try {
            camera.setErrorCallback(this);
            params = camera.getParameters();
            configureParameters();
            startPreview();
        } catch (Exception e) {
            closeCamera();
            String msg = MessageBuilder.join("Failed to initialize ", "camera " + cameraId +
                    " (" + (isFrontFacing ? "front" : "back") + "), openCnt = " + openCount + ".");
            throw new WrappedException(msg, e);
        }
    }

    /**
     * Release errors are only logged; openCount is still lowered, and the fields are reset under
     * lock even with no camera open, ready for the next openCamera.
     */
    public final void releaseCamera() {
        if (camera != null) {
            try {
                camera.setErrorCallback(null);
                camera.release();
            } catch (Exception e) {
                Logger.log(e);
            }
            openCount.decrementAndGet();
        }

        synchronized (lock) {
            camera = null;
            cameraId = -1;
            params = null;
            flashMode = "off";
            previewSize = CameraSize.DEFAULT;
            previewTextureSet = false;
            previewStarted = false;
        }
    }

    public final void updateDisplayOrientation() {
        try {
            int degrees = 0;
            Display display = ((WindowManager) activity.getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay();
            switch (display.getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                case Surface.ROTATION_0:
                default:
                    break;
            }

            // For the back camera the result is (360 - rotation + orientation) % 360, and for the
            // front camera (360 - (rotation + orientation) % 360) % 360. A back sensor at 90 with the display at
            // 90 gives 0. Without cached info, the raw display rotation is used.
            try {
                CameraInfo cameraInfo = CameraInfoCache.INSTANCE.getCameraInfo(cameraId);
                if (cameraInfo != null) {
                    // For a front sensor at 270 with the display at 0: (0 + 270) % 360 = 270, then
                    // (360 - 270) % 360 = 90.
                    degrees = cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK ? 360 - degrees : degrees;
                    degrees = (degrees + cameraInfo.orientation) % 360;
                    degrees = cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK ? degrees : (360 - degrees) % 360;
                }
            } catch (Exception e) {
                Logger.log(e);
            }

            // Skipped without a camera; any failure here falls to the outer catch and is ignored.
            if (camera != null) {
                camera.setDisplayOrientation(degrees);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Records torch support and, when present, sets flash off in both the field and the
     * parameters, which still need a setParameters call, as configureParameters makes.
     */
    public final void configureFlash(Camera.Parameters parameters) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        boolean supported = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        synchronized (lock) {
            torchSupported = supported;
            if (supported) {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }

    /**
     * The preference key depends on facing. The default is the first CameraUtils.focusModes entry
     * the device supports, else FOCUS_MODE_FIXED; a stored mode the device lacks is overwritten
     * with it. Parameters change only when the stored mode differs from the current one.
     */
    public final void configureFocusMode(Camera.Parameters parameters) {
        String key = isFrontFacing() ? "key_cam_focus_mode_front" : "key_cam_focus_mode_back";
        SharedPreferences preferences = AppPreferenceManager.getSharedPreferences(GarudaApplication.getAppContext());
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        String currentFocusMode = parameters.getFocusMode();
        String defMode = Camera.Parameters.FOCUS_MODE_FIXED;

        for (String mode : CameraUtils.focusModes) {
            if (supportedFocusModes.contains(mode)) {
                defMode = mode;
                break;
            }
        }

        String cachedMode = preferences.getString(key, defMode);
        if (!cachedMode.equals(currentFocusMode)) {
            if (!supportedFocusModes.contains(cachedMode)) {
                preferences.edit().putString(key, defMode).apply();
                cachedMode = defMode;
            }
            parameters.setFocusMode(cachedMode);
        }
    }

    /**
     * Applies three setParameters rounds: sizes, focus, then hint, stabilization, fps and flash. A
     * RuntimeException in any round is logged and skips the rest; params is then re-read so it and
     * previewSize reflect what the device accepted, and orientation is set either way.
     */
    public final void configureParameters() {
        try {
            configureSizes(params);
            camera.setParameters(params);

            configureFocusMode(params);
            camera.setParameters(params);
            params.setRecordingHint(true);

            if (params.isVideoStabilizationSupported()) {
                params.setVideoStabilization(false);
            }

            applyPreviewFpsRange(params);
            configureFlash(params);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Logger.log(e);
        }

        params = camera.getParameters();

        CameraSize actualSize = new CameraSize(params.getPreviewSize());
        if (!previewSize.equals(actualSize)) {
            synchronized (lock) {
                previewSize = actualSize;
            }
        }

        updateDisplayOrientation();
    }

    /**
     * Candidates are the video sizes, or the preview sizes when none are reported. In
     * ItemComparator order the first size covering requestedSize in both dimensions wins, else the
     * last: with 640x480, 1280x720, 1920x1080, a request of 1280x720 picks the second and
     * 3840x2160 takes 1920x1080.
     */
    public final void configureSizes(Camera.Parameters parameters) {
        List<CameraSize> videoCamSizes = CameraUtils.toCameraSizes(params.getSupportedVideoSizes());
        List<CameraSize> previewCamSizes = CameraUtils.toCameraSizes(params.getSupportedPreviewSizes());
        List<CameraSize> sizes = videoCamSizes.isEmpty() ? previewCamSizes : videoCamSizes;
        Collections.sort(sizes, new ItemComparator(6));
        CameraSize previewSize = null;

        for (CameraSize size : sizes) {
            if (size.width >= requestedSize.width && size.height >= requestedSize.height) {
                previewSize = size;
                break;
            }
        }

        if (previewSize == null) {
            previewSize = sizes.get(sizes.size() - 1);
        }

        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.set("video-size", previewSize.toString());

        List<CameraSize> pictureSizes = CameraUtils.toCameraSizes(params.getSupportedPictureSizes());
        CameraSize pictureSize = null;
        if (pictureSizes.size() != 0) {
            Collections.sort(pictureSizes, new ItemComparator(6));
            pictureSize = pictureSizes.get(0);

            // The picture size equals the preview size when offered; otherwise it has the least
            // distanceTo it, a tie replacing the choice only when the preview covers that choice
            // in both dimensions.
            for (CameraSize ps : pictureSizes) {
                if (previewSize.equals(ps)) {
                    pictureSize = ps;
                    break;
                }

                float bestDistance = pictureSize.distanceTo(previewSize);
                float distance = ps.distanceTo(previewSize);
                if (distance < bestDistance ||
                        (distance == bestDistance && previewSize.width >= pictureSize.width &&
                                previewSize.height >= pictureSize.height)) {
                    pictureSize = ps;
                }
            }
        }

        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }

        synchronized (lock) {
            this.previewSize = previewSize;
        }
    }

    /**
     * Skipped once a texture is attached. A released texture is dropped, so
     * setPreviewTexture(null) detaches instead; the flag turns true only for a non-null texture,
     * so a later call retries.
     */
    public final void applyPreviewTexture() {
        if (!previewTextureSet) {
            try {
                if (isTextureReleased(previewTexture)) {
                    previewTexture = null;
                }

                if (camera != null) {
                    camera.setPreviewTexture(previewTexture);
                    previewTextureSet = previewTexture != null;
                }
            } catch (IOException e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public final void onError(int error, Camera camera) {
        // Only errors from the current camera are handled; the state text is built before
        // closeCamera resets the fields, so the log shows values at the time of the error.
        if (this.camera != null && camera == this.camera) {
            String msg = "State: {mCameraId = " + cameraId + ", mIsPreviewTextureSet = " + previewTextureSet +
                    ", mIsPreviewStarted = " + previewStarted + ", openCnt = " + openCount.get() + "}";

            String errMsg;
            // Eviction, where another client took the camera, notifies the UI with 2; server death
            // and every other code notify it with 0.
            if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                closeCamera();
                if (uiBridge != null) {
                    uiBridge.activity.runOnUiThread(new MainActivityTask(uiBridge, 0));
                }
                errMsg = "Camera server died!";
            } else if (error != Camera.CAMERA_ERROR_EVICTED) {
                errMsg = "Camera error, code " + error + ".";
                closeCamera();
                if (uiBridge != null) {
                    uiBridge.activity.runOnUiThread(new MainActivityTask(uiBridge, 0));
                }
            } else {
                closeCamera();
                if (uiBridge != null) {
                    uiBridge.activity.runOnUiThread(new MainActivityTask(uiBridge, 2));
                }
                errMsg = "Camera disconnected!";
            }

            Logger.log(new GlException(errMsg + " " + msg));
        }

    }

    /**
     * On failure, stops the preview, drops the texture and retries once with none; if that fails
     * too, it stops again, logs and notifies the UI with 0.
     */
    public final void startPreview() {
        try {
            applyPreviewTexture();
            camera.startPreview();
            synchronized (lock) {
                previewStarted = true;
            }
        } catch (Exception e) {
            try {
                stopPreview();
                previewTexture = null;
                previewTextureSet = false;
                camera.setPreviewTexture(null);
                camera.startPreview();
                synchronized (lock) {
                    previewStarted = true;
                }
            } catch (Exception e2) {
                stopPreview();
                Logger.log(e2);
                if (uiBridge != null) {
                    e.getMessage();
                    uiBridge.activity.runOnUiThread(new MainActivityTask(uiBridge, 0));
                }
            }
        }
    }

    /**
     * Clearing previewTextureSet makes the next startPreview attach the texture again.
     */
    public final void stopPreview() {
        try {
            if (camera != null) {
                camera.stopPreview();
            }

            synchronized (lock) {
                previewStarted = false;
            }

            previewTextureSet = false;
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Needs at least two cameras. The id is clamped to 0..count-1 and advanced cyclically: with 3
     * cameras, 2 goes to 0, and -1 after a release goes to 1.
     */
    public final void switchCamera() {
        int camCnt = CameraInfoCache.INSTANCE.cameraCount;
        if (camCnt >= 2) {
            int camId = Math.max(cameraId, 0);
            camId = Math.min(camId, camCnt - 1);
            camId = (camId + 1) % camCnt;

            if (cameraId != camId) {
                closeCamera();
                openCamera(camId, requestedSize);
            }
        }
    }
}
