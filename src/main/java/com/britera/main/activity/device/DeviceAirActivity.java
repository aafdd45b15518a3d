/*
 * Shows an air-conditioner panel: it binds each button to a handler and sets a fixed starting
 * display of 25 degrees, wind level 3 and mode 1 indicators. Pressing learn swaps that button's
 * background and schedules a MyTimerTask on the screen's single Timer for EXE_TIME milliseconds
 * later. The task posts a LEARN_NUM message to mHandle on the main thread. onDestroy cancels the
 * timer and drops any pending LEARN_NUM messages.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceAirActivity extends BaseActivity implements View.OnClickListener {

	private Button mDeviceAirOn; // 开
	private Button mDeviceAirOff; // 关
	private Button mDeviceAirPlus; // 加
	private Button mDeviceAirMinus; // 减
	private Button mDeviceAirWeather; // 模式
	private Button mDeviceAirWind; // 风速
	private Button mDeviceAirOC; // 上下左右
	private Button mDeviceAirLearn; // 学习
	private Button mDeviceAirOk; // 确认

	private Button leftBtn;
	private TextView titleContent;

	private TextView mDeviceAirTvDegree;

	private ImageView mImageViewHeat;
	private ImageView mImageViewCold;
	private ImageView mImageViewHumidity;
	private ImageView mImageViewWind;

	private ImageView mImageViewSelectorWind;

	/**
	 * Holds the latest scheduled task so a repeated learn press can cancel it first.
	 */
	private TimerTask mTimerTask;
	/**
	 * One background timer thread per screen; after cancel in onDestroy it accepts no new tasks.
	 */
	private Timer mTimer = new Timer();

	public static final int DEV_DEL = 2;
	/**
	 * Message code posted when the learn countdown ends.
	 */
	private static final int LEARN_NUM = 1;

	/**
	 * Countdown length in milliseconds (8 seconds).
	 */
	private final int EXE_TIME = 8000;

	@SuppressLint("HandlerLeak")
	Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
		}
	};

	// 计时结束后发送学习消息
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			System.out.println("MyTimerTask run...");
			Message message = new Message();
			message.what = LEARN_NUM;
			mHandle.sendMessage(message);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_air);
		initLayout();
	}

	private void initLayout() {

		mImageViewHeat = (ImageView) findViewById(R.id.device_air_iv_heat);
		mImageViewCold = (ImageView) findViewById(R.id.device_air_iv_cold);
		mImageViewHumidity = (ImageView) findViewById(R.id.device_air_iv_humidity);
		mImageViewWind = (ImageView) findViewById(R.id.device_air_iv_wind);
		mImageViewSelectorWind = (ImageView) findViewById(R.id.device_air_wind_speed);

		mDeviceAirOn = (Button) findViewById(R.id.device_air_on);
		mDeviceAirOn.setOnClickListener(this);
		mDeviceAirOff = (Button) findViewById(R.id.device_air_off);
		mDeviceAirOff.setOnClickListener(this);
		mDeviceAirPlus = (Button) findViewById(R.id.device_air_plus);
		mDeviceAirPlus.setOnClickListener(this);
		mDeviceAirMinus = (Button) findViewById(R.id.device_air_minus);
		mDeviceAirMinus.setOnClickListener(this);
		mDeviceAirLearn = (Button) findViewById(R.id.device_air_learn);
		mDeviceAirLearn.setOnClickListener(this);
		mDeviceAirOk = (Button) findViewById(R.id.device_air_ok);
		mDeviceAirOk.setOnClickListener(this);

		// Gives plus and minus their scene-style backgrounds, and shows learn while hiding ok.
		mDeviceAirPlus.setBackgroundResource(R.drawable.device_air_scene_plus_selector);
		mDeviceAirMinus.setBackgroundResource(R.drawable.device_air_scene_minus_selector);
		mDeviceAirLearn.setVisibility(Button.VISIBLE);
		mDeviceAirOk.setVisibility(Button.GONE);

		mDeviceAirWeather = (Button) findViewById(R.id.device_air_weather);
		mDeviceAirWeather.setOnClickListener(this);
		mDeviceAirWind = (Button) findViewById(R.id.device_air_wind);
		mDeviceAirWind.setOnClickListener(this);
		mDeviceAirOC = (Button) findViewById(R.id.device_air_oc);
		mDeviceAirOC.setOnClickListener(this);

		initTitle("Aircondition");
		mDeviceAirTvDegree = (TextView) findViewById(R.id.device_air_tv_degree);
		// Initial display only: the temperature text, the wind level and the mode images are all
		// set with fixed values.
		mDeviceAirTvDegree.setText("25");

		displayWindImage(3);
		displayModeImage(1);

	}
	
	private void initTitle(String name) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(name);
		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_air_off:
			getAirOff();
			break;
		case R.id.device_air_on:
			getAirOn();
			break;
		case R.id.device_air_minus:
			getAirTempDel();
			break;
		case R.id.device_air_plus:
			getAirTempAdd();
			break;
		case R.id.device_air_weather:
			getAirMode();
			break;
		case R.id.device_air_wind:
			getAirWinds();
			break;
		case R.id.device_air_oc:
			getAirUpDownLeftRight();
			break;
		case R.id.device_air_learn:
			getAirLearn();
			break;
		case R.id.device_air_ok:
			getAirOk();
			break;
		case R.id.btn_left: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	protected void onPause() {

		super.onPause();
	}

	protected void onResume() {

		super.onResume();
	}

	/**
	 * Cancelling the timer stops any countdown still queued; removeMessages drops a message
	 * already posted but not yet handled.
	 */
	protected void onDestroy() {
		mTimer.cancel();
		mHandle.removeMessages(LEARN_NUM);
		super.onDestroy();
	}

	private void getAirLearn() {

		// Changes the learn button's background, then starts or restarts the countdown.
		mDeviceAirLearn.setBackgroundResource(R.drawable.device_air_learn_selector);

		StartLockWindowTimer();

	}

	private void getAirOn() {

	}

	private void getAirOff() {

	}

	private void getAirTempAdd() {

	}

	private void getAirTempDel() {

	}

	private void getAirMode() {

	}

	private void getAirWinds() {

	}

	private void getAirOk() {

	}

	private void getAirUpDownLeftRight() {

	}

	/**
	 * Levels 1 to 4 each pick their own speed drawable; for example, 3 selects
	 * device_air_wind_speed3, and any other value leaves the background unchanged.
	 */
	private void displayWindImage(int mode) {
		if (mode == 1) {
			mImageViewSelectorWind.setBackgroundResource(R.drawable.device_air_wind_speed1);
		} else if (mode == 2) {
			mImageViewSelectorWind.setBackgroundResource(R.drawable.device_air_wind_speed2);
		} else if (mode == 3) {
			mImageViewSelectorWind.setBackgroundResource(R.drawable.device_air_wind_speed3);
		} else if (mode == 4) {
			mImageViewSelectorWind.setBackgroundResource(R.drawable.device_air_wind_speed4);
		}

	}

	/**
	 * Lights one indicator and turns off the other three: 1 cold, 2 humidity, 3 wind, 4 heat;
	 * other values change nothing.
	 */
	private void displayModeImage(int mode) {
		if (mode == 1) {
			mImageViewHeat.setBackgroundResource(R.drawable.device_air_heat_off);
			mImageViewCold.setBackgroundResource(R.drawable.device_air_cold_on);
			mImageViewHumidity
					.setBackgroundResource(R.drawable.device_air_humidity_off);
			mImageViewWind.setBackgroundResource(R.drawable.device_air_wind_off);
		} else if (mode == 2) {
			mImageViewHeat.setBackgroundResource(R.drawable.device_air_heat_off);
			mImageViewCold
					.setBackgroundResource(R.drawable.device_air_cold_off);
			mImageViewHumidity
					.setBackgroundResource(R.drawable.device_air_humidity_on);
			mImageViewWind.setBackgroundResource(R.drawable.device_air_wind_off);
		} else if (mode == 3) {
			mImageViewHeat.setBackgroundResource(R.drawable.device_air_heat_off);
			mImageViewCold
					.setBackgroundResource(R.drawable.device_air_cold_off);
			mImageViewHumidity
					.setBackgroundResource(R.drawable.device_air_humidity_off);
			mImageViewWind.setBackgroundResource(R.drawable.device_air_wind_on);
		} else if (mode == 4) {
			mImageViewHeat.setBackgroundResource(R.drawable.device_air_heat_on);
			mImageViewCold
					.setBackgroundResource(R.drawable.device_air_cold_off);
			mImageViewHumidity
					.setBackgroundResource(R.drawable.device_air_humidity_off);
			mImageViewWind.setBackgroundResource(R.drawable.device_air_wind_off);
		}

	}

	/**
	 * Restarts the countdown: if learn is pressed twice 3 seconds apart, the first task is
	 * cancelled and LEARN_NUM is posted 8 seconds after the second press.
	 */
	public void StartLockWindowTimer() { // 开启计时器
		System.out.println("StartLockWindowTimer mTimer=" + mTimer.toString());
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel(); // 将原任务从队列中移除
			}
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, EXE_TIME);

		}
	}
}
