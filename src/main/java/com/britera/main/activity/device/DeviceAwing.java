/*
 * Controls an awning device, either directly from a room or as a step of a scene being added or
 * edited, chosen by the prefix of the "startby" extra. onCreate looks up the device by its
 * "devicemask" extra in the application's ShService, then sets the open flag from the device
 * status in room mode or from the scene command otherwise. In room mode each button sends a
 * DeviceInfo carrying the device's room type, room index and mac through deviceExe, and handler
 * messages 23 and 80 redraw the state. In scene modes the command and a delay of at most 255 are
 * saved with sceneDeviceAdd or sceneDeviceUpdate before the screen finishes. The handler is
 * registered in onResume and cleared in onPause.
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
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.scene.SceneDeviceAddActivity;

/**
 * 遮阳设备类
 * 
 */
public class DeviceAwing extends BaseActivity implements View.OnClickListener {
	public static final int DEV_DEL = 2;
	private ShService mShService;
	private Button leftBtn;
	private TextView titleContent;

	// 窗帘
	private ImageView mImageView;
	/**
	 * Checked with startsWith in almost every method, so the extra must be present or those calls
	 * fail.
	 */
	private String mStartby = null;
	/**
	 * Key for get_device, and compared with zdmac of devices pushed through the handler.
	 */
	private String mDeviceMask;
	/**
	 * Used only in scene modes; 0 for a new step, or the "delaytime" extra when editing.
	 */
	private char mDelayTime = 0;
	/**
	 * Open command given to a new scene step until the user toggles the image.
	 */
	private static final char DEFAULT_CMD = 0x80;
	/**
	 * Command that the OK button saves; current_onoff keeps it in step with the image.
	 */
	private char mCmd;

