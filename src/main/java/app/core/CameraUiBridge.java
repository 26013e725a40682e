/*
 * Links camera events to the main activity (kind 15). For kind 19 it holds a full-screen quad and
 * draws it for the GL effect passes.
 */
package app.core;

import android.opengl.GLES20;

import com.alvomex.ui.main.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Link from a CameraController back to the main screen (kind 15); camera events are run on the
 * activity's UI thread through it.
 */
public final class CameraUiBridge {
    public final int kind;
    public final MainActivity activity;
    /** Kind 19: the quad's vertex data. */
    public FloatBuffer data;

    public CameraUiBridge(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Kind 19: a full-screen quad for the GL effect passes, four vertices of x, y, z, u, v drawn as
     * a triangle strip.
     */
    public CameraUiBridge(int kind) {
        this(kind, null);
        // 80 bytes hold 20 floats, that is four vertices of five floats each. The buffer is direct
        // and in native byte order because GL reads it from native code.
        data = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The corners go bottom-left, bottom-right, top-left, top-right, with texture coordinates
        // from 0 to 1, so the strip's two triangles cover clip space from -1 to 1. Setting
        // position back to 0 makes the attribute pointers start at the first vertex.
        data.put(new float[]{-1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f}).position(0);
    }

    /** Kind 19: draws the quad; the attributes must already point at data. */
    public void render() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
