/*
 * Shows a form for uploading a video file to YouTube. It first requires an account name, then
 * refuses files already in a static pending-upload list or when the list is too full. Otherwise it
 * wires the submit and cancel buttons to listeners that receive this activity, and fills the title
 * field with the file name.
 */
package com.alvomex;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.ytb.Authorizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YoutubeUploaderActivity extends Activity {
	private static final String tag = YoutubeUploaderActivity.class.getSimpleName();
	String videoPath;
	String videoTitle;
	String videoDescription;
	EditText titleInput;
	EditText descriptionInput;
	CheckBox privateCheckBox;
	private String accountName = null;
	boolean privateUpload = false;
	private Authorizer authorizer = null;
	UploadJob uploader;
	/**
	 * File URI strings of uploads in progress, shared by every instance of the activity.
	 */
	private static final List pendingUploads = new ArrayList(5);
	
	 /**
	  * Linear scan that uses compareTo equality; an empty list gives false.
	  */
	 private static boolean isPendingUpload(String uri) {
		 boolean uploading = false;
			if (pendingUploads.size() > 0) {
				Iterator itr = pendingUploads.iterator();
				while (itr.hasNext()) {
					if ( ((String)itr.next()).compareTo(uri) == 0) {
						uploading = true;
						break;
					} 
				}
			}
			return uploading;
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_uploader);
		// Get the account Name:
		accountName = AppConfig.getAccountName(this);

		// Without an account name the activity shows a toast and finishes.
		if (accountName == null || accountName == "") {
			Toast.makeText(this, "No Google accounts found.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		String fileName = getIntent().getExtras().getString("fileName");
		Uri u = Uri.fromFile(new File(fileName));

		if (isPendingUpload(u.toString())) {
			Toast.makeText(this, "Selected file is already being uploaded. Check notification area for progress.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// Refuses only once the list holds more than five entries.
		if (pendingUploads.size() > 5) {
			Toast.makeText(this, "Max number of simultaneous uplods reached. Please try again later.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}


		((Button) findViewById(R.id.submitButton))
		.setOnClickListener(new SubmitClickListener(this));

		((Button) findViewById(R.id.cancelButton))
		.setOnClickListener(new CancelClickListener(this));

		titleInput = (EditText) findViewById(R.id.submitTitle);
		descriptionInput = (EditText) findViewById(R.id.submitDescription);
		privateCheckBox = (CheckBox)findViewById(R.id.checkBoxIsPrivate);
		// The default title is the last path segment, e.g. "clip.mp4".
		String vt = u.getLastPathSegment();
		titleInput.setText(vt);

		// The checkbox starts from privateUpload, which is false here.
		privateCheckBox.setChecked(privateUpload);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
