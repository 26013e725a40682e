/*
 * Reads the renderer's read-back settings from preferences and derives the surface size mode from
 * the read mode.
 */
package app.core;

import android.content.SharedPreferences;

/** The renderer's read-back configuration, as the first-run autoconfig stored it. */
public final class RendererSettings {
    /**
     * How frames are read back (key_read_mode): 0 through a page of their own, 1 with glReadPixels
     * from two pages in turn, 2 through pixel pack buffers, 3 through an ImageReader.
     */
    public int outputType;
    /** Pixel format of the read-back frames and the GL surface (key_read_fmt): 0 RGB 5-6-5, 1 RGBA. */
    public int format;
    /**
     * 0: the GL surface is sized to the video size, which read mode 0 needs (it reads the frame back
     * from that surface); 1: the surface keeps its size (the other modes read from their own pages).
     */
    public int surfaceSizeMode;

    public static RendererSettings fromPreferences(SharedPreferences preferences) {
        RendererSettings settings = new RendererSettings();
        // Defaults to 0, reading through a page of its own, when autoconfig has never stored a
        // mode.
        settings.outputType = preferences.getInt("key_read_mode", 0);
        // Defaults to 1 (RGBA) when no format is stored.
        settings.format = preferences.getInt("key_read_fmt", 1);
        // Only read mode 0 gets surface mode 0. Example: key_read_mode 2 gives surfaceSizeMode 1.
        settings.surfaceSizeMode = settings.outputType == 0 ? 0 : 1;
        return settings;
    }
}
