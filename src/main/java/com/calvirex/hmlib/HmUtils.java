/*
 * Provides device and app queries, such as memory, versions, locale and installed packages, plus
 * small actions like vibrating or deleting a file, all through one Context. Construction starts a
 * background lookup of the advertising ID, and GetAdvertisingId falls back to the Android ID until
 * that lookup delivers a value.
 */
package com.calvirex.hmlib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class HmUtils {
	private final static String TAG = "HmUtils";

	final Context mContext;
	/**
	 * Null until the background lookup succeeds or GetAdvertisingId stores the Android ID; a later
	 * successful lookup replaces that fallback.
	 */
	private String mAdvertisingId = null;
	
	public HmUtils(Context context) {
		mContext = context;

		RequestAdvertisingId();
	}
	
	/**
	 * Runs on a new thread because getAdvertisingIdInfo must not be called on the main thread.
	 * Every failure is swallowed, which leaves mAdvertisingId null so the Android ID fallback
	 * applies.
	 */
	private void RequestAdvertisingId() {
		new Thread(new Runnable() {
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
					finished(adInfo);

				} catch (IOException e) {
					// Unrecoverable error connecting to Google Play services
				} catch (GooglePlayServicesNotAvailableException e) {
					// Google Play services not available

				} catch (GooglePlayServicesRepairableException e) {
					// Encountered a recoverable error connecting to Google Play services
				}
			}
		}).start();
		
	}
	
	final void finished(AdvertisingIdClient.Info adInfo) {
		if (adInfo != null) {
			mAdvertisingId = adInfo.getId();
		}
	}
	
	public void CallGC() {
		System.gc();
	}
	
	public String GenerateGUID() {
		return UUID.randomUUID().toString();
	}
	
	
	/**
	 * Once the fallback is stored it is returned on later calls too, unless finished overwrites
	 * it.
	 */
	public String GetAdvertisingId() {
		// If no advertising ID has been received, fall back on the Android ID
		if (mAdvertisingId == null) {
			mAdvertisingId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return mAdvertisingId;
	}

	public long GetAvailMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return mi.availMem;	
	}
	
	/**
	 * Looks the resource up by name at run time; if no string named build_number exists,
	 * getIdentifier returns 0 and getString throws.
	 */
	public String GetBuildString() {
	    Resources res = mContext.getResources();
	    int buildNumberId = res.getIdentifier("build_number", "string", mContext.getPackageName());
	    return mContext.getString(buildNumberId);

	}
	
	public String GetCountryCode() {
		// Country of the default locale
		return Locale.getDefault().getCountry();
	}
	
	public String GetOSVersionString() {
		return Build.VERSION.RELEASE;
	}
	
	public String GetPackageName() {
		String packageName = "";
		if (mContext != null) 
			packageName = mContext.getPackageName();
		return packageName;
	}
	
	/**
	 * Returns an empty string when the app's own package info cannot be found.
	 */
	public String GetVersionString() {
		String version = "";
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		} catch (NameNotFoundException e) {			
		}
		return version;
	}

    /**
     * Only a NameNotFoundException counts as not installed; any package found by that name returns
     * true.
     */
    public boolean IsAppInstalled(String name) {
    	PackageManager pm = mContext.getPackageManager();
    	try {
    		pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
    		return true;
    	} catch (NameNotFoundException e) {
    		return false;
    	}
    }

    public boolean IsAudioAlreadyPlaying() {
    	AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    	return am.isMusicActive();
    }

    /**
     * Returns false when the file does not exist or could not be deleted.
     */
    public boolean RemoveFile(String path) {
    	File file = new File(path);
		return file.delete();
	}

	public void Vibrate() {
		Vibrator vb = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 300 milliseconds, which requires the app to hold the vibrate permission.
		vb.vibrate(300);
	}

}
