/*
 * Controls an open/close curtain that has two positions, either directly or as an entry in a
 * scene, depending on the "startby" extra. Tapping the KaiheBlindView image in room mode sends
 * 0x80 or 0x00 to the device, while the Open, Stop and Close buttons send 0x00, 0xff or 0x80. In
 * scene modes, the Open, Stop, Close or OK buttons store a command and a 0..255 delay in the
 * service's temporary scene and then close the screen. While the screen is resumed, its handler is
 * registered with ShService so broadcast status changes re-read the device through invalid().
 */
package com.obmetra.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obmetra.main.device.view.KaiheBlindView;
import com.obmetra.main.listener.ClickListener;
import com.obmetra.main.scene.SceneDeviceAddActivity;

/********************************************************************
 * windows窗簾開合線控
 ********************************************************************/
public class CurtainKaiHeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button leftBtn;
	private TextView titleContent;
	private KaiheBlindView mView;
	private ShService mShService;
	private EditText mEditDelay;
	private TextView mTextDelay;
	private String mStartby = null;
	private String mDeviceMask;
	/**
	 * Command for a scene entry: 0 for open, DEFAULT_CMD for close, or whatever the edit screen
	 * passed.
	 */
	private char mCmd;
	private char mDelayTime = 0;
	/**
	 * Raw device status, read only in room mode and used once for the initial status text.
	 */
	private int mStatus;
	private boolean mIsInitStatusOpen = true; // 是否初始状态开
	private DeviceInfo mDeviceData = null; // 改為全區變數為了讓invalid()可以使用
	private ScreenZg mSceneData = null;
	private TextView mStatusView; // 為了即時更新狀態，必須把控制元件改為全區變數
	private Button mDeviceCurrentOpen;
	private Button mDeviceCurrentStop;
	private Button mDeviceCurrentClose;
	private Button mDeviceCurrentOk;
	/**
	 * Close code, used as the starting command for a new scene entry; 0x00 is the open code.
	 */
	static final char DEFAULT_CMD = 0x80;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean bNeedInvalid = false;

			// Message 23 triggers a refresh only for a DeviceInfo whose zdmac matches this mask;
			// message 80 refreshes any room-device screen.
			switch (msg.what) {
			case 23:
				DeviceInfo device = (DeviceInfo) msg.obj;
				if (device != null) {
					if (mDeviceMask.equals(device.zdmac)
							&& mStartby.startsWith("roomDevice")) {
						bNeedInvalid = true;
					}
				}
				break;
			case 80:
				if (mStartby.startsWith("roomDevice")) {
					bNeedInvalid = true;
				}
				break;
			}
			if (bNeedInvalid) {
				invalid();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) getApplication()).getShService();
		Bundle bundle = getIntent().getExtras();
		mStartby = bundle.getString("startby");
		mDeviceMask = bundle.getString("devicemask");
		mDeviceData = mShService
				.get_device(this.mDeviceMask);
		
		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
			// Only status 0 counts as open; 128 and every other value, such as 255, are treated as
			// closed.
			if (mStatus == 0) {
				mIsInitStatusOpen = true;
			} else {
				if (mStatus == 128) { // 128==x80
					mIsInitStatusOpen = false;
				} else {
					mIsInitStatusOpen = false;
				}
			}
		} else // 從 SceneDeviceAddActivity 或 SceneDeviceEditActivity 進入
		{
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				mCmd = bundle.getChar("cmd");
			}
			// Both scene modes read the delay extra, so an add screen shows the passed delay, or 0
			// when the extra is absent.
			mDelayTime = bundle.getChar("delaytime");

			// The command follows the same rule: only 0 starts open.
			if (mCmd == 0) { // 0==x00
				mIsInitStatusOpen = true;
			} else {
				if (mCmd == DEFAULT_CMD) { // 128==x80
					mIsInitStatusOpen = false;
				} else {
					mIsInitStatusOpen = false;
				}
			}
		}

		mView = new KaiheBlindView(CurtainKaiHeActivity.this, mShService);
		// Open places the view at 1 and closed at 0, the reverse of the command codes 0x00 and
		// 0x80.
		if (!mIsInitStatusOpen) { // 若有預設的開合狀態
			mView.setInitDx(0.0);
		} else {
			mView.setInitDx(1);
		}

		mView.setOnClick();
		mView.setClickListener(new ClickListener() {

			@Override
			public void doClick(int click_position) {
				// isImgClose picks the code: the closed image sends 0x80, otherwise 0x00.
				if (mView.isImgClose) {
					current_imgclick_run((char) 0x80);
				} else {
					current_imgclick_run((char) 0x00);
				}
			}
		});

		setContentView(mView);

		// Shows OK again for scene modes after initData has set up the buttons.
		initData();
		if (mStartby.startsWith("sceneDeviceEdit")
				|| mStartby.startsWith("sceneDeviceAdd")) {
			mDeviceCurrentOk.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.device_current_open:
			// Open and close move the view to 1 or 0 before sending 0x00 or 0x80; stop sends 0xff
			// without moving it.
			mView.setInitDx(1); // 對調初始化座標
			current_run((char) 0x00);
			break;
		case R.id.device_current_stop:
			current_run((char) 0xff);
			break;
		case R.id.device_current_close:
			mView.setInitDx(0);
			current_run((char) 0x80);
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		default:
			break;
		}
	}

	// 设置标题
	private void initTitle(String title) {
		leftBtn = (Button) this.findViewById(R.id.btn_left);
		titleContent = (TextView) this.findViewById(R.id.tv_title_name);

		leftBtn.setVisibility(Button.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		leftBtn.setOnClickListener(this);
	}

	private void initData() {
		initTitle(mDeviceData.zdname); // 設定標題

		mDeviceCurrentClose = (Button) this
				.findViewById(R.id.device_current_close); // 对调开启关键：切换图片
		mDeviceCurrentClose.setOnClickListener(this);
		mDeviceCurrentOpen = (Button) this.findViewById(R.id.device_current_open);
		mDeviceCurrentOpen.setOnClickListener(this);
		mDeviceCurrentStop = (Button) this.findViewById(R.id.device_current_stop);
		mDeviceCurrentStop.setOnClickListener(this);
		mDeviceCurrentOk = (Button) this.findViewById(R.id.device_current_ok);
		mDeviceCurrentOk.setOnClickListener(this);

		mTextDelay = (TextView) this.findViewById(R.id.delay_name);
		mEditDelay = (EditText) this.findViewById(R.id.delaytime_edit);

		// 若device的status是廣播回來的，要透過按鈕查改時，必須更新各按鈕的顏色
		mStatusView = (TextView) this.findViewById(R.id.device_status);
		// Status 0 shows the on text, 128 the off text, and anything else the stop text; mStatus
		// stays 0 in scene modes, where this line is hidden.
		int sta = R.string.btn_stop;
		if (mStatus == 0) {
			sta = R.string.on;
		} else if (mStatus == 128) {
			sta = R.string.off;
		}
		mStatusView.setText(getResources().getString(R.string.device_status)
				+ getResources().getString(sta));

		if (mStartby.startsWith("roomDevice")) {
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
			mDeviceCurrentOk.setVisibility(View.GONE);
		} else // 從 SceneDeviceAddActivity 或 SceneDeviceEditActivity 進入
		{
			mStatusView.setVisibility(View.GONE);
			// Integer.toString widens the char to its number, so a delay of 5 shows "5".
			mEditDelay.setText(Integer.toString(mDelayTime));
		}
	}

	/**
	 * current_imgclick_run:设备数据保存逻辑
	 */
	public void current_imgclick_run(char cmd) {
		if (mStartby.startsWith("roomDevice")) {
			// --直接設定遠端裝置的數值--
			// --*重新確認device setting*--
			DeviceInfo tmp = new DeviceInfo();
			tmp.zdcmd = cmd;
			tmp.roomType = mDeviceData.roomType;
			tmp.roomIndex = mDeviceData.roomIndex;
			tmp.zdmac = mDeviceData.zdmac;

			mShService.deviceExe(tmp);
		} else if (mStartby.startsWith("sceneDeviceAdd")) {

		} else if (mStartby.startsWith("sceneDeviceEdit")) {

		}
	}

	/**
	 * current_run:设备数据保存逻辑
	 */
	public void current_run(char cmd) {
		if (mStartby.startsWith("roomDevice")) {

			// --直接設定遠端裝置的數值--
			// --*重新確認device setting*--
			DeviceInfo tmp = new DeviceInfo();
			tmp.zdcmd = cmd;
			tmp.roomType = mDeviceData.roomType;
			tmp.roomIndex = mDeviceData.roomIndex;
			tmp.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(tmp);
		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			// 從 SceneDeviceAddActivity 或 SceneDeviceEditActivity 進入
			String getStr = mEditDelay.getText().toString().trim();
			int delayTime = 0; // 延時時間
			try {
				// Empty or non-numeric text parses to a delay of 0.
				delayTime = Integer.valueOf(getStr);
			} catch (NumberFormatException e) {
				delayTime = 0;
			}
			// Delays below 0 or above 255 show a message, and nothing is saved or closed.
			if (delayTime > 255 || delayTime < 0) {
				showMessage(R.string.exceed_max_delay);
				return;
			}

			if (mStartby.startsWith("sceneDeviceAdd")) {
				DeviceInfo tmp = new DeviceInfo();
				tmp.zdcmd = cmd;
				tmp.roomType = mDeviceData.roomType;
				tmp.roomIndex = mDeviceData.roomIndex;
				tmp.zdmac = mDeviceData.zdmac;
				tmp.delayTime = (char) delayTime;
				// After an add, SceneDeviceAddActivity opens in "edit" mode for this scene id
				// before this screen finishes.
				mShService.sceneDeviceAdd(tmp, mSceneData.sceneId);
				Intent intent = new Intent(CurtainKaiHeActivity.this,
						SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);

				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				// 從 SceneDeviceEditActivity 進入
				DeviceInfo tmp = new DeviceInfo();
				tmp.zdcmd = cmd;
				tmp.roomType = mDeviceData.roomType;
				tmp.roomIndex = mDeviceData.roomIndex;
				tmp.zdmac = mDeviceData.zdmac;
				tmp.delayTime = (char) delayTime;
				mShService.sceneDeviceUpdate(tmp, mSceneData.sceneId);
			}
			finish();
		}
	}

	public void onHidden(View view) {
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Stores the position the view shows rather than mCmd: isImgClose gives 0x80, otherwise 0x00.
	 * The delay is checked before the mode, with 0 for blank or non-numeric text and a message for
	 * values outside 0..255.
	 */
	private void getBteOk() {
		// --點選確定按鈕，存到場景裡
		String getStr = mEditDelay.getText().toString();
		char newCmd = 0;

		getStr = getStr.trim();
		int delayTime = 0; // 延時時間
		try {
			delayTime = Integer.valueOf(getStr);
		} catch (NumberFormatException e) {
			delayTime = 0;
		}
		if (delayTime > 255 || delayTime < 0) {
			showMessage(R.string.exceed_max_delay);
			return;
		}

		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {

			if (mView.isImgClose) {
				newCmd = (char) 0x80;
			} else {
				newCmd = (char) 0x00;
			}

			if (mStartby.startsWith("sceneDeviceAdd")) {
				// 从 SceneDeviceAddActivity 进入
				DeviceInfo tmp = new DeviceInfo();
				tmp.zdcmd = newCmd;
				tmp.roomType = mDeviceData.roomType;
				tmp.roomIndex = mDeviceData.roomIndex;
				tmp.zdmac = mDeviceData.zdmac;
				tmp.delayTime = (char) delayTime;
				mShService.sceneDeviceAdd(tmp, mSceneData.sceneId);
				Intent intent = new Intent(CurtainKaiHeActivity.this,
						SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);

				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				// 从 SceneDeviceEditActivity 进入
				DeviceInfo tmp = new DeviceInfo();
				tmp.zdcmd = newCmd;
				tmp.roomType = mDeviceData.roomType;
				tmp.roomIndex = mDeviceData.roomIndex;
				tmp.zdmac = mDeviceData.zdmac;
				tmp.delayTime = (char) delayTime;
				mShService.sceneDeviceUpdate(tmp, mSceneData.sceneId);
			}
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Unregisters before super.onPause, so status messages stop reaching a screen that is
		// being paused.
		mShService.set_activity_handler(null);

		super.onPause();
	}

	@Override
	protected void onResume() {
		mShService.set_activity_handler(mHandler);
		// Refreshing on resume picks up status changes that arrived while the screen was paused.
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}
		super.onResume();
	}

	/**
	 * Re-reads the device: status 0 moves the view to 1 (open) and 128 to 0 (closed), and any
	 * other value leaves it in place.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);

		// 若device的status是廣播回來的，要透過按鈕查改時，必須更新各按鈕的顏色
		if (mDeviceData.zdstatus == 0) {
			mView.setInitDx(1);
		} else if (mDeviceData.zdstatus == 128) {
			mView.setInitDx(0);
		}

		String getStatusStr;
		int deviceType = IntentAndState.getDeviceType(mDeviceMask);
		getStatusStr = IntentAndState.getStatus(getResources(), deviceType,
				mDeviceData.zdstatus);
		// Unlike initData, this text comes from IntentAndState for the device type and has no
		// status label in front.
		mStatusView.setText(getStatusStr);
		mStatusView.postInvalidate();
	}
}
