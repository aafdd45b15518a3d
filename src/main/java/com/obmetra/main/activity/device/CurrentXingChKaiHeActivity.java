/*
 * Shows a position control for one blind-type device whose level runs from 0 to 100 percent, in a
 * mode chosen by the "startby" extra. In "roomDevice" mode, slider moves and the Open, Stop and
 * Close buttons send commands at once through ShService.deviceExe. While the screen is resumed,
 * mHandler is registered with the service so status messages refresh the text and slider through
 * invalid(). In "sceneDeviceAdd" or "sceneDeviceEdit" mode, a command and a delay are stored in
 * the service's temporary scene, and then the screen closes.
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

public class CurrentXingChKaiHeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button leftBtn;
	private TextView titleContent;
	private ShService mShService;
	private EditText mEditDelay;
	private TextView mTextDelay;
	private String mStartby = null;
	private String mDeviceMask;
	/**
	 * Command for a scene entry as a percentage from 0 to 100; the slider listener overwrites it,
	 * and getBteOk saves it.
	 */
	private char mCmd;
	/**
	 * Scene delay shown in the delay field; only edit mode takes it from the extras, so add mode
	 * shows 0.
	 */
	private char mDelayTime = 0;
	private KaiheXinChengBlindView mView;
	/**
	 * Device status clamped into 0..100, used only to place the slider when the screen opens.
	 */
	private int mStatus;
	private DeviceInfo mDeviceData = null; // 改為全區變數為了讓invalid()可以使用
	/**
	 * Scene being built, taken from ShService.myTempCreateScene; its sceneId keys the add and
	 * update calls, and it stays null in room mode.
	 */
	private ScreenZg mSceneData = null;
	private TextView mStatusView;
	private Button mOpenButton;
	private Button mStopButton;
	private Button mCloseButton;
	private Button mOkButton;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean bNeedInvalid = false;

			switch (msg.what) {
			// Message 23 carries a DeviceInfo; refresh only when its zdmac equals this screen's
			// mask, so updates for other devices are ignored.
			case 23:
				DeviceInfo device = (DeviceInfo) msg.obj;
				if (device != null) {
					if (mDeviceMask.equals(device.zdmac)
							&& mStartby.startsWith("roomDevice")) {
						bNeedInvalid = true;
					}
				}
				break;
			// Message 80 carries no device to match and refreshes any room-device screen.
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
	protected void onPause() {
		super.onPause();
		// Unregister so the service stops posting to a screen that is not in front; onResume
		// registers it again.
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler);
		// Re-read on every return, since status messages that arrived while paused were not
		// delivered here.
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) getApplication()).getShService();
		Bundle bundle = getIntent().getExtras();
		mStartby = bundle.getString("startby");
		mDeviceMask = bundle.getString("devicemask");
		// Every mode reads the name, room and zdmac from this record, so the mask must match a
		// device the service knows.
		mDeviceData = mShService
				.get_device(this.mDeviceMask);

		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
			// Clamp so the view gets a fraction in 0.0..1.0; for example, a status of 128 becomes
			// 100 and then 1.0.
			if (mStatus < 0) {
				mStatus = 0;
			} else if (mStatus > 100) {
				mStatus = 100;
			}
			mView = new KaiheXinChengBlindView(CurrentXingChKaiHeActivity.this,
					(double) mStatus / 100, mShService);
		} else // 從 SceneDeviceAddActivity 或 SceneDeviceEditActivity 進入
		{
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = 0x64; // 初始預設為開
				mDelayTime = 0;
				mView = new KaiheXinChengBlindView(
						CurrentXingChKaiHeActivity.this, (double) mCmd / 100,
						mShService);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				mCmd = bundle.getChar("cmd");
				mDelayTime = bundle.getChar("delaytime");
				mView = new KaiheXinChengBlindView(
						CurrentXingChKaiHeActivity.this, (double) Math.min(mCmd, 100) / 100,
						mShService);
			}
		}
		// 設置隱藏調光條位置
		mView.setInitValues(mStartby, mDelayTime);

		Display display = getWindowManager().getDefaultDisplay();
		mView.setScreenWidthHeight(display.getWidth(), display.getHeight());

		mView.setOnTouch();
		mView.setOnScroolFinishedListener(new OnSeekBarFinishedScroolListener() {

			@Override
			public void onSeekBarFinishedScrool(double current_percent) {
				// Converts the fraction to a percent, truncating, so 0.456 becomes 45; in scene
				// modes the value stays in mCmd until OK is pressed.
				mCmd = (char) (int) (current_percent * 100);
				// 直接設定遠端裝置的數值(加入這一行才能即時的更新遠端裝置狀態)
				if (mStartby.startsWith("roomDevice")) {
					// The command goes to deviceExe in a fresh DeviceInfo holding only the routing
					// fields and the command, and mDeviceData itself is not altered.
					DeviceInfo tmp = new DeviceInfo();
					tmp.roomType = mDeviceData.roomType;
					tmp.roomIndex = mDeviceData.roomIndex;
					tmp.zdmac = mDeviceData.zdmac;
					tmp.zdcmd = mCmd;

					mShService.deviceExe(tmp);
				}
			}
		});
		setContentView(mView);

		// initData looks up views by id, so it must run after setContentView(mView).
		initData();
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
		// The status line uses values(), so 255 shows the stop text and 42 shows "42%".
		initTitle(mDeviceData.zdname); // 設定標題
		mStatusView = (TextView) this.findViewById(R.id.device_status);
		mStatusView.setText(getResources().getString(R.string.device_status)
				+ values(mDeviceData.zdstatus));

		mOpenButton = (Button) this.findViewById(R.id.device_current_close); // 对调开启关键：切换图片：按钮
		mOpenButton.setOnClickListener(this);
		mCloseButton = (Button) this.findViewById(R.id.device_current_open);
		mCloseButton.setOnClickListener(this);
		mStopButton = (Button) this.findViewById(R.id.device_current_stop);
		mStopButton.setOnClickListener(this);
		mOkButton = (Button) this.findViewById(R.id.device_current_ok);
		mOkButton.setOnClickListener(this);

		mTextDelay = (TextView) this.findViewById(R.id.delay_name);
		mEditDelay = (EditText) this.findViewById(R.id.delaytime_edit);

		// Room mode has no delay field or OK button; scene modes hide the live status and show the
		// stored delay instead.
		if (mStartby.startsWith("roomDevice")) {
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
			mOkButton.setVisibility(View.GONE);
		} else // 從 SceneDeviceAddActivity 或 SceneDeviceEditActivity 進入
		{
			mOkButton.setVisibility(View.VISIBLE);
			mStatusView.setVisibility(View.GONE);
			// The (int) cast turns the char delay into its number, so a delay of 5 shows "5" and
			// not a control character.
			mEditDelay.setText("" + (int) mDelayTime);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		// Open, stop and close send the fixed codes 0x00, 0xff and 0x80; open and close also move
		// the slider to 0.0 or 1.0 first.
		case R.id.device_current_open:

			mView.setInitDx(0.0); // 對調初始化座標
			current_run((char) 0x00);
			break;
		case R.id.device_current_stop:
			current_run((char) 0xff);
			break;
		case R.id.device_current_close:

			mView.setInitDx(1.0);
			current_run((char) 0x80);
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		default:
			break;
		}
	}

	/**
	 * current_run:设备数据保存逻辑
	 */
	public void current_run(char cmd) {
		// Room mode sends the code straight to the device; scene modes save it with the typed
		// delay and close the screen.
		if (mStartby.startsWith("roomDevice")) {

			// 直接設定遠端裝置的數值
			DeviceInfo tmp = new DeviceInfo();
			tmp.zdcmd = cmd;
			tmp.roomType = mDeviceData.roomType;
			tmp.roomIndex = mDeviceData.roomIndex;
			tmp.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(tmp);
		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			// 從 SceneDeviceAddActivity 或 SceneDeviceEditActivity 進入
			String getStr = mEditDelay.getText().toString();
			int delayTime = 0; // 延時時間
			try {
				// Blank or non-numeric text gives 0; a value above 255 shows a message and returns
				// before anything is saved.
				delayTime = Integer.valueOf(getStr);
			} catch (NumberFormatException e) {
				delayTime = 0;
			}
			if (delayTime > 255) {
				showMessage(R.string.exceed_max_delay);
				return;
			}

			if (mStartby.startsWith("sceneDeviceAdd")) {
				// 从 SceneDeviceAddActivity 进入
				DeviceInfo tmp = new DeviceInfo();
				tmp.zdcmd = cmd;
				tmp.roomType = mDeviceData.roomType;
				tmp.roomIndex = mDeviceData.roomIndex;
				tmp.zdmac = mDeviceData.zdmac;
				tmp.delayTime = (char) delayTime;
				// After adding, SceneDeviceAddActivity is opened in "edit" mode for the same scene
				// id, and this screen then finishes.
				mShService.sceneDeviceAdd(tmp, mSceneData.sceneId);
				Intent intent = new Intent(CurrentXingChKaiHeActivity.this,
						SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);

				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				// 从 SceneDeviceEditActivity 进入
				Log.v("scene_dbg", "sceneDeviceEdit");
				DeviceInfo tmp = new DeviceInfo();
				tmp.zdcmd = cmd;
				tmp.roomType = mDeviceData.roomType;
				tmp.roomIndex = mDeviceData.roomIndex;
				tmp.zdmac = mDeviceData.zdmac;
				tmp.delayTime = (char) delayTime;
				mShService.sceneDeviceUpdate(tmp, mSceneData.sceneId);
			}
			// Both scene paths close here; room mode keeps the screen open for further commands.
			finish();
		}
	}

	/**
	 * Hides the soft keyboard for the delay field.
	 */
	public void onHidden(View view) {
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Saves mCmd, which is the last slider percentage or the initial command, with the delay read
	 * from the view's own delay field; in room mode it stops after the delay check.
	 */
	private void getBteOk() {
		// 點選確定按鈕，存到場景裡
		String getStr = mView.mEditDelay.getText().toString();

		int delayTime = 0; // 延時時間
		try {
			delayTime = Integer.valueOf(getStr);
		} catch (NumberFormatException e) {
			delayTime = 0;
		}
		if (delayTime > 255) {
			showMessage(R.string.exceed_max_delay);
			return;
		}

		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {

			if (mStartby.startsWith("sceneDeviceAdd")) {
				Log.v("scene_dbg", "sceneDeviceAdd");
				DeviceInfo tmp = new DeviceInfo();
				tmp.zdcmd = mCmd;
				tmp.roomType = mDeviceData.roomType;
				tmp.roomIndex = mDeviceData.roomIndex;
				tmp.zdmac = mDeviceData.zdmac;
				tmp.delayTime = (char) delayTime;
				mShService.sceneDeviceAdd(tmp, mSceneData.sceneId);
				Intent intent = new Intent(CurrentXingChKaiHeActivity.this,
						SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);

				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				// 从 SceneDeviceEditActivity 进入
				Log.v("scene_dbg", "sceneDeviceEdit");
				DeviceInfo tmp = new DeviceInfo();
				tmp.zdcmd = mCmd;
				tmp.roomType = mDeviceData.roomType;
				tmp.roomIndex = mDeviceData.roomIndex;
				tmp.zdmac = mDeviceData.zdmac;
				tmp.delayTime = (char) delayTime;
				mShService.sceneDeviceUpdate(tmp, mSceneData.sceneId);
			}
			finish();
		}
	}

	/**
	 * Turns a raw status into text for this device's type, which IntentAndState derives from the
	 * mask.
	 */
	private String getStatusText(int status) {
		String ret = "";
		ret += IntentAndState.getStatus(getResources(),
				IntentAndState.getDeviceType(mDeviceMask), status);
		return ret;
	}

	/**
	 * Re-reads the device and moves the slider: status 0 goes to 0.1, 128 to 1.0, and 1..100 to
	 * status/100 (35 gives 0.35); any other value leaves the slider where it is.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		mStatusView.setText(getStatusText(mDeviceData.zdstatus));
		mStatusView.postInvalidate();

		// 若device的status是廣播回來的，要透過按鈕查改時，必須更新各按鈕的顏色
		if (mDeviceData.zdstatus == 0) {
			mView.setInitDx(0.1f); // 初始狀態
		} else if (mDeviceData.zdstatus == 128) {
			mView.setInitDx(1);
		} else if (mDeviceData.zdstatus > 0 && mDeviceData.zdstatus <= 100) {
			mView.setInitDx((double) mDeviceData.zdstatus / 100);
		}
	}

	/**
	 * 255 shows the stop string; any other status is clamped to 0..100 and followed by a percent
	 * sign, so 150 shows "100%".
	 */
	private String values(int status) {
		String retvalues = "";
		if (status == 255) {
			retvalues = getResources().getString(R.string.btn_stop);
		} else {
			if (status < 0) {
				status = 0;
			} else if (status >= 100) {
				status = 100;
			}
			retvalues = status + "%";
		}
		return retvalues;
	}
}
