/*
 * Abstract base for a batching drawer that keeps shared vertex and index buffers and a renderer,
 * and leaves begin, draw, end, flush, prepare and release to subclasses.
 */
package app.core;

public abstract class BaseBufferedDrawer {
    public final float[] vertices;
    public Renderer renderer;
    public final int[] indices;

    /**
     * Both buffers are sized from the sprite limit, with two floats and one index per sprite, so
     * 100 sprites give 200 floats and 100 ints.
     */
    public BaseBufferedDrawer(int maxSpriteCount) {
        this.vertices = new float[maxSpriteCount * 2];
        this.indices = new int[maxSpriteCount];
    }
    public abstract void begin();
    public abstract void draw(Frame frame);
    public abstract void end();

    public abstract void flush();

    public abstract void prepare();

    public abstract void release();
}
