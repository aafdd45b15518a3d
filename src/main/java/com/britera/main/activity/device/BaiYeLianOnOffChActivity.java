/*
 * A screen that controls one venetian-blind curtain device. It runs either on a live device from a
 * room ("roomDevice") or as a scene-entry editor ("sceneDeviceAdd" / "sceneDeviceEdit"), chosen by
 * the prefix of the "startby" extra. In room mode, clicks and seek-bar drags build DeviceInfo
 * commands and send them through the shared ShService. A Handler registered in onResume lets
 * service broadcasts re-read the device state. In scene mode, a command and a delay typed into a
 * text field are saved into the temporary scene held by the service, and the screen then closes.
 */
package com.britera.main.activity.device;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.scene.SceneDeviceAddActivity;

public class BaiYeLianOnOffChActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Mode selector from the intent; every check uses startsWith, so suffixed values still match,
	 * and it must be non-null because almost every method dereferences it.
	 */
	private String mStartby = null;
	private Button leftBtn;
	private Button mCurrentOpenBtn, mCurrentCloseBtn, mCurrentStopBtn, mCurrentOkBtn;
	private String mDeviceMask;
	/**
	 * Delay stored with a scene entry; taken from the extras in edit mode and shown as a number in
	 * the delay field.
	 */
	private char mDelayTime = 0x00;
	/**
	 * Only set in scene modes; in room mode it stays 0, so initLayout places the bar at 180 until
	 * invalid() loads the real angle.
	 */
	private int mCmd;
	private boolean mIsOpen = true;// 默认窗帘是开着的
	/**
	 * mProgress is the seek-bar value that also picks the curtain image; mStatus is only filled in
	 * room mode.
	 */
	private int mProgress, mStatus;
	/**
	 * Command value this screen treats as closed; 0x00 is treated as open and 0xff as stop.
	 */
	static final char DEFAULT_CMD = 0x80;
	private DeviceInfo mDeviceData = null;
	private ImageView mImageView;
	private TextView titleContent, mTextDelay, mStatusView;
	private EditText mEditDelay;
	private SeekBar mDevSeekBar;
	/**
	 * Scene being built, read from the service's temporary scene; only its sceneId is used.
	 */
	private ScreenZg mSceneData = null;
	private ShService mShService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field is already set while the base class runs
		// its onCreate.
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) getApplication()).getShService();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mStartby = bundle.getString("startby");
		mDeviceMask = bundle.getString("devicemask");
		// The same mask is later compared with zdmac in the handler to filter refresh messages.
		mDeviceData = mShService.get_device(mDeviceMask);

		// 根据传递过来的参数而定：如果用户从主界面点击进入（如startby=roomDevice），
		// 就显示设备当前的状态；否则按场景命令决定窗帘的开关显示。
		if (mStartby.startsWith("roomDevice")) {
			// 更新窗帘开关状态
			mStatus = mDeviceData.zdstatus;
			// Only status 0 counts as open; 0x80 and every other value both end up closed.
			if (mStatus == 0) {
				mIsOpen = true;
			} else if (mStatus == DEFAULT_CMD) {
				mIsOpen = false;
			} else {
				mIsOpen = false;
			}
		} else {// 场景操作
			// 存入临时的场景类型，刚进场景设备界面时，直接在上一个场景页面创建的。
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				// A new scene entry starts as closed with zero delay.
				mCmd = DEFAULT_CMD;
				mDelayTime = 0x00;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				// An edited entry restores the command and delay passed by the calling screen.
				mCmd = bundle.getChar("cmd");
				mDelayTime = bundle.getChar("delaytime");
			}
			if (mCmd == 0x00) {
				mIsOpen = true;
			} else if (mCmd == DEFAULT_CMD) {
				mIsOpen = false;
			} else {
				mIsOpen = false;
			}
		}
		// The layout must be set before initLayout, because initLayout looks up every view by id.
		setContentView(R.layout.device_baiye_curtain);
		initLayout();// 初始化布局
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is cleared while paused, so service notifications stop reaching this screen
		// when it is not visible.
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on every resume; room mode also reloads the device so the angle and status
		// are current.
		mShService.set_activity_handler(mHandler);
		if (mStartby.startsWith("roomDevice")) {
			invalid();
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

	/**
	 * Storing the value, moving the bar and picking the image together keep all three in step.
	 * setProgress also fires the listener with fromUser false if it is already attached.
	 */
	private void setBaiYeLianSeekBar(int degree) {
		mProgress = degree;
		mDevSeekBar.setProgress(mProgress);
		getProgress();
	}

	// 初始化布局：从主页进入时显示设备状态；场景编辑时显示延迟时间输入和确定按钮。
	private void initLayout() {
		initTitle(mDeviceData.zdname);
		mImageView = (ImageView) findViewById(R.id.device_baiye_curtain_slide);
		mImageView.setOnClickListener(this);
		if (mStatus == 0x00) {
			mImageView.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
		} else {
			mImageView.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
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
		// Open (cmd 0) puts the bar at 180 and anything else at 0. For example, a scene entry
		// saved with 0x80 opens at 0 and shows the venetian-blind image.
		if (mCmd == 0x00) {
			setBaiYeLianSeekBar(180);
		} else {
			setBaiYeLianSeekBar(0);
		}
		// The listener is attached after the first setProgress, so that initial placement does not
		// pass through onProgressChanged.
		mDevSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mStatusView = (TextView) findViewById(R.id.device_light_isStatus);

		// 主页继电器设备共享页面
		if (mStartby.startsWith("roomDevice")) {
			mTextDelay.setVisibility(View.GONE);
			mEditDelay.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.GONE);
			mStatusView.setText(getStatusText(mStatus, mProgress));
		} else {// 场景编辑页面
			mEditDelay.setVisibility(View.VISIBLE);
			mTextDelay.setVisibility(View.VISIBLE);
			mStatusView.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.VISIBLE);
			// The char is cast to int so the field shows its number: a delay of 5 shows "5".
			mEditDelay.setText("" + (int) mDelayTime);
		}
	}

	// 动态的改变窗帘的图片
	private void getProgress() {
		// The range is 0..180 and the images mirror around 90..105, e.g. 20 and 160 both give the
		// thirty image. Progress 0 shows the closed venetian-blind image. Values above 180 leave
		// the image unchanged.
		if (mProgress == 0) {
			mImageView.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
		} else if (mProgress > 0 && mProgress <= 15) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fifteen);
		} else if (mProgress <= 30) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_thirty);
		} else if (mProgress <= 45) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fourty_five);
		} else if (mProgress <= 60) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_sixty);
		} else if (mProgress <= 75) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_seventy_five);
		} else if (mProgress <= 90) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_ninety);
		} else if (mProgress <= 105) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_ninety);
		} else if (mProgress <= 120) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_seventy_five);
		} else if (mProgress <= 135) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_sixty);
		} else if (mProgress <= 150) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fourty_five);
		} else if (mProgress <= 165) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_thirty);
		} else if (mProgress < 180) {
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fifteen);
		} else if (mProgress == 180) {
			mImageView.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Records whether the last change came from the user; programmatic moves reset it to
		// false, so only real drags send a command.
		boolean flag;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			flag = fromUser;
			mProgress = progress;
			getProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// 用户拖动滑动条结束后，把滑动条的数值mProgress作为命令发送出去
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mStartby.startsWith("roomDevice")) {
				DeviceInfo deviceInfo = new DeviceInfo();
				// The dragged angle itself becomes the command with zdtype 0x01. For example,
				// releasing at 120 sends zdcmd 120, unlike the 0x00-typed open/close commands sent
				// by the image click.
				deviceInfo.zdcmd = (char) mProgress;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdtype = 0x01;
				deviceInfo.zdmac = mDeviceData.zdmac;
				if (flag) {
					mShService.deviceExe(deviceInfo);
				}
			}
		}
	};

	/** 构建一个Handler, */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Runs on the thread the Handler was created on, so calling invalid() here can update
		// views directly.
		@Override
		public void handleMessage(android.os.Message msg) {
			boolean refresh = false;
			switch (msg.what) {

			// Message 23 carries one DeviceInfo; the screen refreshes only when its zdmac equals
			// this screen's mask, and only in room mode.
			case 23:// 继电器设备状刷新通知(刷新一个)
				DeviceInfo updataObj = (DeviceInfo) msg.obj;
				if (updataObj != null) {
					if (mDeviceMask.equals(updataObj.zdmac)) {
						if (mStartby.startsWith("roomDevice")) {
							refresh = true;
						}
					}
				}
				break;

			// Message 80 refreshes regardless of which device changed.
			case 80:// 继电器设备状刷新通知(刷新所有)
				if (mStartby.startsWith("roomDevice")) {
					refresh = true;
				}
				break;
			}
			if (refresh) {
				invalid();
			}
		};
	};

	// 设置窗帘开关-手动点击
	@Override
	public void onClick(View view) {
		// In scene modes the open, close and stop buttons go through current_run, which saves the
		// entry and closes the screen immediately.
		switch (view.getId()) {
		case R.id.device_baiye_curtain_slide:
			current_imgclick_run();
			break;
		case R.id.device_current_open:
			mIsOpen = true;
			// The vertical image is set after setBaiYeLianSeekBar, overriding the venetian-blind
			// image that getProgress picks for 180.
			setBaiYeLianSeekBar(180);
			mImageView.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
			current_run((char) 0x00);
			break;
		case R.id.device_current_close:
			mIsOpen = false;
			setBaiYeLianSeekBar(0);
			current_run(DEFAULT_CMD);
			break;
		case R.id.device_current_stop:
			// Stop changes neither mIsOpen nor the bar position.
			current_run((char) 0xff);
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	// 当用户单击窗帘时，会调用此方法
	public void current_imgclick_run() {
		// 主页设备：切换开关状态并发送命令；场景设备：只切换显示的开关状态
		if (mStartby.startsWith("roomDevice")) {
			// Room mode flips mIsOpen and sends the matching open (0x00) or closed (0x80) command
			// with zdtype 0x00.
			if (mIsOpen) {
				mIsOpen = false;
				if (mProgress == 0) {
					mImageView.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
				} else {
					getProgress();
				}
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = DEFAULT_CMD;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdtype = 0x00;
				deviceInfo.zdmac = mDeviceData.zdmac;
				mShService.deviceExe(deviceInfo);
			} else {
				mIsOpen = true;
				mImageView.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = (char) 0x00;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdtype = 0x00;
				deviceInfo.zdmac = mDeviceData.zdmac;
				mShService.deviceExe(deviceInfo);
			}
		} else if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
			// Scene modes only flip the displayed state; nothing is sent or saved until OK is
			// pressed.
			if (mIsOpen) {
				mIsOpen = false;
				if (mProgress == 0) {
					mImageView.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
				} else {
					getProgress();
				}
			} else {
				mIsOpen = true;
				mImageView.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
			}
		}
		// Only the seek bar position is synced here, so the background chosen in either branch
		// above stays.
		mDevSeekBar.setProgress(mProgress);
	}

	/**
	 * In room mode the command is sent at once. In scene modes the delay is validated first, then
	 * the entry is added or updated and the screen finishes.
	 */
	public void current_run(char cmd) {
		/*
		 * 继电器设备
		 */
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		}
		/*
		 * 场景设备
		 */
		else if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
			String delayString = mEditDelay.getText().toString();
			// Empty or non-numeric text leaves the delay at 0. The text is not trimmed here, so "
			// 5" also gives 0.
			int delay = 0;
			try {
				delay = Integer.valueOf(delayString);
			} catch (NumberFormatException e) {
			}
			// Values above 255 show a message and keep the screen open with nothing saved; for
			// example "300" is refused.
			if (delay > 255) {
				showMessage(R.string.exceed_max_delay);
			} else {
				if (mStartby.startsWith("sceneDeviceAdd")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					// After the add, the scene list screen is opened in "edit" mode for the same
					// scene id.
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
					Intent intent = new Intent(BaiYeLianOnOffChActivity.this, SceneDeviceAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("startby", "edit");
					bundle.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (mStartby.startsWith("sceneDeviceEdit")) {
					Log.v("devtag", "sceneDeviceEdit");
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}
				// Reached by both scene branches; a refused delay never gets here.
				finish();
			}
		}
	}

	/**
	 * Hides the soft keyboard opened for the delay field.
	 */
	public void onHidden(View view) {
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Saves a scene entry from the OK button, using the same delay rules as current_run but with
	 * trimmed text. The command comes from the displayed open/closed state rather than from a
	 * button.
	 */
	private void getBteOk() {
		String delayString = mEditDelay.getText().toString().trim();
		int delay = 0;
		try {
			delay = Integer.valueOf(delayString);
		} catch (NumberFormatException e) {
		}
		// 根据窗帘的开关状态，cmd会赋上相应的值
		if (delay > 255) {
			showMessage(R.string.exceed_max_delay);
		} else {
			if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
				char cmd;
				// Closed maps to 0x80 and open maps to 0x00, matching the mapping used in
				// onCreate.
				if (!mIsOpen) {
					cmd = DEFAULT_CMD;
				} else {
					cmd = 0x00;
				}
				if (mStartby.startsWith("sceneDeviceAdd")) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
					Intent intent = new Intent(BaiYeLianOnOffChActivity.this, SceneDeviceAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("startby", "edit");
					bundle.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (mStartby.startsWith("sceneDeviceEdit")) {
					Log.v("devtag", "sceneDeviceEdit delay=" + delay);
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delay;
					mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}
				finish();
			}
		}
	}

	/**
	 * 返回作用为根据手机的分辨率从 dip 的单位装成为 px(像素)
	 */
	public static int getDipUpdatePx(Context context, float dpValue) {
		// Converts dp to pixels with rounding. For example, 10.3 dp at density 2.0 gives 20.6 +
		// 0.5 = 21.1, which becomes 21.
		final float scale = context.getResources().getDisplayMetrics().density;// 获取当前手机的像素密度
		return (int) (dpValue * scale + 0.5f);// 四舍五入取整
	}

	/**
	 * Builds the device-status label followed by the slat angle. Exact codes 0x00, 0x80 and 0xFF
	 * are checked first, so 128 shows off rather than 100%. Otherwise 1..99 shows as a percentage,
	 * negatives as 0% and anything from 100 up as 100%. For example, status 40 with angle 90 gives
	 * "...40% 90°".
	 */
	private String getStatusText(int stauts, int engle) {
		StringBuilder text;
		text = new StringBuilder();
		text.append(this.getResources().getString(R.string.device_status));
		if (stauts == 0x00) {
			text.append(this.getResources().getText(R.string.on));
		} else if (stauts == 0x80) {
			text.append(this.getResources().getText(R.string.off));
		} else if (stauts == 0xFF) {
			text.append(this.getString(R.string.btn_stop));
		} else if ((stauts >= 0) && (stauts < 100)) {
			text.append("" + stauts + "%");
		} else if (stauts < 0) {
			text.append("0%");
		} else if (stauts >= 100) {
			text.append("100%");
		}
		text.append(" ").append(engle).append("°");
		return text.toString();
	}

	/**
	 * Re-reads the device from the service, so later commands also use fresh roomType and
	 * roomIndex values. The stored engle becomes the bar position and the image, and the status
	 * text is rebuilt.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		mProgress = mDeviceData.engle;
		mStatusView.setText(getStatusText(mDeviceData.zdstatus, mProgress));
		setBaiYeLianSeekBar(mProgress);
		// Both views request a redraw after the background and text change.
		mImageView.postInvalidate();
		mStatusView.postInvalidate();
	}
}
