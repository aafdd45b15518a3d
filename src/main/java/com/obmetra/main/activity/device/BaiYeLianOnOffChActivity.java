/*
 * Screen for one curtain device that shows a slat-angle image and sends open, close, stop and
 * angle commands. The "startby" extra picks the mode. In roomDevice mode, commands go straight to
 * ShService.deviceExe, and the view reloads the service's device record whenever the handler
 * registered in onResume gets an update. In scene modes, the chosen command and a delay of at most
 * 255 are stored through sceneDeviceAdd or sceneDeviceUpdate for the scene in myTempCreateScene,
 * then the screen closes. mProgress, the seek bar and getProgress's image are kept in step
 * throughout.
 */
package com.obmetra.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.scene.SceneDeviceAddActivity;

public class BaiYeLianOnOffChActivity extends BaseActivity implements
		View.OnClickListener {

	private ShService mShService;
	private Button mCurrentOkBtn;
	private Button mCurrentCloseBtn;
	private Button mCurrentOpenBtn;
	private Button mCurrentStopBtn;
	private SeekBar mDevSeekBar;
	private TextView mTextDelay;
	private EditText mEditDelay;
	private TextView mStatusView;
	private Button leftBtn;
	private TextView titleContent;
	private ImageView mImageView;

	private int mStatus;

	private int mProgress;

	/**
	 * Holds the mode, chosen by prefix: roomDevice, sceneDeviceAdd or sceneDeviceEdit; the
	 * branches below test these prefixes.
	 */
	private String mStartby = null;
	private char mDelayTime = 0;
	/**
	 * True means the open command (0) is the current choice and false the close command (0x80);
	 * getBteOk turns it back into the command it saves.
	 */
	private boolean mIsOpen = true;
	private int mCmd;
	/**
	 * Starting command of a new scene action, so such an action begins in the closed choice.
	 */
	static final char DEFAULT_CMD = 0x80;
	private String mDeviceMask;
	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) getApplication()).getShService();
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		mStartby = mBundle.getString("startby");
		mDeviceMask = mBundle.getString("devicemask");

		mDeviceData = mShService.get_device(mDeviceMask);
		// Only a status of 0 counts as open; 0x80 and any other value count as closed.
		if (mStartby.startsWith("roomDevice")) {
			mStatus = (int) mDeviceData.zdstatus;
			if (mStatus == 0) {
				mIsOpen = true;
			} else if (mStatus == 0x80) {
				mIsOpen = false;
			} else {
				mIsOpen = false;
			}
		} else {
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				mCmd = mBundle.getChar("cmd");
				mDelayTime = mBundle.getChar("delaytime");
			}

			if (mCmd == 0) {
				mIsOpen = true;
			} else if (mCmd == 0x80) {
				mIsOpen = false;
			} else {
				mIsOpen = false;
			}

		}
		setContentView(R.layout.device_baiye_curtain);

		initLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the handler so service updates stop reaching this screen while paused;
		// onResume registers it again.
		mShService.set_activity_handler(null);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean iUpdate = false;
			switch (msg.what) {
			// Refreshes only for a device record whose zdmac matches this screen's device, while
			// message 80 refreshes unconditionally. Both are ignored in scene modes.
			case 23:
				DeviceInfo d = (DeviceInfo) msg.obj;
				if ((d != null)
						&& (mDeviceMask.equals(d.zdmac))
						&& (mStartby.startsWith("roomDevice"))) {
					iUpdate = true;

				}
				break;
			case 80:
				if (mStartby.startsWith("roomDevice")) {
					iUpdate = true;
				}
				break;

			}
			if (iUpdate) {
				invalid();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler);

		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}

	}

	private void initTitle(String str) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(str);
		leftBtn.setOnClickListener(this);
	}

	/**
	 * If the listener is attached and the value changes, setProgress also calls onProgressChanged
	 * with fromUser false, so no command is sent from here; getProgress then updates the image.
	 */
	private void setBaiYeLianSeekBar(int mProgress) {
		this.mProgress = mProgress;
		mDevSeekBar.setProgress(this.mProgress);

		getProgress();
	}

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Records whether the latest change came from the user, so onStopTrackingTouch sends a
		// command only after a real drag.
		boolean flag;

		// 当拖动条的滑块位置发生改变时触发该方法
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			flag = fromUser;
			mProgress = progress;
			getProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Sends the angle itself as the command, with zdtype 1. In scene modes a drag only
			// changes mProgress and the image.
			if (mStartby.startsWith("roomDevice")) {
				DeviceInfo d = new DeviceInfo();
				d.zdcmd = (char) mProgress;
				d.roomType = mDeviceData.roomType;
				d.roomIndex = mDeviceData.roomIndex;
				d.zdtype = 1;
				d.zdmac = mDeviceData.zdmac;
				if (flag) {
					mShService.deviceExe(d);
				}
			}
		}

	};

	private void initLayout() {
		initTitle(mDeviceData.zdname);
		mImageView = (ImageView) findViewById(R.id.device_baiye_curtain_slide);
		mImageView.setOnClickListener(this);
		// getProgress, reached through setBaiYeLianSeekBar below, replaces this background
		// straight away.
		if (mStatus == 0) {
			mImageView.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
		} else {
			mImageView
					.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
		}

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
		mDevSeekBar = (SeekBar) findViewById(R.id.dev_curtain_seekbar);

		// In roomDevice mode mCmd stays 0, so the seek bar starts at 180 until invalid() in
		// onResume loads the device's real angle.
		if (mCmd == 0) {
			setBaiYeLianSeekBar(180);
		} else {
			setBaiYeLianSeekBar(0);
		}
		mDevSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		mStatusView = (TextView) findViewById(R.id.device_light_isStatus);

		if (mStartby.startsWith("roomDevice")) {
			mTextDelay.setVisibility(View.GONE);
			mEditDelay.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.GONE);

			mStatusView.setText(getStatusText(mStatus, mProgress));
		} else {
			mEditDelay.setVisibility(View.VISIBLE);
			mTextDelay.setVisibility(View.VISIBLE);
			mStatusView.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.VISIBLE);

			// Shows 0 for a new action and the passed delay when editing.
			mEditDelay.setText("" + (int) mDelayTime);
		}

	}

	/**
	 * The images mirror around 90: both 0 and 180 show ic_device_curtain_venetian_blind, and 40
	 * (range 31–45) and 140 (range 136–150) both get the forty-five image. Values outside 0–180
	 * leave the image unchanged.
	 */
	private void getProgress() {
		if (mProgress == 0) {
			mImageView
					.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
		} else if (mProgress > 0 && mProgress <= 15) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fifteen);
		} else if (mProgress <= 30) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_thirty);
		} else if (mProgress <= 45) {
			mImageView
					.setBackgroundResource(R.drawable.dev_curtain_fourty_five);
		} else if (mProgress <= 60) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_sixty);
		} else if (mProgress <= 75) {
			mImageView
					.setBackgroundResource(R.drawable.dev_curtain_seventy_five);
		} else if (mProgress <= 90) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_ninety);
		} else if (mProgress <= 105) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_ninety);
		} else if (mProgress <= 120) {
			mImageView
					.setBackgroundResource(R.drawable.dev_curtain_seventy_five);
		} else if (mProgress <= 135) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_sixty);
		} else if (mProgress <= 150) {
			mImageView
					.setBackgroundResource(R.drawable.dev_curtain_fourty_five);
		} else if (mProgress <= 165) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_thirty);
		} else if (mProgress < 180) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fifteen);
		} else if (mProgress == 180) {
			mImageView
					.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.device_current_ok:
			getBteOk();
			break;

		// Close and open move the seek bar to 0 or 180 and send 0x80 or 0, and stop sends 0xff
		// without changing the angle. In scene modes, current_run saves that command instead and
		// closes the screen.
		case R.id.device_current_close:
			mIsOpen = false;
			setBaiYeLianSeekBar(0);
			current_run((char) (0x80));
			break;

		case R.id.device_current_stop:
			current_run((char) (0xff));
			break;

		case R.id.device_current_open:
			mIsOpen = true;
			setBaiYeLianSeekBar(180);
			// Overrides the image getProgress chose for 180.
			mImageView.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
			current_run((char) (0));
			break;

		case R.id.btn_left:
			this.finish();
			break;

		case R.id.device_baiye_curtain_slide:
			current_imgclick_run();
			break;

		default:
			break;
		}
	}

	/**
	 * Tapping the image toggles between open and closed. In roomDevice mode it sends 0 or 0x80
	 * with zdtype 0. In scene modes it only flips mIsOpen and the image, and getBteOk saves that
	 * choice later. The angle itself is not changed; the final setProgress reapplies the current
	 * mProgress.
	 */
	public void current_imgclick_run() {
		if (mStartby.startsWith("roomDevice")) {
			if (true == mIsOpen) {
				mIsOpen = false;

				if (mProgress == 0) {
					mImageView
							.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
				} else {
					getProgress();
				}
				DeviceInfo d = new DeviceInfo();
				d.zdcmd = (char) (0x80);
				d.roomType = mDeviceData.roomType;
				d.roomIndex = mDeviceData.roomIndex;
				d.zdtype = 0;
				d.zdmac = mDeviceData.zdmac;
				mShService.deviceExe(d);
			} else {
				mIsOpen = true;
				mImageView
						.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
				DeviceInfo d = new DeviceInfo();
				d.zdcmd = (char) (0);
				d.roomType = mDeviceData.roomType;
				d.roomIndex = mDeviceData.roomIndex;
				d.zdtype = 0;
				d.zdmac = mDeviceData.zdmac;
				mShService.deviceExe(d);
			}
		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			if (true == mIsOpen) {
				mIsOpen = false;
				if (mProgress == 0) {
					mImageView
							.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
				} else {
					getProgress();
				}
			} else {
				mIsOpen = true;
				mImageView
						.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
			}

		}

		mDevSeekBar.setProgress(mProgress);
	}

	/**
	 * In roomDevice mode the status is sent at once. In scene modes a blank or non-numeric delay
	 * counts as 0, and a delay above 255 shows a message and keeps the screen open. Otherwise the
	 * action is added or updated and the screen finishes; adding also opens SceneDeviceAddActivity
	 * in "edit" mode for the same scene id.
	 */
	public void current_run(char status) {

		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo d = new DeviceInfo();
			d.zdcmd = (char) status;
			d.roomType = mDeviceData.roomType;
			d.roomIndex = mDeviceData.roomIndex;
			d.zdmac = (mDeviceData.zdmac);
			mShService.deviceExe(d);
		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			String delaystr = mEditDelay.getText().toString();
			int delayvalue = 0;
			try {
				delayvalue = Integer.valueOf(delaystr);
			} catch (NumberFormatException nfe) {
				delayvalue = 0;
			}

			if (delayvalue > 255) {
				showMessage(R.string.exceed_max_delay);
				return;
			}

			if (mStartby.startsWith("sceneDeviceAdd")) {
				DeviceInfo d = new DeviceInfo();
				d.zdcmd = (char) status;
				d.roomType = mDeviceData.roomType;
				d.roomIndex = mDeviceData.roomIndex;

				d.zdmac = mDeviceData.zdmac;
				d.delayTime = (char) delayvalue;
				mShService.sceneDeviceAdd(d, mSceneData.sceneId);

				Intent mIntent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("startby", "edit");
				mBundle.putChar("sceneid", mSceneData.sceneId);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				Log.v("tester", "sceneDeviceEdit");
				DeviceInfo d = new DeviceInfo();
				d.zdcmd = (char) status;
				d.roomType = mDeviceData.roomType;
				d.roomIndex = mDeviceData.roomIndex;

				d.zdmac = mDeviceData.zdmac;
				d.delayTime = (char) delayvalue;
				mShService.sceneDeviceUpdate(d, mSceneData.sceneId);
			}
			finish();
		}
	}

	/**
	 * Saves the open or closed choice in mIsOpen as 0 or 0x80, not the seek bar angle. Unlike
	 * current_run, the delay text is trimmed first, so " 12 " parses as 12. Does nothing in
	 * roomDevice mode.
	 */
	private void getBteOk() {

		String delaystr = mEditDelay.getText().toString().trim();
		int delayvalue = 0;
		try {
			delayvalue = Integer.valueOf(delaystr);
		} catch (NumberFormatException nfe) {
			delayvalue = 0;
		}

		if (delayvalue > 255) {
			showMessage(R.string.exceed_max_delay);
			return;
		}
		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {

			int status = mIsOpen ? 0 : 0x80;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				DeviceInfo d = new DeviceInfo();
				d.zdcmd = (char) status;
				d.roomType = mDeviceData.roomType;
				d.roomIndex = mDeviceData.roomIndex;
				d.zdmac = mDeviceData.zdmac;
				d.delayTime = (char) delayvalue;
				mShService.sceneDeviceAdd(d, mSceneData.sceneId);

				Intent mIntent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("startby", "edit");
				mBundle.putChar("sceneid", mSceneData.sceneId);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				Log.v("tester", "sceneDeviceEdit delay=" + delayvalue);
				DeviceInfo d = new DeviceInfo();
				d.zdcmd = (char) status;
				d.roomType = mDeviceData.roomType;
				d.roomIndex = mDeviceData.roomIndex;

				d.zdmac = mDeviceData.zdmac;
				d.delayTime = (char) delayvalue;
				mShService.sceneDeviceUpdate(d, mSceneData.sceneId);
			}
			finish();
		}
	}

	/**
	 * 根据手机的分辨率将dp单位转换成像素
	 * 
	 * @param context
	 *            上下文对象
	 * @param dpValue
	 *            传入dp值
	 */
	public static int getDipUpdatePx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 10.3 dp gives
		// 20.6 + 0.5 = 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Order matters: 0, 0x80 and 0xFF get their labels before the range checks, so 0 never shows
	 * as 0% and 128 or 255 never as 100%. Values 1 to 99 show as a percentage, and other values
	 * are clamped to 0% or 100%. Status 50 with angle 90 gives the device_status label, "50%", a
	 * space, "90" and the angle unit.
	 */
	private String getStatusText(int status, int angle) {
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.device_status));
		if (status == 0) {
			sb.append(getResources().getText(com.dooya.idsdk.R.string.curtain_open));
		} else if (status == 0x80) {
			sb.append(getResources().getText(com.dooya.idsdk.R.string.curtain_close));
		} else if (status == 0xFF) {
			sb.append(getString(R.string.btn_stop));
		} else if (status >= 0 && status < 100) {
			sb.append(status + "%");
		} else if (status < 0) {
			sb.append("0%");
		} else if (status >= 100) {
			sb.append("100%");
		}
		sb.append(" ").append(angle).append(getString(R.string.angle_unit));
		return sb.toString();
	}

	/**
	 * Reloads the device from the service and takes its engle field as the current angle, then
	 * updates the status text, seek bar and image. It is called only in roomDevice mode, from
	 * onResume and from the handler.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		this.mProgress = mDeviceData.engle;
		mStatusView.setText(getStatusText((int) mDeviceData.zdstatus,
				mProgress));
		setBaiYeLianSeekBar(mProgress);
		mImageView.postInvalidate();
		mStatusView.postInvalidate();
	}

	/**
	 * Hides the soft keyboard opened for the delay field.
	 */
	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
