/*
 * Base for OpenGL ES 2 effects. The constructor builds a shader program from the config, and each
 * subclass supplies a Renderer that holds the source texture. draw binds that renderer, binds the
 * vertex attributes, sets whichever optional uniforms the shader declares, and then draws.
 * setAttributes must be called before draw. uploadBuffer passes frame data to the renderer unless
 * the effect reads an external texture.
 */
package com.alvomex.effect;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.alvomex.AppConfig;
import com.alvomex.gl.Renderer;
import com.alvomex.gl.ShaderProgram;
import com.alvomex.gl.VertexAttributes;

import java.nio.Buffer;

public abstract class Effect {
    protected static final EffectConfig defaultConfig = new EffectConfig();

    protected float originX = 1f;
    protected float originY = 1f;
    /**
     * Volatile, so a flip set from another thread is seen by the next draw.
     */
    protected volatile boolean flipX = false;
    protected volatile boolean flipY = false;
    protected ShaderProgram program = null;

    protected VertexAttributes attributes = null;

    protected final boolean externalSource; // 是否使用外部材质
    protected int width;
    protected int height;
    protected long startTime;

    public Effect(EffectConfig config) {
        externalSource = config.externalSource;
        width = config.width;
        height = config.height;
        program = new ShaderProgram(config.vertexShader, config.fragmentShader);
        // Multiplying and then dividing by the same factor leaves elapsedRealtime in milliseconds,
        // so startTime is the creation time in ms.
        startTime = (SystemClock.elapsedRealtime() * 1000000L) / 1000000L;
    }

    public static native void copy420(byte[] data, int width, int height, Buffer target);

    protected abstract Renderer getRenderer();

    protected void prepareRender() {
        program.use();
        getRenderer().bind(program);
    }

    public void release2() {
        if (program != null) {
            program.release();
        }
    }

    /**
     * Each uniform is set only when its location lookup does not return -1, so a shader may leave
     * any of them out.
     */
    public final void draw() {
        prepareRender();
        attributes.bindPosition(program.getAttribLocation("Position"));
        attributes.bindTexcoord(program.getAttribLocation("Texcoord"));
        int viewport = program.getUniformLocation("viewport");
        if (viewport != -1) {
            GLES20.glUniform2f(viewport, AppConfig.viewportWidth, AppConfig.viewportHeight);
        }
        int x = program.getUniformLocation("x_flip");
        if (x != -1) {
            int v6;
            if (flipX) {
                v6 = 1;
            } else {
                v6 = 0;
            }
            GLES20.glUniform1f(x, (float) v6);
        }
        int y = program.getUniformLocation("y_flip");
        if (y != -1) {
            int v6;
            if (flipY) {
                v6 = 1;
            } else {
                v6 = 0;
            }
            Float val = (float) v6;
            GLES20.glUniform1f(y, val);
        }
        int originuv = program.getUniformLocation("originuv");
        if (originuv != -1) {
            GLES20.glUniform2f(originuv, originX, originY);
        }
        long curTime = (SystemClock.elapsedRealtime() * 1000000L) / 1000000L;
        // The time value wraps every 100 seconds and is scaled to the range 0 to under 10; for
        // example, 123456 ms after creation gives 23456 % 100000 / 10000 = 2.3456.
        float time = ((float) ((curTime - startTime) % 100000L)) / 10000f;
        int int2 = program.getUniformLocation("time");
        if (time != -1f) {
            GLES20.glUniform1f(int2, time);
        }
        int resolution = program.getUniformLocation("resolution");
        if (resolution != -1) {
            GLES20.glUniform2f(resolution, (float) width, (float) height);
        }
        // attributes must already have been set through setAttributes, or this call and the bind
        // calls above fail on null.
        attributes.draw();
    }

    public final ShaderProgram getProgram() {
        return program;
    }

    public final void setAttributes(VertexAttributes attributes) {
        this.attributes = attributes;
    }

    public final void uploadBuffer(Buffer buffer) throws OperationException {
        // An effect with an external source has no renderer of its own, so an upload is refused
        // with an OperationException.
        if (externalSource) {
            throw new OperationException(this, "operation with internal effect that use external source texture");
        } else {
            getRenderer().upload(buffer);
            return;
        }
    }

    public final void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public final void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }
}
