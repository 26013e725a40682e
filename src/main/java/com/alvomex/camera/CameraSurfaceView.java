package com.alvomex.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A {@link SurfaceView} whose surface uses a transparent pixel format and
 * which is made fully transparent on devices that support view alpha.
 */
public class CameraSurfaceView extends SurfaceView {
	private final String tag = getClass().getSimpleName();

	public CameraSurfaceView(Context context) {
		super(context);
		configureSurface();
		new StringBuilder().append(tag).append("()");
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureSurface();
		new StringBuilder().append(tag).append("()");
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureSurface();
		new StringBuilder().append(tag).append("()");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private final void configureSurface() {
		SurfaceHolder holder = getHolder();
		// Before Honeycomb a surface that receives camera preview frames must be declared as
		// push-buffer type; later versions set the type automatically.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.setFixedSize(getWidth(), getHeight());
		// GINGERBREAD_MR1 is API 10, so this runs only on API 11 and up, where View.setAlpha
		// exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			setAlpha(0.0f);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Z-order must be set before the surface is attached to the window, so this precedes the
		// super call; the layout editor skips it.
		if (!isInEditMode()) {
			setZOrderMediaOverlay(false);
		}
		getHolder().setFixedSize(getWidth(), getHeight());
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
