package com.alvomex.ui.appupdate;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.core.h70;
import app.core.jb0;
import app.core.nc1;
import app.core.q50;
import app.core.xf0;

/**
 * One entry of the key_app_updates JSON list.
 */
public final class RcUpdateInfo
{
	//title for normal updates
	@nc1("msg_title")
	String title;
	//normal update text
	@nc1("msg_text")
	String text;
	//critical title text
	@nc1("msg_title_critical")
	String criticalTitle;
	//critical text
	@nc1("msg_text_critical")
	String criticalText;
	//the minimum api version needed
	@nc1("min_api")
	int minApi = Build.VERSION_CODES.M;
	//the update's version code
	@nc1("version_code")
	int versionCode = 2401516;
	//the update's version name
	@nc1("version_name")
	String versionName = "2.4.1.516";
	@nc1("abis")
	List<String> abis = Arrays.asList(Build.SUPPORTED_ABIS);
	@nc1("priority")
	int priority = -1;
	
	@Override
	public final String toString()
	{
		return String.format("%s:%n%s", super.toString(), new xf0(q50.m, h70.IDENTITY, new HashMap(), jb0.e, new ArrayList(), xf0.j, xf0.k, new ArrayList()).d(this, RcUpdateInfo.class));
	}
}
