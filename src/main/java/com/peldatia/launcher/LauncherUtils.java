/*
 * Static helpers for a home-screen app identified by LAUNCHER_PACKAGE_NAME: they find its HOME
 * activity, check that it is installed and recent enough, start a given package, open a store page
 * and broadcast a theme request. Each method works only through the caller's Context, its
 * PackageManager, startActivity or sendBroadcast, and the fields are constants, so calls share no
 * state and need no order.
 */
package com.peldatia.launcher;

import java.util.List;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

public final class LauncherUtils {
	
	
	private static final String LAUNCHER_APK = "app.apk";
	private static final String THEME_APP_PREF_KEY = "THEME_APP";
	private static final String FIRST_THEME_KEY = "FIRST_THEME";

	private static final String TAG = "LauncherUtils ";

	public static final String LAUNCHER_PACKAGE_NAME = "com.peldatia.launcher";

	public static final String MARKET_GOOGLE_PLAY = "google_play";
	public static final String MARKET_NAVER_APPSTORE = "naver_appstore";
	public static final String MARKET_T_APPSTORE = "t_store";

	public static final String NAME_NAVERLAUNCER = "naver_launcher";

	public static final String KEY_UNINSTALLED = "uninstalled";

	public static final String DOWNLOAD_URL = "http://apps.example/launcher/android/real/install/dodol_launcher-1.0.19390.apk";

	
	/**
	 * Asks for activities that answer MAIN with the HOME and DEFAULT categories. It returns the
	 * first one whose package name contains LAUNCHER_PACKAGE_NAME, so a longer name that includes
	 * it also matches, and returns null when none does.
	 */
	public static ComponentName findLauncherComponent(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		for (ResolveInfo info : activities) {
			String packageName = info.activityInfo.packageName;
			if (packageName.contains(LAUNCHER_PACKAGE_NAME)) {
				return new ComponentName(packageName, info.activityInfo.name);
			}
		}
		return null;
	}

	/**
	 * Returns true both when the installed versionCode is below compatableVersion and when the
	 * lookup throws, for example when the package is absent. With versionCode 120 it returns true
	 * for 121 and false for 120.
	 */
	public static boolean isLauncherOutdated(Context context, int compatableVersion) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(LAUNCHER_PACKAGE_NAME, 0);
			if (packageInfo.versionCode >= compatableVersion) {
				return false;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Tries the package's own launch intent first and falls back to an explicit MAIN/LAUNCHER
	 * intent. It returns false only when both attempts throw.
	 */
	public static boolean startLauncher(Context context, String packageName) {

		try {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
		} catch (Throwable e) {
			try {
				Log.e(TAG, "launcher start error!", e);
				// Fall back to an explicit MAIN/LAUNCHER intent for the package
				Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchIntent.setPackage(packageName);
				// Starting an activity from a Context that is not an Activity requires NEW_TASK.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(launchIntent);
			} catch (Throwable e1) {
				// catch Throwable intentionally.
				Log.e(TAG, "launcher start error!", e1);
				return false;
			}
		}
		return true;
	}


	/**
	 * Only NameNotFoundException is caught, so any other exception reaches the caller.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
				return true;
			}
		} catch (NameNotFoundException e) {}
		return false;
	}

	public static void openMarketDetails(Context context, String packageName) {
		try {
			// %3D is an encoded '=', so the referrer reads utm_source= followed by the caller's
			// package name.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName+"&referrer=utm_source%3D"+context.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|
					   Intent.FLAG_ACTIVITY_NEW_TASK|
					   Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    context.startActivity(intent);
		} catch (Exception e) {
		    
		    // Retries with a web URL that carries the same id and referrer. This call is not
		    // guarded, so its failure reaches the caller.
		    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName+"&referrer=utm_source%3D"+context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}


	public static void sendApplyThemeBroadcast(Context context) {
		Intent intent = new Intent("com.peldatia.launcher.action.APPLY_THEME");
		// The extra tells the receiver which package sent the request.
		intent.putExtra("packageName", context.getPackageName());
		context.sendBroadcast(intent);
	}
}
