package com.britera.main.datas;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the app's package name and the thread, then hands it on to the
 * handler that was there before.
 */
public class ShCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final ShCrashHandler instance = new ShCrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private ShCrashHandler() {
	}

	public static ShCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("ShCrashHandler", context.getPackageName() + " crashed in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
