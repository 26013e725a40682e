/*
 * Hosts a fullscreen GL surface that a FrameRenderer draws into. onCreate hides the system bars,
 * turns off finish-on-touch-outside, registers a back-press callback and wires the renderer into
 * the layout's SplashGLView. onResume and onPause forward to the view, and onDestroy releases the
 * renderer's ImageReader and its EGL surface.
 */
package com.alvomex.ui;

import android.opengl.EGL14;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alvomex.R;
import com.alvomex.renderer.SplashGLView;

import app.core.BackPressCallback;
import app.core.EglHelper;
import app.core.FrameRenderer;
import app.core.Logger;

/**
 * This is the activity that will run AutoConfig, rendering onto a GL surface.
 * It gives up after five resumes.
 */
public final class SplashActivity extends AppCompatActivity
{
	public SplashGLView surfaceView;
	public int retryCount = 0;
	
	public FrameRenderer renderer;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Hide the system UI bars
		View decorView = getWindow().getDecorView();
		int oldVisibility = decorView.getSystemUiVisibility();
		int newVisibility = oldVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// The flags are written only when they actually change.
		if(newVisibility != oldVisibility)
		{
			decorView.setSystemUiVisibility(newVisibility);
		}
		setFinishOnTouchOutside(false);
		
		//register a back press callback for this activity
		getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(1, true));
		
		// Any exception during inflation or renderer setup is logged, shown as a toast and ends
		// the activity.
		try
		{
			setContentView(R.layout.autoconfig);
			surfaceView = findViewById(R.id.readoutSurface);
			renderer = new FrameRenderer();
			renderer.splashActivity = this;
			renderer.handler = null;
			// Gives the renderer a handler bound to the main thread.
			renderer.handler = new Handler(Looper.getMainLooper());
			surfaceView.setRenderer(renderer);
		}
		catch(Exception e)
		{
			Logger.logException(e);
			Toast.makeText(getApplicationContext(), R.string.err_autoconfig_failed, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		
		FrameRenderer r = renderer;
		if(r != null)
		{
			if(r.imageReader != null)
			{
				r.imageReader.close();
				// Cleared after closing so the reader is not used or closed again.
				r.imageReader = null;
			}
			
			if(r.eglCore != null)
			{
				// A surface equal to EGL_NO_SURFACE is skipped; a failed destroy is reported
				// through checkEglError under the operation's name.
				if(r.eglSurface != EGL14.EGL_NO_SURFACE)
				{
					boolean success = EGL14.eglDestroySurface(r.eglCore.eglDisplay, r.eglSurface);
					if(!success)
					{
						EglHelper.checkEglError("eglDestroySurface");
					}
				}
			}
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		// Counts every resume, including returns from the background; the fifth one finishes the
		// activity, yet execution still goes on to surfaceView.onResume.
		retryCount += 1;
		
		if(retryCount >= 5)
		{
			Toast.makeText(getApplicationContext(), R.string.err_max_autoconfig_retries, Toast.LENGTH_LONG).show();
			finish();
		}
		
		surfaceView.onResume();
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		surfaceView.onPause();
	}
}
