/*
 * Shows and drives one awning device, either live from a room or as an entry being added to or
 * edited in a scene, depending on the "startby" extra. onCreate reads the extras, loads the device
 * from the shared service and decides the initial open or closed state; initData then wires the
 * views. In room mode, every button sends a command through the service at once, and the Handler
 * refreshes the view from service callbacks while the activity is resumed. In scene mode, the
 * command and a delay of 0 to 255 are stored in the scene held by the service instead.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.scene.SceneDeviceAddActivity;

public class DeviceAwing extends BaseActivity implements View.OnClickListener {

	/*- 开启 -*/
	private static final char DEFAULT_CMD = '\u0080';

	/**
	 * 删除设备
	 */
	public static final int DEV_DEL = 2;
	/**
	 * 打开的百叶窗按钮
	 */
	private Button mCurrentOpenBtn;
	/*** 进入到的 标识字符串 ***/
	private String mStartby = null;
	/***
	 * 电器的MAC地址
	 ***/
	private String mDeviceMask;
	/** 设备状态值 **/
	private int mStatus;
	/*** 场景中的指令 ***/
	private char mCmd;
	/***
	 * 延迟时间
	 ***/
	private char mDelayTime = 0;
	/**
	 * 设备数据信息
	 */
	private DeviceInfo mDeviceData = null;
	/*** 当前场景数据信息 ***/
	private ScreenZg mSceneData = null;
	/*** 百叶窗的图片 ***/
	private ImageView mImageView;
	/*** 是否为打开状态 ***/
	private boolean mIsOpen = true;
	/**
	 * 返回按钮
	 */
	private Button leftBtn;
	/** 标题栏标题 **/
	private TextView titleContent;
	/**
	 * 设备状态
	 */
	private TextView mStatusView;
	/**
	 * 延迟输入框
	 */
	private EditText mEditDelay;
	/**
	 * 延迟文本
	 */
	private TextView mTextDelay;
	/**
	 * 确认按钮
	 */
	private Button mCurrentOkBtn;
	/**
	 * 关闭按钮
	 */
	private Button mCurrentCloseBtn;
	/**
	 * 停止按钮
	 */
	private Button mCurrentStopBtn;

	/*** 设备服务 ***/
	private ShService mShService;

	/**
	 * Receives device messages only between onResume and onPause, because the service handler is
	 * cleared in onPause.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Set only in room mode: for what 23, the message must also carry a DeviceInfo with
			// this activity's MAC; for what 80, any message refreshes.
			boolean isIvalid = false;
			switch (msg.what) {
			case 23:
				DeviceInfo dev = (DeviceInfo) msg.obj;
				if (dev != null && mDeviceMask.equals(dev.zdmac)
						&& mStartby.startsWith("roomDevice"))
					isIvalid = true;
				break;
			case 80:
				if (mStartby.startsWith("roomDevice"))
					isIvalid = true;
				break;

			default:
				break;
			}
			if (isIvalid) {
				invalid();
			}

		}
	};

	/*****************************************************************************
	 * 
	 * 函数名称: onCreate 功能描述: 创建窗口，初始化所有数据和显示
	 * 
	 * @param savedInstanceState
	 *            窗口的状态
	 *****************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		// mActivity is assigned before super.onCreate, so the base class already sees this
		// instance during its own setup.
		super.onCreate(savedInstanceState);

		mShService = ((ShApplication) getApplication()).getShService();

		/* 上一个界面传递来的数据 */
		Bundle savedBundle = this.getIntent().getExtras();
		mStartby = savedBundle.getString("startby");
		mDeviceMask = savedBundle.getString("devicemask");

		// In scene mode the device is still loaded here, because its name, room and MAC are copied
		// into every command and scene entry.
		mDeviceData = mShService.get_device(mDeviceMask);

		if (mStartby.startsWith("roomDevice")) {
			/* 普通房间 */
			mStatus = mDeviceData.zdstatus;
			// Any status other than 0 or 128 is shown as closed at start.
			if (mStatus == 0) {
				mIsOpen = false;
			} else if (mStatus == 128) {
				mIsOpen = true;
			} else {
				/* 未知电器状态 */
				mIsOpen = false;
			}
		} else {
			/* 场景数据 */
			mSceneData = mShService.myTempCreateScene;

			// If startby starts with neither scene prefix, mCmd keeps its default of 0 and the
			// awning starts closed.
			if (mStartby.startsWith("sceneDeviceAdd")) {
				/* 场景增加设备 */
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				/* 场景编辑设备 */
				mCmd = savedBundle.getChar("cmd");
				mDelayTime = savedBundle.getChar("delaytime");
			}

			if (mCmd == 0) {
				/* 关闭状态 */
				mIsOpen = false;
			} else if (mCmd == (char) DEFAULT_CMD) {
				/* 默认开状态 */
				mIsOpen = true;
			} else {
				/* 默认为关 */
				mIsOpen = false;
			}
		}

		// Must come before initData, which looks up the views of this layout.
		setContentView(R.layout.device_awning);

		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/* 停止接收设备消息 */
		mShService.set_activity_handler(null);
		// Detaching the handler stops service updates from reaching views of a paused screen.
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* 接收设备消息 */
		mShService.set_activity_handler(mHandler);

		// Reloads the status each time the screen returns, so changes made while it was paused are
		// shown.
		if (mStartby.startsWith("roomDevice")) {
			/* 普通房间 */
			invalid();
		}
	}

	private void invalid() {
		mDeviceData = null;
		// Reads the current record from the service again instead of trusting the copy from
		// onCreate.
		mDeviceData = mShService.get_device(mDeviceMask);
		if (mDeviceData.zdstatus == 0) {
			change_curtainimg(false);
		} else if (mDeviceData.zdstatus == 0x80) {
			change_curtainimg(true);
		} else if (mDeviceData.zdstatus == 0xFF) {
			mStatusView.setText(getResources().getString(
					R.string.device_status)
					+ getResources().getString(R.string.btn_stop));
		} else if (mDeviceData.zdstatus > 0 && mDeviceData.zdstatus < 0x64) {

			change_curtainimg(true);
		}

		// Replaces any text set above; for statuses other than 0, 128 and 255, only the status
		// label is left.
		mStatusView.setText(getStatusText(mDeviceData.zdstatus));

		mImageView.postInvalidate();
		mStatusView.postInvalidate();
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 *            操作的view
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_left:
			finish();
			break;

		case R.id.device_baiye_curtain_slide:
			current_onoff();
			break;
		case R.id.device_current_close:
			change_curtainimg(false);
			// Stop does not change the image, so after a stop mIsOpen still holds the last open or
			// close.
			current_run((char) 0);
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		case R.id.device_current_open:
			change_curtainimg(true);
			current_run((char) DEFAULT_CMD);
			break;
		case R.id.device_current_stop:
			current_run((char) 0xff);
			break;
		}
	}

	/*****************************************************************************
	 * 
	 * 函数名称: change_curtainimg 功能描述: 修改百叶窗的界面
	 * 
	 * @param isOpen
	 *            true 表示需要打开 false 表示需要闭合
	 *****************************************************************************/
	private void change_curtainimg(boolean isOpen) {
		mIsOpen = isOpen;
		if (mIsOpen) {
			/* 打开状态 */
			mImageView.setImageResource(R.drawable.device_awing_open);
		} else {
			/* 关闭状态 */
			mImageView.setImageResource(R.drawable.device_awing_close);
		}
	}

	/*****************************************************************************
	 * 
	 * 函数名称: current_onoff 功能描述: 窗帘打开/关闭 的运行
	 *****************************************************************************/
	public void current_onoff() {
		// Flips the image first, so the command below uses the new state: open sends 0x80 and
		// closed sends 0.
		if (mIsOpen) {
			/* 当前打开状态，点击后为关闭 */
			change_curtainimg(false);
		} else {
			change_curtainimg(true);
		}

		// In scene mode a tap only changes the image; the choice is saved later by OK.
		if (mStartby.startsWith("roomDevice")) {
			/* 普通房间，操作设备 */
			DeviceInfo dev = new DeviceInfo();
			dev.zdcmd = mIsOpen ? (char) DEFAULT_CMD : (char) 0; /*- 开 -*/
			dev.roomType = mDeviceData.roomType;
			dev.roomIndex = mDeviceData.roomIndex;
			dev.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(dev);

		}
	}

	/*****************************************************************************
	 * 
	 * 函数名称: getStatusText 功能描述: 设备状态文本显示
	 * 
	 * @param status
	 *            设备状态值
	 * @return 状态文本
	 *****************************************************************************/
	private String getStatusText(int status) {
		// Text is the status label followed by closed, open or stop for 0, 128 and 255; no word is
		// added for other values.
		StringBuilder builder = new StringBuilder();
		builder.append(getResources().getString(R.string.device_status));
		if (status == 0) {
			// 关闭
			builder.append(getResources().getText(
					com.dooya.idsdk.R.string.curtain_close));
		} else if (status == 128) {
			// 打开
			builder.append(getResources().getText(
					com.dooya.idsdk.R.string.curtain_open));
		} else if (status == 255) {
			builder.append(getString(R.string.btn_stop));
		}
		return builder.toString();
	}

	/*****************************************************************************
	 * 
	 * 函数名称: initTitle 功能描述: 初始化标题栏
	 * 
	 * @param title
	 *            标题文字
	 *****************************************************************************/
	private void initTitle(String title) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		// Back goes through onClick, which finishes the activity.
		leftBtn.setOnClickListener(this);
	}

	/*****************************************************************************
	 * 
	 * 函数名称: initData 功能描述: 初始化需要的数据
	 *****************************************************************************/
	private void initData() {
		// mDeviceData must be non-null here, since its name becomes the title.
		initTitle(mDeviceData.zdname);
		mImageView = (ImageView) findViewById(R.id.device_baiye_curtain_slide);

		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);

		mCurrentOkBtn = (Button) findViewById(R.id.device_current_ok);
		mCurrentOkBtn.setOnClickListener(this);

		mCurrentCloseBtn = (Button) findViewById(R.id.device_current_close);
		mCurrentCloseBtn.setOnClickListener(this);

		mCurrentOpenBtn = (Button) findViewById(R.id.device_current_open);
		mCurrentOpenBtn.setOnClickListener(this);
		mCurrentStopBtn = (Button) findViewById(R.id.device_current_stop);
		mCurrentStopBtn.setOnClickListener(this);
		// The image is clickable and toggles open and closed through current_onoff.
		mImageView.setOnClickListener(this);
		mStatusView = (TextView) findViewById(R.id.device_light_isStatus);

		// Sets the first image from the state chosen in onCreate.
		change_curtainimg(mIsOpen);

		int resId = R.string.btn_stop;
		// Default text: status 0 shows the on string, 0x80 the off string, and anything else stop.
		// It is then replaced in room mode or hidden in scene mode.
		if (mStatus == 0) {
			resId = R.string.on;
		} else if (mStatus == 0x80) {
			resId = R.string.off;
		}
		/* 未知电器状态 默认停止状态 */

		mStatusView.setText(getResources().getString(R.string.device_status)
				+ getResources().getString(resId));

		if (mStartby.startsWith("roomDevice")) {
			/* 普通房间 */
			mTextDelay.setVisibility(View.GONE);
			mEditDelay.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.GONE);
			mStatusView.setText(getStatusText(mStatus));

		} else {
			/* 场景 */
			mStatusView.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.VISIBLE);
			// Shows the stored delay as a number. For example, a new scene entry shows "0".
			mEditDelay.setText((int) mDelayTime + "");
		}
	}

	/*****************************************************************************
	 * 
	 * 函数名称: current_run 功能描述: 设备运行 场景 发送指令，点击运行 房间：点击更改本界面，点击电器运行
	 * 
	 * @param zdcmd
	 *            下发的指令
	 *****************************************************************************/
	public void current_run(char zdcmd) {
		// Room mode sends the command at once. Scene mode instead saves the command with the typed
		// delay and closes the screen.
		if (mStartby.startsWith("roomDevice")) {
			/* 普通房间 */
			DeviceInfo dev = new DeviceInfo();
			dev.zdcmd = zdcmd;
			dev.roomType = mDeviceData.roomType;
			dev.roomIndex = mDeviceData.roomIndex;
			dev.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(dev);
		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			String editString = mEditDelay.getText().toString();
			int value = 0;
			try {
				// Empty or non-numeric input leaves the delay at 0. For example, "abc" gives 0 and
				// "300" fails the check below.
				value = Integer.valueOf(editString);
			} catch (NumberFormatException e) {
			}
			if (value > 255) {
				// Nothing is saved and the screen stays open, so the delay can be corrected.
				showMessage(R.string.exceed_max_delay);
				return;
			}

			if (mStartby.startsWith("sceneDeviceAdd")) {
				/* 场景增加设备 */
				DeviceInfo dev = new DeviceInfo();
				dev.zdcmd = zdcmd;
				dev.roomType = mDeviceData.roomType;
				dev.roomIndex = mDeviceData.roomIndex;
				dev.zdmac = mDeviceData.zdmac;
				dev.delayTime = (char) value;
				mShService.sceneDeviceAdd(dev, mSceneData.sceneId);

				// After an add, the scene device list is opened with startby "edit" and the scene
				// id, and this screen then finishes.
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle b = new Bundle();
				b.putString("startby", "edit");
				b.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(b);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				/* 场景编辑设备 */
				DeviceInfo dev = new DeviceInfo();
				dev.zdcmd = zdcmd;
				dev.roomType = mDeviceData.roomType;
				dev.roomIndex = mDeviceData.roomIndex;
				dev.zdmac = mDeviceData.zdmac;
				dev.delayTime = (char) value;
				mShService.sceneDeviceUpdate(dev, mSceneData.sceneId);
			}

			// Runs for both scene modes, after the add or update.
			finish();
		}
	}

	/*****************************************************************************
	 * 
	 * 函数名称: getBteOk 功能描述: 点击按钮确定发送
	 *****************************************************************************/
	private void getBteOk() {
		// Parses and limits the delay in the same way as current_run.
		String editString = mEditDelay.getText().toString();
		int value = 0;
		try {
			value = Integer.valueOf(editString);
		} catch (NumberFormatException e) {
		}
		if (value > 255) {
			showMessage(R.string.exceed_max_delay);
			return;
		}
		// Does nothing in room mode, where the OK button is hidden.
		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			/* 场景(增加/编辑设备) */
			if (mStartby.startsWith("sceneDeviceAdd")) {
				/* 场景增加设备 */
				DeviceInfo dev = new DeviceInfo();
				// OK saves only open (0x80) or closed (0) from the current image state, never
				// stop.
				dev.zdcmd = mIsOpen ? (char) DEFAULT_CMD : (char) 0;
				dev.roomType = mDeviceData.roomType;
				dev.roomIndex = mDeviceData.roomIndex;
				dev.zdmac = mDeviceData.zdmac;
				dev.delayTime = (char) value;
				mShService.sceneDeviceAdd(dev, mSceneData.sceneId);

				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle b = new Bundle();
				b.putString("startby", "edit");
				b.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(b);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				/* 场景编辑设备 */
				DeviceInfo dev = new DeviceInfo();
				dev.zdcmd = mIsOpen ? (char) DEFAULT_CMD : (char) 0;
				dev.roomType = mDeviceData.roomType;
				dev.roomIndex = mDeviceData.roomIndex;
				dev.zdmac = mDeviceData.zdmac;
				dev.delayTime = (char) value;
				mShService.sceneDeviceUpdate(dev, mSceneData.sceneId);
			}

			finish();
		}

	}

	/**
	 * 关闭输入键盘
	 * 
	 * @param v
	 */
	public void onHidden(View v) {
		// Hides the soft keyboard that was opened for the delay field.
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
