/*
 * Returns the app's own version name from the package manager; any lookup exception propagates
 * through the Throwable clause.
 */
package com.britera.main.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppManageUtil {

	public static String getAppVersionName(Context context) throws Throwable {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 1);
			return packInfo.versionName;
	}
}
