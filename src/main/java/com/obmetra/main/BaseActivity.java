/*
 * Base activity that registers each instance with the ShActivityManager on create and unregisters
 * it on destroy. It restarts the SDK service on start when ShService reports it destroyed, offers
 * centred toasts, and relaunches itself with the default locale when the configuration changes.
 * Subclasses overriding these callbacks must call super to keep that bookkeeping.
 */
package com.obmetra.main;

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

import com.obmetra.main.datas.IDApplication;
import com.obmetra.main.datas.ShActivityManager;
import com.obmetra.main.datas.ShService;

import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

public class BaseActivity extends Activity implements SelfAniInterFace, View.OnClickListener
{

	/**
	 * The reference pushed in onCreate, popped in onDestroy and relaunched on a configuration
	 * change; it must stay this activity.
	 */
	public  Activity mActivity;
	public	ShActivityManager mShActivityManager;
	public InputMethodManager inputManager;

	 View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		if ( mShActivityManager == null )
		{
			mShActivityManager = ShActivityManager.getScreenManager();
		}

		mActivity = this;

		Assert.assertTrue(mActivity != null);

		if ( mActivity != null )
		{
			mShActivityManager.pushActivity(mActivity);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( mActivity != null )
		{
			mShActivityManager.popActivity(mActivity);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// getApplication() is cast to IDApplication, so any subclass must run under that
		// Application class.
		if ( ShService.isSdkDestroyed() )
		{
			IDApplication sa = (IDApplication)getApplication();
			sa.shStart_service(getApplicationContext());
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

		if(activityManager==null)
			return;
		KeyguardManager guard =(KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE); 

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// For each running process whose name starts with the fixed prefix, logs whether it is
		// neither foreground nor visible (i) and whether the keyguard restricts input (k); the
		// results are only logged.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			if (appProcess.processName.startsWith("com.dooyaic.main"))
			{

				boolean i = !( appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||appProcess.importance ==ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE );

				boolean k = guard.inKeyguardRestrictedInputMode(); 

				Log.v("fanfan", "i:"+ i +":"+k);

				if ( i || k)
				{

					Log.v("fanfan", "find it:"+ i +":"+k);


				} 
			}
		}	

	}

	@Override
	public void splashFadeInOutEnding(boolean isIn)
	{

	}

	@Override
	public void imageSwitchEnding(boolean isIn)
	{

	}

	public void showMessage(int iTag)
	{
		
		// iTag must be a string resource id; it is resolved to text before the short toast is
		// centred.
		Toast toast = Toast.makeText(this, getResources().getString(iTag), Toast.LENGTH_SHORT);
		//本人设置在中间
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}
	
	public void showMessage(String str)
	{
		
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	boolean isChange = false;

	@Override
	public void onClick(View v)
	{

	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Copies the default locale into the resources' configuration so later lookups use it.
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		config.locale = Locale.getDefault();
		getResources().updateConfiguration(config, dm);
		
		
		
		{
			// Finishes and restarts the activity so its views rebuild in the new locale; a null
			// intent is replaced by an explicit one for the same class.
			Intent i = mActivity.getIntent();
			mActivity.finish();
			
			if ( i == null)
			{
				i = new Intent();
				i.setClass(getApplicationContext(), mActivity.getClass());
			}
			startActivity(i);
		}
		
		
		
		
		
		super.onConfigurationChanged(newConfig);
	}
	
	
}
