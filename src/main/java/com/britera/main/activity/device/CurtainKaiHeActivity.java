/*
 * Shows a curtain control screen for one device in one of three modes, chosen by the "startby"
 * extra. In room mode, button and image taps send commands straight to the device through the
 * shared ShService. The screen's status also refreshes from service messages. In the scene
 * add/edit modes, a command plus a delay is written into the service's temporary scene instead.
 * onCreate loads the device and picks the curtain's starting position before initData binds the
 * widgets. The command values are 0 to open, DEFAULT_CMD to close and 255 to stop.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.device.view.KaiheBlindView;
import com.britera.main.listener.ClickListener;
import com.britera.main.scene.SceneDeviceAddActivity;

/**
 * 开合窗帘设备
 * */
public class CurtainKaiHeActivity extends BaseActivity implements View.OnClickListener {

	private Button leftBtn;
	private Button mDeviceCurrentOpen; // 打开
	private Button mDeviceCurrentClose; // 关闭
	private Button mDeviceCurrentStop; // 停止
	private Button mDeviceCurrentOk; // 保存
	private TextView titleContent;

	/**
	 * Launch mode from the "startby" extra; every branch tests it with startsWith, so it must be
	 * set before any handler message or click is processed.
	 */
	private String mStartby = null;
	/**
	 * Key passed to mShService.get_device and compared against zdmac in update messages.
	 */
	private String mDeviceMask;
	/**
	 * Command carried in scene mode; 0 leads to the open drawing, any other value to the closed
	 * one.
	 */
	private char mCmd; // 命令
	/**
	 * Sent as the close command and read back as the closed status.
	 */
	static final char DEFAULT_CMD = (char) 0x80;
	/**
	 * Scene delay; the value typed in is only accepted when it lies in 0..255.
	 */
	private char mDelayTime = 0;

	private TextView mTextDelay;
	private EditText mEditDelay;

	private TextView mStatusView;
	/**
	 * Only assigned in room mode; in scene mode it stays 0, but the status label it drives is
	 * hidden there.
	 */
	private int mStatus;

	private ShService mShService;

	/**
	 * true leads to setInitDx(1.0), the open drawing; false leads to 0.0.
	 */
	private boolean mIsInitStatusOpen = true;

	private KaiheBlindView mView;

	private DeviceInfo mDeviceData = null; // 设备数据
	private ScreenZg mSceneData = null; // 情景数据

