/*
 * Static helpers for the legacy Camera API: a video focus-mode preference order, and conversion of
 * Camera.Size lists into CameraSize values.
 */
package app.core;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the legacy Camera parameters. */
public final class CameraUtils {
    /** Focus modes in order of preference for video. */
    public static final String[] focusModes = {
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
            Camera.Parameters.FOCUS_MODE_AUTO,
            Camera.Parameters.FOCUS_MODE_FIXED,
            Camera.Parameters.FOCUS_MODE_INFINITY,
    };

    private CameraUtils() {
    }

    /** A null list (nothing supported) gives an empty list. */
    public static List<CameraSize> toCameraSizes(List<Camera.Size> sizes) {
        // Each size is copied into a new CameraSize, so the result does not depend on the camera's
        // own list.
        ArrayList<CameraSize> result = new ArrayList<>();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                result.add(new CameraSize(size));
            }
        }
        return result;
    }
}
