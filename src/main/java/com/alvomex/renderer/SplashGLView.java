/*
 * Sets up a GLSurfaceView with an OpenGL ES 2 or 3 context and a small fixed 32-bit RGBA surface.
 */
package com.alvomex.renderer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.core.ArgChecks;

public class SplashGLView extends GLSurfaceView {

    public SplashGLView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        if (isInEditMode()) {
            return;
        }

        int glVer = ArgChecks.getGlesVersion();
        // Below version 2 the constructor throws, so the view cannot be inflated.
        if(glVer < 2) {
            throw new RuntimeException("GLES 1.0 is not supported");
        }
        // Requests at most ES 3: a reported version 4 still asks for 3.
        setEGLContextClientVersion(Math.min(glVer, 3));
        setPreserveEGLContextOnPause(true);
        getHolder().setKeepScreenOn(true);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        // The buffer stays 16 by 16 whatever size the view is laid out at.
        getHolder().setFixedSize(16, 16);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
    }
}