	// 单步设备数据
	private DeviceInfo mDeviceData = null;
	// 情景场景数据
	private ScreenZg mSceneData = null;
	// 百叶Open状态
	private boolean mIsOpen = true;
	private TextView mTextDelay;
	private EditText mEditDelay;
	/**
	 * Set only in room mode; in scene modes it keeps its default of 0.
	 */
	private int mStatus;
	private TextView mStatusView;
	private Button mCurrentOkBtn;
	private Button mCurrentCloseBtn;
	private Button mCurrentOpenBtn;
	private Button mCurrentStopBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);

		mShService = ((ShApplication) getApplication()).getShService();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		mStartby = b.getString("startby");
		mDeviceMask = b.getString("devicemask");

		// 获取从上个Activity传过来的设备数据
		mDeviceData = mShService.get_device(mDeviceMask);
		// Room mode: 0 means closed, 128 open, and any other value, such as 255 for stop, is drawn
		// as closed.
		if (mStartby.startsWith("roomDevice")) {// 获取设备原来的值
			mStatus = mDeviceData.zdstatus;
			// 百叶窗状态
			if (mStatus == 0) {
				mIsOpen = false;
			} else if (mStatus == 128) {
				mIsOpen = true;
			} else {
				mIsOpen = false;
			}
		} else {
			// 当前正在创建的场景数据
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				// 正在创建场景
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				// 编辑场景
				mCmd = b.getChar("cmd");
				mDelayTime = b.getChar("delaytime");
			}
			// If startby has neither scene prefix, mCmd stays 0 and the image starts closed.
			if (mCmd == 0) {
				mIsOpen = false;
			} else if (mCmd == 0x80) {
				mIsOpen = true;
			} else {
				mIsOpen = false;
			}
		}

		// Must come before initData, whose findViewById calls need the inflated layout.
		setContentView(R.layout.device_awning);
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the service from posting device updates to this screen while it is paused.
		mShService.set_activity_handler(null);
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler);
		// Device state may have changed while paused, so room mode re-reads it.
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}
	}

	// UI更新
	private void invalid() {
		// 重新获取当前设备数据
		mDeviceData = null;
		// Reads the latest copy from the service instead of the one taken in onCreate.
		mDeviceData = mShService.get_device(mDeviceMask);
		// 再获取窗图片状态
		if (mDeviceData.zdstatus == 0) {
			change_curtainimg(false);
		} else if (mDeviceData.zdstatus == 0x80) {
			change_curtainimg(true);
		} else if (mDeviceData.zdstatus == 0xFF) {
			mStatusView.setText(getResources().getString(R.string.device_status) + getResources().getString(R.string.btn_stop));
		} else if (mDeviceData.zdstatus > 0 && mDeviceData.zdstatus < 100) {
			change_curtainimg(true);
		}
		// 显示和图片图片是一致的
		mStatusView.setText(getStatusText(mDeviceData.zdstatus));
		mImageView.postInvalidate();
		mStatusView.postInvalidate();
	}

	// 更新遮阳图片状态
	private void change_curtainimg(boolean isOpen) {
		// Keeps mIsOpen in step with the picture, so current_onoff toggles from what the user
		// sees.
		mIsOpen = isOpen;
		if (mIsOpen) {
			mImageView.setImageResource(R.drawable.device_awing_open);
		} else {
			mImageView.setImageResource(R.drawable.device_awing_close);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_baiye_curtain_slide:// 打开关闭按钮
			current_onoff();
			break;
		case R.id.device_current_open:// 打开按钮
			// Open and close change the image first; stop leaves it as it is. In scene modes
			// current_run saves this command and finishes without waiting for OK.
			change_curtainimg(true);
			current_run((char) 0x80);
			break;
		case R.id.device_current_close:// 关闭按钮
			change_curtainimg(false);
			current_run((char) 0x00);
			break;
		case R.id.device_current_stop:// 停止按钮
			current_run((char) 0xFF);
			break;
		case R.id.device_current_ok:// OK按钮
			getBteOk();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	// 控制打开关闭（change窗帘的图片）
	public void current_onoff() {
		// Flips the state; the command is built from the new value below.
		if (mIsOpen) {
			change_curtainimg(false);
		} else {
			change_curtainimg(true);
		}
		// 根据Startby决定是单步设备还是场景设备
		if (mStartby.startsWith("roomDevice")) {// 单步设备
			DeviceInfo sdata = new DeviceInfo();
			// change_curtainimg has already flipped mIsOpen, so the command sent is the new state:
			// 0x80 when now open, 0 when now closed. In scene modes a tap swaps the image and
			// records the command for the OK button.
			sdata.zdcmd = (char) (mIsOpen ? 0x80 : 0);
			sdata.roomType = mDeviceData.roomType;
			sdata.roomIndex = mDeviceData.roomIndex;
			sdata.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(sdata);
		} else {
			mCmd = (char) (mIsOpen ? 0x80 : 0);
		}
	}

	/**
	 * Starts from the status label and adds on for 0x80, off for 0 or stop for 255; any other
	 * value gets the label alone.
	 */
	private String getStatusText(int modelStatus) {
		StringBuilder builder = new StringBuilder();
		builder.append(getResources().getString(R.string.device_status));
		if (modelStatus == 0) {
			builder.append(getResources().getText(R.string.off));
		} else if (modelStatus == 0x80) {
			builder.append(getResources().getText(R.string.on));
		} else if (modelStatus == 255) {// 停止状态
			builder.append(getString(R.string.btn_stop));
		}
		return builder.toString();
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
		// mDeviceData must be non-null here, since get_device's result is used unchecked.
		initTitle(mDeviceData.zdname);// 标题
		// 遮阳图片
		mImageView = (ImageView) findViewById(R.id.device_baiye_curtain_slide);
		// 修改延迟
		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
		// 遮阳底部ui
		mCurrentOkBtn = (Button) findViewById(R.id.device_current_ok);
		mCurrentOkBtn.setOnClickListener(this);
		mCurrentCloseBtn = (Button) findViewById(R.id.device_current_close);
		mCurrentCloseBtn.setOnClickListener(this);
		mCurrentOpenBtn = (Button) findViewById(R.id.device_current_open);
		mCurrentOpenBtn.setOnClickListener(this);
		mCurrentStopBtn = (Button) findViewById(R.id.device_current_stop);
		mCurrentStopBtn.setOnClickListener(this);
		// *************事件*****************
		mImageView.setOnClickListener(this);
		mStatusView = (TextView) findViewById(R.id.device_light_isStatus);

		// 初始化状态UI
		change_curtainimg(mIsOpen);// 遮阳图片

		// Sets a first status text; in room mode it is replaced below, and in scene modes the view
		// is hidden.
		int statusid;
		// 状态显示称 开关停
		if (mStatus == 0) {
			statusid = R.string.on;
		} else if (mStatus == 128) {
			statusid = R.string.off;
		} else if (mStatus == 255) {
			statusid = R.string.btn_stop;
		} else {
			statusid = R.string.btn_stop;
		}
		mStatusView.setText(getResources().getString(R.string.device_status) + getResources().getString(statusid));

		// Delay field and OK button only make sense for a scene step.
		if (mStartby.startsWith("roomDevice")) {// 房间设备不显示延迟设置
			mTextDelay.setVisibility(View.GONE);
			mEditDelay.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.GONE);
			mStatusView.setText(getStatusText(mStatus));
		} else {
			mStatusView.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.VISIBLE);
			// Shows the delay as a decimal number, e.g. char 5 becomes "5".
			mEditDelay.setText("" + (int) mDelayTime);
		}
	}

	// 根据命令（窗帘打开、关闭、停止）
	public void current_run(char _cmd) {
		if (mStartby.startsWith("roomDevice")) {// 单步设备
			DeviceInfo sdata = new DeviceInfo();
			sdata.zdcmd = _cmd;
			sdata.roomType = mDeviceData.roomType;
			sdata.roomIndex = mDeviceData.roomIndex;
			sdata.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(sdata);
		} else if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
			// Empty or non-numeric text counts as a delay of 0.
			String etime = mEditDelay.getText().toString();
			int delay = 0;
			try {
				delay = Integer.valueOf(etime);
			} catch (NumberFormatException ex) {
				delay = 0;
			}
			// Above 255 the user gets a message and nothing is saved, so the screen stays open.
			if (delay > 255) {
				showMessage(R.string.exceed_max_delay);
			} else {
				if (mStartby.startsWith("sceneDeviceAdd")) {// 添加
					DeviceInfo sdata = new DeviceInfo();
					sdata.zdcmd = _cmd;
					sdata.roomType = mDeviceData.roomType;
					sdata.roomIndex = mDeviceData.roomIndex;
					sdata.zdmac = mDeviceData.zdmac;
					sdata.delayTime = (char) delay;
					mShService.sceneDeviceAdd(sdata, mSceneData.sceneId);
					// After adding, opens the scene's device list with startby "edit" and the
					// scene id.
					Intent intent = new Intent(this, SceneDeviceAddActivity.class);
					Bundle b = new Bundle();
					b.putString("startby", "edit");
					b.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(b);
					startActivity(intent);
				} else if (mStartby.startsWith("sceneDeviceEdit")) {// 编辑
					DeviceInfo sdata = new DeviceInfo();
					sdata.zdcmd = _cmd;
					sdata.roomType = mDeviceData.roomType;
					sdata.roomIndex = mDeviceData.roomIndex;
					sdata.zdmac = mDeviceData.zdmac;
					sdata.delayTime = (char) delay;
					mShService.sceneDeviceUpdate(sdata, mSceneData.sceneId);
				}
				// Closes this screen after either save.
				finish();
			}
		}
	}

	// 获取延迟时间然后跳转到场景设备列表页面
	private void getBteOk() {
		// Parsed the same way as in current_run, e.g. "300" is refused and "abc" is saved as 0.
		String etime = mEditDelay.getText().toString();
		int delay = 0;
		try {
			delay = Integer.valueOf(etime);
		} catch (NumberFormatException ex) {
			delay = 0;
		}
		if (delay > 255) {
			showMessage(R.string.exceed_max_delay);
		} else {
			// In room mode OK does nothing; the button is hidden there anyway.
			if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
				if (mStartby.startsWith("sceneDeviceAdd")) {
					// Like current_run, this saves the command with the device and the delay.
					DeviceInfo sdata = new DeviceInfo();
					sdata.zdcmd = mCmd;
					sdata.roomType = mDeviceData.roomType;
					sdata.roomIndex = mDeviceData.roomIndex;
					sdata.zdmac = mDeviceData.zdmac;
					sdata.delayTime = (char) delay;
					mShService.sceneDeviceAdd(sdata, mSceneData.sceneId);
					Intent intent = new Intent(this, SceneDeviceAddActivity.class);
					Bundle b = new Bundle();
					b.putString("startby", "edit");
					b.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(b);
					startActivity(intent);
				} else if (mStartby.startsWith("sceneDeviceEdit")) {
					DeviceInfo sdata = new DeviceInfo();
					// Saves the last toggled state, or the value passed in when nothing was
					// toggled.
					sdata.zdcmd = mCmd;
					sdata.roomType = mDeviceData.roomType;
					sdata.roomIndex = mDeviceData.roomIndex;
					sdata.zdmac = mDeviceData.zdmac;
					sdata.delayTime = (char) delay;
					mShService.sceneDeviceUpdate(sdata, mSceneData.sceneId);
				}
				finish();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			boolean isNeedupdate = false;
			// Message 23 carries one updated DeviceInfo; only an update for this device in room
			// mode triggers a redraw. Message 80 redraws in room mode whatever it carries.
			switch (msg.what) {
			case 23:
				DeviceInfo updataObj = (DeviceInfo) msg.obj;
				if (updataObj != null) {
					if (mDeviceMask.equals(updataObj.zdmac) && mStartby.startsWith("roomDevice")) {
						isNeedupdate = true;
					}
				}
				break;

			case 80:
				if (mStartby.startsWith("roomDevice")) {
					isNeedupdate = true;
				}
				break;
			}
			if (isNeedupdate)
				invalid();
		}
	};

	public void onHidden(View view) {
		// Hides the soft keyboard opened for the delay field.
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(), 2);
	}
}
