/*
 * Screen that controls a clothes-rack device either directly or as a step in a scene, with the
 * mode chosen by the prefix of the "startby" extra. In "roomDevice" mode each button sends a
 * command to the device at once through ShService, and the status label is refreshed whenever the
 * service posts a matching message to mHandler. In "sceneDeviceAdd" and "sceneDeviceEdit" modes a
 * button or OK stores the command and a 0–255 delay into the scene held by the service, then
 * finishes. The flow is onCreate reading extras and device data, then initLayout building the two
 * pager pages, then onClick, current_run or getBteOk acting on the shared mode, command and toggle
 * fields. The handler is registered with the service only between onResume and onPause.
 */
package com.obmetra.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;

import java.util.ArrayList;
import java.util.List;

public class ClothRackActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Used both as the down command and as the starting command and status for a new scene entry;
     * as a status it keeps the default off label.
     */
    private static final char DEFAULT_CMD = 0x80;

    private ShService mShService;
    

    private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	/**
	 * Every mode check uses startsWith, so any suffix after the prefix is accepted; it is
	 * dereferenced without a null check.
	 */
	private String mStartby = null; 
	/**
	 * Key passed to get_device and compared with zdmac of devices delivered to the handler.
	 */
	private String mDeviceMask; 
	/**
	 * Only read by initLayout to choose the first label and toggle states; later refreshes read
	 * zdstatus directly.
	 */
	private int mStatus;
	/**
	 * Last command chosen by a button, kept so OK can save it again with an edited delay.
	 */
	private char mCmd;
	/**
	 * Used only to prefill the delay field in scene modes.
	 */
	private char mDelayTime = 0;
	
	// 晾衣架两页
    private ViewPager clothPager;
    private List<View> list;
    private MyPagerAdapter mAdapter;
    private View clothOneView;
    private View clothTwoView;
    protected LayoutInflater mInflater;
    
    // 标题
    private Button leftBtn;
    private TextView titleContent;
    
    // 页面内容
    private TextView tvState1;
    private TextView tvState2;
    
    private Button btnUp;
    private Button btnDwon;
    private Button btnStop;
    
    private Button btnShine;
    private Button btnKill;
    private Button btnDry;
    private Button btnWind;
    
    private Button btnOneTime;
    private Button btnTwoTime;
    private Button btnThreeTime;
    private Button btnFourTime;
    
    private Button btnOk;
    
    /**
     * Mirror the device state: isDry gates the four time buttons, and isKillOn and isWindOn decide
     * which command of each on/off pair is sent next.
     */
    private boolean isDry = false;
    private boolean isKillOn = false;
    private boolean isWindOn = false;
    private RelativeLayout rlDelay;
	private EditText mEditDelay;
    
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 23 refreshes only when its DeviceInfo has this screen's zdmac, message 80
			// refreshes for any device, and both are ignored outside room mode.
			boolean needRefresh = false;
			switch (msg.what) {
			case 23:
	    		DeviceInfo device = (DeviceInfo) msg.obj;
	    		if (device != null && mDeviceMask.equals(device.zdmac) && mStartby.startsWith("roomDevice")) {
	    			needRefresh = true;
	    		}
				break;
			case 80:
				if (mStartby.startsWith("roomDevice")) {
					needRefresh = true;
				}
				break;
			default:
				break;
			}
			if (needRefresh) {
				invalid();
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		
		ShApplication myApp = (ShApplication)getApplication();
		mShService = myApp.getShService();
		
		// The launching intent must carry extras with startby and devicemask, since both are used
		// without null checks.
		Bundle extras = getIntent().getExtras();
		mStartby = extras.getString("startby");
		mDeviceMask = extras.getString("devicemask");
		
		mDeviceData = mShService.get_device(mDeviceMask);
		// Room mode takes the live status; scene modes work on the service's temporary scene
		// instead.
		if (mStartby.startsWith("roomDevice")) {
			mStatus = mDeviceData.zdstatus;
		}
		else {
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd")) {
				mCmd = DEFAULT_CMD;
				mStatus = DEFAULT_CMD;
				mDelayTime = 0;
			}
			else if (mStartby.startsWith("sceneDeviceEdit")) {
				// Editing restores the saved command and delay, and mStatus mirrors the command so
				// the label shows what the scene entry will do.
				mCmd = extras.getChar("cmd");
				mStatus = mCmd;
				mDelayTime = extras.getChar("delaytime");
			}
		}
		
		
		// Must come before initLayout, which looks up the title and pager views in this layout.
		setContentView(R.layout.device_cloth_rack);
        
        mInflater = LayoutInflater.from(this);
        list = new ArrayList<View>();
        
        initLayout(mDeviceData);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the handler while paused stops refreshes of views that are not showing.
		mShService.set_activity_handler(null);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler);
		if (mStartby.startsWith("roomDevice")) {
			// Refreshes on every resume so a status change made while paused is shown.
			invalid();
		}
	}

    private void initTitle(String text){
    	leftBtn = (Button) findViewById(R.id.btn_left);
    	titleContent = (TextView) findViewById(R.id.tv_title_name);
    	leftBtn.setVisibility(View.VISIBLE);
    	leftBtn.setText(R.string.back);
    	
    	titleContent.setText(text);
    	
    	leftBtn.setOnClickListener(this);
    }
    
    /**
     * 初始化页面
     * @param data 设备类
     */
    @SuppressLint("InflateParams")
	private void initLayout(DeviceInfo data){
    	
    	// The title comes from mDeviceData, not from the data parameter.
    	initTitle(mDeviceData.zdname);
    	int tempId = R.string.off;
    	// An int status is matched against char codes; an unmatched value keeps the off label. For
    	// example, status 0x69 shows cloth_rach_onetime and sets isDry, so the time buttons are
    	// accepted at once.
    	switch(mStatus){
    	case 0 :
    		tempId = R.string.on;
    		break;
    	case (char) (0x80) :
    		break;
    	case (char) (0x65) :
    		tempId = R.string.cloth_rach_shine;
    		break;
    	case (char) (0x66) :
    		tempId = R.string.cloth_rach_kill_on;
    		isKillOn = true;
    		break;
    	case (char) (0x67) :
    		tempId = R.string.cloth_rach_kill_off;
    		isKillOn = false;
    		break;
    	case (char) (0x68) :
    		tempId = R.string.cloth_rach_dry;
    		isDry = true;
    		break;
    	case (char) (0x69) :
    		tempId = R.string.cloth_rach_onetime;
    		isDry = true;
    		break;
    	case (char) (0x6A) :
    		tempId = R.string.cloth_rach_twotime;
    		isDry = true;
    		break;
    	case (char) (0x6B) :
    		tempId = R.string.cloth_rach_threetime;
    		isDry = true;
    		break;
    	case (char) (0x6C) :
    		tempId = R.string.cloth_rach_fourtime;
    		isDry = true;
    		break;
    	case (char) (0x6D) :
    		tempId = com.dooya.idsdk.R.string.cloth_rach_wind_on;
    		isWindOn = true;
    		break;
    	case (char) (0x6E) :
    		tempId = com.dooya.idsdk.R.string.cloth_rach_wind_off;
    		isWindOn = false;
    		break;
    	case (char) (0xFF) :
    		tempId = R.string.stop;
    		break;
    	}
    	
    	clothPager = (ViewPager) findViewById(R.id.cloth_rach_vp);
    	// Inflated without a parent because the pager adapter attaches them later.
    	clothOneView = mInflater.inflate(R.layout.device_cloth_rack_pageone, null);
    	clothTwoView = mInflater.inflate(R.layout.device_cloth_rack_pagetwo, null);
    	
    	btnUp = (Button) clothOneView.findViewById(R.id.cloth_ruch_up);
    	btnDwon = (Button) clothOneView.findViewById(R.id.cloth_ruch_down);
    	btnStop = (Button) clothOneView.findViewById(R.id.cloth_ruch_stop);
    	btnShine = (Button) clothOneView.findViewById(R.id.cloth_ruch_shine);
    	btnKill = (Button) clothOneView.findViewById(R.id.cloth_ruch_kill);
    	btnDry = (Button) clothOneView.findViewById(R.id.cloth_ruch_dry);
    	btnWind = (Button) clothOneView.findViewById(R.id.cloth_ruch_wind);
    	
    	btnOk = (Button) clothOneView.findViewById(R.id.device_current_ok);
    	rlDelay = (RelativeLayout) clothOneView.findViewById(R.id.delay_ll);
		mEditDelay = (EditText) clothOneView.findViewById(R.id.delaytime_edit);
    	
	    tvState1 = (TextView)clothOneView.findViewById(R.id.device_status);
	    // Both pages hold a device_status view, and every label update writes the same text to
	    // both.
	    tvState2 = (TextView)clothTwoView.findViewById(R.id.device_status);
		    
    	btnOneTime = (Button) clothTwoView.findViewById(R.id.cloth_ruch_firsttime);
    	btnTwoTime = (Button) clothTwoView.findViewById(R.id.cloth_ruch_secondtime);
    	btnThreeTime = (Button) clothTwoView.findViewById(R.id.cloth_ruch_thirdtime);
    	btnFourTime = (Button) clothTwoView.findViewById(R.id.cloth_ruch_fouthtime);
    	
        // Room mode hides the delay row; scene modes hide the page-one status and prefill the
        // delay, so a saved delay of 5 shows as "5".
        if (mStartby.startsWith("roomDevice")) {
        	rlDelay.setVisibility(View.GONE);
        }
        else {
        	tvState1.setVisibility(View.GONE);
        	rlDelay.setVisibility(View.VISIBLE);
        	mEditDelay.setText(""+(int) mDelayTime);
        }
	    
	    tvState1.setText(getResources().getString(R.string.device_status) + getResources().getString(tempId));
	    tvState2.setText(getResources().getString(R.string.device_status) + getResources().getString(tempId));
	    
    	btnUp.setOnClickListener(this);
    	btnDwon.setOnClickListener(this);
    	btnStop.setOnClickListener(this);
    	btnShine.setOnClickListener(this);
    	btnKill.setOnClickListener(this);
    	btnDry.setOnClickListener(this);
    	btnWind.setOnClickListener(this);
    	
    	btnOk.setOnClickListener(this);
    	
    	btnOneTime.setOnClickListener(this);
    	btnTwoTime.setOnClickListener(this);
    	btnThreeTime.setOnClickListener(this);
    	btnFourTime.setOnClickListener(this);
    	
    	/* 新增的，加到集合中 */
        list.add(clothOneView);
        list.add(clothTwoView);

        /* 设置适配器，并显示数据 */
        mAdapter = new MyPagerAdapter(list);
        clothPager.setAdapter(mAdapter);
 
    }

	@Override
	public void onClick(View v) {
		// Stays as the off label for the down button, which sets no label of its own.
		int resId = R.string.off;
		switch(v.getId()){
		case R.id.btn_left :
			finish();
			return;
		case R.id.device_current_ok :
			// OK saves the stored mCmd instead of sending a new command, and returns before the
			// label update.
			isDry = false;
			isKillOn = false;
			getBteOk();
			return;
		case R.id.cloth_ruch_up :
			isDry = false;
			isKillOn = false;
			// Each command button sets mCmd before current_run so a later OK can reuse it; in
			// scene mode current_run may itself save and finish.
			mCmd = 0x00;
	    	current_run((char) 0x00);
	    	resId = R.string.on;
	    	break;
		case R.id.cloth_ruch_down :
			isDry = false;
			isKillOn = false;
			mCmd = DEFAULT_CMD;
	    	current_run(DEFAULT_CMD);
	    	break;
		case R.id.cloth_ruch_stop :
			isDry = false;
			isKillOn = false;
			mCmd = (char) 0xFF;
	    	current_run((char) 0xFF);
	    	resId = R.string.stop;
	    	break;
		case R.id.cloth_ruch_shine :
			isDry = false;
			isKillOn = false;
			mCmd = 0x65;
	    	current_run((char) 0x65);
	    	resId = R.string.cloth_rach_shine;
	    	break;
		case R.id.cloth_ruch_kill :
			isDry = false;
			// Toggle: sends 0x67 when currently on, otherwise 0x66, then shows the new state as
			// the button's selected state.
			if(isKillOn){
				isKillOn = false;
				mCmd = 0x67;
		    	current_run((char) 0x67);
		    	resId = R.string.cloth_rach_kill_off;
			}else{
				isKillOn = true;
				mCmd = 0x66;
		    	current_run((char) 0x66);
		    	resId = R.string.cloth_rach_kill_on;
			}
			btnKill.setSelected(isKillOn);
	    	break;
		case R.id.cloth_ruch_dry :
			isDry = true;
			isKillOn = false;
			mCmd = 0x68;
	    	current_run((char) 0x68);
	    	resId = R.string.cloth_rach_dry;
	    	break;
		case R.id.cloth_ruch_wind :
			if(isWindOn){
				isWindOn = false;
				mCmd = 0x6E;
		    	current_run((char) 0x6E);
		    	resId = com.dooya.idsdk.R.string.cloth_rach_wind_off;
			}else{
				isWindOn = true;
				mCmd = 0x6D;
		    	current_run((char) 0x6D);
		    	resId = com.dooya.idsdk.R.string.cloth_rach_wind_on;
			}
	    	btnWind.setSelected(isWindOn);
	    	break;
		case R.id.cloth_ruch_firsttime :
			// Time commands are allowed only after the dry command or a status from 0x68 to 0x6C;
			// otherwise a notDrying message is shown and nothing is sent or relabelled.
			if(!isDry){
				showMessage(com.dooya.idsdk.R.string.notDrying);
				return;
			}else{
				mCmd = 0x69;
		    	current_run((char) 0x69);
		    	resId = R.string.cloth_rach_onetime;
		        isKillOn = false;
			}
	    	break;
		case R.id.cloth_ruch_secondtime :
			if(!isDry){
				showMessage(com.dooya.idsdk.R.string.notDrying);
				return;
			}else{
				mCmd = 0x6A;
		    	current_run((char) 0x6A);
		    	resId = R.string.cloth_rach_twotime;
		        isKillOn = false;
			}
	    	break;
		case R.id.cloth_ruch_thirdtime :
			if(!isDry){
				showMessage(com.dooya.idsdk.R.string.notDrying);
				return;
			}else{
				mCmd = 0x6B;
		    	current_run((char) 0x6B);
		    	resId = R.string.cloth_rach_threetime;
		        isKillOn = false;
			}
	    	break;
		case R.id.cloth_ruch_fouthtime :
			if(!isDry){
				showMessage(com.dooya.idsdk.R.string.notDrying);
				return;
			}else{
				mCmd = 0x6C;
		    	current_run((char) 0x6C);
		    	resId = R.string.cloth_rach_fourtime;
		        isKillOn = false;
			}
	    	break;
		}
		// Runs after every command button, including in scene mode, where the activity may already
		// be finishing.
		tvState1.setText(getResources().getString(R.string.device_status) + getResources().getString(resId));
		tvState2.setText(getResources().getString(R.string.device_status) + getResources().getString(resId));
	}

    /**
     * 指令执行
     */
    public void current_run(char cmd){
		// Room mode sends a fresh DeviceInfo with only the command, room type, room index and mac,
		// and keeps the screen open.
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo temp = new DeviceInfo();
			temp.zdcmd = cmd;	// current
	    	temp.roomType = mDeviceData.roomType;
	    	temp.roomIndex = mDeviceData.roomIndex;
			temp.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(temp);
		}
		else if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
			// An empty or non-numeric delay falls back to 0 through the caught exception; values
			// outside 0–255 are refused before the char cast, so "300" or "-1" shows
			// exceed_max_delay and nothing is saved.
			String DelayTimeStr = mEditDelay.getText().toString();
			int delayTime = 0;
			try {
				delayTime = Integer.valueOf(DelayTimeStr);
			} catch (NumberFormatException nfe) {
			}
			if(delayTime > 255 || delayTime < 0){
				showMessage(R.string.exceed_max_delay);
				return;
			}else{
				if (mStartby.startsWith("sceneDeviceAdd")) {
					DeviceInfo temp = new DeviceInfo();
					temp.zdcmd = cmd;	// current
			    	temp.roomType = mDeviceData.roomType;
			    	temp.roomIndex = mDeviceData.roomIndex;
					temp.zdmac = mDeviceData.zdmac;
					temp.delayTime = (char) delayTime;
					
					// After adding, the scene's device list screen is opened with startby "edit"
					// and the scene id, and this screen then finishes.
					mShService.sceneDeviceAdd(temp, mSceneData.sceneId);

					
					Intent intent = new Intent(this, com.obmetra.main.scene.SceneDeviceAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("startby", "edit");
					bundle.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
				else if (mStartby.startsWith("sceneDeviceEdit")) {
					DeviceInfo temp = new DeviceInfo();
					temp.zdcmd = cmd;	// current
			    	temp.roomType = mDeviceData.roomType;
			    	temp.roomIndex = mDeviceData.roomIndex;
					temp.zdmac = mDeviceData.zdmac;
					temp.delayTime = (char) delayTime;
					// Editing updates the existing entry in place and only finishes.
					mShService.sceneDeviceUpdate(temp, mSceneData.sceneId);

				}
				finish();
			}
		}
    }
    /**
     * Pages over the fixed two-view list, adding and removing each view at the index equal to its
     * pager position.
     */
    private final class MyPagerAdapter extends PagerAdapter {

        private List<View> views;

        private MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        public int getCount() {
            return views.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view, position);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeViewAt(position);
            super.destroyItem(container, position, object);

        }

        public boolean isViewFromObject(View view, Object o) {
            // Identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == o;
        }
    }

    private void getBteOk(){
    	// Trims before parsing, so " 7 " gives 7; empty or non-numeric text gives 0, and only the
    	// upper bound 255 is checked here.
    	String DelayTimeStr = mEditDelay.getText().toString().trim();
		int delayTime = 0;
		try {
			delayTime = Integer.valueOf(DelayTimeStr);
		} catch (NumberFormatException nfe) {
		}
		
		if(delayTime > 255){
			showMessage(R.string.exceed_max_delay);
			return;
		}
		
		// In room mode neither branch runs, so OK only clears isDry and isKillOn.
		if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
			if (mStartby.startsWith("sceneDeviceAdd")) {
				DeviceInfo temp = new DeviceInfo();
				temp.zdcmd = mCmd;	// current
		    	temp.roomType = mDeviceData.roomType;
		    	temp.roomIndex = mDeviceData.roomIndex;
				temp.zdmac = mDeviceData.zdmac;
				temp.delayTime = (char) delayTime;
				
				mShService.sceneDeviceAdd(temp, mSceneData.sceneId);

				
				Intent intent = new Intent(this, com.obmetra.main.scene.SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
			else if (mStartby.startsWith("sceneDeviceEdit")) {
				DeviceInfo temp = new DeviceInfo();
				temp.zdcmd = mCmd;	// current
		    	temp.roomType = mDeviceData.roomType;
		    	temp.roomIndex = mDeviceData.roomIndex;
				temp.zdmac = mDeviceData.zdmac;
				temp.delayTime = (char) delayTime;
				mShService.sceneDeviceUpdate(temp, mSceneData.sceneId);

			}
			finish();
		}
    }
    
    private void invalid() {
		mDeviceData = null;
		// Re-reads the device from the service so the label follows the latest zdstatus.
		mDeviceData = mShService.get_device(mDeviceMask);
    	int resId = R.string.off;
		// Sets the label, toggle flags and selected states from the status. For example, 0x6A
		// shows cloth_rach_twotime with isDry true; wind codes change only isWindOn; an unknown
		// value shows off and clears isDry and isKillOn.
		switch(mDeviceData.zdstatus){
    	case 0 : 
    		resId = R.string.on;
    		isDry = false;
			isKillOn = false;
    		break;
    	case (char) (0x80) :
    		isDry = false;
			isKillOn = false;
    		break;
    	case (char) (0x65) :
    		resId = R.string.cloth_rach_shine;
    		isDry = false;
			isKillOn = false;
    		break;
    	case (char) (0x66) :
    		resId = R.string.cloth_rach_kill_on;
    		isDry = false;
			isKillOn = true;
			btnKill.setSelected(true);
    		break;
    	case (char) (0x67) :
    		resId = R.string.cloth_rach_kill_off;
    		isDry = false;
			isKillOn = false;
			btnKill.setSelected(false);
    		break;
    	case (char) (0x68) :
    		resId = R.string.cloth_rach_dry;
			isDry = true;
			isKillOn = false;
    		break;
    	case (char) (0x69) :
    		resId = R.string.cloth_rach_onetime;
			isDry = true;
			isKillOn = false;
    		break;
    	case (char) (0x6A) :
    		resId = R.string.cloth_rach_twotime;
			isDry = true;
			isKillOn = false;
    		break;
    	case (char) (0x6B) :
    		resId = R.string.cloth_rach_threetime;
			isDry = true;
			isKillOn = false;
    		break;
    	case (char) (0x6C) :
    		resId = R.string.cloth_rach_fourtime;
			isDry = true;
			isKillOn = false;
    		break;
    	case (char) (0x6D) :
    		resId = com.dooya.idsdk.R.string.cloth_rach_wind_on;
    		isWindOn = true;
    		btnWind.setSelected(true);
    		break;
    	case (char) (0x6E) :
    		resId = com.dooya.idsdk.R.string.cloth_rach_wind_off;
    		isWindOn = false;
    		btnWind.setSelected(false);
    		break;
    	case (char) (0xFF) :
    		resId = R.string.stop;
    		isDry = false;
			isKillOn = false;
    		break;
    	default :
    		isDry = false;
			isKillOn = false;
    		break;
    	}
		tvState1.setText(getResources().getString(R.string.device_status) + getResources().getString(resId));
		tvState2.setText(getResources().getString(R.string.device_status) + getResources().getString(resId));
	}
    
    public void onHidden(View view) {
    	
    	// Hides the keyboard opened for the delay field; HIDE_NOT_ALWAYS leaves it up if it was
    	// shown with SHOW_FORCED.
    	inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
        		InputMethodManager.HIDE_NOT_ALWAYS);
    
    }

    
}
