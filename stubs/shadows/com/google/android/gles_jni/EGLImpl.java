/*
 * Hands out one shared display and config, numbers each new context and surface from a
 * synchronized counter, and keeps what eglMakeCurrent sets in a per-thread array.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stands in, on the test class path only, for the framework's EGL10 implementation of the same
 * name, whose work is done by the EGL driver through JNI (not to be had here). Robolectric can't
 * shadow it: javax.microedition.khronos.egl.EGLContext, which creates it, is loaded outside the
 * sandbox. Like Robolectric's ShadowEGL14 it offers one display that initializes, one RGBA 8888
 * window config, and contexts and surfaces that can be made current (per thread); no call fails.
 */
public class EGLImpl implements EGL10
{
	private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
	private static final EGLConfig CONFIG = new EGLConfigImpl(1);

	private static long nextHandle = 1;

	/** This thread's current display, draw surface, read surface and context. */
	private final ThreadLocal<Object[]> current = ThreadLocal.withInitial(
			() -> new Object[]{EGL_NO_DISPLAY, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT});

	private static synchronized long newHandle()
	{
		return ++nextHandle;
	}

	@Override
	public EGLDisplay eglGetDisplay(Object nativeDisplay)
	{
		return DISPLAY;
	}

	@Override
	public boolean eglInitialize(EGLDisplay display, int[] majorMinor)
	{
		if (majorMinor != null && majorMinor.length >= 2)
		{
			majorMinor[0] = 1;
			majorMinor[1] = 4;
		}
		return true;
	}

	@Override
	public boolean eglTerminate(EGLDisplay display)
	{
		return true;
	}

	@Override
	public String eglQueryString(EGLDisplay display, int name)
	{
		// Any name but EGL_VERSION gives an empty string here, unlike a real EGL, which reports
		// vendor and extension strings.
		return name == EGL_VERSION ? "1.4" : "";
	}

	/** The one config is offered for any request. */
	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize,
			int[] numConfig)
	{
		return eglGetConfigs(display, configs, configSize, numConfig);
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig)
	{
		if (configs != null && configSize > 0)
		{
			configs[0] = CONFIG;
		}
		if (numConfig != null)
		{
			numConfig[0] = 1;
		}
		return true;
	}

	/** RGBA 8888 with no depth or stencil buffer; config id 1. */
	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
	{
		switch (attribute)
		{
			case EGL_RED_SIZE:
			case EGL_GREEN_SIZE:
			case EGL_BLUE_SIZE:
			case EGL_ALPHA_SIZE:
				value[0] = 8;
				break;
			case EGL_CONFIG_ID:
				value[0] = 1;
				break;
			default:
				value[0] = 0;
				break;
		}
		return true;
	}

	@Override
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList)
	{
		return new EGLContextImpl(newHandle());
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList)
	{
		return new EGLSurfaceImpl(newHandle());
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList)
	{
		return new EGLSurfaceImpl(newHandle());
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList)
	{
		return new EGLSurfaceImpl(newHandle());
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context)
	{
		return true;
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface)
	{
		return true;
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
	{
		Object[] state = current.get();
		state[0] = context == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : display;
		state[1] = draw;
		state[2] = read;
		state[3] = context;
		return true;
	}

	@Override
	public EGLContext eglGetCurrentContext()
	{
		return (EGLContext) current.get()[3];
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay()
	{
		return (EGLDisplay) current.get()[0];
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readdraw)
	{
		return (EGLSurface) current.get()[readdraw == EGL_READ ? 2 : 1];
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value)
	{
		value[0] = attribute == EGL_CONFIG_ID ? 1 : 0;
		return true;
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value)
	{
		value[0] = attribute == EGL_CONFIG_ID ? 1 : 0;
		return true;
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
	{
		return true;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap)
	{
		return true;
	}

	@Override
	public int eglGetError()
	{
		// Always EGL_SUCCESS, since no call here records an error, unlike a real EGL's last error
		// for the thread.
		return EGL_SUCCESS;
	}

	@Override
	public boolean eglReleaseThread()
	{
		current.remove();
		return true;
	}

	@Override
	public boolean eglWaitGL()
	{
		return true;
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget)
	{
		return true;
	}
}
