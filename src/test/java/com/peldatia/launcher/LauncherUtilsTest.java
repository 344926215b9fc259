/*
 * Robolectric tests for the LauncherUtils helpers, run against a shadow package manager. They
 * cover finding the home component, checking the launcher's version, starting a launcher with a
 * fallback intent, install checks, opening store details with a web fallback, and the theme
 * broadcast. setUp builds a fresh activity and shadows before each test. addActivity registers
 * fake components so intent queries can resolve them. getNextStartedActivity hands back started
 * intents one at a time, in order.
 */
package com.peldatia.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

@RunWith(RobolectricTestRunner.class)
public class LauncherUtilsTest {

	private static final String LAUNCHER = LauncherUtils.LAUNCHER_PACKAGE_NAME;

	private Activity activity;
	private ShadowActivity started;
	private ShadowPackageManager packages;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		started = shadowOf(activity);
		packages = shadowOf(activity.getPackageManager());
	}

	/**
	 * Registers a component named package plus ".Main" and gives it one filter built from the
	 * action, category and optional data scheme.
	 */
	private ComponentName addActivity(String packageName, String action, String category, String scheme) {
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		// Implicit activity intents only match filters that also carry CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		packages.addIntentFilterForActivity(component, filter);
		return component;
	}

	@Test
	public void findLauncherComponent() {
		// Returns null when nothing is registered, and still null for a home activity in another
		// package.
		assertNull(LauncherUtils.findLauncherComponent(activity));
		addActivity("com.other", Intent.ACTION_MAIN, Intent.CATEGORY_HOME, null);
		assertNull(LauncherUtils.findLauncherComponent(activity));
		ComponentName home = addActivity(LAUNCHER, Intent.ACTION_MAIN, Intent.CATEGORY_HOME, null);
		assertEquals(home, LauncherUtils.findLauncherComponent(activity));
	}

	@Test
	public void isLauncherOutdated() {
		// With no launcher package installed, any required version counts as outdated.
		assertTrue(LauncherUtils.isLauncherOutdated(activity, 1));
		PackageInfo info = new PackageInfo();
		info.packageName = LAUNCHER;
		info.versionCode = 5;
		packages.installPackage(info);
		// The installed versionCode is 5, so a requirement of 6 is outdated while 5 is not.
		assertTrue(LauncherUtils.isLauncherOutdated(activity, 6));
		assertFalse(LauncherUtils.isLauncherOutdated(activity, 5));
	}

	@Test
	public void startLauncher() {
		ComponentName main = addActivity(LAUNCHER, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
		assertTrue(LauncherUtils.startLauncher(activity, LAUNCHER));
		assertEquals(main, started.getNextStartedActivity().getComponent());

		// com.other has no launcher activity, so a package-restricted CATEGORY_LAUNCHER intent
		// with NEW_TASK is started instead.
		assertTrue(LauncherUtils.startLauncher(activity, "com.other"));
		Intent fallback = started.getNextStartedActivity();
		assertEquals("com.other", fallback.getPackage());
		assertTrue(fallback.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fallback.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// Once activity checking is on, starting an intent nothing resolves fails, and
		// startLauncher returns false.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(LauncherUtils.startLauncher(activity, "com.other"));
	}

	@Test
	public void isPackageInstalled() {
		// The test app's own package counts as installed, but nothing has installed the launcher.
		assertTrue(LauncherUtils.isPackageInstalled(activity, activity.getPackageName()));
		assertFalse(LauncherUtils.isPackageInstalled(activity, LAUNCHER));
	}

	@Test
	public void openMarketDetails() {
		// %3D is the URL-encoded "=", so the referrer reads utm_source=<this app's package>.
		String query = "?id=" + LAUNCHER + "&referrer=utm_source%3D" + activity.getPackageName();
		LauncherUtils.openMarketDetails(activity, LAUNCHER);
		Intent market = started.getNextStartedActivity();
		assertEquals("market://details" + query, market.getDataString());
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(flags, market.getFlags() & flags);

		addActivity("com.browser", Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, "http");
		shadowOf(activity.getApplication()).checkActivities(true);
		LauncherUtils.openMarketDetails(activity, LAUNCHER);
		Intent web = started.getNextStartedActivity();
		assertEquals("http://play.google.com/store/apps/details" + query, web.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void sendApplyThemeBroadcast() {
		LauncherUtils.sendApplyThemeBroadcast(activity);
		// The first broadcast the shadow application recorded.
		Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.peldatia.launcher.action.APPLY_THEME", sent.getAction());
		assertEquals(activity.getPackageName(), sent.getStringExtra("packageName"));
	}
}
