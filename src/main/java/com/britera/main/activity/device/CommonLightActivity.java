/*
 * Shows one on/off light and either drives it live or records an on/off step for a scene,
 * depending on the prefix of the "startby" extra. In "roomDevice" mode the icon toggle sends 0x00
 * (on) or 0xff (off) through ShService.deviceExe. A handler attached in onResume and cleared in
 * onPause calls invalid() to redraw from the service's device record when an update arrives. In
 * "sceneDeviceAdd" or "sceneDeviceEdit" mode the toggle only flips mIsFource, and the OK button
 * turns that flag plus the typed delay into an entry for ShService.myTempCreateScene.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.scene.SceneDeviceAddActivity;

public class CommonLightActivity extends BaseActivity implements View.OnClickListener {
	private Button mDeviceLightOk, leftBtn;
	private EditText mEditDelay;
	private TextView mTextDelay, mTextDeviceStatus, titleContent;
	private String mStartby = null;
	private ShService mShService;
	/**
	 * mCmd and mDelayTime hold the scene entry's command and delay when editing; the delay is
	 * shown as its numeric value, not as a character.
	 */
	private char mCmd, mDelayTime = (char) 0;
	private ImageButton mIbLightIcon;
	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	private String mDeviceMask;// 查找到设备
	/**
	 * True means on: it is set when zdstatus is 0 or the scene command is DEFAULT_CMD, and it
	 * picks both the icon (lights10 on, lights0 off) and the command getBteOk stores.
	 */
	private boolean mIsFource = false;
	private int mStatus;
	/**
	 * Command byte for on; 0xff is used for off.
	 */
	static final char DEFAULT_CMD = (char) 0x00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class already sees it while its own onCreate
		// runs.
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_light);
		mIbLightIcon = (ImageButton) findViewById(R.id.ib_lights_icon);
		mShService = ((ShApplication) getApplication()).getShService();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		mStartby = b.getString("startby");
		// The mask is the key for get_device and is compared with zdmac of incoming updates in the
		// handler.
		mDeviceMask = b.getString("devicemask");
		mDeviceData = mShService.get_device(mDeviceMask);
		if (mStartby.startsWith("roomDevice")) {
			// A live status of 0 means on; any other value shows off.
			mStatus = mDeviceData.zdstatus;
			if (mStatus == 0) {
				mIsFource = true;
			} else {
				mIsFource = false;
			}
			Log.v("devtag", "mStatus=" + mStatus + ";mIsFource=" + mIsFource);
		} else {
			// Scene modes work on the scene being built in the service, whose sceneId getBteOk
			// uses.
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				// A new scene entry starts as on with no delay.
				mCmd = DEFAULT_CMD;
				mIsFource = true;
				mDelayTime = (char) 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				mCmd = b.getChar("cmd");
				mDelayTime = b.getChar("delaytime");
				// Only DEFAULT_CMD counts as on; 0xff and every other command show off.
				if (mCmd == DEFAULT_CMD) {
					mIsFource = true;
				} else if (mCmd == (char) 0xff) {
					mIsFource = false;
				} else {
					mIsFource = false;
				}
			}
		}
		if (mIsFource) {
			mIbLightIcon.setBackgroundResource(R.drawable.lights10);
		} else {
			mIbLightIcon.setBackgroundResource(R.drawable.lights0);
		}
		// initLayout assigns mDeviceLightOk, so it must run before the button is made visible
		// below.
		this.initLayout();
		// The OK button is made visible only in scene modes; in live mode each toggle takes effect
		// at once.
		if (mStartby.startsWith("sceneDeviceAdd") || (mStartby.startsWith("sceneDeviceEdit"))) {
			mDeviceLightOk.setVisibility(View.VISIBLE);

		}
	}

	/** 初始化头部信息 **/
	private void initTitle(String name) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(name);
		leftBtn.setOnClickListener(this);
	}

	private void initLayout() {
		mIbLightIcon.setOnClickListener(this);
		mDeviceLightOk = (Button) findViewById(R.id.device_light_ok);
		mDeviceLightOk.setOnClickListener(this);
		initTitle(mDeviceData.zdname);
		mTextDeviceStatus = (TextView) findViewById(R.id.device_status);
		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
		// Live mode hides the delay field and shows the current state; scene modes hide the state
		// and show the delay.
		if (mStartby.startsWith("roomDevice")) {
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
			int i = 0;
			if (mStatus == 0) {
				i = R.string.on;
			} else {
				i = R.string.off;
			}
			mTextDeviceStatus.setText(new StringBuilder(getResources().getString(R.string.device_status)).append(getResources().getString(i)));
		} else {
			mTextDeviceStatus.setVisibility(View.GONE);
			// Integer.toString widens the char, so a delay of 30 shows as "30".
			mEditDelay.setText(Integer.toString(mDelayTime));
		}
        inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaching the handler while paused stops the service from posting refreshes to this
		// screen; onResume attaches it again.
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mhandler);
		// Rereads the device on each return so a state changed while paused is shown.
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_lights_icon:
			// The flag flips first, then the command goes out; outside live mode light_open and
			// light_close do nothing, so only the flag changes for getBteOk to read.
			if (mIsFource) {
				mIsFource = false;
				mIbLightIcon.setBackgroundResource(R.drawable.lights0);
				light_close();
			} else {
				mIsFource = true;
				mIbLightIcon.setBackgroundResource(R.drawable.lights10);
				light_open();
			}
			break;
		case R.id.device_light_ok:
			getBteOk();
			break;
		case R.id.btn_left:
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 23 carries a DeviceInfo and refreshes only when its zdmac matches this
			// device; 80 refreshes for any device. Both apply only in live mode, the only mode
			// with a status line.
			boolean refresh = false;
			switch (msg.what) {
			case 23:
				DeviceInfo updataObj = (DeviceInfo) msg.obj;
				if (updataObj != null) {
					if (mDeviceMask.equals(updataObj.zdmac) && mStartby.startsWith("roomDevice")) {
						refresh = true;
					}
				}
				break;
			case 80:
				if (mStartby.startsWith("roomDevice")) {
					refresh = true;
				}
				break;
			}
			if (refresh) {
				invalid();
			}
		}
	};

	/**
	 * Passes zdcmd to setlight with only room type, room index and address copied, and only in
	 * live mode.
	 */
	public void setlight_on(int zdcmd) {
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.setlight(deviceInfo, zdcmd);
		}
	}

	public void light_open() {
		if (mStartby.startsWith("roomDevice")) {
			// A fresh DeviceInfo carries just the command, room type, room index and address that
			// deviceExe gets.
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = (char) 0x00;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		}
	}

	public void light_close() {
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = (char) 0xff;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		}
	}

	/** 获取编辑栏的text 传递信息 **/
	private void getBteOk() {
		if (mStartby.startsWith("sceneDeviceAdd") || (mStartby.startsWith("sceneDeviceEdit"))) {
			char cmd;
			if (mIsFource) {
				cmd = DEFAULT_CMD;
			} else {
				cmd = (char) 0xFF;
			}
			// Empty or non-numeric text leaves delayTime at 0; only values above 255 get the
			// warning and keep the screen open.
			String s = mEditDelay.getText().toString().trim();
			int delayTime = 0;
			try {
				delayTime = Integer.valueOf(s);
			} catch (NumberFormatException e) {
			}
			if (delayTime > 255) {
				showMessage(R.string.exceed_max_delay);
			} else {
				if (mStartby.startsWith("sceneDeviceAdd")) {
					Log.v("devtag", "sceneDeviceAdd ");
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delayTime;
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
					// After an add, the scene's device list opens in "edit" mode for the same
					// sceneId; an edit just finishes back to the caller.
					Intent intent = new Intent(this, SceneDeviceAddActivity.class);
					Bundle b = new Bundle();
					b.putString("startby", "edit");
					b.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(b);
					startActivity(intent);
				} else if (mStartby.startsWith("sceneDeviceEdit")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delayTime;
					mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}
				finish();
			}
		}
	}

	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		// Same rule as onCreate: status 0 gives the lights10 icon and the on text.
		if (mDeviceData.zdstatus == 0) {
			mIsFource = true;
		} else {
			mIsFource = false;
		}
		if (mIsFource) {
			mIbLightIcon.setBackgroundResource(R.drawable.lights10);
		} else {
			mIbLightIcon.setBackgroundResource(R.drawable.lights0);
		}
		int i = 0;
		if (mIsFource) {
			i = R.string.on;
		} else {
			i = R.string.off;
		}
		mTextDeviceStatus.setText(new StringBuilder(getResources().getString(R.string.device_status)).append(getResources().getString(i)));
		// Asks both views to redraw with the new icon and text.
		mIbLightIcon.postInvalidate();
		mTextDeviceStatus.postInvalidate();
	}
	
	/**
	 * Hides the soft keyboard for the delay field; its View parameter lets it serve as a click
	 * handler.
	 */
	public void onHidden(View v) {
        inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
