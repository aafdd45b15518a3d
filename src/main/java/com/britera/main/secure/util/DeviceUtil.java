/*
 * Classifies a device model string by its dash-separated parts to tell whether it supports Wi-Fi
 * or wired network setup; an empty model or fewer than three parts gives false.
 */
package com.britera.main.secure.util;

import android.text.TextUtils;

public class DeviceUtil {
	public static boolean isSupportWifi(String deviceModel) {
		boolean ret = false;
		if (!TextUtils.isEmpty(deviceModel)) {
			// Example: "A-B-W1" splits into A, B, W1; W1 holds "W" and B holds none of D, R, N, so
			// Wi-Fi support is true.
			String[] arr = deviceModel.split("-");
			if (arr != null && arr.length >= 3 && arr[2].contains("W")
					&& !arr[1].contains("D") && !arr[1].contains("R")
					&& !arr[1].contains("N")) {
				ret = true;
			}
		}
		return ret;
	}

	public static boolean isSupportNetWork(String deviceModel) {
		boolean ret = false;
		if (!TextUtils.isEmpty(deviceModel)) {
			String[] arr = deviceModel.split("-");
			// The same split is used here, but only the second part is tested, against "F" and
			// "A".
			if (arr != null && arr.length >= 3 && !arr[1].contains("F")
					&& !arr[1].contains("A")) {
				ret = true;
			}
		}
		return ret;
	}
}
