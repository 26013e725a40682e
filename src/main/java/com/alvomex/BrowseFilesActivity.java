/*
 * Lists recorded files in a scrolling list backed by a FileListAdapter over the shared files list.
 * Tapping a file opens it in PlayerActivity, and a successful player result is passed back to this
 * screen's own caller. On each start it checks external storage, then either shows an alert or
 * runs a ScanFilesTask; on stop it dismisses dialogs, cancels the scan and unregisters the
 * media-mount receiver. Export-complete broadcasts are received only between onResume and onPause.
 * Static helpers map a recording to its MP4 name in the public Movies directory and compare
 * modification times to tell whether it was exported.
 */
package com.alvomex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.alvomex.avi_player.PlayerActivity;
import com.alvomex.data.ProjectDatabase;
import com.alvomex.util.FileAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrowseFilesActivity extends ListActivity {
	
	static final String TAG = BrowseFilesActivity.class.getSimpleName();
	
	/**
	 * Sends one analytics event named BrowseFileActivity whose single parameter currentAction
	 * carries the given text.
	 */
	public static void logAction(String action) {
		Map<String,String> map = new HashMap<String, String>();
		map.put("currentAction", action);
		FlurryAgent.logEvent("BrowseFileActivity", map);
	}
	
	public final String fileExtension = "AVI";
	
	FileListAdapter adapter = null;
	int scrollPosition = 0;
	ProjectDatabase storageHelper;
    /**
     * Created once and handed to the adapter in onCreate, so the adapter reads this same list
     * instance; it starts with room for 50 entries but grows as needed.
     */
    final ArrayList<FileItem> files = new ArrayList<FileItem>(50);
	
	
	private ScanFilesTask scanTask;
	
	private Button newVideoButton;
	private BroadcastReceiver mediaReceiver;
	
	ListView listView = null;
	
	/**
	 * Volatile so that writes made on the main thread are visible to any other thread reading
	 * them; in this class the storage flags are set only by updateStorageState, and the lifecycle
	 * flags by onCreate, onStart, onStop and onDestroy.
	 */
	volatile boolean storageReadable = false, storageWritable = false;
	private volatile boolean stopped = false;
	volatile boolean destroyed = false;

	/**
	 * Kept so onStop can dismiss the alert if it is still showing and then drop the reference.
	 */
	private AlertDialog storageAlert;
	AlertDialog dialog;
	
	
	/**
	 * Maps the storage state to the two flags: mounted gives readable and writable, read-only
	 * mounted gives readable only, and any other state gives neither. A warning goes to the crash
	 * log whenever the result is not writable, including the read-only case.
	 */
	final void updateStorageState() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        storageReadable = storageWritable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        storageReadable = true;
	        storageWritable = false;
	    } else {
	    	storageReadable = storageWritable = false;
	    }
	    
	    if (!storageWritable) {
		    Crashlytics.log(Log.WARN, TAG, Environment.getExternalStorageDirectory() + " is not writable");
	    }
	}
	

    private BroadcastReceiver exportReceiver = new ExportCompleteReceiver(this);
    
	/**
	 * Builds the MP4 path in the public Movies directory by replacing the part after the last dot
	 * with mp4, so clip.avi becomes Movies/clip.mp4. A name whose only dot is at index 0 keeps its
	 * whole text, so .avi becomes .avi.mp4. The MP4 file need not exist.
	 */
	static File getMp4File(File aviFile) {
    	File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    	
    	String movie = aviFile.getName();
    	int separator = movie.lastIndexOf('.');
    	if (separator > 0) {
    		movie = movie.substring(0, separator);
    	}
   		movie += ".mp4";
   		
   		File targetFileName = new File(moviesDir, movie);
    	
    	return targetFileName;
    }

	/** True when an exported MP4 newer than the given file exists. */
	static boolean isExported(File aviFile) {
		// For example, an MP4 written after the AVI was last changed counts as exported, but
		// re-recording the AVI afterwards makes the AVI newer and the result false.
		File targetFileName = getMp4File(aviFile);
		return aviFile.exists() && (targetFileName != null) && targetFileName.exists()
				&& targetFileName.lastModified() > aviFile.lastModified();
	}

	/** Returns the text after the last dot, or an empty string. */
	static String getExtension(String fileName) {
		if (fileName != null) {
			int separator = fileName.lastIndexOf('.');
			// A dot at index 0 is not treated as a separator, so .avi yields an empty string,
			// while a.b.avi yields avi and clip. yields an empty string.
			if (separator > 0) {
				return fileName.substring(separator + 1);
			}
		}
		return "";
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the player started in onListItemClick with this request
		// code ends this screen, forwarding the player's result data to whoever started it;
		// cancels and other codes leave the list showing.
		if ((41135 == requestCode) && (resultCode == RESULT_OK)) {
			setResult(RESULT_OK, data);			
			finish();
		}
	}    

    /** Called when the activity is first created. */
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	        stopped = false;
	        destroyed = false;
	        
	        setContentView(R.layout.directory_list);
	        listView = (ListView) findViewById(android.R.id.list);
	        
	        // The adapter is given the shared files list, so the contents of that list are what
	        // the screen displays.
	        adapter = new FileListAdapter(this, this, files);
	        setListAdapter(adapter);
	        
	        newVideoButton = (Button) findViewById(R.id.NewVideoButton);
	        newVideoButton.setOnClickListener(new NewVideoClickListener(this));
	        // Multiplies the button background by a semi-transparent grey filter to darken it.
	        newVideoButton.getBackground().setColorFilter(0x77888888, PorterDuff.Mode.MULTIPLY);
	        newVideoButton.setTypeface(null, Typeface.BOLD);


	        storageHelper = ProjectDatabase.getInstance(this);
	        
	        // Only created here; it is registered in onStart and unregistered in onStop, so its
	        // registration matches the started lifetime.
	        mediaReceiver = new MediaMountReceiver(this);

		}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	destroyed = true;
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	v.setSelected(true);
    	
    	FileItem item = (FileItem) adapter.getItem(position);
    	
    	Intent playIntent = new Intent(this, PlayerActivity.class);
		// The player reads the path from the fileName extra, and the fixed request code routes its
		// result back to onActivityResult.
		playIntent.putExtra("fileName", item.file.getAbsolutePath());
		startActivityForResult(playIntent, 41135);
    }

    @Override
    protected void onPause() {
        super.onPause();
		// Records the first visible row so onSaveInstanceState can store it under storedPosition.
		scrollPosition = getListView().getFirstVisiblePosition();

		// Pairs with the registration in onResume, so export-complete broadcasts reach this screen
		// only while it is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	scrollPosition = savedInstanceState.getInt("storedPosition");
    }

    @Override
    protected void onResume() {
        super.onResume();

		IntentFilter exportIntentFilter = new IntentFilter("com.alvomex.services.VideoExportService.ACTION_EXPORT_COMPLETE");
		LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, exportIntentFilter);

    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	savedInstanceState.putInt("storedPosition", scrollPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
    	super.onStart();
    	
    	stopped = false;

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		

		// Ensure we have a directory where we can record files to, even if
        // one is on removable storage.
		AppConfig.appDir.mkdirs();
		
		TextView tv = (TextView) findViewById(android.R.id.empty);
		
		// When the directory is inaccessible, the empty-list text explains that instead of just
		// saying there are no items.
		if (FileAccess.isAccessible(AppConfig.appDir)) {
			tv.setText("No items");
		} else {
			tv.setText(AppConfig.appDir.getParent() + " is not accessible. " + 
						"Select another storage location.");
		}
		
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Registered on every start and unregistered in onStop, which keeps the two calls
        // balanced.
        registerReceiver(mediaReceiver, filter);

        updateStorageState();
       
        // With unreadable storage no scan starts, and the user only sees the alert, which onStop
        // dismisses.
        if (!storageReadable) {
        	final String text = 
        			"Primary storage is not accessible.\nDisconnect from PC or mount SD card.";
    		
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);

    		
    		TextView textView = new TextView(this);
    		textView.setText(text);
    		textView.setPadding(10, 10, 10, 10);
    		textView.setGravity(Gravity.CENTER);
    		textView.setTextSize(16);
    		textView.setMaxLines(2);
    		
    		builder.setMessage(text)
    		       .setTitle("Storage not accessible")
    		       .setIcon(android.R.drawable.ic_dialog_alert)
    		       .setCancelable(true)
    		       .setPositiveButton("OK", 
    		    		   new StorageAlertOkListener(this));

    		storageAlert = builder.create();
			storageAlert.show();

        } else {
        	// Only a task still in the PENDING state is reused; one that has already run or is
        	// running is replaced with a new task before execute is called.
        	if ((null == scanTask) || (scanTask.getStatus() != ScanFilesTask.Status.PENDING)) {
        		scanTask = new ScanFilesTask(this);
        	}
            scanTask.execute(new Void[0]);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        
        stopped = true;
        
        if ((null != storageAlert) && storageAlert.isShowing()) {
        	storageAlert.dismiss();
        	storageAlert = null;
        }
        
        if ((null != dialog) && dialog.isShowing()) {
        	dialog.dismiss();
        	dialog = null;
        }
        
        if (null != scanTask) {
        	// Cancels a running scan with interruption and drops the reference, so the next
        	// onStart builds a fresh task.
        	scanTask.cancel(true);
        	
        	scanTask = null;
        }

        // Balances the registerReceiver call made in onStart.
        unregisterReceiver(mediaReceiver);

        // Collect lifetime analytics
        FlurryAgent.onEndSession(this);

    }


}
