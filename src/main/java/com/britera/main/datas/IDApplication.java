/*
 * Base Application that sets up shared services and binds to ShService. In onCreate it installs
 * the crash handler, fetches the screen manager and gives ShService the application context.
 * shStart_service binds through mConnection, and onServiceConnected then stores the service and
 * marks it bound. A handler registered through set_activity_handler before that callback is passed
 * to the service and sent message 10. shStop_service unbinds only while bound and sets
 * ShService.isSdkDestroyed, and subclasses in this package must implement
 * ClearToMainLoginActivity.
 */
package com.britera.main.datas;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public abstract class IDApplication extends Application {
	public ShConfig config;//存储默认的配置
	public SaveFavoriteInfo mFavoriteInfo;//关于最爱的一些信息
	/**
	 * Set only by the connection callbacks, so getShService returns null until the bind completes.
	 */
	private ShService mService = null;
	private boolean mBound = false;
	/**
	 * Read only when the connection comes up, so a handler set after that point is not handed to
	 * the service by this class.
	 */
	private Handler mTopActivityHandler = null;
	public Activity mLoginActivity = null;//登录界面的Activity
	
	private ShActivityManager activityManager = null;// UI Activity管理

	@Override
	public void onCreate() {
		super.onCreate();
		ShCrashHandler.getInstance().init(getApplicationContext());
		activityManager = ShActivityManager.getScreenManager();
		ShService.setAppContext(getApplicationContext());// 设置Application的Context
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v("fanfan", "onServiceConnected");
			// The cast holds only when the service's onBind returns its LocalBinder, which
			// requires the service to run in this process.
			ShService.LocalBinder binder = (ShService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			if (mTopActivityHandler != null) {
				mService.set_activity_handler(mTopActivityHandler);
				// The handler receives an empty message whose what value is 10.
				mTopActivityHandler.sendEmptyMessage(10);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the connection is lost unexpectedly, not after
			// unbindService.
			mService = null;
			mBound = false;
		}

	};

	public ShService getShService() {
		return mService;
	}

	public void set_activity_handler(Handler handler) {
		mTopActivityHandler = handler;
	}
	/**
	 * 保存登录界面的Activity
	 * @param act
	 */
	public void set_login_activity(Activity act) {
		mLoginActivity = act;
	}
	

	/**
	 * APP启动Service
	 */
	public void shStart_service(Context context) {
		Log.v("fanfan", "shStart_service");
		Intent intent = new Intent(context, ShService.class);
		// Binding through the application context keeps the connection independent of the caller,
		// and shStop_service unbinds through the Application itself. BIND_AUTO_CREATE creates the
		// service if it is not running.
		context.getApplicationContext().bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void shStop_service() {
		// unbindService throws IllegalArgumentException for a connection that is not bound, so the
		// flag guards repeated calls.
		if (mBound) {
			this.unbindService(mConnection);
			// mBound is cleared here because onServiceDisconnected does not run after an explicit
			// unbind.
			mBound = false;
			ShService.isSdkDestroyed = true;
		}
	}

	public void CreateDatabase() {
	}


	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void ClearToMainLoginActivity();


	public ShActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(ShActivityManager activityManager) {
		this.activityManager = activityManager;
	}

}
