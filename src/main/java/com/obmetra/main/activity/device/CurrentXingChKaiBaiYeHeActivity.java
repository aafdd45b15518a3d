/*
 * Controls a blind whose position, a fraction from 0 to 1, is drawn by KaiheXinChengBlindView,
 * which is also the content view. The "startby" extra chooses the mode. In room mode, finishing a
 * slider scroll or pressing open, close, stop or rotate sends a command at once through
 * ShService.deviceExe. In the scene modes, those buttons save their command with the typed delay
 * and close the screen, while OK saves the percentage from the last scroll or the initial value.
 * The status shows zdstatus as a percentage, with 0xff shown as stop. The handler is registered in
 * onResume and cleared in onPause.
 */
package com.obmetra.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.IntentAndState;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.device.view.KaiheXinChengBlindView;
import com.obmetra.main.listener.OnSeekBarFinishedScroolListener;
import com.obmetra.main.scene.SceneDeviceAddActivity;

public class CurrentXingChKaiBaiYeHeActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mOpenButton;

	private Button mCloseButton;

	private Button mRotateLeft;

	private Button mRotateRight;

	private Button mStopButton;

	private Button mOkButton;

	private ShService mShService;
	private TextView mStatusView;
	private KaiheXinChengBlindView mView;
	private String mStartby = null;
	private String mDeviceMask;
	private char mDelayTime = 0x00;
	/**
	 * Position percentage, 0 to 100, from the extras, the add default or the last slider scroll;
	 * OK saves this value.
	 */
	private char mCmd;

	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	/**
	 * zdstatus clamped to 0..100 before it becomes the view's fraction.
	 */
	private int mStatus;
	private Button leftBtn;
	private TextView titleContent;
	private EditText mEditDelay;
	private TextView mTextDelay;

	@Override
	protected void onPause() {
		super.onPause();
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is live only while resumed; room mode also refreshes the status right away.
		mShService.set_activity_handler(mHandler);
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) getApplication()).getShService();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mStartby = bundle.getString("startby");
		mDeviceMask = bundle.getString("devicemask");

		// 默认为常规窗帘的也就是 0x64关闭
		mDeviceData = mShService.get_device(mDeviceMask);

		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
			// For example, zdstatus 150 clamps to 100 and gives dx 1.0, and -5 clamps to 0 and
			// gives dx 0.0.
			if (mStatus <= 0) {
				mStatus = 0;
			} else if (mStatus > 100) {
				mStatus = 100;
			}
			double dx = mStatus * 1.0D / 100D;
			mView = new KaiheXinChengBlindView(this, dx, mShService,true);

		} else {
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = 0x64;
				mDelayTime = 0x00;
				// 0x64 is 100, so dx is 1.0.
				double dx = mCmd * 1.0D / 100D;
				mView = new KaiheXinChengBlindView(this, dx, mShService,true);

			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				mCmd = bundle.getChar("cmd");
				mDelayTime = bundle.getChar("delaytime");
				// There is no clamping here; the view receives cmd / 100 as it is, so 50 gives
				// 0.5.
				double dx = mCmd * 1.0D / 100D;
				mView = new KaiheXinChengBlindView(this, dx, mShService,true);
			}
		}
		// "startby" must begin with one of the three prefixes, or mView is still null here.
		mView.setInitValues(mStartby, mDelayTime);
		// 准备各控件
		@SuppressWarnings("deprecation")
		Display d = getWindowManager().getDefaultDisplay();
		// Screen size is handed to the view for its layout; these Display getters are deprecated.
		int screenHeight = d.getHeight();
		int screenWidth = d.getWidth();
		mView.setScreenWidthHeight(screenWidth, screenHeight);
		// 为mView设置各事件监听器
		mView.setOnTouch();
		// 设置刷新窗帘精度和刷新对应的操作设备的事件方法
		mView.setOnScroolFinishedListener(new OnSeekBarFinishedScroolListener() {
			@Override
			public void onSeekBarFinishedScrool(double dx) {
				// Truncates to a whole percent, so 0.456 gives 45. Room mode sends it now; scene
				// modes keep it for OK.
				mCmd = (char) (dx * 100);
				if (mStartby.startsWith("roomDevice")) {
					DeviceInfo device = new DeviceInfo();
					device.roomType = mDeviceData.roomType;
					device.roomIndex = mDeviceData.roomIndex;
					device.zdmac = mDeviceData.zdmac;
					device.zdcmd = mCmd;
					mShService.deviceExe(device);
				}
			}
		});
		// Must come before initData, whose findViewById calls search this view's hierarchy.
		setContentView(mView);
		initData();
	}

	private void initTitle(String title) {

		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);

		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);

		titleContent.setText(title);

		leftBtn.setOnClickListener(this);

	}

	private void initData() {
		initTitle(mDeviceData.zdname);
		mStatusView = (TextView) findViewById(R.id.device_status);
		mStatusView.setText(getResources().getString(R.string.device_status)
				+ values(mDeviceData.zdstatus));
		// onClick dispatches by view id, so the field names don't decide which command a button
		// sends.
		mOpenButton = (Button) findViewById(R.id.device_current_close);
		mOpenButton.setOnClickListener(this);
		mCloseButton = (Button) findViewById(R.id.device_current_open);
		mCloseButton.setOnClickListener(this);
		mStopButton = (Button) findViewById(R.id.device_current_stop);
		mStopButton.setOnClickListener(this);
		mOkButton = (Button) findViewById(R.id.device_current_ok);
		mOkButton.setOnClickListener(this);
		mRotateLeft = (Button) findViewById(R.id.device_rotate_left);
		mRotateRight = (Button) findViewById(R.id.device_rotate_right);
		mRotateLeft.setOnClickListener(this);
		mRotateRight.setOnClickListener(this);
		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
		// Room mode hides the delay input and the OK button; scene modes hide the status and
		// prefill the delay, so 0x0A shows "10".
		if (mStartby.startsWith("roomDevice")) {
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
			mOkButton.setVisibility(View.GONE);
		}else{
			mOkButton.setVisibility(View.VISIBLE);
			mStatusView.setVisibility(View.GONE);
			mEditDelay.setText((int)mDelayTime+"");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.device_current_open:
			// Open moves the drawing to 0 and sends 0x00; close moves it to 1 and sends 0x80. Stop
			// (0xff) and rotate (0x83, 0x84) leave the drawing as it is. In scene modes, each of
			// these saves and finishes through current_run.
			mView.setInitDx(0);
			current_run((char) 0x00);
			break;
		case R.id.device_current_close:
			mView.setInitDx(1);
			current_run((char) 0x80);
			break;
		case R.id.device_current_stop:
			current_run((char) 0xff);
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		case R.id.device_rotate_left:
			current_run((char) 0x83);
			break;
		case R.id.device_rotate_right:
			current_run((char) 0x84);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Room mode sends cmd straight away. Scene modes parse the delay, where blank or invalid means
	 * 0 and over 255 is rejected, then add or update the scene entry with cmd and finish.
	 */
	public void current_run(char cmd) {
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo device = new DeviceInfo();

			device.zdcmd = cmd;
			device.roomType = mDeviceData.roomType;
			device.roomIndex = mDeviceData.roomIndex;
			device.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(device);

		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			String delayStr = mEditDelay.getText().toString();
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

				DeviceInfo device = new DeviceInfo();
				device.zdcmd = cmd;
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;

				device.delayTime = (char) delay;
				mShService.sceneDeviceAdd(device, mSceneData.sceneId);

				// 返回设备列表
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				Log.v("fanfan", "sceneDeviceEdit");

				DeviceInfo device = new DeviceInfo();
				device.zdcmd = cmd;
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;
				device.delayTime = (char) delay;
				mShService.sceneDeviceUpdate(device, mSceneData.sceneId);
			}
			finish();
		}
	}

	/**
	 * Reads the delay from the view's own mEditDelay field, not the activity's, and checks the
	 * limit before checking the mode. It saves mCmd, not a button command.
	 */
	private void getBteOk() {
		int delay = 0;
		String delayStr = mView.mEditDelay.getText().toString();
		try {
			delay = Integer.valueOf(delayStr);
		} catch (NumberFormatException e) {
		}
		if (delay > 255) {
			showMessage(R.string.exceed_max_delay);
			return;
		}
		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {

			if (mStartby.startsWith("sceneDeviceAdd")) {

				Log.v("fanfan", "sceneDeviceAdd");

				DeviceInfo device = new DeviceInfo();
				device.zdcmd = mCmd;
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;
				device.delayTime = (char) delay;
				mShService.sceneDeviceAdd(device, mSceneData.sceneId);

				// 返回设备列表
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				Log.v("fanfan", "sceneDeviceEdit");

				DeviceInfo device = new DeviceInfo();
				device.zdcmd = mCmd;
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;
				device.delayTime = (char) delay;
				mShService.sceneDeviceUpdate(device, mSceneData.sceneId);
			}
			finish();
		}
	}

	/**
	 * The wording is chosen by IntentAndState from the device type derived from the mask and the
	 * raw status value.
	 */
	private String getStatusText(int value) {
		return IntentAndState.getStatus(getResources(),
				IntentAndState.getDeviceType(mDeviceMask), value);
	}

	/**
	 * Code 80 refreshes in room mode; code 23 refreshes only for a DeviceInfo whose zdmac matches
	 * this device. Other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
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
		};
	};

	/**
	 * Re-reads the device, then replaces the status text with getStatusText alone, without the
	 * "status" prefix that initData adds.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		mStatusView.setText(getStatusText(mDeviceData.zdstatus));
		mStatusView.postInvalidate();
		// 0 draws at 0.1, 0x80 draws at 1.0, and 1..100 draws at status / 100, so 40 gives 0.4.
		// 0xff and any other value leave the drawing unchanged.
		if (mDeviceData.zdstatus == 0) {
			mView.setInitDx(0.1f);

		} else if (mDeviceData.zdstatus == 0x80) {
			mView.setInitDx(1d);

		} else if (mDeviceData.zdstatus != 0xff&&mDeviceData.zdstatus>0&&mDeviceData.zdstatus<=100) {
			mView.setInitDx(mDeviceData.zdstatus * 1.0D / 100D);
		}

	}

	/**
	 * 0xff becomes the stop label; anything else is clamped to 0..100 and suffixed with "%", so
	 * 130 gives "100%" and -2 gives "0%".
	 */
	private String values(int dxxx) {
		String currency;
		if (dxxx == 0xff) {
			currency = getResources().getString(R.string.btn_stop);
		} else {
			if (dxxx < 0) {
				dxxx = 0;
			} else if (dxxx >= 100) {
				dxxx = 100;
			}
			currency = dxxx + "%";
		}
		return currency;
	}

	/**
	 * Public method with a View parameter, usable as a click handler to hide the keyboard for the
	 * delay box.
	 */
	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
