package com.britera.main.datas;

import com.britera.main.Login;
import com.videogo.openapi.EzvizAPI;

/**
 * The app's Application (named in the manifest): IDApplication binds ShService and hands the
 * login screen's handler on.
 */
public class ShApplication extends IDApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		EzvizAPI.init(this);
	}

	/** Back to Login: every other screen is closed. */
	@Override
	void ClearToMainLoginActivity() {
		ShActivityManager.getScreenManager().popAllActivityExceptOne(Login.class, true);
	}
}
