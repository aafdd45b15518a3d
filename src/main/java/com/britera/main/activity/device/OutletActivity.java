/*
 * Shows one socket as an on/off icon and either drives the real device or records an on/off step
 * for a scene, depending on the "startby" extra. The extras name the caller mode and the device
 * key, and the device record is fetched from the shared service. In scene modes the scene being
 * built is taken from the service's temporary scene. In room mode each icon tap sends an open (0)
 * or close (0xFF) command at once, and service messages delivered to the handler registered in
 * onResume re-read the device state. In scene modes taps only flip the icon, and the confirm
 * button turns that state plus the typed delay into a scene entry.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.scene.SceneDeviceAddActivity;

//插座
public class OutletActivity extends BaseActivity implements
		View.OnClickListener {

	private String mStartby = null;
	private ImageButton mIbLightIcon;// 插座的图标
	private TextView mTextDeviceStatus;// 插座的状态
	private EditText mEditDelay;// 延迟时间
	/**
	 * Delay for the scene step; filled from the "delaytime" extra when editing, shown in the delay
	 * field and capped at 255 on confirm.
	 */
	private char mDelayTime = 0;
	private TextView mTextDelay;
	private Button mDeviceLightOk;//修改和场景添加的 插座确定键

	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	private int mStatus;
	private ShService mShService;
	/**
	 * True when the socket is shown as on; a device status or command of 0 means on, anything else
	 * means off.
	 */
	private boolean mIsFource = false;
	private String mDeviceMask;
	private TextView titleContent;
	private Button leftBtn;
	
	/**
	 * Command of the scene step being edited; 0 shows as on, any other value (including 0xFF)
	 * shows as off.
	 */
	private char mCmd;
	
	static final char DEFAULT_CMD=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_outlet);

		mIbLightIcon = (ImageButton) findViewById(R.id.ib_lights_icon);
		mShService = ((ShApplication) getApplication()).getShService();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mStartby = extras.getString("startby");
		mDeviceMask = extras.getString("devicemask");
		mDeviceData = mShService.get_device(mDeviceMask);

		// Room mode reads the live status, and status 0 is treated as on.
		if (mStartby.startsWith("roomDevice")) {// 房间跳转过来的
			mStatus = mDeviceData.zdstatus;
			if (mStatus == 0) {
				mIsFource = true;
			} else {
				mIsFource = false;
			}
		} else {// 场景设备跳转过来的
			// Scene modes work on the service's scene under construction, whose sceneId is used
			// when the step is saved.
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {// 场景设备添加
				mCmd=DEFAULT_CMD;
				mIsFource = true;
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {// 场景设备修改
				mCmd = extras.getChar("cmd");
				mDelayTime = extras.getChar("delaytime");
				if (mCmd == 0) {
					mIsFource = true;
				} else if (mCmd == 0xFF) {
					mIsFource = false;
				}else {
					mIsFource = false;
				}	
			}
		}
		
		if (mIsFource) {
			mIbLightIcon.setBackgroundResource(R.drawable.device_socket_on);
		} else {
			mIbLightIcon.setBackgroundResource(R.drawable.device_socket_off);
		}

		// Must run after mDeviceData is fetched, because initLayout reads its zdname for the
		// title.
		initLayout();

		// The confirm button is only made visible in scene modes, and only after initLayout has
		// looked it up.
		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			mDeviceLightOk.setVisibility(View.VISIBLE);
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

	private void initLayout() {
		mIbLightIcon.setOnClickListener(this);
		mDeviceLightOk=(Button)findViewById(R.id.device_light_ok);
		mDeviceLightOk.setOnClickListener(this);
		initTitle(mDeviceData.zdname);
		mTextDeviceStatus = (TextView) findViewById(R.id.device_status);
		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
		// Room mode hides the delay input and prints the status, where status 0 gives the on text;
		// scene modes hide the status line and prefill the delay as a decimal number.
		if (mStartby.startsWith("roomDevice")) {
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);

			int status= mStatus == 0 ? R.string.on:R.string.off;
			mTextDeviceStatus.setText(getResources().getString(R.string.device_status)+getResources().getString(status));

		} else {
			mTextDeviceStatus.setVisibility(View.GONE);
			mEditDelay.setText(Integer.toString(mDelayTime));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the handler stops service updates from reaching this screen while it is paused;
		// onResume registers it again.
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mhandler);

		// Re-reads the device on every return, so a change made while the screen was paused is
		// shown.
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ib_lights_icon:
			// The icon flips first and the command follows; outside room mode the open/close calls
			// send nothing, so only the displayed state changes, and getBteOk reads that state
			// later.
			if (mIsFource) {
				mIsFource = false;
				mIbLightIcon
						.setBackgroundResource(R.drawable.device_socket_off);
				light_close();
			} else {
				mIsFource = true;
				mIbLightIcon.setBackgroundResource(R.drawable.device_socket_on);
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
	 * Room mode only: sends the given command through the service's setlight, using a fresh record
	 * that carries just the room and mac fields of the current device.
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

	/**
	 * Room mode only: executes command 0 (on) on the device through a new record that copies the
	 * room type, room index and mac.
	 */
	public void light_open() {
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = 0;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		}
	}

	/**
	 * Same as light_open but with command 0xFF, which this class treats as off.
	 */
	public void light_close() {
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = (char) 0xFF;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		}
	}

	private void getBteOk() {

		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {

			char cmd;
			if (mIsFource) {
				cmd = 0;
			} else {
				// -1 masked with 0x00FF leaves 255, the same 0xFF that light_close sends.
				cmd = (char) (-1 & 0X00FF);
			}

			String delaytime = mEditDelay.getText().toString();
			int i = 0;
			// Empty or non-numeric delay text leaves the delay at 0.
			try {
				i = Integer.valueOf(delaytime);
			} catch (NumberFormatException e) {

			}


			// The delay is stored in a char but limited to 255 here; for example, 300 shows the
			// error and keeps the screen open.
			if (i > 255) {
				showMessage(R.string.exceed_max_delay);
			} else {

				// Adding stores the step and then opens SceneDeviceAddActivity in "edit" mode for
				// the same scene; editing updates the step in place. Both paths then finish this
				// screen.
				if (mStartby.startsWith("sceneDeviceAdd")) {// 场景设备添加

					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) i;
					mShService .sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
					Intent intent = new Intent(this, SceneDeviceAddActivity.class);
					Bundle extras = new Bundle();
					extras.putString("startby", "edit");
					extras.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(extras);
					startActivity(intent);

				} else if (mStartby.startsWith("sceneDeviceEdit")) {// 场景设备修改
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) i;
					mShService .sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}

				finish();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {// 更新界面

		public void handleMessage(Message msg) {

			boolean refresh = false;

			// Message 80 refreshes any room-mode screen; message 23 refreshes only when the
			// updated device's mac equals the key this screen was opened with.
			switch (msg.what) {
			case 80:
				if (mStartby.startsWith("roomDevice"))
					refresh = true;
				break;
			case 23:
				DeviceInfo updataObj = (DeviceInfo) msg.obj;
				if (updataObj != null) {
					if (mDeviceMask.equals(updataObj.zdmac)
							&& mStartby.startsWith("roomDevice"))
						refresh = true;
				}

				break;
			default:
				break;
			}

			if (refresh) {
				invalid();
			}
		};
	};

	/**
	 * Reloads the device from the service, derives the on/off state from zdstatus (0 = on) and
	 * repaints the icon and status text; it is called from onResume and the handler, only in room
	 * mode.
	 */
	private void invalid() { 
		
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		mIsFource = (mDeviceData.zdstatus == 0);
		
		if (mIsFource) {
			mIbLightIcon.setBackgroundResource(R.drawable.device_socket_on);
		} else {
			mIbLightIcon.setBackgroundResource(R.drawable.device_socket_off);
		}

		int status= mIsFource ? R.string.on:R.string.off;
		mTextDeviceStatus.setText(getResources().getString(R.string.device_status)+getResources().getString(status));
		
		mIbLightIcon.postInvalidate();
		mTextDeviceStatus.postInvalidate();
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
