/*
 * Wraps a GL program handle. The resource constructor reads both shader texts through readSource,
 * compiles each with loadShader, links them and stores the handle only when linking succeeds. The
 * no-argument constructor leaves handle at 0, and the public fields stay empty for a caller that
 * links and fills them itself. setTransform rewrites mvpMatrix in place, so that array must
 * already hold 16 floats. Every GL call here needs a current GL context on the calling thread.
 */
package app.core;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.alvomex.GarudaApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A linked GL program (handle). Effect passes build it from two raw shader resources; the camera
 * pass of SurfaceTextureRenderer links its own sources and keeps its matrices, vertex data,
 * external texture and locations here.
 */
public final class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    /**
     * Stays 0 until a program is linked; GL never names a real program 0.
     */
    public int handle;

    public float[] mvpMatrix;
    public float[] stMatrix;
    public int textureId;
    public FloatBuffer vertexBuffer;
    public int positionLocation;
    public int textureCoordLocation;
    public int mvpMatrixLocation;
    public int stMatrixLocation;

    public ShaderProgram() {
    }

    /**
     * Compiles and links the two raw shader resources; options (for example #define lines) is put
     * before both sources when not null. Throws when a shader does not compile or link.
     */
    public ShaderProgram(int vertexShaderRes, int fragmentShaderRes, String options) {
        // A null options adds nothing, so the sources compile exactly as written.
        String prefix = options != null ? options : "";
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, prefix + readSource(vertexShaderRes));
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, prefix + readSource(fragmentShaderRes));
        // loadShader signals failure with 0 and has already logged the compiler's message.
        if (vertexShader == 0 || fragmentShader == 0) {
            throw new RuntimeException("failed compiling shaders");
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The shaders stay alive while attached; deleting them now frees them with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On a failed link the program is deleted before throwing, so handle keeps its default of
        // 0.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        handle = program;
    }

    /** The text of a raw resource (UTF-8). */
    public static String readSource(int rawRes) {
        try (InputStream in = GarudaApplication.getAppContext().getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. All chunks are joined
            // before decoding, so a UTF-8 character split across two chunks is still decoded
            // correctly.
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read shader resource " + rawRes, e);
        }
    }

    /** Compiles one shader; returns 0 (after logging the compiler's message) when it fails. */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed shader object is deleted here, so the caller only ever sees 0.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Rebuilds mvpMatrix. Mode 2 crops to fill: scale is the target's aspect over the picture's, and
     * the picture is stretched along one axis by it (or its inverse) so that it covers the target
     * with its own aspect; any other mode leaves the picture unscaled. The flips mirror the axes.
     */
    public void setTransform(int mode, float scale, boolean flipX, boolean flipY) {
        Matrix.setIdentityM(mvpMatrix, 0);
        // Example: a 16:9 target (1.78) over a 4:3 picture (1.33) gives scale 1.33, which is above
        // 1, so y is stretched by 1.33. A 4:3 target over a 16:9 picture gives scale 0.75, so x is
        // stretched by 1/0.75 = 1.33. In both cases the stretched axis runs past clip space and is
        // cropped.
        if (mode == 2) {
            if (scale > 1.0f) {
                Matrix.scaleM(mvpMatrix, 0, 1.0f, scale, 1.0f);
            } else {
                Matrix.scaleM(mvpMatrix, 0, 1.0f / scale, 1.0f, 1.0f);
            }
        }
        // The flips are applied last as a sign on each axis; flipping both axes turns the picture
        // by 180 degrees.
        Matrix.scaleM(mvpMatrix, 0, flipX ? -1.0f : 1.0f, flipY ? -1.0f : 1.0f, 1.0f);
    }
}
