/*
 * Shows a dimmable light as a seek bar plus a ten-step brightness icon, and either drives the real
 * device or records a brightness step for a scene, based on the "startby" extra. In room mode the
 * bar starts from the passed status. The icon is then refreshed from the service device on resume
 * and on message 80, and a command carrying the bar value is sent when the user releases the bar.
 * In scene modes the bar starts from the passed command (0 when adding) and nothing is sent to the
 * device. There, the confirm button saves the bar value and the typed delay as a scene step.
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.scene.SceneDeviceAddActivity;

public class SeekBarActivity extends BaseActivity implements View.OnClickListener{

	private static final int DEFAULT_CMD_DATA = 0;
	private String mStartBy = null;
	private Button mDeviceLightOk; // 添加/修改场景界面的确定按钮
	private EditText mEditDelay; // 延迟时间编辑框
	/**
	 * Delay for the scene step; taken from the "delaytime" extra when editing and 0 otherwise,
	 * then shown in the delay field.
	 */
	private char mDelayTime = 00; // 默认延迟时间
	private DeviceInfo mDeviceData = null; // 设备对象
	private ScreenZg mSceneData = null; // 场景对象
	private ShService mShService;
	private ImageView mIvLight; // 灯的图标
	private TextView mTextDelay; // 延迟时间提示文字
	private TextView mTextDeviceStatus; // 设备状态显示文字
	private SeekBar mSeekBar;
	private String mDeviceMask;
	private TextView titleContent;
	private Button leftBtn;

	/**
	 * Current brightness value, shared by the listener, the handler, the icon update and the saved
	 * scene step.
	 */
	private int mProgress ; // 滑动条位置
	/**
	 * Initial bar value in scene modes: 0 when adding, the "cmd" extra when editing.
	 */
	private int mCmd; // 场景设备命令
	/**
	 * Initial bar value in room mode, from the "status_data" extra.
	 */
	private int mStatusData; // 设备现状
	
	/**
	 * 滑动条功能
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		// 滑动条值改变回调
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Every change, whether from the user or from setProgress, updates the icon and the
			// percentage text.
			mProgress = progress;

			getProgress();
		}

		// 滑动条开始拖动回调
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// 滑动条停止回调
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// Sending only on release avoids one device command per step of a drag; sendControlCmd
			// does nothing outside room mode.
			sendControlCmd(mDeviceData.zdmac, (char) mProgress,
					(char) mProgress);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);

		mShService = ((ShApplication) getApplication()).getShService();

		// 初始化传送过来的数据,
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mStartBy = extras.getString("startby");
		mDeviceMask = extras.getString("devicemask");
 
		if (mStartBy.startsWith("roomDevice")) {// 房间跳转过来的
			mStatusData = extras.getInt("status_data");
		} else {// 场景设备跳转过来的
			mSceneData = mShService.myTempCreateScene;
		}

		if (mStartBy.startsWith("sceneDeviceAdd")) {// 场景设备添加
			mCmd = DEFAULT_CMD_DATA;
		} else if (mStartBy.startsWith("sceneDeviceEdit")) {// 场景设备修改
			mCmd = extras.getChar("cmd");
			mDelayTime = extras.getChar("delaytime");
		}
		// 从服务获取设备
		mDeviceData = mShService.get_device(mDeviceMask);

		setContentView(R.layout.seek_bar_layout);
		
		initLayout(); //初始化 界面
		
		if (mStartBy.startsWith("sceneDeviceAdd")
				|| mStartBy.startsWith("sceneDeviceEdit")) {
			mDeviceLightOk.setVisibility(View.VISIBLE);
		}
		
		// The icon and status views must exist before getProgress runs at the end of onCreate.
		mIvLight = (ImageView) findViewById(R.id.iv_light_icon);

		mSeekBar = (SeekBar) findViewById(R.id.seek_bar_light);
		if (mStartBy.startsWith("roomDevice")) {
			mProgress = mStatusData;
		} else {
			mProgress = mCmd;
		}
		// The listener is attached after setProgress, so the first icon and text update comes from
		// the explicit getProgress call below.
		mSeekBar.setProgress(mProgress);
		mSeekBar.setOnSeekBarChangeListener(seekListener);

		getProgress();
	}

	/**
	 * 滑动条显示功能
	 */
	private void getProgress() {

		// Picks one of ten images in bands of ten: 0 to 10 gives lights1, 35 gives lights4 and 95
		// gives lights10; a value above 100 leaves the image unchanged.
		if (mProgress <= 10) {
			mIvLight.setImageResource(R.drawable.lights1);
		} else if (mProgress <= 20) {
			mIvLight.setImageResource(R.drawable.lights2);
		} else if (mProgress <= 30) {
			mIvLight.setImageResource(R.drawable.lights3);
		} else if (mProgress <= 40) {
			mIvLight.setImageResource(R.drawable.lights4);
		} else if (mProgress <= 50) {
			mIvLight.setImageResource(R.drawable.lights5);
		} else if (mProgress <= 60) {
			mIvLight.setImageResource(R.drawable.lights6);
		} else if (mProgress <= 70) {
			mIvLight.setImageResource(R.drawable.lights7);
		} else if (mProgress <= 80) {
			mIvLight.setImageResource(R.drawable.lights8);
		} else if (mProgress <= 90) {
			mIvLight.setImageResource(R.drawable.lights9);
		} else if (mProgress <= 100) {
			mIvLight.setImageResource(R.drawable.lights10);
		}

		// The status text is the device_status label followed by the value and a percent sign, for
		// example 35%.
		mTextDeviceStatus.setText(getResources().getString(R.string.device_status)+mProgress+"%");
 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the handler cleared, service messages do not reach this screen while it is paused.
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler);
		if (mStartBy.startsWith("roomDevice")) {
			// Room mode reloads the device so the icon and text match the latest zdstatus; the
			// seek bar position itself is not moved here.
			mDeviceData = mShService.get_device(mDeviceMask);
			mProgress = mDeviceData.zdstatus;
			getProgress();
			mIvLight.postInvalidate();
		}
	}

	@SuppressLint("HandlerLeak")
	android.os.Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On message 80, room mode takes the fresh zdstatus from the service and scene mode
			// re-reads the bar; other messages are ignored.
			switch (msg.what) {
			case 80:
				if (mStartBy.startsWith("roomDevice")) {
					mProgress = mShService.get_device(mDeviceMask).zdstatus;
				} else {
					mProgress = mSeekBar.getProgress();
				}
				getProgress();
				mIvLight.postInvalidate();
				break;
			default:
				break;
			}
		}
	};

	private void sendControlCmd(String macIp, char deviceCmd, char progress ) {

		// Room mode only: sends a record of type 1 with the room and mac of the current device and
		// the brightness in zdcmd.
		if (mStartBy.startsWith("roomDevice")) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdtype = (char) 1;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			deviceInfo.zdcmd = progress;
			mShService.deviceExe(deviceInfo);
		}

	}

	/**
	 *  初始化UI
	 */
	private void initLayout() {

		mDeviceLightOk = (Button) findViewById(R.id.device_light_ok);
		mDeviceLightOk.setOnClickListener(this);
		initTitle(mDeviceData.zdname);
		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
		mTextDeviceStatus = (TextView) findViewById(R.id.device_status);

		// Room mode hides the delay input; scene modes hide the status line and prefill the delay
		// as a decimal, so a delay char of 5 shows "5".
		if (mStartBy.startsWith("roomDevice")) {
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
 
		} else {
			mTextDeviceStatus.setVisibility(View.GONE);
			mEditDelay.setText("" + (int) mDelayTime);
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.device_light_ok:// 场景模式 确定
			getBtnOK();
			break;

		// Back closes the screen without saving.
		case R.id.btn_left:
			finish();
		default:
			break;
		}

	}

	private void getBtnOK() {

		String delayText = mEditDelay.getText().toString();

		// Empty or non-numeric text counts as a delay of 0.
		int delay = 0;
		try {
			delay = Integer.valueOf(delayText);
		} catch (NumberFormatException e) {

		}

		// The delay is stored in a char but limited to 255 here; for example, 300 shows an error
		// and keeps the screen open.
		if (delay > 255) { // 出错
			showMessage(R.string.exceed_max_delay);
		} else { // 一切ok

			if (mStartBy.startsWith("sceneDeviceAdd")
					|| mStartBy.startsWith("sceneDeviceEdit")) {

				// Adding stores the step and opens SceneDeviceAddActivity in "edit" mode for the
				// same scene id; editing updates the existing step. Both paths finish this screen,
				// and room mode does nothing here.
				if (mStartBy.startsWith("sceneDeviceAdd")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.zdcmd = (char) mProgress;
					deviceInfo.delayTime = (char) delay;
					mShService .sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
					Intent intent = new Intent(this, SceneDeviceAddActivity.class);
					Bundle extras = new Bundle();
					extras.putString("startby", "edit");
					extras.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(extras);
					startActivity(intent);
				} else if (mStartBy.startsWith("sceneDeviceEdit")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.zdcmd = (char) mProgress;
					deviceInfo.delayTime = (char) delay;
					mShService
							.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}
				finish();
			}
		}
	}

	/**
	 * Saves a step with the given command and no delay set, adding or updating in the same way as
	 * getBtnOK, then closes the screen in every mode.
	 */
	public void saveDate(char cmd) {

		if (mStartBy.startsWith("sceneDeviceAdd")) {// 场景跳转过来的,新添加的

			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);

			Intent intent = new Intent(this, SceneDeviceAddActivity.class);
			Bundle extras = new Bundle();
			extras.putString("startby", "edit");
			extras.putChar("sceneid", mSceneData.sceneId);
			intent.putExtras(extras);
			startActivity(intent);

		} else if (mStartBy.startsWith("sceneDeviceEdit")) {// 场景跳转过来的,修改状态值

			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);

		} 
		finish();
	}
	
	/**
	 * @param view 点击构件时 隐藏软键盘
	 */
	public void onHidden(View view) {
		// Hides the soft keyboard tied to the delay field's window.
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				inputManager.HIDE_NOT_ALWAYS);
	}
 
}
