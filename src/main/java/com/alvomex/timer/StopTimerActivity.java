/*
 * Full-screen activity that looks up a timer model and a stop-motion model by keys in its launch
 * intent. It ends itself if either model is missing. On first creation it adds a TimerFragment to
 * the container. Other code reads both models through the public getters.
 */
package com.alvomex.timer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvomex.R;
import com.alvomex.timer.model.StopMotionModel;

public class StopTimerActivity extends FragmentActivity {
	private TimerModel timerModel;
	private StopMotionModel stopMotionModel;

	public final TimerModel getTimerModel(){
		return timerModel;
	}

	public final StopMotionModel getStopMotionModel(){
		return stopMotionModel;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Title removal must be requested before setContentView, so the window setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		setContentView(R.layout.stop_timer_layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// A missing extra yields key -1. A null result from ModelLoader finishes the activity
		// before any fragment is added.
		timerModel = (TimerModel) ModelLoader.load(getIntent().getLongExtra("StopTimerModel", -1));
		if (null == timerModel){
			Log.e("StopTimerActivity", "Timer model is absent, exiting StopTimerActivity");
			finish();
			return;
		}
		stopMotionModel = (StopMotionModel) ModelLoader.load(getIntent().getLongExtra("StopMotionModelKey", -1));
		if (null == stopMotionModel){
			Log.e("StopTimerActivity", "Stop motion model is absent, exiting StopTimerActivity");
			finish();
			return;
		}
		
		// On recreation the fragment manager restores the existing fragment, so adding another
		// would duplicate it.
		if (null != savedInstanceState){
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fx = fm.beginTransaction();
		TimerFragment fragment = new TimerFragment();
		// The fragment gets the whole bundle of intent extras, including both model keys.
		Bundle args = getIntent().getExtras();
		fragment.setArguments(args);
		fx.add(R.id.fragment_container, fragment);
		fx.commit();		
	}

}
