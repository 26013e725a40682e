/*
 * Shows a chooser of apps that accept an MP4 send intent for the file whose path arrives in the
 * fileName extra, and finishes with a toast when that extra or file is missing. The list is sorted
 * by display name and stripped of excluded components. One matching package is then moved to the
 * top, and while the file has no newer MP4 export the VideoExportActivity entry is placed first.
 * buildShareIntent and isAllowedTarget are static helpers that take this activity, and
 * exportReceiver is registered only between onResume and onPause.
 */
package com.alvomex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.alvomex.util.MediaUris;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BrowseIntentSupporters extends Activity {

	static final String TAG = BrowseIntentSupporters.class.getSimpleName();
	
	Context context;

	/**
	 * Unlike the helper in BrowseFilesActivity, this returns null when the Movies directory is
	 * null or does not exist, so callers must check the result; otherwise clip.avi maps to
	 * Movies/clip.mp4.
	 */
	static File getMp4File(File aviFile) {
		File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

		File targetFileName = null;

		if (moviesDir != null) {
			if (moviesDir.exists()) {
				String movie = aviFile.getName();
				int separator = movie.lastIndexOf('.');
				if (separator > 0) {
					movie = movie.substring(0, separator);
				}
				movie += ".mp4";

				targetFileName = new File(moviesDir, movie);
			}
		}

		return targetFileName;
	}  
	 
	/**
	 * Matched by substring against each target's class name in queryShareTargets, and any target
	 * whose class name contains an entry is dropped.
	 */
	final List<String> excludedPackages = Arrays.asList(
				"com.quvideo.xiaoying"
			);
	
	/**
	 * Matched by substring against both class and package names in isAllowedTarget, so a
	 * package-prefix entry also matches any package whose name contains it.
	 */
	final List<String> allowedComponents = Arrays.asList(
			VideoExportActivity.class.getName(),
			"com.google.android.libraries.social.gateway",
			"com.dropbox"
		);

	PackageManager packageManager;
	ShareTargetAdapter adapter;
	
	java.io.File sourceFile;


	/**
	 * Logs a SocialNetwork analytics event whose sharedTo parameter holds only the package name,
	 * not the activity class.
	 */
	static void logShare(ComponentName name) {
		String packageName = name.getPackageName();
		Map<String, String> params = new HashMap<String, String>();
		params.put("sharedTo", packageName);
		FlurryAgent.logEvent("SocialNetwork", params);
	}

	/**
	 * Requires sourceFile to be set. The result is true only when the MP4 exists and was modified
	 * after the source, so an MP4 older than a re-recorded source counts as not exported.
	 */
	final boolean isExported() {
		boolean exported = false;
		
		File sourceFile = this.sourceFile;
		File targetFileName = getMp4File(sourceFile);
		if (sourceFile.exists() && (targetFileName != null) && targetFileName.exists()) {
			if (targetFileName.lastModified() > sourceFile.lastModified()) {
				exported = true;
			}
		}
		
		return exported;
	}

	/** True when the component's class or package contains one of the allowed entries. */
	static boolean isAllowedTarget(BrowseIntentSupporters supporters, ComponentName name) {
		// Returns true on the first entry found in either name; for example, the full class name
		// of VideoExportActivity matches that activity, and a package-prefix entry matches any
		// package containing it.
		String className = name.getClassName();
		String packageName = name.getPackageName();
		for (ListIterator<String> iter = supporters.allowedComponents.listIterator();
					iter.hasNext() ;) {
			String component = iter.next();
			if (className.indexOf(component) >= 0) {
				return true;
			}
			if (packageName.indexOf(component) >= 0) {
				return true;
			}
		}
		return false;
	}

	/** Builds the send intent for the current file, sharing the exported MP4 when there is one. */
	static Intent buildShareIntent(BrowseIntentSupporters supporters, ComponentName name) {
		// Without a source file no intent is built and null is returned, so callers must handle
		// null.
		if (supporters.sourceFile == null) {
			Crashlytics.logException(new RuntimeException("No file passed"));
			return null;
		}

		// A missing file is only logged; the intent is still built with its path.
		if (!supporters.sourceFile.exists()) {
			String message = "File [" + supporters.sourceFile.getAbsolutePath() + "] not found";
			Crashlytics.log(Log.ERROR, TAG, message);
			Crashlytics.logException(new RuntimeException(message));
		}

		boolean exported = supporters.isExported();
		File file = exported ? getMp4File(supporters.sourceFile) : supporters.sourceFile;

		Uri uri;
		// An exported MP4 is first looked up as a media video URI, then as a generic file URI
		// through MediaUris, and only if both are null as a plain file URI; an unexported source
		// always uses a plain file URI.
		if (exported) {
			uri = MediaUris.getVideoUri(supporters, file.getAbsolutePath());
			if (uri == null) {
				uri = MediaUris.getFileUri(supporters, file.getAbsolutePath());
				if (uri == null) {
					uri = Uri.fromFile(file);
				}
			}
		} else {
			uri = Uri.fromFile(file);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// With a null component the intent stays implicit and the system picks the handler.
		if (name != null) {
			shareIntent.setComponent(name);
		}
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Lets the receiving app read the stream URI.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The MIME type follows the file actually attached: mp4 for the export and avi for the
		// source.
		shareIntent.setType(exported ? "video/mp4" : "video/avi");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
		shareIntent.putExtra(Intent.EXTRA_TEXT, file.getName());
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;
	}
	
	
	private List<ResolveInfo> queryShareTargets() {

			// Targets are those accepting an MP4 send, even when the file to share is still the
			// AVI source.
			Intent queryIntent = new Intent(Intent.ACTION_SEND);
			queryIntent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4"));
		
		List<ResolveInfo> appList = packageManager
				.queryIntentActivities(queryIntent,
						PackageManager.MATCH_DEFAULT_ONLY
						);
		// Sorted by label before the reordering below, so the moves to the front override the
		// alphabetical order.
		Collections.sort(appList,
				new ResolveInfo.DisplayNameComparator(packageManager));
		
		for (Iterator<ResolveInfo> iterator = appList.iterator(); iterator.hasNext();) {
			ResolveInfo resolveInfo = iterator.next ();
			ComponentName name = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, 
						resolveInfo.activityInfo.name);
			
			String classname = name.getClassName();
			
			
			for (ListIterator<String> iter = excludedPackages.listIterator();
						iter.hasNext() ;) {
				if (classname.indexOf(iter.next()) >= 0) {
					// Removal goes through the iterator so the list can shrink while it is being
					// walked, and break stops checking further entries once an item is removed.
					iterator.remove();
					break;
				}	
			}
		}
		
		 // Make the YouTube the first app listed: 
	    for (int i = 0; i < appList.size(); i++)
	    { 
	        if (appList.get(i).activityInfo.applicationInfo.packageName.contains("com.google.android.youtube")) 
	        {
	            // Only the first match moves; the entries before its old index each shift down by
	            // one.
	            appList.add(0, appList.remove(i));
	            break;
	        }
	    }
	    
	    // Offer the export activity first for files that have not been exported
	    if (!isExported()) {
	    	Intent activityIntent = new Intent(context, VideoExportActivity.class);
			ResolveInfo resolveInfo = packageManager.resolveActivity(activityIntent, 0);

			// Inserted after the move above, so when the file is not exported the export activity
			// sits first and the moved app second.
			appList.add(0, resolveInfo);

	    }
	    
		return appList;
	}

	private BroadcastReceiver exportReceiver = new ShareExportCompleteReceiver(this);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stored so queryShareTargets can build the intent for VideoExportActivity.
		context = this;

	    List<ResolveInfo> appList = null;

		packageManager = getApplicationContext().getPackageManager();
		setContentView(R.layout.custom_sharing);
	        
        // Get bundle with intent
	    final Bundle bundle = getIntent().getExtras();
	    // Each failure path shows a toast and calls finish, and the else branches keep the rest of
	    // onCreate from running.
	    if (bundle == null) {
	    	Crashlytics.log(Log.ERROR, TAG, "No file passed !");
			Toast.makeText(getApplicationContext(), "No file passed !", Toast.LENGTH_LONG).show();
			finish();
	    } else {
	    	
		    String filePath = bundle.getString("fileName");
		    sourceFile = filePath == null ? null : new File(filePath);
		    
		    // A directory or a nonexistent path falls through to the not-found branch below.
		    if ((sourceFile != null) && sourceFile.exists() && sourceFile.isFile()) {
		    	
		    	if (isExported()) {
		    		setTitle("Send To:");
		    	} else {
		    		setTitle("Send To (Export to enable items):");
		    	}
		    	
		    	appList = queryShareTargets();
		    	if (null != appList) {
		    	        PackageManager pm = packageManager; 
		    	    	adapter = new ShareTargetAdapter(this, appList);
					
		    	    	ListView listView = (ListView) findViewById(R.id.listSupporters);
		    	    	listView.setAdapter(adapter);
		    	        // catch event when item is clicked   
	
		    	        listView.setOnItemClickListener(new ShareItemClickListener(this));
		    	} else {
		    		Toast.makeText(this, "No sharing services found!", Toast.LENGTH_LONG).show();
		    		
		    		finish();
		    	}
		    	
		    } else {
		    	// Uses the file name when a path was given and the raw extra otherwise, which
		    	// prints null when the extra was absent.
		    	String message = "File " + (sourceFile != null ? sourceFile.getName() : filePath) + " not found!";
		    	Crashlytics.log(Log.ERROR, TAG, message);
		    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		    	finish();
		    }
	    }
	 }


     // lifecycle synch
     @Override
     public void onPause()
     {
     	super.onPause();
 		// Pairs with onResume, so export-complete broadcasts are handled only while this screen is
 		// in the foreground.
 		LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
     }
     
     @Override
     public void onResume()
     {
     	super.onResume();

  		IntentFilter exportIntentFilter = new IntentFilter("com.alvomex.services.VideoExportService.ACTION_EXPORT_COMPLETE");
		LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, exportIntentFilter);

     }
     
     
      /** Collect analytics */
      @Override
      public void onStart() {
      	super.onStart();
  		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
      }
      
      @Override
      public void onStop() {
      	// Ends the analytics session started in onStart before the superclass stops.
      	FlurryAgent.onEndSession(this);
  		super.onStop();
      }

  }
