package com.britera.main.datas;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences: the host's address, port, gateway and id, the
 * login user and password, and the login switches. No string is ever null.
 */
public class ShConfig {

	private static final String PREFS = "ShConfig";
	private static final String TOKEN = "token";

	public String host = "";
	public int port = 0;
	public String hostid = "";
	public String gate = "";
	public String superuser = "";
	public String superpassword = "";
	/** Find the host by the UDP discovery query. */
	public boolean autoIP = true;
	public boolean autologin = false;
	public boolean saveuser = false;
	/** True until the login screen has been left once. */
	public boolean first = true;

	public static ShConfig getShConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		ShConfig config = new ShConfig();
		config.host = sp.getString("host", config.host);
		config.port = sp.getInt("port", config.port);
		config.hostid = sp.getString("hostid", config.hostid);
		config.gate = sp.getString("gate", config.gate);
		config.superuser = sp.getString("superuser", config.superuser);
		config.superpassword = sp.getString("superpassword", config.superpassword);
		config.autoIP = sp.getBoolean("autoIP", config.autoIP);
		config.autologin = sp.getBoolean("autologin", config.autologin);
		config.saveuser = sp.getBoolean("saveuser", config.saveuser);
		config.first = sp.getBoolean("first", config.first);
		return config;
	}

	public static void editShConfig(ShConfig config, Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("host", text(config.host))
				.putInt("port", config.port)
				.putString("hostid", text(config.hostid))
				.putString("gate", text(config.gate))
				.putString("superuser", text(config.superuser))
				.putString("superpassword", text(config.superpassword))
				.putBoolean("autoIP", config.autoIP)
				.putBoolean("autologin", config.autologin)
				.putBoolean("saveuser", config.saveuser)
				.putBoolean("first", config.first).commit();
	}

	/** The camera cloud's access token, or "" when none is saved. */
	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TOKEN, "");
	}

	public static void saveToken(String token, Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(TOKEN, text(token)).commit();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public String toString() {
		return "ShConfig[host=" + host + ", port=" + port + ", hostid=" + hostid + ", gate="
				+ gate + ", user=" + superuser + ", autoIP=" + autoIP + ", autologin="
				+ autologin + "]";
	}
}
