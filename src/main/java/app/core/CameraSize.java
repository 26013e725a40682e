/*
 * An immutable width-and-height value used for camera, preview and video sizes. It can be built
 * from a Camera.Size or parsed from "WxH" text and formatted back to that text. It offers equality
 * on both sides, aspect ratio and distance, so callers can compare sizes and pick the closest one.
 */
package app.core;

import android.hardware.Camera;

/**
 * Immutable width x height pair used for camera, preview and video sizes. Its text form is "WxH",
 * e.g. "720x480", as stored in the video-size preference and the project settings.
 */
public final class CameraSize {
    public static final CameraSize DEFAULT = new CameraSize(720, 480);
    /**
     * A 0x0 size; its aspectRatio is 0.
     */
    public static final CameraSize EMPTY = new CameraSize(0, 0);

    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public CameraSize(Camera.Size size) {
        this(size.width, size.height);
    }

    /** Parses "WxH"; a malformed value throws NumberFormatException. */
    public CameraSize(String value) {
        int x = value.indexOf('x');
        if (x < 0) {
            throw new NumberFormatException("Invalid size: " + value);
        }
        // Both parts are trimmed, so " 1280 x 720" parses to 1280 and 720, while "1280" with no
        // 'x' throws.
        this.width = Integer.parseInt(value.substring(0, x).trim());
        this.height = Integer.parseInt(value.substring(x + 1).trim());
    }

    public static CameraSize parse(String value) {
        return new CameraSize(value);
    }

    /** Width divided by height; 0 for an empty height. */
    public float aspectRatio() {
        // For example, 720x480 gives 1.5.
        return height == 0 ? 0f : (float) width / (float) height;
    }

    /** Euclidean distance between the two sizes' corners. */
    public float distanceTo(CameraSize other) {
        float dw = width - other.width;
        float dh = height - other.height;
        // For example, 720x480 and 640x480 are 80 apart, and 720x480 and 720x576 are 96 apart.
        return (float) Math.sqrt(dw * dw + dh * dh);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CameraSize)) {
            return false;
        }
        CameraSize other = (CameraSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal sizes always hash alike.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
