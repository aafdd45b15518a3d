/*
 * Shows a vertical venetian-blind control screen and sends its settings either to a live device or
 * into a scene. onCreate reads the mode from the "startby" extra and loads the device, and for
 * scene modes the starting command. The blind image can be dragged down or up. Its covered
 * fraction dx drives both the image and a percent bubble, which are repositioned on each pre-draw.
 * A seek bar sets the slat angle from 0 to 180. In room mode, changes go straight to
 * ShService.deviceExe; in scene modes the OK, open, close or stop button saves a command with a
 * delay and then finishes.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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

/**
 * 百叶帘--垂直
 */
public class BaiYeLianXingChActivity extends BaseActivity implements
		View.OnClickListener {

	private Button leftBtn;
	private TextView titleContent;

	/**
	 * Command value for close. Scene-add starts with it; 0 is open and 255 is stop.
	 */
	private static final char DEFAULT_CMD = 128;

	private String mStartby = null;
	private ShService mShService = null;
	private String mDeviceMask = null;
	private char mDelayTime = 0;
	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;

	/**
	 * Device status read on creation. It is set only in room mode and stays 0 otherwise.
	 */
	private int mStatus;
	/**
	 * Command being edited: the device status in room mode, or the scene command from the extras.
	 */
	private int mCmd;
	/**
	 * Slat angle on the seek bar, 0 to 180. It also picks the image in getProgress.
	 */
	private int mProgress;

	private EditText mEditDelay;
	private Button mCurrentOkBtn, mCurrentCloseBtn, mCurrentOpenBtn,
			mCurrentStopBtn;
	private TextView mTextDelay;
	private SeekBar mDevSeekBar;
	private ImageView mImageView;
	private FrameLayout mRrameLayout;
	private TextView mStatusView;

	private Button mBtnText;

	private int mBtnH;

	/**
	 * Raw screen Y recorded at ACTION_DOWN. Move deltas are measured from this point.
	 */
	private float mPressDownY = 0;
	/**
	 * Pre-draw guard so the bubble height is read only once.
	 */
	private boolean IsMeasured = false;
	/**
	 * Pre-draw guard so the image bounds are captured only once, at its first laid-out position.
	 */
	private boolean hasMeasured = false;
	/**
	 * Value of dx at touch-down. A drag offsets from this value, not from zero.
	 */
	private double mPercent = 0;
	/**
	 * Covered fraction of the blind, 0 to 1, where 1 means fully lowered. Only setInitHeight
	 * writes it.
	 */
	public double dx = 0;
	/**
	 * Image bounds from the first layout. Every later reposition is relative to mTop and
	 * mViewHeight.
	 */
	int mLeft = 0;
	int mTop = 0;
	int mRight = 0;
	int mBottom = 0;
	int mViewHeight = 0;

	public static final int DEV_DEL = 2;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			boolean refresh = false;
			switch (message.what) {
			case 80:
				if (mStartby.startsWith("roomDevice")) {
					refresh = true;
				}
				break;
			case 23:
				DeviceInfo updataObj = (DeviceInfo) message.obj;
				if (updataObj != null
						&& mDeviceMask.equals(updataObj.zdmac)
						&& mStartby.startsWith("roomDevice")) {
					refresh = true;
				}
				break;
			}

			if (refresh) {
				invalid();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mActivity is set before super.onCreate runs.
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) getApplication()).getShService();
		Intent i = getIntent();
		Bundle b = i.getExtras();
		mStartby = b.getString("startby");
		mDeviceMask = b.getString("devicemask");
		mDeviceData = mShService.get_device(mDeviceMask);
		// In room mode the live device status becomes the command. The scene branches take it from
		// the extras instead.
		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
			mCmd = mStatus;
		} else {
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = DEFAULT_CMD; // 默认全关
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				mCmd = b.getChar("cmd");
				mDelayTime = b.getChar("delaytime");
			}
		}
		// initData needs the layout inflated and mDeviceData loaded, and it must run before
		// setInitHeight, which uses mRrameLayout.
		setContentView(R.layout.device_baiye_curtain);
		initData();

		if (mStartby.startsWith("roomDevice")) {
			if (mDeviceData != null) {
				// Device status is read as a percent and turned into a 0..1 fraction. Close (128)
				// is fully covered, as the close button sets it; 255 gives 2.55, which
				// setInitHeight ignores, so dx stays 0.
				setInitHeight(mCmd == DEFAULT_CMD ? 1 : (double) (Integer.valueOf(mCmd)) / 100);
			}
		} else if (mStartby.startsWith("sceneDeviceEdit")
				|| mStartby.startsWith("sceneDeviceAdd")) {
			setInitHeight(mCmd == DEFAULT_CMD ? 1 : (double) (Integer.valueOf(mCmd)) / 100);
		}
		mBtnText = (Button) findViewById(R.id.device_baiye_curtain_percent);
		// Runs before every draw of the bubble, so it tracks dx while the user drags. Returning
		// true lets the draw go ahead.
		mBtnText.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!IsMeasured) {
							mBtnH = mBtnText.getHeight();
							IsMeasured = true;
						}

						setBubbleDxLayout(dx);

						return true;
					}
				});
		// The bubble shows only during a touch.
		mBtnText.setVisibility(View.INVISIBLE);
		// The first pass stores the image's laid-out bounds. Every pass then shifts the image to
		// match dx.
		mRrameLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!hasMeasured) {
							mLeft = mImageView.getLeft();
							mTop = mImageView.getTop();
							mRight = mImageView.getRight();
							mBottom = mImageView.getBottom();
							mViewHeight = mBottom - mTop;

							hasMeasured = true;
						}
						setInitDxLayout(); // 初始化 投影百叶帘图片所在的位置
						return true;
					}
				});
		mRrameLayout.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				// All three phases return true so the layout keeps receiving the gesture.
				final int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mBtnText.setVisibility(View.VISIBLE);
					mPressDownY = ev.getRawY();
					// 记录按下时滑块百叶帘所占的百分比
					mPercent = dx;
					break;
				case MotionEvent.ACTION_MOVE:

					float dy = ev.getRawY() - mPressDownY;
					// A finger move is turned into a fraction of the image height. Example: from
					// 0.5, dragging 60 px down on a 300 px image gives 0.5 + 0.2 = 0.7, shown as
					// "70%".
					double movedy = mPercent + (double) dy / mViewHeight;
					// Snapping near the ends gives exact 0 and 1. It also keeps overshoot inside
					// the range that setInitHeight accepts.
					if (movedy > 0.99) {
						movedy = 1;
					} else if (movedy < 0.01) {
						movedy = 0;
					}
					setInitHeight(movedy);
					mBtnText.setVisibility(View.VISIBLE);
					mBtnText.setText((int) (movedy * 100) + "%");
					mBtnText.postInvalidate();
					break;
				case MotionEvent.ACTION_UP:
					mBtnText.setVisibility(View.INVISIBLE);
					if (mStartby.startsWith("roomDevice")) {

						DeviceInfo deviceInfo = new DeviceInfo();
						// The final fraction is sent as a whole percent with zdtype 0, for example
						// 0.7 becomes 70. Scene modes send nothing here; OK saves the value later.
						deviceInfo.zdcmd = (char) (int) (getImageViewHeight() * 100);

						deviceInfo.roomType = mDeviceData.roomType;
						deviceInfo.roomIndex = mDeviceData.roomIndex;
						deviceInfo.zdtype = 0;
						deviceInfo.zdmac = mDeviceData.zdmac;
						mShService.deviceExe(deviceInfo);
					} else if (mStartby.startsWith("sceneDeviceEdit")) {

					} else if (mStartby.startsWith("sceneDeviceAdd")) {

					}
					// Raising the blind sets the seek bar to 180. Lowering it, or no change, sets
					// it to 0.
					if (getImageViewHeight() < mPercent) {
						 setBaiYeLianSeekbar(180);
					} else {
						setBaiYeLianSeekbar(0);
					}

					break;
				}
				return true;
			}

		});
	}


	@Override
	protected void onPause() {
		super.onPause();
		// The handler is registered only while the screen is in the foreground.
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler);
		// Reloads the status that may have changed while the screen was paused.
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}
	}

	/**
	 * Refetches the device and shows its status and angle (engle) on the label and seek bar. dx is
	 * not changed here.
	 */
	private void invalid() {

		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		mProgress = mDeviceData.engle;
		Log.i("fangmin", "%L:" + mDeviceData.zdstatus + "engle:" + mProgress);
		mStatusView.setText(getStatusText(mDeviceData.zdstatus, mProgress));
		setBaiYeLianSeekbar(mProgress);
		mImageView.postInvalidate();
		mStatusView.postInvalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_current_open:
			setInitHeight(0);
			setBaiYeLianSeekbar(180);
			current_run((char) 0);
			break;
		case R.id.device_current_close:
			setInitHeight(1);
			setBaiYeLianSeekbar(0);
			current_run((char) 128);
			break;
		case R.id.device_current_stop:
			current_run((char) 255);
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	// 获取拖动过后滑块百叶帘的百叶帘所占的百分比
	private double getImageViewHeight() {
		return dx;
	}

	// 初始化投影百叶帘图片滑动随手指的位置
	public void setInitDxLayout() {
		// dx 1 leaves the image at its original place; smaller values shift it up by the uncovered
		// part. Example: mTop 20, height 300, dx 0.7 gives y1 = -70, so the image spans -70 to
		// 230.
		int y1 = (int) (mTop + (dx - 1) * mViewHeight);
		mImageView.layout(mLeft, y1, mRight, mViewHeight + y1);
	}

	// 气泡绑定百叶帘滑动
	public void setBubbleDxLayout(double dy) {
		// Puts the bubble's bottom on the image's lower edge. With the numbers above it spans 230
		// - mBtnH to 230.
		int y1 = (int) (mTop + (dy - 1) * mViewHeight);
		mBtnText.layout(mBtnText.getLeft(), mViewHeight + y1 - mBtnH,
				mBtnText.getRight(), mViewHeight + y1);
	}

	// 外部设置投影百叶帘滑块所在的位置
	public void setInitHeight(double aHeight) {
		// Out-of-range values are dropped silently and dx keeps its old value.
		if (aHeight < 0 || aHeight > 1)
			return;
		dx = aHeight;
		mRrameLayout.postInvalidate();
	}

	 /**
	  * Status 0, 128 and 255 map to the on, off and stop texts; 1 to 99 show as a percent. Any
	  * other value is clamped to 0% or 100%, so 129 shows "100%". The angle is appended, for
	  * example " 90°".
	  */
	 private String getStatusText(int status,int angle){
	 StringBuilder result = new StringBuilder();
	 result.append(getResources().getString(R.string.device_status));
	 if (status == 0) {
			result.append(getResources().getText(R.string.on));
	 }else if(status == 128){
	 		result.append(getResources().getText(R.string.off));
	 }else if(status==255){
		 result.append(getString(R.string.btn_stop));
	 }else if(status>=0&&status<100){
	 		result.append(status+"%");
	 }else if(status<0){
	 		result.append("0%");
	 }else if(status>=100){
	 		result.append("100%");
	 }
	 result.append(" ");
	 result.append(angle);
	 result.append("°");
	 return result.toString();
	 }
	/**
	 * Updates the stored angle, the bar and the image together.
	 */
	private void setBaiYeLianSeekbar(int degree) {
		mProgress = degree;
		mDevSeekBar.setProgress(mProgress);
		getProgress();
	}

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Holds fromUser from the last progress change. A drag end sends the angle only if a user
		// made that change.
		boolean flag;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mStartby.startsWith("roomDevice")) {

				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = (char) mProgress;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				// zdtype 1 marks an angle command, while the blind drag sends zdtype 0.
				deviceInfo.zdtype = 1;
				deviceInfo.zdmac = mDeviceData.zdmac;
				if (flag) {
					mShService.deviceExe(deviceInfo);
				}

			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			flag = fromUser;
			mProgress = progress;
			getProgress();
		}
	};

	private void initTitle(String name) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(name);
		leftBtn.setOnClickListener(this);
	}

	private void initData() {
		initTitle(mDeviceData.zdname);
		mImageView = (ImageView) findViewById(R.id.device_baiye_curtain_slide);
		mRrameLayout = (FrameLayout) findViewById(R.id.device_baiye_curtain_background);
		if (mStatus==0) {
			// 根据设备状态来换对应的百叶窗样式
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
		// Open (0) starts the slats at 180, and any other command starts them at 0. The
		// getProgress call inside replaces the background chosen just above.
		if (mCmd == 0) {

			setBaiYeLianSeekbar(180);
		} else {

			setBaiYeLianSeekbar(0);
		}

		// The listener is attached after the first setBaiYeLianSeekbar, so that initial value is
		// not reported.
		mDevSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mStatusView = (TextView) findViewById(R.id.device_light_isStatus);
		// Room mode hides the delay field and OK button. Scene modes hide the live status and show
		// the stored delay.
		if (mStartby.startsWith("roomDevice")) {
			mTextDelay.setVisibility(View.GONE);
			mEditDelay.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.GONE);
			mStatusView.setText(getStatusText(mStatus, mProgress));
		} else {
			mStatusView.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.VISIBLE);
			mEditDelay.setText((int) mDelayTime + "");
		}
	}

	/**
	 * The angle maps to images that are symmetric around 90. For example, 100 shows the ninety
	 * image and 140 the forty-five one. Only exactly 180 shows the blind image, and values above
	 * 180 leave the background unchanged.
	 */
	private void getProgress() {
		if (mProgress>=0&&mProgress <= 15) {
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

	public void current_run(char cmd) {
		// Room mode executes the command at once and stays on the screen.
		if (mStartby.startsWith("roomDevice")) {

			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);

		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			// This text is not trimmed. Spaces or empty text make the parse fail, and the delay is
			// then 0.
			String s = mEditDelay.getText().toString();
			int delay = 0;
			try {
				delay = Integer.valueOf(s);
			} catch (NumberFormatException ex) {
			}
			// Above 255 the user sees a message and stays on the screen. Otherwise the entry is
			// saved and the screen finishes.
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
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);

					// After adding, this opens the scene device list in "edit" mode for the same
					// scene id.
					Intent intent = new Intent(this,
							SceneDeviceAddActivity.class);
					Bundle b = new Bundle();
					b.putString("startby", "edit");
					b.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(b);
					startActivity(intent);
				} else if (mStartby.startsWith("sceneDeviceEdit")) {
					Log.v("fanfan", "sceneDeviceEdit");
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
	 * Saves the dragged fraction as a percent, like the drag release in room mode, together with
	 * the delay. In room mode nothing happens after the delay check.
	 */
	private void getBteOk() {
		String s = mEditDelay.getText().toString().trim();
		int delay = 0;
		try {
			delay = Integer.valueOf(s);
		} catch (NumberFormatException ex) {
		}
		if (delay > 255) {
			showMessage(R.string.exceed_max_delay);
		} else {
			if (mStartby.startsWith("sceneDeviceAdd")
					|| mStartby.startsWith("sceneDeviceEdit")) {
				if (mStartby.startsWith("sceneDeviceAdd")) {

					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = (char) (int) (getImageViewHeight() * 100);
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
					Log.v("fanfan", "sceneDeviceEdit delay=" + delay);
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = (char) (int) (getImageViewHeight() * 100);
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
	 * Hides the soft keyboard opened for the delay field.
	 */
	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
