/*
 * Reads data about this app's own package from the PackageManager: its version name, or the
 * meta-data bundle declared for the application.
 */
package com.obmetra.main.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

/*
 * 应用管理，如获取应用版本号、应用信息等
 */
public final class AppManageUtil {
	
	/**
	 * 获取应用版本号
	 */
	public static String getAppVersionName(Context context) {
		String versionName = null;
		PackageManager pm = context.getPackageManager();
		try {
			// Flag 1 also requests activity info, which versionName does not need; if the package
			// is not found, the stack trace is printed and null is returned.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 1);
			versionName = pi.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * NameNotFoundException reaches the caller; the result is null when the manifest declares no
	 * meta-data.
	 */
	public static Bundle getAppBundle(Context context) throws Exception
	{
		PackageManager packageManager;
		ApplicationInfo applicationInfo = null;
		packageManager = context.getPackageManager();
		applicationInfo = packageManager.getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
		
		return applicationInfo != null ? applicationInfo.metaData : null;
	}
	
}
