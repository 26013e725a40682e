/*
 * Plain holder for a source object plus an offset and size.
 */
package app.core;

public final class ViewBounds {
    public e61 source;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
}
