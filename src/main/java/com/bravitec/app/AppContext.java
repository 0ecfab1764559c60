/*
 * Process-wide state lives in two static fields: onCreate stores the application as the shared
 * context, and one ActivityManager holds the open-activity list that getActivities copies and
 * releaseResources finishes. getContext returns null until onCreate has run.
 */
package com.bravitec.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: keeps the application context for the static helpers (HttpManager, Prefs) and
 * the stack of open activities that the base activities register themselves in.
 */
public class AppContext extends Application {

	private static Context context;

	/**
	 * Created with the class, so it exists before onCreate and lives as long as the process.
	 */
	private static final ActivityManager activityManager = new ActivityManager();

	public static Context getContext() {
		return context;
	}

	public static ActivityManager getActivityManager() {
		return activityManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	/**
	 * The open activities, oldest first, as a copy that the caller may walk while finishing them.
	 */
	public List<Activity> getActivities() {
		return new ArrayList<Activity>(activityManager.activities);
	}

	/**
	 * Finishes every open activity.
	 */
	public void releaseResources() {
		// The loop walks a copy, so a finish() that leads to removeActivity cannot disturb it. The
		// list is cleared afterwards in any case.
		for (Activity activity : getActivities()) {
			activity.finish();
		}
		activityManager.activities.clear();
	}

	public static class ActivityManager {

		private final List<Activity> activities = new ArrayList<Activity>();

		public void addActivity(Activity activity) {
			activities.add(activity);
		}

		public void removeActivity(Activity activity) {
			activities.remove(activity);
		}
	}
}
