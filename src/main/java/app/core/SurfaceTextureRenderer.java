/*
 * Builds a GL program that draws an external texture as a full-screen quad, plus a SurfaceTexture
 * bound to that texture. The constructor compiles and links both shaders, resolves the shader
 * locations, and creates the texture before the SurfaceTexture, which needs the texture name.
 * Frame callbacks then run on a dedicated HandlerThread. onFrameAvailable sets frameAvailable
 * under frameLock and wakes any thread waiting on that lock. It then calls the optional
 * frameListener.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SurfaceTextureRenderer
    implements SurfaceTexture.OnFrameAvailableListener {
    public ShaderProgram shaderProgram;
    public final HandlerThread handlerThread;
    public SurfaceTexture surfaceTexture;
    /**
     * Guards frameAvailable and is the monitor that a thread consuming frames can wait on.
     */
    public final Object frameLock = new Object();
    public boolean frameAvailable;
    public FrameListener frameListener = null;

    /**
     * Issues GLES20 calls, so it must run on a thread with a current GL context. It throws
     * RuntimeException if the program cannot be built.
     */
    public SurfaceTextureRenderer() {
        ShaderProgram shaderProgram = new ShaderProgram();
        shaderProgram.mvpMatrix = new float[16];
        shaderProgram.stMatrix = new float[16];
        shaderProgram.textureId = -1;
        // Holds 80 bytes, which is 20 floats of 4 bytes: four vertices, each with x, y, z and two
        // texture coordinates.
        shaderProgram.vertexBuffer = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The quad spans -1 to 1 in x and y, and with the identity MVP matrix it covers the whole
        // viewport. position(0) rewinds the buffer so later reads start at the first vertex.
        shaderProgram.vertexBuffer.put(new float[]{-1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f}).position(0);
        Matrix.setIdentityM(shaderProgram.stMatrix, 0);
        Matrix.setIdentityM(shaderProgram.mvpMatrix, 0);
        shaderProgram.setTransform(0, 1.0f, false, false);
        // 35633 is GL_VERTEX_SHADER, 35632 is GL_FRAGMENT_SHADER
        int vertexShader = ShaderProgram.loadShader(35633, "#version 100\nuniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n");
        int program = 0;
        // If either shader fails to load, program stays 0 and the check after the block throws.
        if (vertexShader != 0) {
            int fragmentShader = ShaderProgram.loadShader(35632, "#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n");
            if (fragmentShader != 0) {
                program = GLES20.glCreateProgram();
                if (program == 0) {
                    Log.e("x91", "Could not create program");
                }
                GLES20.glAttachShader(program, vertexShader);
                GLES20.glAttachShader(program, fragmentShader);
                GLES20.glLinkProgram(program);
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(program, 35714, linkStatus, 0);
                if (linkStatus[0] != 1) {
                    Log.e("x91", "Could not link program: ");
                    Log.e("x91", GLES20.glGetProgramInfoLog(program));
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }
            }
        }
        shaderProgram.handle = program;
        if (shaderProgram.handle == 0) {
            throw new RuntimeException("failed creating program");
        }
        // Looks up each attribute and uniform by the name declared in the shader sources and
        // passes the result, with that name, to ArgChecks.checkLocation.
        shaderProgram.positionLocation = GLES20.glGetAttribLocation(shaderProgram.handle, "aPosition");
        ArgChecks.checkLocation(shaderProgram.positionLocation, "aPosition");
        shaderProgram.textureCoordLocation = GLES20.glGetAttribLocation(shaderProgram.handle, "aTextureCoord");
        ArgChecks.checkLocation(shaderProgram.textureCoordLocation, "aTextureCoord");
        shaderProgram.mvpMatrixLocation = GLES20.glGetUniformLocation(shaderProgram.handle, "uMVPMatrix");
        ArgChecks.checkLocation(shaderProgram.mvpMatrixLocation, "uMVPMatrix");
        shaderProgram.stMatrixLocation = GLES20.glGetUniformLocation(shaderProgram.handle, "uSTMatrix");
        ArgChecks.checkLocation(shaderProgram.stMatrixLocation, "uSTMatrix");
        // Generates one texture name and binds it as an external texture, which the
        // samplerExternalOES in the fragment shader reads.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        shaderProgram.textureId = textures[0];
        // 36197 is GL_TEXTURE_EXTERNAL_OES
        GLES20.glBindTexture(36197, shaderProgram.textureId);
        GLES20.glTexParameterf(36197, 10241, 9728.0f);
        GLES20.glTexParameterf(36197, 10240, 9729.0f);
        GLES20.glTexParameteri(36197, 10242, 33071);
        GLES20.glTexParameteri(36197, 10243, 33071);
        this.shaderProgram = shaderProgram;
        // Frames from the SurfaceTexture's producer are written into the texture created above.
        this.surfaceTexture = new SurfaceTexture(this.shaderProgram.textureId);
        this.handlerThread = new HandlerThread("SurfaceTexture", 7);
        this.handlerThread.start();
        Handler handler = new Handler(this.handlerThread.getLooper());
        // The frame callback is delivered on the handler thread's looper, not on the thread that
        // built this object.
        this.surfaceTexture.setOnFrameAvailableListener(this, handler);
    }

    @Override 
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Ignores callbacks from any other SurfaceTexture.
        if (surfaceTexture != null && surfaceTexture == this.surfaceTexture) {
            synchronized (this.frameLock) {
                this.frameAvailable = true;
                this.frameLock.notifyAll();
            }
            // Copies the listener into a local first, so a concurrent reset to null between the
            // check and the call cannot cause a NullPointerException. It is called outside the
            // lock.
            FrameListener frameListener = this.frameListener;
            if (frameListener != null) {
                frameListener.onFrameAvailable(surfaceTexture);
            }
        }
    }
}
