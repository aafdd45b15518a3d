/*
 * Common base for the app's screens. A subclass assigns mActivity before calling super.onCreate,
 * which registers it on the shared ShActivityManager stack, and onDestroy removes it again. A
 * configuration change applies the current default locale to the resources and relaunches the
 * activity so its text is reloaded. onStop only logs whether a process with a fixed name prefix is
 * in the background or behind the keyguard. Both showMessage overloads give every subclass a short
 * toast centred on screen.
 */
package com.britera.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.britera.main.datas.ShActivityManager;

import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

public class BaseActivity extends Activity implements SelfAniInterFace,
		View.OnClickListener {

	View view;
	/**
	 * Must be assigned by the subclass before super.onCreate; it is the instance pushed onto and
	 * popped from the shared stack, and the one finished and restarted on configuration changes.
	 */
	public Activity mActivity;
	public ShActivityManager mShActivityManager;
	public InputMethodManager inputManager;
	boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inputManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (mShActivityManager == null)
			mShActivityManager = ShActivityManager.getScreenManager();
		// Throws if mActivity was not set before super.onCreate, so subclasses must assign it
		// first.
		Assert.assertTrue(mActivity != null);
		if (mActivity != null)
			mShActivityManager.pushActivity(mActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mActivity != null)
			mShActivityManager.popActivity(mActivity);
	}

	public void onClick(View v) {
	}

	@Override
	protected void onStop() {

		super.onStop();
		
		 // Only logs: for each running process whose name starts with the fixed prefix, i is true
		 // when it is neither visible nor foreground, and j is true while the keyguard restricts
		 // input.
		 ActivityManager am = (ActivityManager)
		 getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		 if( am != null){
		 KeyguardManager km =
		 (KeyguardManager)getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
		 List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		 for (ActivityManager.RunningAppProcessInfo appProcess : list) {
		 if( appProcess.processName.startsWith("com.dooyaic.main") ){
		 boolean i = (appProcess.importance !=
		 ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE &&
		 appProcess.importance !=
		 ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		 boolean j = km.inKeyguardRestrictedInputMode();
		 Log.v("fanfan","i:"+i+":"+j);
		 if( i || j ){
		 Log.v("fanfan","find it:"+i +":" + j );
		 }
		 }
		 }
		 }
	}

	public void splashFadeInOutEnding(boolean isSpalshViewContinue) {
		

	}

	public void imageSwitchEnding(boolean isImageSwitchEnd) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The current default locale is written into the resources first, so the relaunched
		// activity (its own intent, or a new explicit one if it has none) builds its views with
		// the matching strings.
		Configuration cfg = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		cfg.locale = Locale.getDefault();
		getResources().updateConfiguration(cfg, dm);
		Intent i = null;
		i = mActivity.getIntent();
		mActivity.finish();
		if (i == null) {
			i = new Intent();
			i.setClass(getApplicationContext(), mActivity.getClass());
		}
		startActivity(i);
		super.onConfigurationChanged(newConfig);
	}

	public void showMessage(int id) {
		String str = getResources().getString(id);
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showMessage(String id) {
		Toast toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