	/**
	 * Receives service messages only between onResume and onPause, the span when it is registered
	 * with the service.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean refresh = false;
			switch (msg.what) {

			// Refresh only when the update is for this device and the screen is in room mode.
			case 23:
				// 单个设备更新
				DeviceInfo updataObj = (DeviceInfo) msg.obj;
				if (updataObj != null
						&& mDeviceMask.equals(updataObj.zdmac)
						&& mStartby.startsWith("roomDevice")) {
					refresh = true;
				}
				break;

			// This message refreshes any room-mode screen, whichever device it concerns.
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


	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);

		mShService = ((ShApplication) getApplication()).getShService();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mStartby = bundle.getString("startby");

		mDeviceMask = bundle.getString("devicemask");
		mDeviceData = mShService.get_device(mDeviceMask);
		// Room mode: status 0 starts the drawing open, and every other status starts it closed.
		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
			if (mStatus == 0) {
				mIsInitStatusOpen = true;
			} else if (mStatus == 0) {
				mIsInitStatusOpen = false;
			} else {
				mIsInitStatusOpen = false;
			}

		} else {

			// Scene mode: add and update calls later use this scene's sceneId.
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				mCmd = bundle.getChar("cmd");
			}
			// Read in both scene modes; a missing extra gives 0, so sceneDeviceAdd ends with a
			// delay of 0 either way.
			mDelayTime = bundle.getChar("delaytime");

			// Example: editing with cmd 0x80 gives false, so the view starts at 0.0 (closed).
			if (mCmd == 0) {
				mIsInitStatusOpen = true;
			} else if (mCmd == DEFAULT_CMD) {
				mIsInitStatusOpen = false;
			} else {
				mIsInitStatusOpen = false;
			}
		}

		mView = new KaiheBlindView(this, mShService);

		if (!mIsInitStatusOpen) {
			mView.setInitDx(0.0);
		} else {
			mView.setInitDx(1.0);
		}
		mView.setOnClick();
		// Tapping the curtain image sends close when isImgClose is set, otherwise open; scene
		// modes do nothing here and read isImgClose later in getBteOk.
		mView.setClickListener(new ClickListener() {

			public void doClick(int CMD) {
				if (mView.isImgClose) {

					current_imgclick_run(DEFAULT_CMD);

				} else {

					current_imgclick_run((char) 0);

				}

			}

		});
		// initData must run after this, because its findViewById lookups search the hierarchy
		// installed here.
		setContentView(mView);

		initData();

		// The save button is only shown in scene modes; initData hides it in room mode.
		if (mStartby.startsWith("sceneDeviceEdit")
				|| mStartby.startsWith("sceneDeviceAdd")) {
			mDeviceCurrentOk.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Open and close move the drawing before sending, while stop leaves it where it is; in scene
	 * modes current_run saves and closes the screen at once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_current_open: // 打开
			mView.setInitDx(1.0);
			current_run((char) 0);
			break;
		case R.id.device_current_close: // 关闭
			mView.setInitDx(0.0);
			current_run(DEFAULT_CMD);
			break;
		case R.id.device_current_stop: // 停止
			current_run((char) 255);
			break;
		case R.id.device_current_ok: // 保存
			getBteOk();
			break;
		case R.id.btn_left: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	private void initTitle(String name) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(name);
		leftBtn.setOnClickListener(this);
	}

	private void initData() {
		initTitle(mDeviceData.zdname);

		mDeviceCurrentClose = (Button) findViewById(R.id.device_current_close);
		mDeviceCurrentClose.setOnClickListener(this);
		mDeviceCurrentOpen = (Button) findViewById(R.id.device_current_open);
		mDeviceCurrentOpen.setOnClickListener(this);
		mDeviceCurrentStop = (Button) findViewById(R.id.device_current_stop);
		mDeviceCurrentStop.setOnClickListener(this);
		mDeviceCurrentOk = (Button) findViewById(R.id.device_current_ok);
		mDeviceCurrentOk.setOnClickListener(this);

		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);

		mStatusView = (TextView) findViewById(R.id.device_status);
		int statusid;
		// Any status other than 0 or DEFAULT_CMD is labelled as stopped.
		if (mStatus == 0) {
			statusid = R.string.on;
		} else if (mStatus == DEFAULT_CMD) {
			statusid = R.string.off;
		} else if (mStatus == 255) {
			statusid = R.string.btn_stop;
		} else {
			statusid = R.string.btn_stop;
		}
		mStatusView.setText(new StringBuilder().append(
				getResources().getString(R.string.device_status)).append(
				getResources().getString(statusid)).toString());

		// Room mode hides the delay input and save button; scene mode hides the status line and
		// pre-fills the delay.
		if (mStartby.startsWith("roomDevice")) {
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
			mDeviceCurrentOk.setVisibility(View.GONE);
		} else {
			mStatusView.setVisibility(View.GONE);
			mEditDelay.setText(Integer.toString(mDelayTime));
		}

	}

	/**
	 * 点击窗帘图片时执行动作
	 * */
	public void current_imgclick_run(char cmd) {
		// Builds a fresh DeviceInfo that copies only the command, room and address; in scene modes
		// the tap is not acted on here.
		if (mStartby.startsWith("roomDevice")) { // 设备调用窗帘
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);

		} else if (mStartby.startsWith("sceneDeviceAdd")) {

		} else if (mStartby.startsWith("sceneDeviceEdit")) {

		}
	}

	public void current_run(char cmd) {
		if (mStartby.startsWith("roomDevice")) { // 设备调用窗帘
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);

		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			// Empty or non-numeric text leaves delay at 0, so "" saves a delay of 0 while "300"
			// only shows a message and keeps the screen open.
			String s = mEditDelay.getText().toString().trim();
			int delay = 0;
			try {
				delay = Integer.valueOf(s);
			} catch (NumberFormatException e) {
			}

			if (delay > 255 || delay < 0) {
				showMessage(R.string.exceed_max_delay);

			} else {

				if (mStartby.startsWith("sceneDeviceAdd")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;

					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					// After adding, opens SceneDeviceAddActivity with startby "edit" and the scene
					// id, then finishes this screen.
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
					Intent intent = new Intent(this, SceneDeviceAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("startby", "edit");
					bundle.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(bundle);
					startActivity(intent);

				} else if (mStartby.startsWith("sceneDeviceEdit")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;

					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);

				}
				// Finishing after either save returns control to the scene screen.
				finish();
			}

		}
	}

	/**
	 * Saves like current_run, but takes the command from the curtain image's state instead of a
	 * button; in room mode a valid delay leads to no action.
	 */
	private void getBteOk() {

		String s_delay = mEditDelay.getText().toString();
		s_delay = s_delay.trim();
		int delay = 0;
		try {
			delay = Integer.valueOf(s_delay);
		} catch (NumberFormatException e) {
		}

		if (delay > 255 || delay < 0) {
			showMessage(R.string.exceed_max_delay);

		} else {
			if (mStartby.startsWith("sceneDeviceAdd")
					|| mStartby.startsWith("sceneDeviceEdit")) {
				char cmd;
				if (mView.isImgClose) {
					cmd = DEFAULT_CMD;
				} else {
					cmd = 0;
				}
				if (mStartby.startsWith("sceneDeviceAdd")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
					Intent intent = new Intent(this, SceneDeviceAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("startby", "edit");
					bundle.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(bundle);
					startActivity(intent);

				} else if (mStartby.startsWith("sceneDeviceEdit")) {

					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;

					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}

				finish();
			}

		}

	}

	protected void onPause() {
		// Unregisters the handler so service messages stop while the screen is hidden.
		mShService.set_activity_handler(null);

		super.onPause();
	}

	protected void onResume() {

		// Registers before refreshing, so that status changes made while paused are picked up at
		// once.
		mShService.set_activity_handler(mHandler);
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}

		super.onResume();
	}

	/**
	 * Re-reads the device from the service; status 255 only changes the label, and unknown values
	 * leave both the drawing and the label as they are.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		if (mDeviceData.zdstatus == 0) {
			mView.setInitDx(1.0);

			mStatusView.setText(new StringBuilder().append(
					getResources().getString(R.string.device_status)).append(
					getResources().getString(R.string.on)).toString());
		} else if (mDeviceData.zdstatus == DEFAULT_CMD) {
			mView.setInitDx(0.0);
			mStatusView.setText(new StringBuilder().append(
					getResources().getString(R.string.device_status)).append(
					getResources().getString(R.string.off)).toString());
		} else if (mDeviceData.zdstatus == 255) {

			mStatusView.setText(new StringBuilder().append(
					getResources().getString(R.string.device_status)).append(
					getResources().getString(R.string.btn_stop)).toString());
		}
		mStatusView.postInvalidate();

	}


	public void onHidden(View v) {
		// Hides the soft keyboard for the delay field using the inherited inputManager; 2 is
		// InputMethodManager.HIDE_NOT_ALWAYS.
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(), 2);
	}
}
