/*
 * Operates one device, found by the "devicemask" extra, in a mode chosen by the prefix of the
 * "startby" extra. In "roomDevice" mode, open, close and stop commands go straight to ShService,
 * and the screen refreshes from status messages. In "sceneDeviceAdd" or "sceneDeviceEdit" mode,
 * the chosen command and a delay of up to 255 are stored in the service's temporary scene instead.
 * onCreate derives the open/closed state, and initLayout builds the views from it. onResume
 * registers mHandler with the service and onPause clears it, so status updates arrive only while
 * the screen is visible. The command codes are 0x00 for open, 0x80 for close and 0xFF for stop.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class JuanLianOnOffActivity extends BaseActivity implements View.OnClickListener{
	private ShService mShService;
	private String mStartby = null;// 是启动是从那个页面，startby
	private String mDeviceMask = null;// 设备mac，devicemask，标识唯一一个设备
	/**
	 * Scene command read from the extras: 0x80 when adding, the passed "cmd" when editing. It
	 * stays 0 if startby matches neither scene prefix.
	 */
	private char mCmd;
	/**
	 * Delay stored with a scene step; it is shown in mEditDelay and read back from there on save.
	 */
	private char mDelayTime = 0;
	private boolean mIsOpen = true;
	/**
	 * Set only in roomDevice mode. In scene mode it stays 0, but the status view is hidden there.
	 */
	private int mStatus;
	private ImageButton mIbOnOff;
	private TextView mStatusView;
	private Button mOpenButton;
	private Button mCloseButton;
	private Button mStopButton;
	private Button mOkButton;
	private TextView mTextDelay;
	private EditText mEditDelay;
	/**
	 * New scene steps start as close (0x80), so the closed image is shown first.
	 */
	private static final char DEFAULT_CMD = (char)0x80;

	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	private TextView titleContent; //公用的标题
	private Button leftBtn;
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean refresh = false;
			switch (msg.what) {
			case 23:// 设备状态更新通知
				DeviceInfo updataObj = (DeviceInfo) msg.obj;
				if (updataObj != null
						&& mDeviceMask.equals(updataObj.zdmac)
						&& mStartby.startsWith("roomDevice")){
					refresh = true;
				}
					break;
					case 80:// 设备状态更新完成
						//更新完成，页面没跳转就刷新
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_juanlian_onoff);

		mShService = ((ShApplication) getApplication()).getShService();

		Intent i = getIntent();
		Bundle b = i.getExtras();
		// Both extras are required: a null startby would throw at the first startsWith call.
		mStartby = b.getString("startby");
		mDeviceMask = b.getString("devicemask");
		
		//根据不同的mStartby(startby)，本界面作为设备开关的按钮监听，和场景设备中设备开关的思路略有不同，逻辑有点绕，需要仔细看
		mDeviceData = mShService.get_device(mDeviceMask);
		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
			// Only 0 shows the open image; 0x80, 0xFF and any other value show the closed one.
			if (mStatus == 0) {
				mIsOpen = true;
			} else if (mStatus == 0x80) {
				mIsOpen = false;
			} else {
				mIsOpen = false;
			}
		} else {
			// Scene mode edits the scene the service is currently building; its sceneId is used
			// when the step is saved.
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				mCmd = b.getChar("cmd");
				mDelayTime = b.getChar("delaytime");
			}
			if (mCmd == 0) {
				mIsOpen = true;
			} else if (mCmd == 0x80) {
				mIsOpen = false;
			} else {
				mIsOpen = false;
			}
		}
		initLayout();// 初始化布局
	}

	@Override
	protected void onPause() {
		super.onPause();
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Status is re-read on every resume because it may have changed while no handler was
		// registered.
		mShService.set_activity_handler(mHandler);
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}
	}

	private void initTitle(String name) {
		leftBtn = (Button)findViewById(R.id.btn_left);
		titleContent = (TextView)findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(name);
		leftBtn.setOnClickListener(this);
	}
	
	private void initLayout() {
		initTitle(mDeviceData.zdname); // 窗帘名称
		mIbOnOff = (ImageButton) findViewById(R.id.device_juanlian_onoff);
		mIbOnOff.setOnClickListener(this);
		if (mIsOpen) {
			mIbOnOff.setBackgroundResource((R.drawable.ic_curtain_bg_vertical));
		} else {
			mIbOnOff.setBackgroundResource(R.drawable.ic_curtain_spool);
		}
		mStatusView = (TextView) findViewById(R.id.device_status);
		// Status text mapping: 0 gives "on", 0x80 gives "off", and every other value, including
		// 0xFF, gives "stop".
		int statusid = R.string.on;
		if (mStatus == 0) {
			statusid = R.string.on;
		} else if (mStatus == 0x80) {
			statusid = R.string.off;
		} else if (mStatus == 0xFF) {
			statusid = R.string.btn_stop;
		} else {
			statusid = R.string.btn_stop;
		}
		mStatusView.setText(new StringBuilder().append(
				getResources().getString(R.string.device_status)).append(
				getResources().getString(statusid)).toString());
		mOpenButton = (Button) findViewById(R.id.device_current_close);
		mOpenButton.setOnClickListener(this);
		mCloseButton = (Button) findViewById(R.id.device_current_open);
		mCloseButton.setOnClickListener(this);
		mStopButton = (Button) findViewById(R.id.device_current_stop);
		mStopButton.setOnClickListener(this);
		mOkButton = (Button) findViewById(R.id.device_current_ok);
		mOkButton.setOnClickListener(this);
		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
		// Room mode hides the delay input and OK button. Scene mode hides the live status and
		// preloads the delay, for example 5 shows "5".
		if (mStartby.startsWith("roomDevice")) {
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
			mOkButton.setVisibility(View.GONE);
		} else {
			mStatusView.setVisibility(View.GONE);
			mEditDelay.setText(new StringBuilder().append((int) mDelayTime)
					.toString());
		}
	}

	/**
	 * Dispatches by view id. Open and close update the image before sending, stop sends 0xFF
	 * without touching the image, and OK saves using the current image state.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_juanlian_onoff:
			current_onoff();
			break;
		case R.id.device_current_open:
			change_curtainimg(true);
			current_run((char) 0x00);
			break;
		case R.id.device_current_close:
			change_curtainimg(false);
			current_run((char) 0x80);
			break;
		case R.id.device_current_stop:
			current_run((char) 0xFF);
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}
	
	private void change_curtainimg(boolean isOpen){
		mIsOpen = isOpen;
			if(mIsOpen){
				mIbOnOff.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
			}else{
				mIbOnOff.setBackgroundResource(R.drawable.ic_curtain_spool);
			}
	}

	/**
	 * 点击窗帘图片切换开关状态
	 */
	public void current_onoff() {
		// The state is toggled first, and the command is then built from the new state. In scene
		// mode only the image changes; the choice is saved later with OK.
		if (mIsOpen) {
			change_curtainimg(false);
		}else{
			change_curtainimg(true);
		}
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = (char) ((!mIsOpen) ? 0x80 : 0x00);
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		}
	}

	/**
	 * 执行开、关、停命令；在场景界面中则保存到场景
	 * @param cmd 命令
	 */
	public void current_run(char cmd) {
		// 设备界面
		if (mStartby.startsWith("roomDevice")) {
			// A fresh DeviceInfo carries only the command, room and mac, so the cached mDeviceData
			// is not modified.
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
			// 场景界面(新建，修改)
		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			// An unparsable entry leaves delay at 0. The text is not trimmed here, so " 5" counts
			// as unparsable and saves 0. "300" shows the limit message and keeps the screen open.
			String s_delay = mEditDelay.getText().toString();
			int delay = 0;
			try{
				delay = Integer.valueOf(s_delay);
			}catch(NumberFormatException e){
			}
			if (delay > 255) {
				showMessage(R.string.exceed_max_delay);
			} else {
				// 场景界面添加
				if (mStartby.startsWith("sceneDeviceAdd")) { 
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					// After adding, the scene's device list opens with startby "edit" and this
					// scene's id.
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
					Intent intent = new Intent(this,
							SceneDeviceAddActivity.class);
					Bundle b = new Bundle();
					b.putString("startby", "edit");
					b.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(b);
					startActivity(intent);
					// 场景界面修改
				} else if (mStartby.startsWith("sceneDeviceEdit")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}
				// Reached in both scene branches, but not when the delay is over 255.
				finish();
			}
		}
	}

	/**
	 * @Description: 点击“确定”按钮的反应，在场景界面
	 */
	private void getBteOk() {
		String s_delay = mEditDelay.getText().toString();
		s_delay = s_delay.trim();
		int delay = 0;
		try{
			delay = Integer.valueOf(s_delay);
		}catch(NumberFormatException e){
			
		}
		if (delay > 255) {
			showMessage(R.string.exceed_max_delay);
		} else {
			if (mStartby.startsWith("sceneDeviceAdd")
					|| mStartby.startsWith("sceneDeviceEdit")) {
				char cmd = 0x00;
				if (mIsOpen) {
					cmd = 0x00;
				} else {
					cmd = (char) 0x80;
				}
				if (mStartby.startsWith("sceneDeviceAdd")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
					Intent intent = new Intent(this,
							SceneDeviceAddActivity.class);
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
					deviceInfo.delayTime = (char) delay;
					mShService
							.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}
				finish();
			}
		}
	}

	/**
	 * Re-reads the device from the service. 0 and 0x80 update both the image and the text, 0xFF
	 * updates only the text, and any other value changes nothing.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		if (mDeviceData.zdstatus == 0) {
			change_curtainimg(true);
			mStatusView.setText(new StringBuilder().append(
					getResources().getString(R.string.device_status)).append(
							getResources().getString(R.string.on)).toString());
		} else if (mDeviceData.zdstatus == 0x80) {
			change_curtainimg(false);
			mStatusView.setText(new StringBuilder().append(
					getResources().getString(R.string.device_status)).append(
							getResources().getString(R.string.off)).toString());
		} else if (mDeviceData.zdstatus == 0xFF) {
			mStatusView.setText(new StringBuilder().append(
					getResources().getString(R.string.device_status)).append(
							getResources().getString(R.string.btn_stop))
							.toString());
		}
		mIbOnOff.postInvalidate();
		mStatusView.postInvalidate();
	}

	public void onHidden(View v) {
		// Hides the soft keyboard attached to the delay field's window.
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
