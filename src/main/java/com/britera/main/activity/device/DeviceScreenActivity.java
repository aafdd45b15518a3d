/*
 * Shows one curtain or screen device and either drives it live or records a command for a scene,
 * chosen by the prefix of the "startby" extra: "roomDevice" sends commands straight to the device,
 * while "sceneDeviceAdd" and "sceneDeviceEdit" save a command plus a delay into the service's
 * temporary scene. The value 0x80 means open, 0x00 closed and 0xff stop throughout. mIsOpen drives
 * the picture and the next toggle, and mCmd holds the pending scene command until it is saved. The
 * handler is registered with the service in onResume and cleared in onPause, and it refreshes the
 * view from the service only in room mode.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.scene.SceneDeviceAddActivity;

public class DeviceScreenActivity extends BaseActivity implements OnClickListener {

	/**
	 * A new scene entry starts as an open command.
	 */
	private static final char DEFAULT_CMD = 0x80;//添加默认打开
	private TextView mStatusView;
	private TextView mTextDelay;
	private EditText mEditDelay;
	private Button mCurrentOkBtn;
	private Button mCurrentOpenBtn;
	private Button mCurrentCloseBtn;
	private Button mCurrentStopBtn;
	private ImageView mImageView;
	private String mStartby = null;//入口类型
	private char mCmd;//命令
	
	/**
	 * Filled from the "delaytime" extra when editing and shown in the edit box as a decimal
	 * number.
	 */
	private char mDelayTime = 0;//入口类型为场景的时候需要用
	private String mDeviceMask;//设备的唯一的MAC
	private ShService mShService;//提供访问服务的接口
	private DeviceInfo mDeviceData = null;//设备
	private ScreenZg mSceneData = null;//场景
	private boolean mIsOpen = true;//窗帘是否打开
	private int mStatus;
	public static final int DEV_DEL = 0x2;
	
	@SuppressLint("HandlerLeak") 
	Handler mHandler= new Handler(){
		public void handleMessage(Message msg) {
			boolean refresh = false;
			switch (msg.what) {
			case 23://设备更新
				DeviceInfo updataObj = (DeviceInfo) msg.obj;
				if(updataObj != null && mDeviceMask.equals(updataObj.zdmac)
						&& mStartby.startsWith("roomDevice")) {
					refresh = true;
				}
				break;
			case 80://刷新
				if(mStartby.startsWith("roomDevice")) {
					refresh = true;
				}
				break;
			}
			if(refresh) {
				invalid();
			}
		};
	};
	private Button leftBtn;
	private TextView titleContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity=this;
		super.onCreate(savedInstanceState);
	
		mShService = ((ShApplication)getApplication()).getShService();
		//获取数据
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		mStartby = b.getString("startby");
		mDeviceMask = b.getString("devicemask");
		// The device record is needed in both modes for its name, room fields and MAC.
		mDeviceData = mShService.get_device(mDeviceMask);
		// Only 0x80 counts as open at start, so 0, 0xff and any partial value all begin with the
		// closed picture.
		if(mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
			if(mStatus == 0){
				mIsOpen = false;
			}else if(mStatus == 0x80){
				mIsOpen = true;
			} else{
				mIsOpen = false;
			}
		} else {
			// The sceneId of this temporary scene tags every add or update sent from this screen.
			mSceneData = mShService.myTempCreateScene;
			//场景数据
			if(mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			}else if(mStartby.startsWith("sceneDeviceEdit")) {
				// Edit mode restores the earlier command and delay. Any other scene prefix leaves
				// mCmd at 0, so the screen starts closed.
				mCmd = b.getChar("cmd");
				mDelayTime = b.getChar("delaytime");
			}
			if(mCmd == 0){
				mIsOpen = false;
			}else if(mCmd == 0x80){
				mIsOpen = true;
			} else{
				mIsOpen = false;
			}
		}
		// The layout must be set before initData, because initData looks up views with
		// findViewById.
		setContentView(R.layout.device_screen);
		initData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The handler is unregistered so service messages do not reach a paused screen. onResume
		// registers it again.
		mShService.set_activity_handler(null);
		System.gc();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler);
		//非场景更新界面
		if(mStartby.startsWith("roomDevice")) {
			invalid();
		}
	}
	
	/**
	 * Re-reads the device by its mask. The picture changes only for 0, 0x80 and 1..99, so 50 shows
	 * open, while 0xff leaves the picture as it was.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		if(mDeviceData.zdstatus == 0){
			change_curtainimg(false);
		}else if(mDeviceData.zdstatus == 0x80){
			change_curtainimg(true);
		} else if(mDeviceData.zdstatus == 0xff){//停
			mStatusView.setText(new StringBuilder().append(getResources().getString(R.string.device_status)).append(getResources().getString(R.string.btn_stop)).toString());
		}else if (mDeviceData.zdstatus > 0 && mDeviceData.zdstatus < 100){//调高度
			change_curtainimg(true);
		}
		// This label replaces any text set above. For a value such as 50, getStatusText adds no
		// state word.
		mStatusView.setText(getStatusText(mDeviceData.zdstatus));
		mImageView.postInvalidate();
		mStatusView.postInvalidate();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.device_baiye_curtain_slide://开关按钮
			current_onoff();
			break;
		case R.id.device_current_open://开窗帘
			// The picture is updated before the command is sent. Stop leaves the picture
			// unchanged.
			change_curtainimg(true);
			current_run((char) 0x80);
			break;
		case R.id.device_current_close://关窗帘
			change_curtainimg(false);
			current_run((char) 0x00);
			break;
		case R.id.device_current_stop://停
			current_run((char) 0xff);
			break;
		case R.id.device_current_ok://确定
			getBteOk();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}
	
	private void change_curtainimg(boolean isOpen){
		mIsOpen = isOpen;
		if(mIsOpen)
		{
			mImageView.setImageResource(R.drawable.device_screen_open);
		}
		else
		{
			mImageView.setImageResource(R.drawable.device_screen_close);
		}
	}
	/**
	 * Flips mIsOpen first and then uses the new value. Room mode sends 0x80 or 0x00 at once, while
	 * scene mode only stores it in mCmd until OK is pressed.
	 */
	public void current_onoff(){
		if(mIsOpen)
		{
			change_curtainimg(false);
		}
		else
		{
			change_curtainimg(true);
		}
		if(mStartby.startsWith("roomDevice")) {
			// A fresh DeviceInfo carries only the command, room type, room index and MAC.
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = mIsOpen ? (char) 0x80 : (char) 0x00;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		} else {
			mCmd = mIsOpen ? (char) 0x80 : (char) 0x00;
		}
	}
	
	/**
	 * Builds the status prefix plus on, off or stop. Any other value gets the prefix alone.
	 */
	private String getStatusText(int status) {
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.device_status));
		if(status == 0){
			sb.append(getResources().getText(R.string.off));
		}else if(status == 0x80){
			sb.append(getResources().getText(R.string.on));
		}else if(status == 0xff){//停
			sb.append(getString(R.string.btn_stop));
		}
		return sb.toString();
	}
	
	private void initTitle(String name) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(name);
		leftBtn.setOnClickListener(this);
	}
	
	/**
	 * Must run after mDeviceData is set, because the title uses zdname.
	 */
	private void initData() {
		initTitle(mDeviceData.zdname);
		mImageView = (ImageView) findViewById(R.id.device_baiye_curtain_slide);
		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
		mCurrentOkBtn = (Button) findViewById(R.id.device_current_ok);//确定
		mCurrentOkBtn.setOnClickListener(this);
		mCurrentCloseBtn = (Button) findViewById(R.id.device_current_close);
		mCurrentCloseBtn.setOnClickListener(this);
		mCurrentOpenBtn = (Button) findViewById(R.id.device_current_open);
		mCurrentOpenBtn.setOnClickListener(this);
		mCurrentStopBtn = (Button) findViewById(R.id.device_current_stop);
		mCurrentStopBtn.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		mStatusView = (TextView) findViewById(R.id.device_light_isStatus);
		change_curtainimg(mIsOpen);
		// This label is replaced by getStatusText in room mode and hidden in scene mode.
		int statusid = 0;
		if(mStatus == 0){
			statusid = R.string.on;
		}else if(mStatus == 0x80){
			statusid = R.string.off;
		}else if(mStatus == 0xff){//停
			statusid = R.string.btn_stop;
		}else{
			statusid = R.string.btn_stop;
		}
		mStatusView.setText(new StringBuilder().append(getResources().getString(R.string.device_status)).append(getResources().getString(statusid)).toString());
		if(mStartby.startsWith("roomDevice")) {
			mTextDelay.setVisibility(View.GONE);
			mEditDelay.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.GONE);
			mStatusView.setText(getStatusText(mStatus));
		} else {
			mStatusView.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.VISIBLE);
			mEditDelay.setText(""+(int) mDelayTime);
		}
	}
	
	/**
	 * Room mode sends cmd immediately. Both scene modes validate the delay, save cmd with it, and
	 * close the screen, so one tap on open, close or stop commits the entry, unlike the toggle.
	 */
	public void current_run(char cmd){
		if(mStartby.startsWith("roomDevice")) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		} else if(mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit"))
		{
			final String s=mEditDelay.getText().toString();
			int delay  = 0;
			try {
				 // Empty or non-numeric text leaves delay at 0; for example, "" or "abc" both give
				 // 0.
				 delay=Integer.valueOf(s);
			} catch (NumberFormatException e) {
			}
			// A value above 255 shows a message and returns without saving or finishing, so the
			// user can correct it. For example, 300 is rejected and 255 is kept.
			if (delay>255) {
				showMessage(R.string.exceed_max_delay);
				return ;
			}
			
			if(mStartby.startsWith("sceneDeviceAdd")) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = cmd;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char)(delay);
				
				// After adding, SceneDeviceAddActivity opens with startby "edit" and the scene id,
				// and finish then closes this screen.
				mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle b = new Bundle();
				b.putString("startby", "edit");
				b.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(b);
				startActivity(intent);
			}else if(mStartby.startsWith("sceneDeviceEdit")) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = cmd;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char)(delay);
				mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
			}
			finish();
		}
	}
	
	/**
	 * Applies the same delay check as current_run but saves mCmd, the command set by the toggle or
	 * at start. In room mode nothing is saved, and the OK button is hidden there anyway.
	 */
	private void getBteOk() {
		final String s=mEditDelay.getText().toString();
		int delay  = 0;
		try {
			 delay=Integer.valueOf(s);
		} catch (NumberFormatException e) {
		}
		if (delay>255) {
			showMessage(R.string.exceed_max_delay);
			return ;
		}
		if(mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
			if(mStartby.startsWith("sceneDeviceAdd")) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = mCmd;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char)(delay);
				mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle b = new Bundle();
				b.putString("startby", "edit");
				b.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(b);
				startActivity(intent);
			}else if(mStartby.startsWith("sceneDeviceEdit")) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = mCmd;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char)(delay);
				mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
			}
			finish();
		} 
	};
	/**
	 * 隐藏键盘
	 * @param v
	 */
	public void onHidden(View v) {
		// Hides the soft keyboard opened for the delay field.
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
