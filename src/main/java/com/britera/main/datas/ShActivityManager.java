package com.britera.main.datas;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the screens that are open, so a logout or a lost host can close them together.
 */
public class ShActivityManager {

	private static ShActivityManager instance;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	private ShActivityManager() {
	}

	public static synchronized ShActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ShActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open screen. */
	public void popAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * Finishes every open screen that is not a cls; those are finished too when keepOne is false.
	 */
	public void popAllActivityExceptOne(Class<?> cls, boolean keepOne) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!keepOne || !activity.getClass().equals(cls)) {
				activity.finish();
				activities.remove(activity);
			}
		}
	}
}
