/*
 * Shows one curtain device and either drives it live or records a command for a scene, depending
 * on the "startby" extra. onCreate looks up the device by its mask in the shared service. It then
 * derives an open/closed flag from the device status in room mode, or from the passed command in
 * scene modes, and initLayout wires the buttons and chooses which controls to show. In room mode,
 * clicks build a DeviceInfo and send it with deviceExe. Status messages reach the handler, which
 * is registered in onResume and cleared in onPause, and redraw the image through invalid. In scene
 * modes, a click or OK reads the delay field, rejects values above 255, adds or updates the scene
 * entry and finishes.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.IntentAndState;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.scene.SceneDeviceAddActivity;

public class JuanLianOnOffActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * True while the image shows the open state; after onCreate only change_curtainimg writes it,
	 * and current_onoff and getBteOk read it to choose 0x00 or 0x80.
	 */
	private boolean mIsOpen = true;
	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	private ImageButton mIbOnOff;
	private ImageView mIbBg;
	private Button mOpenButton;
	private Button mCloseButton;
	private Button mStopButton;
	private Button mOkButton;
	private Button mOn0Bnt;
	private Button mOn35Bnt;
	private Button mOn65Bnt;
	private Button mOn90Bnt;
	private Button mOn135Bnt;
	private Button mOn180Bnt;
	private TextView mTextDelay;
	private EditText mEditDelay;
	private ShService mShService;
	/**
	 * Mode string from the intent; every branch tests it with startsWith against "roomDevice",
	 * "sceneDeviceAdd" or "sceneDeviceEdit", so it must be present in the extras.
	 */
	private String mStartby = null;
	/**
	 * Delay kept as a char and shown as its int value in the delay field; 0 for a new scene entry.
	 */
	private char mDelayTime = 0;
	private int mStatus;
	/**
	 * Scene command: DEFAULT_CMD when adding, the "cmd" extra when editing, and 0 if startby
	 * matches neither.
	 */
	private char mCmd;
	private String mDeviceMask;
	private TextView mStatusView;
	private Button leftBtn;
	private TextView titleContent;
	/**
	 * Type code taken from the mask in initLayout; compared with 0x99 to enable the angle buttons,
	 * the A2/A4 open and close commands and the zdtype flag.
	 */
	private int deviceType;
	private static final char DEFAULT_CMD = 0x80;//倒卷默认执行命令

	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_juanlian_onoff);
		mShService = ((ShApplication) getApplication()).getShService();
		Bundle bundle = this.getIntent().getExtras();
		mStartby = bundle.getString("startby");
		mDeviceMask = bundle.getString("devicemask");
		mDeviceData = mShService.get_device(mDeviceMask);

		// Room mode: status 0 starts the image open; 128 (0x80) and every other value start it
		// closed.
		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
			if (mStatus == 0) {
				mIsOpen = true;
			} else if (mStatus == 128) {
				mIsOpen = false;
			}else{
				mIsOpen = false;
			}
		} else {

			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				mCmd = bundle.getChar("cmd");
				mDelayTime = bundle.getChar("delaytime");
			}
			// A command of 0 starts the image open; any other value, including the default 0x80,
			// starts it closed.
			if (mCmd == 0) {
				mIsOpen = true;
			} else if (mCmd == 0x80) {
				mIsOpen = false;
			}else{
				mIsOpen = false;
			}
		}
		initLayout();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaching the handler stops service messages from redrawing this screen while it is not
		// in front.
		mShService.set_activity_handler(null);
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reattaching and calling invalid in room mode picks up any status change made while the
		// screen was paused.
		mShService.set_activity_handler(mHandler);
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean isUpdate = false;
			// Message 23 carries a DeviceInfo and refreshes only when its zdmac equals this mask;
			// message 80 refreshes without a check. Both refresh only in room mode.
			switch (msg.what) {
			case 23:
				DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
				if (deviceInfo != null && mDeviceMask.equals(deviceInfo.zdmac)) {
					if (mStartby.startsWith("roomDevice")) {
						isUpdate = true;
					}
				}
				break;
			case 80:
				if (mStartby.startsWith("roomDevice")) {
					isUpdate = true;
				}
				break;
			}
			if (isUpdate) {
				invalid(); // 实时界面显示设备状态
			}
		}
	};

	private void initTitle(String string) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(string);
		leftBtn.setOnClickListener(this);
	}

	private void initLayout() {
		initTitle(mDeviceData.zdname);
		mIbBg = (ImageView) findViewById(R.id.iv_spool_curtain_bg);
		mIbOnOff = (ImageButton) findViewById(R.id.device_juanlian_onoff);
		mIbOnOff.setOnClickListener(this);
		mStatusView = (TextView) findViewById(R.id.device_status);
		mStatusView.setText(IntentAndState.getStatus(getResources(), (char) deviceType, mStatus));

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
		mOn0Bnt = (Button) findViewById(R.id.device_current_0);
		mOn35Bnt = (Button) findViewById(R.id.device_current_35);
		mOn65Bnt = (Button) findViewById(R.id.device_current_65);
		mOn90Bnt = (Button) findViewById(R.id.device_current_90);
		mOn135Bnt = (Button) findViewById(R.id.device_current_135);
		mOn180Bnt = (Button) findViewById(R.id.device_current_180);
		mOn0Bnt.setOnClickListener(this);
		mOn35Bnt.setOnClickListener(this);
		mOn65Bnt.setOnClickListener(this);
		mOn90Bnt.setOnClickListener(this);
		mOn135Bnt.setOnClickListener(this);
		mOn180Bnt.setOnClickListener(this);

		// Room mode hides the delay field and OK; scene modes hide the live status text and show
		// the stored delay.
		if (mStartby.startsWith("roomDevice")) {
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
			mOkButton.setVisibility(View.GONE);

		} else {
			mStatusView.setVisibility(View.GONE);
			mEditDelay.setText("" + (int) mDelayTime);
		}
		
		if(mDeviceMask != null){
			// The type is the first mask character, unless that is '"' or '#' and the fourth
			// character is nonzero, in which case the second character is used; the mask must then
			// have at least four characters. change_curtainimg repeats this rule.
			deviceType = mDeviceMask.charAt(0);
			if(deviceType == '"' || deviceType == '#'){
				if(mDeviceMask.charAt(3) != 0){
					deviceType = mDeviceMask.charAt(1);
				}
			}
			
			// The six angle buttons stay visible only for type 0x99 in room mode; scene modes hide
			// them, but a 0x99 device still gets the under/upper labels.
			if(deviceType == (char)0x99 && !mStartby.startsWith("sceneDeviceAdd") && !mStartby.startsWith("sceneDeviceEdit")){
				mOpenButton.setText(R.string.rotate_under);
				mCloseButton.setText(R.string.rotate_upper);
			} else {
				mOn0Bnt.setVisibility(View.GONE);
				mOn35Bnt.setVisibility(View.GONE);
				mOn65Bnt.setVisibility(View.GONE);
				mOn90Bnt.setVisibility(View.GONE);
				mOn135Bnt.setVisibility(View.GONE);
				mOn180Bnt.setVisibility(View.GONE);
				if(deviceType == (char)0x99){
					mOpenButton.setText(R.string.rotate_under);
					mCloseButton.setText(R.string.rotate_upper);
				}
			}
		}
		// Draws the starting image from the flag worked out in onCreate.
		change_curtainimg(mIsOpen, 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_juanlian_onoff:
			// 倒装开关点击事件。
			current_onoff();
			break;
		// The view stored as mOpenButton has the close id; it shows the closed image at offset
		// 0x20 and sends 0xA4 for type 0x99, otherwise 0x80.
		case R.id.device_current_close:
			change_curtainimg(false, 0x20);
			if(deviceType == 0x99){
				current_run((char) 0xA4);
			}else{
				current_run((char) 0x80); // 0x80
			}
			
			break;
		case R.id.device_current_open:
			// Shows the open image and sends 0xA2 for type 0x99, otherwise 0x00.
			change_curtainimg(true, 0);
			if(deviceType == 0x99){
				current_run((char) 0xA2);
			}else{
				current_run((char) 0x00);
			}
			break;
		case R.id.device_current_stop:
			// Stop sends 0xFF and leaves the image as it is.
			current_run((char) 0xFF); // 0xFF
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		// 0度
		case R.id.device_current_0:
			// Each angle button updates the image before sending, using one value from 0x20 to
			// 0x2A in steps of two as both the image offset and the command.
			change_curtainimg(false, 0x20);
			current_run((char) 0x20);// 升降目标位置0
			break;
		// 35度
		case R.id.device_current_35:
			change_curtainimg(false, 0x22);
			current_run((char) 0x22); // 升降目标位置1
			break;
		// 65度
		case R.id.device_current_65:
			change_curtainimg(false, 0x24);
			current_run((char) 0x24); // 升降目标位置2
			break;
		// 90度
		case R.id.device_current_90:
			change_curtainimg(false, 0x26);
			current_run((char) 0x26); // 升降目标位置3
			break;
		// 135度
		case R.id.device_current_135:
			change_curtainimg(false, 0x28);
			current_run((char) 0x28); // 升降目标位置4
			break;
		// 180度
		case R.id.device_current_180:
			change_curtainimg(false, 0x2A);
			current_run((char) 0x2A); // 升降目标位置5
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Sets mIsOpen and picks a default image by open state, then overrides it by the mask type.
	 * For a closed 0x99 device, off picks the image: 34 and 40 share one, 36, 38 and 42 each have
	 * their own, and 0 and 0x20 share another. Any other off value keeps the default spool image.
	 */
	@SuppressWarnings("deprecation")
	private void change_curtainimg(boolean open, int off) {// 判断窗帘图片

		mIsOpen = open;
		//为了避免出现不确定的情况所以设置默认状态
		if (mIsOpen) {
			mIbOnOff.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
		} else {
			mIbOnOff.setBackgroundResource(R.drawable.ic_curtain_spool);
		}
		if(mDeviceMask != null){
			char temp = mDeviceMask.charAt(0);
			if(temp == '"' || temp == '#'){
				if(mDeviceMask.charAt(3) != 0){
					temp = mDeviceMask.charAt(1);
				}
			}
			
			if (temp == (char)0x97) {// 卷帘属性
				
				if (mIsOpen) {
					mIbOnOff.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
				} else {
					mIbOnOff.setBackgroundResource(R.drawable.curtain_jl_sc_bg);
				}
			} else if (temp == (char)0x98) {// 纱帘属性
				// Only type 0x98 sets the background view, and that background stays set on later
				// calls.
				mIbBg.setBackgroundResource(R.drawable.curtain_zjs_sc_bg_w);
				if (mIsOpen) {// 打开
					mIbOnOff.setBackgroundResource(R.drawable.curtain_zjs_sc_bg_w);
				} else {
					mIbOnOff.setBackgroundResource(R.drawable.curtain_zjs_sc_bg);
				}
			} else if (temp == (char)0x99) {// 倒装窗帘属性 0X99
				if(mIsOpen){
					mIbOnOff.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);
				}else{
					switch (off) {
					case 34:
						mIbOnOff.setBackgroundResource(R.drawable.dev_curtain_fourty_five);
						break;
					case 36:
						mIbOnOff.setBackgroundResource(R.drawable.dev_curtain_seventy_five);
						break;
					case 38:
						mIbOnOff.setBackgroundResource(R.drawable.dev_curtain_ninety);
						break;
					case 40:
						mIbOnOff.setBackgroundResource(R.drawable.dev_curtain_fourty_five);
						break;
					case 42:
						mIbOnOff.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
						break;
					case 0:
					case 0x20:
						mIbOnOff.setBackgroundResource(R.drawable.dev_curtain_fifteen);
					}
				}
			}
		}

	}

	/**
	 * 切换开合状态并发送命令
	 */
	public void current_onoff() {
		// The image flips first, so the command below reads the new flag: a curtain that was open
		// sends 0x80.
		if (mIsOpen) {
			change_curtainimg(false, 0);
		} else {
			change_curtainimg(true, 0);
		}

		// Only room mode sends here; in scene modes the toggle only changes the flag that getBteOk
		// later stores.
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = (mIsOpen == false) ? (char) 0x80 : 0x00;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		}
	}

	/**
	 * In room mode sends position at once; in scene modes records it in the scene with the typed
	 * delay and closes the screen.
	 */
	public void current_run(char position) {

		if (mStartby.startsWith("roomDevice")) {

			DeviceInfo deviceInfo = new DeviceInfo();

			deviceInfo.zdcmd = position;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			// For type 0x99, the six angle positions also set zdtype to 0x01; open, close and stop
			// leave it at the DeviceInfo default.
			if(deviceType == (char)0x99){
				if(position == 0x20 || position == 0x22 || position == 0x24 ||position == 0x26  || position == 0x28  || position == 0x2A ){
					deviceInfo.zdtype = 0x01;
				}
			}
			mShService.deviceExe(deviceInfo);
		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			// This text is not trimmed, so input with spaces fails to parse and is saved as 0. For
			// example, "300" shows the message and saves nothing, and "abc" saves a delay of 0.
			String delaytime = mEditDelay.getText().toString();
			int delay = 0;
			try {
				delay = Integer.valueOf(delaytime);
			} catch (NumberFormatException e) {
				delay = 0;
			}
			if (delay > 255) {
				showMessage(R.string.exceed_max_delay);
				return;
			}

			if (mStartby.startsWith("sceneDeviceAdd")) {

				DeviceInfo deviceInfo = new DeviceInfo();

				deviceInfo.zdcmd = position;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char) delay;
				mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);

				// After an add, opens the scene device list in edit mode for the same scene id;
				// the finish below then closes this screen.
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {

				DeviceInfo deviceInfo = new DeviceInfo();

				deviceInfo.zdcmd = position;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char) delay;
				mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
			}
			finish();
		}
	}

	/**
	 * Stores the current flag as 0x00 (open) or 0x80 (closed) with the trimmed delay, not a
	 * position; does nothing in room mode, where OK is hidden.
	 */
	private void getBteOk() {

		String delaytime = mEditDelay.getText().toString();
		delaytime = delaytime.trim();
		int delay = 0;
		try {
			delay = Integer.valueOf(delaytime);
		} catch (NumberFormatException e) {
			delay = 0;
		}
		if (delay > 255) {
			showMessage(R.string.exceed_max_delay);
			return;
		}

		if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {

			int status = 0;
			if (mIsOpen == false) {
				status = 0x80;
			}
			if (mStartby.startsWith("sceneDeviceAdd")) {

				DeviceInfo deviceInfo = new DeviceInfo();

				deviceInfo.zdcmd = (char) status;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char) delay;
				mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);

				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {

				DeviceInfo deviceInfo = new DeviceInfo();

				deviceInfo.zdcmd = (char) status;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char) delay;
				mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
			}
			finish();
		}

	}

	/**
	 * Reloads the device from the service and redraws it. 0x00 and 0xA2 show open, 0x80 shows
	 * closed at offset 0, and 0xA4 shows closed at 0x20. 0x20 to 0x2A show closed at that offset,
	 * and 0xFF or any unlisted value keeps the current image.
	 */
	private void invalid() {
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		if (mDeviceData.zdstatus == 0x00) {
			change_curtainimg(true, 0);
		} else if (mDeviceData.zdstatus == (char) 0x80) {
			change_curtainimg(false, 0);
		} else if (mDeviceData.zdstatus == 0xFF) {//内部停止
		} else if (mDeviceData.zdstatus == (char) 0xA2) {
			change_curtainimg(true, 0);
		} else if (mDeviceData.zdstatus == (char) 0xA4) {
			change_curtainimg(false, 0x20);
		} else if (mDeviceData.zdstatus == 0x20) {
			change_curtainimg(false, 0x20);
		} else if (mDeviceData.zdstatus == 0x22) {
			change_curtainimg(false, 0x22);
		} else if (mDeviceData.zdstatus == 0x24) {
			change_curtainimg(false, 0x24);
		} else if (mDeviceData.zdstatus == 0x26) {
			change_curtainimg(false, 0x26);
		} else if (mDeviceData.zdstatus == 0x28) {
			change_curtainimg(false, 0x28);
		} else if (mDeviceData.zdstatus == 0x2A) {
			change_curtainimg(false, 0x2A);
		}
		// The status text uses the type that IntentAndState derives from the mask, not the
		// deviceType field.
		mStatusView.setText(IntentAndState.getStatus(getResources(), IntentAndState.getDeviceType(mDeviceMask),
				mDeviceData.zdstatus));
		mIbOnOff.postInvalidate();
		mStatusView.postInvalidate();
	}

	/**
	 * 隐藏软键盘
	 */
	public void onHidden(View v) {
		// Hides the keyboard opened for the delay field, using the inputManager that BaseActivity
		// provides.
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
