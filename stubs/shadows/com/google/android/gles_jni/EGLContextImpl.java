/*
 * Wraps a long handle, which alone decides equality and hash code.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stands in, on the test class path only, for the framework's EGL context handle of the same name,
 * which builds the JNI-backed GL10 object (GLImpl, not to be had here) with every context, even
 * the EGL_NO_CONTEXT constant. Here a context has no GL10 object; GLES is used through GLES20/30.
 */
public class EGLContextImpl extends EGLContext
{
	long mEGLContext;

	public EGLContextImpl(long ctx)
	{
		mEGLContext = ctx;
	}

	@Override
	public GL getGL()
	{
		return null;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(mEGLContext);
	}
}
