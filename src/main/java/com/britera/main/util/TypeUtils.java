package com.britera.main.util;

import android.text.TextUtils;

public class TypeUtils {

	/**
	 * Same rule as StatusUtils.getDeviceType. A null or empty uid gives '\0'.
	 */
	public static char getDeviceType(String uid) {
		if (TextUtils.isEmpty(uid))
			return '\0';
		char temp = uid.charAt(0);
		if (temp == '"' || temp == '#') {
			return uid.charAt(1);
		}
		return temp;
	}
}
