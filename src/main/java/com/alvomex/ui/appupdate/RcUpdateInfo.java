package com.alvomex.ui.appupdate;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * One entry of the key_app_updates JSON list.
 */
public final class RcUpdateInfo
{
	//title for normal updates
	@SerializedName("msg_title")
	String title;
	//normal update text
	@SerializedName("msg_text")
	String text;
	//critical title text
	@SerializedName("msg_title_critical")
	String criticalTitle;
	//critical text
	@SerializedName("msg_text_critical")
	String criticalText;
	//the minimum api version needed
	@SerializedName("min_api")
	int minApi = Build.VERSION_CODES.M;
	//the update's version code
	@SerializedName("version_code")
	int versionCode = 2401516;
	//the update's version name
	@SerializedName("version_name")
	String versionName = "2.4.1.516";
	@SerializedName("abis")
	List<String> abis = Arrays.asList(Build.SUPPORTED_ABIS);
	@SerializedName("priority")
	int priority = -1;
	
	@Override
	public final String toString()
	{
		return String.format("%s:%n%s", super.toString(), new Gson().toJson(this, RcUpdateInfo.class));
	}
}
