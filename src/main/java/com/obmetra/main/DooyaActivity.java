/*
 * Splash screen that shows a fixed image, requests storage and phone-state permissions, and moves
 * to Login once they are granted. A grant calls StartLoginTimer, whose task runs forward after
 * time milliseconds; onDestroy cancels it. A denial re-runs permissionCheck, either directly or
 * after the user returns from app settings. run and refreshHandler form a separate image-cycling
 * path over res_id that also ends by opening Login.
 */
package com.obmetra.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iosdialog.widget.AlertDialog;
import com.britera.main.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DooyaActivity extends BaseActivity implements Runnable{
	private static final int REFRESH_IMG = 1;
	private static final int FORWARD = 2;
	private static final int START_ANIM = 3;

	private ImageView iView;
	private int[] res_id = {};
	/**
	 * Milliseconds: the delay before forward and the pause for each step in run.
	 */
	private int time = 2000;
	/**
	 * Index into res_id, advanced by run on its own thread and read by the handler on the main
	 * thread.
	 */
	private int i = 0;
	private boolean isStartAnim = true;

	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case REFRESH_IMG:
				// Wraps the index back to 0 once it reaches the array length.
				if(i>=res_id.length)
					i=0;
				iView.setImageResource(res_id[i]);
				break;

				
			case FORWARD:
				Intent i = new Intent(DooyaActivity.this, Login.class);
				startActivity(i);
				finish();
				break;
			
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		mActivity = this;

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main_dooya);

		findView();

		iView.setImageResource(R.drawable.dooya_animation2);
		
		permissionCheck();
	}
	/**
	 * 初始化View对象
	 */
	private void findView() {
		iView = (ImageView)findViewById(R.id.loading_img);
	}
	@Override
	public void run() {
		// Each pass sleeps time ms, then alternately sends START_ANIM or advances i and sends
		// REFRESH_IMG. With three ids this takes six passes before FORWARD; with res_id empty,
		// FORWARD is sent at once.
		while (i < res_id.length) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(isStartAnim){
				refreshHandler.sendEmptyMessage(START_ANIM);
				isStartAnim = false;
			}
			else{
				i++;
				if(i<res_id.length){
					refreshHandler.sendEmptyMessage(REFRESH_IMG);
					isStartAnim = true;
				}
			}
		}
		refreshHandler.sendEmptyMessage(FORWARD);
	}
	
	public  Timer mTimer = null; 
	
	public  TimerTask mTimerTask = null;
	
	public void StartLoginTimer()
	{
		// Returns when a timer already exists, so forward is scheduled at most once per activity
		// instance.
		if ( mTimer != null )
			return ;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
		      public void run() {
		    	  // Runs on the Timer's background thread, not the main thread.
		    	  forward();
		      }
		    };
		if ( mTimerTask != null )
		{
			mTimer.schedule(mTimerTask, time );
		}
	}
	
	public void forward()
	{
		Intent i = new Intent(DooyaActivity.this, Login.class);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling drops a still pending task so forward does not fire after destruction.
		if ( mTimer != null)
			mTimer.cancel();
		if ( mTimerTask != null)
			mTimerTask.cancel();
	}
	
	
	private void permissionCheck()
	{
		Rationale rationale = new Rationale() {
			@Override
			public void showRationale(Context context, Object data, final RequestExecutor executor) {
				// The positive button resumes the paused request through executor.execute(); the
				// dialog cannot be cancelled.
				final AlertDialog dlg = new AlertDialog(DooyaActivity.this).builder();
				dlg.setMessage(getString(R.string.get_permission_msg,getString(com.dooya.idsdk.R.string.app_name)));
				dlg.setCancelable(false);
				dlg.setPositiveButton(getString(R.string.moto_setting_allow), new View.OnClickListener() {


					@Override
					public void onClick(View arg0) {
						executor.execute();
						dlg.dismiss();

					}
				});
				dlg.show();
			}						
		};


		AndPermission.with(DooyaActivity.this)
				.runtime()
				.permission(
						Permission.Group.STORAGE, new String[]{"android.permission.READ_PHONE_STATE"})
				.rationale(rationale)
				.onGranted(new Action<List<String>>() {
					@Override
					public void onAction(List<String> permissions) {
						
						StartLoginTimer();
					}
				})
				.onDenied(new Action<List<String>>() {
					@Override
					public void onAction(List<String> permissions) {

						// Always-denied permissions cannot be asked for again, so the user is sent
						// to settings and the check re-runs on return; otherwise the request is
						// repeated at once.
						if(AndPermission.hasAlwaysDeniedPermission(DooyaActivity.this, permissions))
						{
							AlertDialog alertDialog = new AlertDialog(DooyaActivity.this).builder();
							alertDialog.setMessage(getString(R.string.set_permission_msg,getString(com.dooya.idsdk.R.string.app_name)));
							alertDialog.setPositiveButton(getString(R.string.to_setting), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AndPermission.with(DooyaActivity.this)
											.runtime()
											.setting()
											.onComeback(new Setting.Action() {
												@Override
												public void onAction() {
													permissionCheck();
												}
											})
											.start();
								}
							});
							alertDialog.show();
						}else{
							permissionCheck();
						}
					}
				})
				.start();
	}
	
	

}
