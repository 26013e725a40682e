/*
 * Chooses which remotely configured update to offer and answers queries about it. loadLatest
 * parses the JSON list stored under key_app_updates into RcUpdateInfo entries. It keeps the
 * applicable entry with the highest versionCode as latestUpdate and records that code through
 * UpdatePreferences. The resulting instance serves the UpdateInfoProvider queries, and
 * showUpdateDialog builds an UpdateDialog from the same entry.
 */
package com.alvomex.ui.appupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvomex.GarudaApplication;

import java.util.List;

import app.core.Logger;
import app.core.RemoteConfigHolder;
import app.core.UpdateDialog;
import app.core.UpdateInfoProvider;
import app.core.UpdatePreferences;

public final class AppUpdateManager implements UpdateInfoProvider
{
	public Object latestUpdate;
	/**
	 * The update events of the dialog (EventWrapper of ExitAction), set by UpdateViewModel.
	 */
	public MutableLiveData updates;
	
	public static AppUpdateManager loadLatest()
	{
		List<RcUpdateInfo> list;
		AppUpdateManager result = new AppUpdateManager();
		
		//read the value from the active config, else from the defaults
		// with neither, an empty string
		String rcJson = RemoteConfigHolder.instance.remoteConfig.getString("key_app_updates");
		
		try
		{
			list = (List<RcUpdateInfo>) new Gson().fromJson(rcJson, new TypeToken<List<RcUpdateInfo>>()
			{
			}.getType());
			
			// If parsing yields null, no entry is considered and latestUpdate stays null. Example:
			// with applicable entries 2401600 and 2401550, plus 2401700 whose minApi is above the
			// device's level, the result is 2401600.
			RcUpdateInfo best = null;
			if(list != null)
			{
				for(RcUpdateInfo
						update : list)
				{
					if(!isApplicable(update))
					{
						continue;
					}
					
					if(best == null || update.versionCode > best.versionCode)
					{
						best = update;
					}
				}
			}
			result.latestUpdate = best;
			
			if(best != null)
			{
				UpdatePreferences.setAvailableVersionCode(best.versionCode);
			}
		}
		catch(Exception e)
		{
			result.latestUpdate = null;
			e.printStackTrace();
			Logger.logException(e);
		}
		
		return result;
	}
	
	public static boolean isApplicable(RcUpdateInfo info)
	{
		// Rejects null entries, entries whose version code is not above the constant 2401516 (the
		// value the launcher compares key_ver_code against) and entries that need a higher API
		// level.
		if(info == null || info.versionCode <= 2401516 || info.minApi > Build.VERSION.SDK_INT)
		{
			return false;
		}
		
		if(info.abis == null || info.abis.isEmpty())
		{
			return true;
		}
		
		// Matching ignores case, so a remote "ARM64-V8A" matches a device's "arm64-v8a".
		for(String localAbi : Build.SUPPORTED_ABIS)
		{
			for(String remoteAbi : info.abis)
			{
				if(localAbi.equalsIgnoreCase(remoteAbi))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static void showUpdateDialog(FragmentActivity context, AppUpdateManager result, int updateType)
	{
		UpdateDialog dialog;
		Bundle args;
		String tag = "update_dlg";
		// An existing dialog with the tag is reused, and its arguments are left as they are.
		dialog = (UpdateDialog) context.getSupportFragmentManager().findFragmentByTag(tag);
		
		if(dialog == null)
		{
			dialog = new UpdateDialog();
			args = new Bundle();
			// Type 0 selects the normal title and text and type 1 the critical ones; any other
			// type, or a missing update, stores null.
			args.putString("key_title", result.latestUpdate != null ? updateType == 0 ? ((RcUpdateInfo) result.latestUpdate).title : updateType == 1 ? ((RcUpdateInfo) result.latestUpdate).criticalTitle : null : null);
			args.putString("key_text", result.latestUpdate != null ? updateType == 0 ? ((RcUpdateInfo) result.latestUpdate).text : updateType == 1 ? ((RcUpdateInfo) result.latestUpdate).criticalText : null : null);
			args.putInt("key_update_type", updateType);
			dialog.setArguments(args);
		}
		
		// Keeps a dialog that is already attached from being shown a second time.
		if(!dialog.isAdded())
		{
			dialog.show(context.getSupportFragmentManager(), tag);
		}
	}
	
	@Override
	public boolean isNetworkAvailable(int type)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) GarudaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		Network lastNetwork = connectivityManager.getActiveNetwork();
		
		if(lastNetwork != null)
		{
			NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(lastNetwork);
			
			if(capabilities != null)
			{
				// True when the active network has any of the Wi-Fi, cellular, Ethernet or
				// Bluetooth transports; false with no active network or no capabilities.
				return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
			}
		}
		
		return false;
	}
	
	@Override
	public int getVersionCode()
	{
		return latestUpdate == null ? 0 : ((RcUpdateInfo) latestUpdate).versionCode;
	}
	
	@Override
	public int getPriority()
	{
		return latestUpdate == null ? -1 : ((RcUpdateInfo) latestUpdate).priority;
	}
	
	/**
	 * Returns 2 when the latest update applies to this device, else 1.
	 * <p>
	 * An update applies when its <i>minApi</i> is not above the device's API level and, if it lists
	 * <i>abis</i>, at least one of them is supported by the device.
	 */
	@Override
	public int getUpdateType()
	{
		return isApplicable((RcUpdateInfo)latestUpdate) ? 2 : 1;
	}
	
	@Override
	public Integer getDaysSinceCheck()
	{
		long now = System.currentTimeMillis();
		long then = UpdatePreferences.getPreferences().getLong("update_time", 0L);
		// Integer division truncates, so 1 day 5 hours gives 1; a stored 0 (never checked) returns
		// -1.
		return then == 0 ? -1 : (int)((now - then) / 1000 / 3600 / 24);
	}
}
