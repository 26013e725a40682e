/*
 * Declares two static native calls that take a buffer and a stride, one writing into a Bitmap.
 */
package com.alvomex.av;

import android.graphics.Bitmap;

import java.nio.Buffer;

public abstract class Libjpeg {

    public static native int decodeToBitmap(Buffer destination, int destinationStride, Bitmap outBitmap);

    public static native int getBitmapSize(Buffer buffer, int pixelStride);
}
