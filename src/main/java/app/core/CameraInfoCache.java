/*
 * Builds one process-wide table of camera info, read once from android.hardware.Camera at
 * construction. Each camera id gets one list slot, so cameraInfos lines up with ids even when a
 * lookup fails. The lookup methods all bounds-check against cameraCount before indexing.
 */
package app.core;

import android.hardware.Camera;

import java.util.ArrayList;

public final class CameraInfoCache {
    public static final CameraInfoCache INSTANCE = new CameraInfoCache();
    /**
     * Stays -1 when no camera reports back facing, and likewise frontCameraId for front facing.
     */
    public int backCameraId = -1;
    public final ArrayList cameraInfos;
    public int cameraCount = 0;
    public int frontCameraId = -1;

    public CameraInfoCache() {
        ArrayList arrayList = new ArrayList(2);
        this.cameraInfos = arrayList;
        this.cameraCount = Camera.getNumberOfCameras();
        // A camera whose info can't be read still gets a slot, so later ids keep their indexes.
        for (int i = 0; i < this.cameraCount; i++) {
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                this.cameraInfos.add(cameraInfo);
                // Facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT; the "< 0" test
                // keeps the lowest matching id, e.g. two back cameras 0 and 2 give backCameraId 0.
                if (this.backCameraId < 0 && cameraInfo.facing == 0) {
                    this.backCameraId = i;
                }
                if (this.frontCameraId < 0 && cameraInfo.facing == 1) {
                    this.frontCameraId = i;
                }
            } catch (Exception e) {
                String message = MessageBuilder.withPrefix(i, "Failed to get info for camera ");
                Logger.report(new RuntimeException(message, e));
                // The null slot keeps the index aligned; hasCamera treats it as absent.
                this.cameraInfos.add(null);
            }
        }
    }

    /**
     * Returns null both for an out-of-range id and for a camera whose info failed to load.
     */
    public final Camera.CameraInfo getCameraInfo(int i) {
        if (i < 0 || i >= this.cameraCount) {
            return null;
        }
        return (Camera.CameraInfo) this.cameraInfos.get(i);
    }

    public final boolean hasCamera(int i) {
        return i >= 0 && i < this.cameraCount && this.cameraInfos.get(i) != null;
    }

    public final boolean isFrontCamera(int i) {
        // Calls hasCamera first so the cast and field read never meet a null slot.
        return hasCamera(i) && 1 == ((Camera.CameraInfo) this.cameraInfos.get(i)).facing;
    }
}
