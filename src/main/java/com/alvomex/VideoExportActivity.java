/*
 * Takes a video path from the intent's "_data" extra, builds an .mp4 path with the same base name
 * in the public Movies directory, and starts VideoExportService with both paths. A static list of
 * pending output paths, shared across instances, refuses a second export of the same file and any
 * new export while another is pending. A static receiver is registered once with the local
 * broadcast manager for the export-complete action. onStart always finishes the activity, whatever
 * the outcome.
 */
package com.alvomex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alvomex.services.VideoExportService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoExportActivity extends Activity {
	static final String tag = VideoExportActivity.class.getSimpleName();
	private String inputPath;
	private String outputPath;
	private final boolean enabled = false;
	private final int slotCount = 1;
	/**
	 * Holds output paths of exports in progress; the check in onStart keeps it to at most one
	 * entry.
	 */
	static final List pendingExports = new ArrayList(1);
	static boolean noExportsPending() { return pendingExports.size() == 0; }
	
	/**
	 * Static and null-checked, so it is registered only once per process, with the application
	 * context so it outlives this activity.
	 */
	static BroadcastReceiver exportReceiver = null;

	public VideoExportActivity() {
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_export);
		// Without the "_data" extra the activity reports the error and finishes.
		inputPath = getIntent().getStringExtra("_data");
		if (inputPath == null) {
			Crashlytics.log(Log.ERROR, tag, "No file passed !");
			Toast.makeText(getApplicationContext(), "No file passed !", Toast.LENGTH_LONG).show();
			finish();
			return;
		} else {
			// The base name is cut at the last dot: "/sdcard/DCIM/a.b.3gp" becomes "a.b" and then
			// Movies/a.b.mp4; a name with no dot is kept whole.
			outputPath = new File(inputPath).getName();
			int pos = outputPath.lastIndexOf('.');
			// strip the extension
			outputPath = (pos != -1) ? outputPath.substring(0, pos) : outputPath;
			// Get the directory for the user's public movies directory. 
			File path = Environment.getExternalStoragePublicDirectory(
		            Environment.DIRECTORY_MOVIES); 
			if (!path.exists()) {
			    path.mkdirs();
			}
			
			outputPath = path + File.separator + outputPath + ".mp4";
			if (exportReceiver == null) {
				IntentFilter filter = new IntentFilter("com.alvomex.services.VideoExportService.ACTION_EXPORT_COMPLETE");
				exportReceiver = new ExportCompleteReceiver();
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(exportReceiver, filter);	
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			String out = outputPath;
			
			boolean exporting = false;
			if (pendingExports.size() > 0) {
				Iterator itr = pendingExports.iterator();
				while (itr.hasNext()) {
					// Paths match only when compareTo returns 0, meaning the strings are
					// identical.
					if ( ((String)itr.next()).compareTo(out) == 0) {
						exporting = true;
						break;
					} 
				}
			}
			if (exporting) {
				Toast.makeText(this, "Selected file is already being exported. Check notification area for progress.", Toast.LENGTH_LONG).show();
				return;
			}

			// Any other pending export refuses this one, so only one export runs at a time.
			if (!noExportsPending()) {
				Toast.makeText(this, "Too many concurrent export sessions. Please try again later.", Toast.LENGTH_LONG).show();
				return;
				
			} else {		
				Toast.makeText(this, "It may take a while to complete the export.\nCheck notifications area for progress.", Toast.LENGTH_LONG).show();
			}
			// The path is recorded before the service starts and removed again if startService
			// throws.
			pendingExports.add(outputPath);
			
			try {
				 Intent dlIntent = new Intent(this, VideoExportService.class);
				 dlIntent.putExtra("infilename", inputPath);
				 dlIntent.putExtra("outfilename", outputPath);

				 startService(dlIntent);   
				 
			} catch(Exception e) {
				pendingExports.remove(outputPath);
				e.printStackTrace();
				Toast.makeText(this, "Couldn't start export: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}

		} finally {
			
	        // In finally, so the activity finishes on every path, including the early returns
	        // after a toast.
	        finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
