/*
 * Controls one light in two modes chosen by the "startby" extra. When it starts with "roomDevice",
 * a tap on the icon sends an on or off command at once through ShService, and the status line
 * follows the device's reported zdstatus. In the scene add and edit modes, a tap only flips the
 * chosen state, and the OK button saves it with a delay into the scene held in
 * ShService.myTempCreateScene. The handler is registered with the service in onResume and cleared
 * in onPause, so refreshes arrive only while the screen is in front. Command 0x00 means on and
 * 0xff means off.
 */
package com.obmetra.main.activity.device;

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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.scene.SceneDeviceAddActivity;

public class CommonLightActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton mIbLightIcon;
	private Button mDeviceLightOk;

	private EditText mEditDelay;
	private TextView mTextDeviceStatus;
	private TextView mTextDelay;
	private ShService mShService;
	private String mStartby = null;
	private String mDeviceMask;
	/**
	 * Scene command passed in edit mode; its value picks the initial on/off state.
	 */
	private char mCmd;
	/**
	 * Scene delay, shown in the delay box; getBteOk accepts at most 255.
	 */
	private char mDelayTime = 0x00;
	static final char DEFAULT_CMD = 0;
	private ScreenZg mSceneData = null;

	private DeviceInfo mDeviceData = null;

	// ----点击打开灯为true,关闭灯为false---------
	private boolean mIsFource = false;
	/**
	 * zdstatus snapshot taken in room mode; 0 means the light is on.
	 */
	private int mStatus;
	private Button leftBtn;
	private TextView titleContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_light);
		mIbLightIcon = (ImageButton) findViewById(R.id.ib_lights_icon);
		mShService = ((ShApplication) getApplication()).getShService();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras and "startby" must be present, because every later branch calls startsWith on
		// it.
		mStartby = bundle.getString("startby");
		mDeviceMask = bundle.getString("devicemask");

		// Every mode needs this lookup to succeed, since initLayout and the command builders read
		// fields of mDeviceData.
		mDeviceData = mShService.get_device(mDeviceMask);

		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
			if (mStatus == 0) {
				mIsFource = true;
			} else {
				mIsFource = false;
			}
			Log.v("fanfan", "mStatus=" + mStatus + ";mIsFource=" + mIsFource);
		} else {
			// Every non-room mode takes the scene being built from the service; getBteOk later
			// reads its sceneId.
			mSceneData = mShService.myTempCreateScene;
		}
		if (mStartby.startsWith("sceneDeviceAdd")) {
			mCmd = DEFAULT_CMD;
			mIsFource = true;
			mDelayTime = DEFAULT_CMD;

		} else if (mStartby.startsWith("sceneDeviceEdit")) {
			mCmd = bundle.getChar("cmd");
			mDelayTime = bundle.getChar("delaytime");
			// Only command 0 starts as on; 0xff and any other value start as off.
			if (mCmd == DEFAULT_CMD) {
				mIsFource = true;
			} else if (mCmd == 0xff) {
				mIsFource = false;
			} else {
				mIsFource = false;
			}

		}

		if (mIsFource) {
			mIbLightIcon.setBackgroundResource(R.drawable.lights10);
		} else {
			mIbLightIcon.setBackgroundResource(R.drawable.lights0);
		}
		// Must run after mStatus and mIsFource are set, because it reads mStatus, and it also
		// looks up mDeviceLightOk, which is used just below.
		initLayout();

		// 进场景之后按键显示
		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			mDeviceLightOk.setVisibility(View.VISIBLE);
		}

	}

	private void initTitle(String title) {

		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);

		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);

		titleContent.setText(title);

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

		// Room mode hides the delay input and shows "status" plus on or off; scene modes hide the
		// status and prefill the delay, so char 0x05 shows "5".
		if(mStartby.startsWith("roomDevice"))
		{	
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
			
			int resId;
			if (mStatus == 0) {
				resId = R.string.on;
			} else {
				resId = R.string.off;
			}
			mTextDeviceStatus.setText(getResources().getString(
					R.string.device_status)
					+ getResources().getString(resId));
		}
		else
		{
			mTextDeviceStatus.setVisibility(View.GONE);
			mEditDelay.setText(Integer.toString(mDelayTime));
		}	
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the handler so the service stops delivering updates while paused.
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mhandler);
		if (mStartby.startsWith("roomDevice")) {
			// Re-reads the device on every resume, so a change made while away is shown.
			invalid();
		}
	}

	/**
	 * Code 80 refreshes in room mode for any device; code 23 refreshes only when the carried
	 * DeviceInfo's zdmac equals this screen's mask. Other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean refresh = false;
			switch (msg.what) {
			case 80:
				if (mStartby.startsWith("roomDevice")) {
					refresh = true;
				}
				break;
			case 23:
				DeviceInfo info = (DeviceInfo) msg.obj;
				if (info != null) {

					if (mDeviceMask.equals(info.zdmac)) {
						if (mStartby.startsWith("roomDevice")) {

							refresh = true;
						}
					}
				}
				break;
			}
			if (refresh)
				invalid();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_lights_icon:
			// The icon flips before the device answers; in room mode a later handler refresh
			// replaces it with the reported status.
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
			break;
		default:
			break;
		}

	}

	/**
	 * Sends a level through setlight in room mode only, with a fresh DeviceInfo that carries just
	 * the addressing fields.
	 */
	public void setlight_on(int progress) {
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo device = new DeviceInfo();
			device.roomType = mDeviceData.roomType;
			device.roomIndex = mDeviceData.roomIndex;
			device.zdmac = mDeviceData.zdmac;
			mShService.setlight(device, progress);
		}
	}

	public void light_open() {
		if (mStartby.startsWith("roomDevice")) {
			// Only the command and the addressing fields are filled; the service's own device
			// record is not modified.
			DeviceInfo device = new DeviceInfo();
			device.zdcmd = 0x00;
			device.roomType = mDeviceData.roomType;
			device.roomIndex = mDeviceData.roomIndex;
			device.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(device);
		}
	}

	public void light_close() {
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo device = new DeviceInfo();
			device.zdcmd = (char) 0xff;
			device.roomType = mDeviceData.roomType;
			device.roomIndex = mDeviceData.roomIndex;
			device.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(device);
		}
	}

	/**
	 * Turns the toggle into 0x00 or 0xff. A blank or non-numeric delay counts as 0, and a delay
	 * over 255 shows a message and keeps the screen open.
	 */
	private void getBteOk() {
		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			char cmd;
			if (mIsFource)
				cmd = 0x00;
			else
				cmd = (char) 0xff;
			String delayStr = mEditDelay.getText().toString().trim();
			int delay = 0;
			try {
				delay = Integer.valueOf(delayStr);
			} catch (NumberFormatException e) {
			}
			if (delay > 255) {
				showMessage(R.string.exceed_max_delay);
				return;
			}
			if (mStartby.startsWith("sceneDeviceAdd")) {
				Log.v("fanfan", "sceneDeviceAdd ");
				DeviceInfo device = new DeviceInfo();
				device.zdcmd = cmd;
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;

				device.delayTime = (char) delay;
				// After adding, this opens the scene's device list with "startby" set to "edit"
				// and the scene id, then finishes.
				mShService.sceneDeviceAdd(device, mSceneData.sceneId);

				// 返回设备列表
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {

				DeviceInfo device = new DeviceInfo();
				device.zdcmd = cmd;
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;
				device.delayTime = (char) delay;
				// Edit only updates the existing scene entry, then finishes without opening
				// another screen.
				mShService.sceneDeviceUpdate(device, mSceneData.sceneId);

			}
			finish();
		}
	}

	/**
	 * Public method with a View parameter, so it can be bound as a click handler to hide the
	 * keyboard.
	 */
	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Fetches the device from the service again, since the reference held since onCreate may be
	 * stale, then redraws the icon and the status text from zdstatus == 0.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		mIsFource = (mDeviceData.zdstatus == 0);
		if (mIsFource) {
			mIbLightIcon.setBackgroundResource(R.drawable.lights10);
		} else {
			mIbLightIcon.setBackgroundResource(R.drawable.lights0);
		}
		int resId;
		if (mIsFource) {
			resId = R.string.on;
		} else {
			resId = R.string.off;
		}

		mTextDeviceStatus.setText(getResources()
				.getString(R.string.device_status)
				+ getResources().getString(resId));

		mIbLightIcon.postInvalidate();
		mTextDeviceStatus.postInvalidate();
	}
}
