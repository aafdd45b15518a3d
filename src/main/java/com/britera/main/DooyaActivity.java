/*
 * Splash screen that shows one image and, 300 ms after being created or resumed, opens Login and
 * finishes itself. StartLoginTimer arms a one-shot Timer, onPause cancels it and onResume arms a
 * new one, so leaving the screen early only postpones the jump. A handler-driven frame animation
 * made of run, refreshHandler and res_id can also cycle images and forward to Login once the
 * frames run out.
 */
package com.britera.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class DooyaActivity extends BaseActivity implements Runnable {

	private final static int REFRESH_IMG = 1;
	private final static int FORWARD = 2;
	private final static int START_ANIM = 3;
	/**
	 * Empty as written, so the loop in run() never executes and it posts FORWARD straight away.
	 */
	private int[] res_id = {};
	private ImageView iView;
	private int time = 2000;
	private int index = 0;
	private boolean isStartAnim = true;
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_IMG:
				if (index >= res_id.length) {
					index = 0;
				}
				iView.setImageResource(res_id[index]);
				break;
			case FORWARD:
				Intent intent = new Intent(DooyaActivity.this, Login.class);
				DooyaActivity.this.startActivity(intent);
				DooyaActivity.this.finish();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because BaseActivity asserts that it is non-null.
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_dooya);
		findView();
		iView.setImageResource(R.drawable.dooya_animation2);
		StartLoginTimer();
	}

	private void findView() {
		iView = (ImageView) findViewById(R.id.loading_img);
	}

	/**
	 * Each frame takes two sleeps of time ms: the first posts START_ANIM, the second advances
	 * index and posts REFRESH_IMG. With 3 frames index goes 1, 2, 3; at 3 no refresh is sent, the
	 * loop ends and FORWARD follows.
	 */
	public void run() {
		while (index < res_id.length) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isStartAnim) {
				refreshHandler.sendEmptyMessage(START_ANIM);
				isStartAnim = false;
				continue;
			}
			index++;
			if (index < res_id.length) {
				refreshHandler.sendEmptyMessage(REFRESH_IMG);
				isStartAnim = true;
			}
		}
		refreshHandler.sendEmptyMessage(FORWARD);
	}

	public Timer mTimer = null;
	public TimerTask mTimerTask = null;

	/**
	 * A timer is created only when none exists, so onCreate followed by onResume schedules a
	 * single 300 ms task; that task calls forward() from the timer thread.
	 */
	public void StartLoginTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					forward();
				}
			};
			if (mTimerTask != null)
				mTimer.schedule(mTimerTask, 300);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StartLoginTimer();
	}

	@Override
	public void onPause() {
		// Nulling the cancelled timer lets onResume build a new one, because a cancelled Timer
		// cannot schedule again.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			mTimerTask = null;
		}
		super.onPause();
	}

	public void forward() {
		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
		finish();
	}

}
