/*
 * Drives a clothes-rack device screen in one of two roles chosen by the "startby" extra. In room
 * mode each button sends a command straight to the device through the shared service, and the
 * status label follows device updates. In scene-add or scene-edit mode a button press stores the
 * command, with a delay of 0 to 255, into the scene being built and closes the screen. onCreate
 * reads the extras and the starting status, then initLayout builds two swipeable pages and wires
 * every button to onClick, which tracks the kill toggle and the drying flag and hands each command
 * code to current_run. While the screen is resumed, its handler is registered with the service, so
 * device messages call invalid to re-read the device and refresh both status labels.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.scene.SceneDeviceAddActivity;

import java.util.ArrayList;
import java.util.List;

public class ClothRackActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Command and status code 0x80, which is down in the status table; scene-add mode starts both
	 * mCmd and mStatus at it, so pressing OK without choosing a button saves a down command.
	 */
	private static final char DEFAULT_CMD = 0x80;
	private List<View> list;
	private MyPagerAdapter mAdapter;
	private View clothOneView,clothTwoView;
	private ViewPager clothPager;
	private Button leftBtn,btnUp,btnDwon,btnStop,btnShine,btnKill,btnDry,
	btnOneTime,btnTwoTime,btnThreeTime,btnFourTime,btnOk;
	private TextView titleContent,tvState1,tvState2;
	private String mStartby,mDeviceMask;
	private DeviceInfo mDeviceData = null;
	private EditText mEditDelay;
	private ScreenZg mSceneData = null;
	private RelativeLayout rlDelay;
	/**
	 * Last command chosen; getBteOk saves whatever it holds, and edit mode loads it from the "cmd"
	 * extra.
	 */
	private char mCmd;
	/**
	 * Status code read only by initLayout to pick the first label: the device's zdstatus in room
	 * mode, DEFAULT_CMD in add mode, the saved command in edit mode.
	 */
	private int mStatus;
	/**
	 * Delay loaded from the "delaytime" extra in edit mode and 0 otherwise; initLayout writes it
	 * into the delay field as a number.
	 */
	private char mDelayTime = 0;
	/**
	 * True while drying (codes 104 to 108) is active; the four timing buttons refuse with a
	 * message while it is false.
	 */
	private boolean isDry = false;
	/**
	 * Lets the single kill button alternate between sending 102 (on) and 103 (off).
	 */
	private boolean isKillOn = false;
	private ShService mShService;
	protected LayoutInflater mInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;

		super.onCreate(savedInstanceState);

		mShService =((ShApplication) this.getApplication()).getShService();
		Intent i =getIntent();
		Bundle b = i.getExtras();
		mStartby = b.getString("startby");
		mDeviceMask = b.getString("devicemask");
		// Device looked up by the "devicemask" extra; every command built later copies its
		// roomType, roomIndex and zdmac.
		mDeviceData = mShService.get_device(mDeviceMask);
		
		// The prefix of "startby" selects the mode; a value matching none of the three prefixes
		// leaves mStatus at 0, so the first label reads on.
		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
		} else {
			// Scene-mode saves target the scene held in the service's myTempCreateScene, using its
			// sceneId.
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = DEFAULT_CMD;
				mStatus = DEFAULT_CMD;
				mDelayTime = 0;
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				// In edit mode the status label starts from the command saved in the scene, not
				// from the device. Add mode starts mStatus at DEFAULT_CMD.
				mStatus = mCmd = b.getChar("cmd");
				mDelayTime = b.getChar("delaytime");
			}
		}

		// The layout must be set and the inflater created before initLayout, which looks up views
		// and inflates the two pages.
		setContentView(R.layout.device_cloth_rack);
		mInflater = LayoutInflater.from(this);
		list = new ArrayList<>();
	    initLayout(mDeviceData);
	}
	/**
	 * Receives messages from the service while this activity is resumed; only room mode refreshes,
	 * since scene modes show the command being configured rather than live device state.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			boolean isRefreUI = false;
			switch (msg.what){
			// device status update
			case 23:
				DeviceInfo updataObj = (DeviceInfo) msg.obj;
				// Message 23 carries a DeviceInfo; only an update whose zdmac matches this
				// screen's device triggers a refresh, so messages about other devices are ignored.
				if (updataObj != null && mDeviceMask.equals(updataObj.zdmac)){
					if (mStartby.startsWith("roomDevice")){
						isRefreUI = true;
					}
				}
				break;
			// Message 80 refreshes without checking which device it concerns.
			case 80:
				if (mStartby.startsWith("roomDevice")){
					isRefreUI = true;
				}
				break;
			}
			if (isRefreUI){
				invalid();
			}
		};
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the handler on pause and setting it on resume means updates reach this screen
		// only while it is in front.
		mShService.set_activity_handler(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler);
		// Room mode re-reads the device on each resume, so a change made while paused shows at
		// once.
		if (mStartby.startsWith("roomDevice")) {
			invalid();
		}
	}
	private void initTitle(String title){
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		leftBtn.setOnClickListener(this);
	}
	@SuppressLint("InflateParams")
	private void initLayout(DeviceInfo info) {
		initTitle(mDeviceData.zdname);
		// Unknown codes keep the off label; 102 sets isKillOn and 104 to 108 set isDry, so the
		// first kill press turns the function off and the timing buttons work without pressing dry
		// first.
		int stateStr = R.string.off;
		// status codes: 0 up, 0x80 down, 0xff stop, 101..108 rack functions
		switch (mStatus) {
		case 0:
			stateStr = R.string.on;
			break;
		case 0x80:
			stateStr = R.string.off;
			break;
		case 0xff:
			stateStr = R.string.stop;
			break;
		case 101:
			stateStr = R.string.cloth_rach_shine;
			break;
		case 102:
			stateStr = R.string.cloth_rach_kill_on;
			isKillOn = true;
			break;
		case 103:
			stateStr = R.string.cloth_rach_kill_off;
			break;
		case 104:
			stateStr = R.string.cloth_rach_dry;
			isDry = true;
			break;
	    case 105:
	    	stateStr = R.string.cloth_rach_onetime;
	    	isDry = true;
	    	break;
	    case 106:
	    	stateStr = R.string.cloth_rach_twotime;
	    	isDry = true;
	    	break;
	    case 107:
	    	stateStr = R.string.cloth_rach_threetime;
	    	isDry = true;
	    	break;
	    case 108:
	    	stateStr = R.string.cloth_rach_fourtime;
	    	isDry = true;
	    	break;
		default:
			break;
		}
		clothPager = (ViewPager) findViewById(R.id.cloth_rach_vp);
		clothOneView = mInflater.inflate(R.layout.device_cloth_rack_pageone, null);
		clothTwoView = mInflater.inflate(R.layout.device_cloth_rack_pagetwo, null);
		btnUp = (Button) clothOneView.findViewById(R.id.cloth_ruch_up);
		btnDwon = (Button) clothOneView.findViewById(R.id.cloth_ruch_down);
		btnStop = (Button) clothOneView.findViewById(R.id.cloth_ruch_stop);
		btnShine = (Button) clothOneView.findViewById(R.id.cloth_ruch_shine);
		btnKill = (Button) clothOneView.findViewById(R.id.cloth_ruch_kill);
		btnDry = (Button) clothOneView.findViewById(R.id.cloth_ruch_dry);
		btnOk = (Button) clothOneView.findViewById(R.id.device_current_ok);
		rlDelay = (RelativeLayout) clothOneView.findViewById(R.id.delay_ll);
		mEditDelay = (EditText) clothOneView.findViewById(R.id.delaytime_edit);
		tvState1 = (TextView) clothOneView.findViewById(R.id.device_status);
		tvState2 = (TextView) clothTwoView.findViewById(R.id.device_status);
		btnOneTime = (Button) clothTwoView.findViewById(R.id.cloth_ruch_firsttime);
		btnTwoTime = (Button) clothTwoView.findViewById(R.id.cloth_ruch_secondtime);
		btnThreeTime = (Button) clothTwoView.findViewById(R.id.cloth_ruch_thirdtime);
		btnFourTime = (Button) clothTwoView.findViewById(R.id.cloth_ruch_fouthtime);

		// Room mode hides the delay row because commands run at once; scene modes hide page one's
		// status label and show the delay, e.g. edit mode with delaytime 30 shows "30".
		if (mStartby.startsWith("roomDevice")) {
			rlDelay.setVisibility(View.GONE);
		} else {
			tvState1.setVisibility(View.GONE);
			rlDelay.setVisibility(View.VISIBLE);
			mEditDelay.setText(""+(int) mDelayTime);
		}
		// Each page has its own status label, so every update writes the same text to both.
		tvState1.setText(getResources().getString(R.string.device_status)+ getResources().getString(stateStr));
		tvState2.setText(getResources().getString(R.string.device_status)+ getResources().getString(stateStr));

		btnUp.setOnClickListener(this);
		btnDwon.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnShine.setOnClickListener(this);
		btnKill.setOnClickListener(this);
		btnDry.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnOneTime.setOnClickListener(this);
		btnTwoTime.setOnClickListener(this);
		btnThreeTime.setOnClickListener(this);
		btnFourTime.setOnClickListener(this);
		
		// Page order: the main controls first, the four timing buttons second.
		list.add(clothOneView);
		list.add(clothTwoView);
		
		mAdapter = new MyPagerAdapter(list);
		clothPager.setAdapter(mAdapter);
	}
	@Override
	public void onClick(View v) {
		// Each command case stores its code in mCmd before current_run, so a later OK press saves
		// the last command chosen; cases that return leave the labels unchanged.
		int stateStr = R.string.off;
		switch (v.getId()) {
		// OK clears both flags and saves the current mCmd with the typed delay.
		case R.id.device_current_ok:
			isDry = false;
			isKillOn = false;
			getBteOk();
			return;
		case R.id.cloth_ruch_up:
			isDry = false;
			isKillOn = false;
			mCmd = 0;
			current_run(mCmd);
			stateStr = R.string.on;
			break;
		case R.id.cloth_ruch_stop:
			isDry = false;
			isKillOn = false;
			mCmd = 0xff;
			current_run(mCmd);
			stateStr = R.string.stop;
			break;
		case R.id.cloth_ruch_down:
			isDry = false;
			isKillOn = false;
			mCmd = 0x80;
			current_run(mCmd);
			stateStr = R.string.off;
			break;
		case R.id.cloth_ruch_shine:
			mCmd = 101;
			current_run(mCmd);
			stateStr = R.string.cloth_rach_shine;
			isDry = false;
			isKillOn = false;
			break;
		// Kill toggles on isKillOn: with it false the press sends 102 and sets it, with it true
		// the press sends 103 and clears it.
		case R.id.cloth_ruch_kill:
			isDry = false;
			if (isKillOn) {
				mCmd = 103;
				current_run(mCmd);
				stateStr = R.string.cloth_rach_kill_off;
				isKillOn = false;
			}else{
				mCmd = 102;
				current_run(mCmd);
				stateStr = R.string.cloth_rach_kill_on;
				isKillOn = true;
			}
			break;
		// Dry is the only button that sets isDry, which unlocks the timing buttons on page two.
		case R.id.cloth_ruch_dry:
			isDry = true;
			isKillOn = false;
			mCmd = 104;
			current_run(mCmd);
			stateStr = R.string.cloth_rach_dry;
			break;
			
		// Timing buttons 105 to 108 need isDry; e.g. pressing first-time right after up shows the
		// not-drying message and sends nothing.
		case R.id.cloth_ruch_firsttime:
			if (isDry) {
				mCmd = 105;
				current_run(mCmd);
				stateStr = R.string.cloth_rach_onetime;
				isKillOn = false;
			}else{
				showMessage(R.string.notDrying);
				return;
			}
			break;
		case R.id.cloth_ruch_secondtime:
			if (isDry) {
				mCmd = 106;
				current_run(mCmd);
				stateStr = R.string.cloth_rach_twotime;
				isKillOn = false;
			}else{
				showMessage(R.string.notDrying);
				return;
			}
			break;
		case R.id.cloth_ruch_thirdtime:
			if (isDry) {
				mCmd = 107;
				current_run(mCmd);
				stateStr = R.string.cloth_rach_threetime;
				isKillOn = false;
			}else{
				showMessage(R.string.notDrying);
				return;
			}
			break;
		case R.id.cloth_ruch_fouthtime:
			if (isDry) {
				mCmd = 108;
				current_run(mCmd);
				stateStr = R.string.cloth_rach_fourtime;
				isKillOn = false;
			}else{
				showMessage(R.string.notDrying);
				return;
			}
			break;
		// Back closes the screen without sending or saving anything.
		case R.id.btn_left:
			finish();
			return;
		}
		tvState1.setText(getResources().getString(R.string.device_status)+ getResources().getString(stateStr));
		tvState2.setText(getResources().getString(R.string.device_status)+ getResources().getString(stateStr));
	}
	/**
	 * In room mode the command is sent at once through deviceExe, using a fresh DeviceInfo that
	 * carries only the command and the device's room and address fields.
	 */
	public void current_run(char cmd){
		if(mStartby.startsWith("roomDevice")){
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			
			mShService.deviceExe(deviceInfo);
		}else if(mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")){
			// In scene mode, any command button saves the scene entry and closes the screen. The
			// text is trimmed here, so only empty or non-numeric text fails to parse and gives
			// a delay of 0.
			String delaystr = mEditDelay.getText().toString().trim();
			int delayvalue = 0;
			try{
				delayvalue = Integer.valueOf(delaystr);
			}catch( NumberFormatException nfe ){   
			    // invalid input keeps a delay of 0
			}
			// A delay below 0 or above 255 is rejected: nothing is saved and the screen stays open.
			if (delayvalue < 0 || delayvalue > 255) {
				showMessage(R.string.exceed_max_delay);
			} else {
				// Add mode stores the entry, then opens SceneDeviceAddActivity with startby "edit"
				// and the scene id before finishing; e.g. delay text " 12 " is stored as delayTime
				// 12.
				if(mStartby.startsWith("sceneDeviceAdd")){
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delayvalue;
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
				    Intent intent   = new Intent(this, SceneDeviceAddActivity.class);  
				    Bundle bundle = new Bundle();
				    bundle.putString("startby", "edit");
				    bundle.putChar("sceneid", mSceneData.sceneId);
				    intent.putExtras(bundle);
				    startActivity(intent);
				}else if(mStartby.startsWith("sceneDeviceEdit")){
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = cmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delayvalue;
					// Edit mode replaces the existing entry for this device in the scene rather
					// than adding a new one.
					mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}
				finish();
			}
		}
	}
	/**
	 * Saves mCmd with the typed delay, built the same way as in current_run's scene branch; e.g.
	 * "300" shows the limit message and saves nothing. Outside the scene modes only the range
	 * check runs.
	 */
	private void getBteOk() {
		String delaystr = mEditDelay.getText().toString().trim();
		int delayvalue = 0;
		try{
			delayvalue = Integer.valueOf(delaystr);
		}catch( NumberFormatException nfe ){   
		    // invalid input keeps a delay of 0
		}
		if (delayvalue > 255) {
			showMessage(R.string.exceed_max_delay);
		} else {
			if(mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")){
				if(mStartby.startsWith("sceneDeviceAdd")){
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = mCmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delayvalue;
					mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);

				    Intent intent   = new Intent(this, SceneDeviceAddActivity.class);  
				    Bundle bundle = new Bundle();
				    bundle.putString("startby", "edit");
				    bundle.putChar("sceneid", mSceneData.sceneId);
				    intent.putExtras(bundle);
				    startActivity(intent);
				}else if(mStartby.startsWith("sceneDeviceEdit")){
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.zdcmd = mCmd;
					deviceInfo.roomType = mDeviceData.roomType;
					deviceInfo.roomIndex = mDeviceData.roomIndex;
					deviceInfo.zdmac = mDeviceData.zdmac;
					deviceInfo.delayTime = (char) delayvalue;
					mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
				}
				finish();
			}
		}
	}
	/**
	 * Re-fetches the device from the service by its mask instead of using the message object, then
	 * maps zdstatus to a label and resets isDry and isKillOn to match; a status outside the table
	 * clears both flags and shows off.
	 */
	private void invalid() {
		mDeviceData = null;
		int stateStr = R.string.off;
		mDeviceData = mShService.get_device(mDeviceMask);
		switch (mDeviceData.zdstatus) {
		case 0:
			isDry = false;
			isKillOn = false;
			stateStr = R.string.on;
			break;
		case 0x80:
			isDry = false;
			isKillOn = false;
			stateStr = R.string.off;
			break;
		case 0xff:
			isDry = false;
			isKillOn = false;
			stateStr = R.string.stop;
			break;
		case 101:
			isDry = false;
			isKillOn = false;
			stateStr = R.string.cloth_rach_shine;
			break;
		case 102:
			stateStr = R.string.cloth_rach_kill_on;
			isDry = false;
			isKillOn = true;
			break;
		case 103:
			stateStr = R.string.cloth_rach_kill_off;
			isDry = false;
			isKillOn = false;
			break;
		case 104:
			stateStr = R.string.cloth_rach_dry;
			isDry = true;
			isKillOn = false;
			break;
	    case 105:
	    	stateStr = R.string.cloth_rach_onetime;
	    	isDry = true;
			isKillOn = false;
	    	break;
	    case 106:
	    	stateStr = R.string.cloth_rach_twotime;
	    	isDry = true;
			isKillOn = false;
	    	break;
	    case 107:
	    	stateStr = R.string.cloth_rach_threetime;
	    	isDry = true;
			isKillOn = false;
	    	break;
	    case 108:
	    	stateStr = R.string.cloth_rach_fourtime;
	    	isDry = true;
			isKillOn = false;
	    	break;
		default:
			isDry = false;
			isKillOn = false;
			break;
		}
		tvState1.setText(getResources().getString(R.string.device_status)+ getResources().getString(stateStr));
		tvState2.setText(getResources().getString(R.string.device_status)+ getResources().getString(stateStr));
	}
	/**
	 * Serves the two fixed pages from the list; each page's key object is the View itself, which
	 * is why isViewFromObject compares identity.
	 */
	private final class MyPagerAdapter extends PagerAdapter {
		private List<View> views;

		/**
		 * 每个选项对应的视图,在构造函数中初始化
		 * @param views
		 */
		private MyPagerAdapter(List<View> views) {
			this.views = views;
		}
		
		/**
		 * 获得视图的数量
		 */
		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * 将给定位置的view添加到ViewGroup中，创建并显示出来
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// Inserts the page at the child index equal to its position and returns the same View
			// as its key.
			container.addView(view, position);
			return view;
		}

		/**
		 * 移除一个给定位置的页面。适配器有责任从容器中删除这个视图。 
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the child at the given index, pairing with the index used in
			// instantiateItem.
			container.removeViewAt(position);
			super.destroyItem(container, position, object);
		}

	}
	/**
	 * Hides the soft keyboard opened for the delay field, using that field's window token and the
	 * inputManager field.
	 */
	public void onHidden(View v){
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
