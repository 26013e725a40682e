/*
 * Draws one GLES20 shader pass. The constructor builds the program and vertex buffer from the
 * settings. Each draw() call updates timing and makes the program current. On the first call only,
 * it looks up attribute and uniform locations and sets the fixed uniforms. It then sets per-frame
 * uniforms, binds the subclass's texture to unit 0, points the attributes at the buffer and
 * renders. Subclasses supply the texture and release, and can act after each frame through
 * onDrawn.
 */
package app.core;

import android.opengl.GLES20;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public abstract class ShaderPass {
    public final int width;
    public final int height;
    public final boolean hasDepth;

    /**
     * Sent every frame as the y_flip uniform, so a change shows on the next draw.
     */
    public float offsetY = 0.0f;

    public ShaderProgram program;

    /**
     * Set by the first draw; locations are never queried again after that.
     */
    public boolean initialized = false;
    public int frameCount = 0;
    public long startTimeMs = 0;
    public long lastTimeMs = 0;
    public long prevTimeMs = 0;
    public float timeSeconds = 0.0f;

    /**
     * -1 means not found, which glGetAttribLocation and glGetUniformLocation return for absent
     * names, and the setters skip uniforms left at -1.
     */
    public int tex0Location = -1;
    public int colorLocation = -1;
    public int alphaLocation = -1;
    public int depthLocation = -1;
    public int positionLocation = -1;
    public int texcoordLocation = -1;
    public int viewportLocation = -1;
    public int resolutionLocation = -1;
    public int xFlipLocation = -1;
    public int yFlipLocation = -1;
    public int timeLocation = -1;

    /** Value of the alpha uniform, for shaders that declare one. */
    public float alpha = 0.0f;
    /** Blend state around the draw (set by the renderer). */
    public BufferHandler bufferHandler;

    public CameraUiBridge vertexBuffer;

    public ShaderPass(EffectSettings settings) {
        this.width = settings.width;
        this.height = settings.height;
        this.hasDepth = settings.hasDepth;

        // Create program from settings
        this.program = new ShaderProgram(settings.vertexShaderRes, settings.fragmentShaderRes, settings.programOptions);

        // Create vertex buffer
        this.vertexBuffer = new CameraUiBridge(19);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public abstract GlTexture getTexture();
    public abstract void release();

    public void bindTexture() {
        getTexture().activate(0);
    }

    /**
     * Position and texcoord share one interleaved buffer with a 20-byte stride (5 floats).
     * glVertexAttribPointer reads from the buffer's current position, so that is set to 0 for
     * position and to 3 for texcoord, which starts at byte 12.
     */
    public final void bindAttributes() {
        CameraUiBridge buffer = vertexBuffer;
        if (buffer != null) {
            // Interleaved layout: 3 position floats followed by 2 texcoord floats
            ((Buffer) (FloatBuffer) buffer.data).position(0);
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 5 * 4, (FloatBuffer) buffer.data);
            GLES20.glEnableVertexAttribArray(positionLocation);
            if (texcoordLocation != -1) {
                CameraUiBridge texcoordBuffer = vertexBuffer;
                ((Buffer) (FloatBuffer) texcoordBuffer.data).position(3);
                GLES20.glVertexAttribPointer(texcoordLocation, 2, GLES20.GL_FLOAT, false, 5 * 4, (FloatBuffer) texcoordBuffer.data);
                GLES20.glEnableVertexAttribArray(texcoordLocation);
            }
        }
    }

    public void setUniforms() {
        // Unit 0 matches bindTexture, which activates the texture on unit 0.
        GLES20.glUniform1i(tex0Location, 0);
        if (viewportLocation != -1) {
            GLES20.glUniform2f(viewportLocation, (float) width, (float) height);
        }
        if (resolutionLocation != -1) {
            GLES20.glUniform2f(resolutionLocation, (float) width, (float) height);
        }
        if (xFlipLocation != -1) {
            GLES20.glUniform1f(xFlipLocation, 0.0f);
        }
        if (yFlipLocation != -1) {
            GLES20.glUniform1f(yFlipLocation, offsetY);
        }
        if (timeLocation != -1) {
            GLES20.glUniform1f(timeLocation, timeSeconds);
        }
    }

    /**
     * Runs on every draw; x_flip is always sent as 0.
     */
    public void setDynamicUniforms() {
        if (xFlipLocation != -1) {
            GLES20.glUniform1f(xFlipLocation, 0.0f);
        }
        if (yFlipLocation != -1) {
            GLES20.glUniform1f(yFlipLocation, offsetY);
        }
        if (timeLocation != -1) {
            GLES20.glUniform1f(timeLocation, timeSeconds);
        }
    }

    public void queryLocations() {
        positionLocation = GLES20.glGetAttribLocation(program.handle, "Position");
        texcoordLocation = GLES20.glGetAttribLocation(program.handle, "Texcoord");
        viewportLocation = GLES20.glGetUniformLocation(program.handle, "viewport");
        resolutionLocation = GLES20.glGetUniformLocation(program.handle, "resolution");
        xFlipLocation = GLES20.glGetUniformLocation(program.handle, "x_flip");
        yFlipLocation = GLES20.glGetUniformLocation(program.handle, "y_flip");
        timeLocation = GLES20.glGetUniformLocation(program.handle, "time");
        tex0Location = GLES20.glGetUniformLocation(program.handle, "tex0");
    }

    public void onDrawn() {
        // Optional subclass hook
    }

    public void draw() {
        long currentTime = SystemClock.elapsedRealtime();

        // On the first frame the start and last times are both set to now, so timeSeconds starts
        // at 0.
        if (frameCount == 0) {
            lastTimeMs = currentTime;
            startTimeMs = currentTime;
        }

        // prevTimeMs keeps the prior frame's time. timeSeconds counts from the first frame; e.g.
        // start 1000 ms and now 46500 ms gives 45500 % 30000 = 15500, so 15.5 s.
        prevTimeMs = lastTimeMs;
        lastTimeMs = currentTime;
        // Time wraps every 30 seconds
        timeSeconds = (currentTime - startTimeMs) % 30000L / 1000.0f;

        // The program must be current before the uniform calls below, since glUniform writes to
        // the program in use.
        GLES20.glUseProgram(program.handle);

        if (!initialized) {
            queryLocations();
            setUniforms();
            initialized = true;
        }

        setDynamicUniforms();
        bindTexture();
        bindAttributes();
        vertexBuffer.render();

        frameCount++;
        onDrawn();
    }
}
