/*
 * Shows an air conditioner's state and sends it infrared control commands through the
 * application's ShService. onCreate looks up the device named by the intent's "devicemask" extra
 * and unpacks its zdstatus byte into power, mode, fan speed and wind direction fields, which
 * initLayout then paints. Each control button passes a command code and value to irDeviceExe and
 * updates the local counters and images. While the activity is resumed, mHandle is registered with
 * the service, and each status message (what 200) re-reads the device and repaints every view from
 * it.
 */
package com.obmetra.main.activity.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 空调控制界面
 */
public class DeviceAirActivity extends BaseActivity implements View.OnClickListener {

	
	private ShService mService;
	private TextView mDeviceAirTvDegree;
	/**
	 * Message code that MyTimerTask posts to mHandle when the learn delay ends.
	 */
	private static final int LEARN_NUM = 1;
	private Button mDeviceAirOn;
	private Button mDeviceAirLearn;
	private Button mDeviceAirOff;
	private Button mDeviceAirPlus;
	private Button mDeviceAirMinus;
	private Button mDeviceAirOk;
	private Button mDeviceAirWeather;
	private Button mDeviceAirWind;
	private Button mDeviceAirOC;
	
	private ImageView mImageViewHeat;
	private ImageView mImageViewCold;
	private ImageView mImageViewHumidity;
	private ImageView mImageViewWind;
	private ImageView mImageViewSelectorWind;
	private ImageView mImageViewUpDownLeftRight;
	private TextView mDegreeTv;
	
	/**
	 * Mode, fan-speed and direction counters grow without bound; these moduli turn them into the
	 * values sent to the device.
	 */
	private final int AIR_MODE_MAX = 5;
	private final int AIR_WIND_MODE_MAX = 4;
	private final int AIR_WIND_DIRECT_MAX = 2;
	private int mMode = 1;
	private int mSpeed = 4;
	private int mWindDirect = 0;
	
	private boolean mIsAirOnOff = false;		//空调开关状态
	private boolean mIsAirTemp = false;
	private int mIsWinds = -1;
	/**
	 * Defaults to 26, the same value (0x1a) that the power-on command resets it to.
	 */
	private byte mTemp = 26;
	
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	private long curClickTime;		//上次点击时间
	/**
	 * Delay in milliseconds before the learn timer fires.
	 */
	private final int EXE_TIME = 8000;	//设备操作时间
	private Button leftBtn;
	private TextView titleContent;
	private DeviceInfo mDev;// 传递过来的设备信息
	public static final int DEV_DEL =2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the base class can already see this activity during its
		// own creation.
		mActivity = this;
		super.onCreate(savedInstanceState);
		mService = ((ShApplication) getApplication()).getShService();
		setContentView(R.layout.device_air);
		// initData must run before initLayout, because the layout code paints the fields that
		// initData decodes.
		initData();
		initLayout();
	}

	/**
	 * 初始数据
	 */
	private void initData() {
		// With no mask or no service, mDev stays null and every device command button does
		// nothing.
		String devicemask = getIntent().getStringExtra("devicemask");
		if (!TextUtils.isEmpty(devicemask) && mService != null) {
			mDev = mService.get_device(devicemask);
		}
		if(mDev != null) {
			mTemp = (byte) mDev.engle;					//温度
			// zdstatus packs power in bit 7, mode in bits 4-6, fan speed in bits 1-3 and direction
			// in bit 0; e.g. 0xA5 gives on, mode 2, speed 2, direction 1.
			mMode = (mDev.zdstatus >> 4)&0x07;			//主状态
			mSpeed = (mDev.zdstatus >> 1)&0x07;			//子状态
			mIsAirOnOff = ((mDev.zdstatus >> 7)&0x01) == 1; //开关状态
			mWindDirect = mDev.zdstatus & 0x01;			//子状态
			Log.i("dev_status", "st:" + mDev.zdstatus + " sf:" + mSpeed + " temp:" + mTemp + " mode:" + mMode + "windDic:" + mWindDirect + "isAirOn:" + mIsAirOnOff);
		}
	}

	/**
	 * 初始化ui
	 */
	private void initLayout() {

		mImageViewHeat = (ImageView) findViewById(R.id.device_air_iv_heat);
		mImageViewCold = (ImageView) findViewById(R.id.device_air_iv_cold);
		mImageViewHumidity = (ImageView) findViewById(R.id.device_air_iv_humidity);
		mImageViewWind = (ImageView) findViewById(R.id.device_air_iv_wind);
		mImageViewSelectorWind = (ImageView) findViewById(R.id.device_air_wind_speed);
		mImageViewUpDownLeftRight = (ImageView) findViewById(R.id.device_ari_iv_oc_display);
		
		mDeviceAirOn = (Button) findViewById(R.id.device_air_on);
		mDeviceAirOn.setOnClickListener(this);
		mDeviceAirOff = (Button) findViewById(R.id.device_air_off);
		mDeviceAirOff.setOnClickListener(this);
		mDeviceAirPlus = (Button) findViewById(R.id.device_air_plus);
		mDeviceAirPlus.setOnClickListener(this);
		mDeviceAirMinus = (Button) findViewById(R.id.device_air_minus);
		mDeviceAirMinus.setOnClickListener(this);
		mDeviceAirLearn = (Button) findViewById(R.id.device_air_learn);	//暂时改为空
		mDeviceAirLearn.setOnClickListener(this);
		mDeviceAirOk = (Button) findViewById(R.id.device_air_ok);	//暂时改为空
		mDeviceAirOk.setOnClickListener(this);
		mDeviceAirPlus.setBackgroundResource(R.drawable.device_air_scene_plus_selector);
		mDeviceAirMinus.setBackgroundResource(R.drawable.device_air_scene_minus_selector);
		// Learn and OK are hidden but still wired to the click listener.
		mDeviceAirLearn.setVisibility(View.GONE);
		mDeviceAirOk.setVisibility(View.GONE);
		mDeviceAirWeather = (Button) findViewById(R.id.device_air_weather);
		mDeviceAirWeather.setOnClickListener(this);
		mDeviceAirWind = (Button) findViewById(R.id.device_air_wind);
		mDeviceAirWind.setOnClickListener(this);
		mDeviceAirOC = (Button) findViewById(R.id.device_air_oc);
		mDeviceAirOC.setOnClickListener(this);
		initTitle("Aircondition");
		mDeviceAirTvDegree = (TextView) findViewById(R.id.device_air_tv_degree);
		mDegreeTv = (TextView) findViewById(R.id.device_air_iv_du);
		setTempTextAndWindDirect(mTemp);
		// Speed is stored 0-based but displayWindImage expects 1-4, hence the +1.
		displayWindImage(mSpeed + 1, mWindDirect, mIsAirOnOff);
		displayModeImage(mMode);
		// Runs last so that, when the unit is off, its call to displayModeImage(-1) replaces the
		// mode icons set on the line above with all-off icons.
		setAirOnOffView(mIsAirOnOff);
	}
	private void initTitle(String title)
	{
		leftBtn=(Button)findViewById(R.id.btn_left);
		titleContent=(TextView)findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		leftBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// The back button finishes here but still falls through the switch, which matches none of
		// its cases, and curClickTime is still recorded.
		if (v.getId() == R.id.btn_left) {
			finish();
		}
		switch (v.getId()) {
		case R.id.device_air_on:
			getAirOn();
			break;
		case R.id.device_air_off:
			getAirOff();
			break;
		case R.id.device_air_plus:
			getAirTempAdd();
			break;
		case R.id.device_air_minus:
			getAirTempDel();
			break;
		case R.id.device_air_learn:
			getAirLearn();
			break;
		case R.id.device_air_ok:
			getAirOk();
			break;
		case R.id.device_air_weather:
			getAirMode();
			break;
		case R.id.device_air_wind:
			getAirWinds();
			break;
		case R.id.device_air_oc:
			getAirUpDownLeftRight();
			break;
		}
		curClickTime = System.currentTimeMillis();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		if(mService != null) {
			// Registers this screen's handler so that the service's status updates reach mHandle.
			mService.set_activity_handler(mHandle);
		}
	};

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer discards any pending learn task; after this, schedule on the same
		// Timer throws IllegalStateException.
		mTimer.cancel();
		mHandle = null;
	}

	private void getAirLearn() {
		mDeviceAirLearn.setBackgroundResource(R.drawable.device_air_learn_selector);
		StartLockWindowTimer();
	}
	private void getAirOn() {
		// Sends command 0x01 with temperature 26. mIsAirOnOff is not changed here, so the enabled
		// look only appears once a status message reports the unit as on.
		if(mService != null && mDev != null) {
			mTemp = 0x1a;
			mService.irDeviceExe(mDev, (byte)0x02, (byte)0, (short)0, (short)0, (byte)0x01, mTemp);//一键开
		}
	}
	private void getAirOff() {
		if(mService != null && mDev != null) {
			// Command 0x02 carries 0xff as its value.
			mService.irDeviceExe(mDev, (byte)0x02, (byte)0, (short)0, (short)0, (byte)0x02, (byte)0xff);//一键关
		}
	}
	
	private void getAirTempAdd() {
		if(mService != null && mDev != null) {
			// Temperature, mode, fan and direction buttons act only while the last known state is
			// on.
			if(mIsAirOnOff) {
				mTemp++;
				// Keeps the temperature at or below 60 for this button; e.g. 60 becomes 61, is cut
				// back to 60, and 60 is sent again.
				if (mTemp > 60)
					mTemp = 60;
				mService.irDeviceExe(mDev, (byte)0x02, (byte)0, (short)0, (short)0, (byte)0x06, mTemp);//一键温度加
				mDeviceAirTvDegree.setText(mTemp + "");
			}
		}
	}
	
	private void getAirTempDel() {
		if(mService != null && mDev != null) {
			if(mIsAirOnOff) {
				mTemp--;
				// Lower bound for the minus button: a temperature of 0 stays 0.
				if (mTemp < 0)
					mTemp = 0;
				mService.irDeviceExe(mDev, (byte)0x02, (byte)0, (short)0, (short)0, (byte)0x06, mTemp);//一键温度减
				mDeviceAirTvDegree.setText(mTemp + "");
			}
		}
	}
	
	private void getAirMode() {
		if(mService != null && mDev != null) {
			if(mIsAirOnOff) {
				mMode++;
				// Cycles the sent mode through 0-4; e.g. mMode 4 becomes 5 and sends 0, which
				// displayModeImage shows with every mode icon off.
				mService.irDeviceExe(mDev, (byte)0x02, (byte)0, (short)0, (short)0, (byte)0x03, (byte)(mMode % AIR_MODE_MAX));//一键模式
				displayModeImage(mMode % AIR_MODE_MAX);
			}
		}
	}
	
	private void getAirWinds() {
		if(mService != null && mDev != null) {
			if(mIsAirOnOff) {
				mSpeed++;			
				// The sent speed cycles through 0-3 and is shown as 1-4; e.g. mSpeed 3 becomes 4,
				// sends 0 and shows the speed-1 image.
				mService.irDeviceExe(mDev, (byte)0x02, (byte)0, (short)0, (short)0, (byte)0x04, (byte)(mSpeed % AIR_WIND_MODE_MAX));//一键风速
				displayWindImage((mSpeed  % AIR_WIND_MODE_MAX) + 1 , mWindDirect, mIsAirOnOff);
			}
		}
	}
	
	private void getAirOk() {
		if(mService != null) {
		}
	}
	
	private void getAirUpDownLeftRight() {
		if(mService != null && mDev != null) {
			if(mIsAirOnOff) {
				mWindDirect++;
				// Toggles direction between 0 and 1 on each press and repaints it with the current
				// speed.
				mService.irDeviceExe(mDev, (byte)0x02, (byte)0, (short)0, (short)0, (byte)0x05, (byte)(mWindDirect % AIR_WIND_DIRECT_MAX));
				displayWindImage((mSpeed  % AIR_WIND_MODE_MAX) + 1 , mWindDirect % AIR_WIND_DIRECT_MAX, mIsAirOnOff);
			}
		}	
	}

	/**
	 * value picks one of four speed images and is ignored outside 1-4, leaving the old image in
	 * place; direct 1 picks the three-direction icon and any other value the auto icon; isOn picks
	 * the enabled or the "_dis" variant of each.
	 */
	private void displayWindImage(int value, int direct, boolean isOn) {
		
		if(value == 1) {
			mImageViewSelectorWind.setBackgroundResource(isOn ? R.drawable.device_air_wind_speed1:R.drawable.device_air_wind_speed1_dis);
		}else if(value == 2) {
			mImageViewSelectorWind.setBackgroundResource(isOn ? R.drawable.device_air_wind_speed2:R.drawable.device_air_wind_speed2_dis);
		}else if(value == 3) {
			mImageViewSelectorWind.setBackgroundResource(isOn ? R.drawable.device_air_wind_speed3:R.drawable.device_air_wind_speed3_dis);
		}else if(value == 4) {
			mImageViewSelectorWind.setBackgroundResource(isOn ? R.drawable.device_air_wind_speed4:R.drawable.device_air_wind_speed4_dis);
		}
		
		mImageViewUpDownLeftRight.setBackgroundResource(direct == 1 ? (isOn ? R.drawable.wind_three_dir_off_50_50:R.drawable.wind_three_dir_off_50_50_dis):(isOn ? R.drawable.wind_auto_off_50_50:R.drawable.wind_auto_off_50_50_dis));
	}
	
	/**
	 * Lights exactly one icon for modes 1-4 (cold, humidity, wind, heat); any other value,
	 * including -1 and 0, turns all four off.
	 */
	private void displayModeImage(int mode) {
		
		if(mode == 1) {//制冷
			mImageViewHeat.setBackgroundResource(R.drawable.device_air_heat_off);
			mImageViewCold.setBackgroundResource(R.drawable.device_air_cold_on);
			mImageViewHumidity.setBackgroundResource(R.drawable.device_air_humidity_off);
			mImageViewWind.setBackgroundResource(R.drawable.device_air_wind_off);
		}else if(mode == 2) {//除湿
			mImageViewHeat.setBackgroundResource(R.drawable.device_air_heat_off);
			mImageViewCold.setBackgroundResource(R.drawable.device_air_cold_off);
			mImageViewHumidity.setBackgroundResource(R.drawable.device_air_humidity_on);
			mImageViewWind.setBackgroundResource(R.drawable.device_air_wind_off);
		}else if(mode == 3) {//送风
			mImageViewHeat.setBackgroundResource(R.drawable.device_air_heat_off);
			mImageViewCold.setBackgroundResource(R.drawable.device_air_cold_off);
			mImageViewHumidity.setBackgroundResource(R.drawable.device_air_humidity_off);
			mImageViewWind.setBackgroundResource(R.drawable.device_air_wind_on);
		}else if(mode == 4) {//制热
			mImageViewHeat.setBackgroundResource(R.drawable.device_air_heat_on);
			mImageViewCold.setBackgroundResource(R.drawable.device_air_cold_off);
			mImageViewHumidity.setBackgroundResource(R.drawable.device_air_humidity_off);
			mImageViewWind.setBackgroundResource(R.drawable.device_air_wind_off);
		}else {
			mImageViewHeat.setBackgroundResource(R.drawable.device_air_heat_off);
			mImageViewCold.setBackgroundResource(R.drawable.device_air_cold_off);
			mImageViewHumidity.setBackgroundResource(R.drawable.device_air_humidity_off);
			mImageViewWind.setBackgroundResource(R.drawable.device_air_wind_off);
		}
	}
	
	private void setTempTextAndWindDirect(int value) {
		mDeviceAirTvDegree.setText("" + value);
	}
	
	/**
	 * Switches every control between its enabled and disabled drawable and colour. It does not
	 * change the click listeners, so the on/off check in each handler is what blocks commands
	 * while the unit is off.
	 */
	private void setAirOnOffView(boolean isOn) {
		mDeviceAirPlus.setBackgroundResource(isOn ? R.drawable.device_air_scene_plus_selector:R.drawable.device_air_scene_plas_dis);
		mDeviceAirMinus.setBackgroundResource(isOn ? R.drawable.device_air_scene_minus_selector:R.drawable.device_air_secene_minus_dis);
		displayModeImage(isOn ? mMode : -1);
		mDeviceAirTvDegree.setTextColor(isOn ? getResources().getColor(R.color.white_color):getResources().getColor(R.color.deep_gray_color));	
		mDegreeTv.setTextColor(isOn ? getResources().getColor(R.color.white_color):getResources().getColor(R.color.deep_gray_color));
		mDeviceAirWeather.setBackgroundResource(isOn ? R.drawable.device_air_mode_selector:R.drawable.air_mode_opt_dis);	//控制模式
		mDeviceAirWind.setBackgroundResource(isOn ? R.drawable.device_air_wind_adjust_selector:R.drawable.air_wind_opt_dis);	//风速调节
		mDeviceAirOC.setBackgroundResource(isOn ? R.drawable.device_air_wind_selector:R.drawable.air_oc_opt_dis);		//风方向调节
	}
	//设备状态更新Handler
	@SuppressLint("HandlerLeak")
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200://设备状态变化
					Object obj = msg.obj;
					if (obj != null) {
						// Replaces mDev with the service's object and decodes zdstatus exactly as
						// initData does, so local counters restart from the reported state.
						mDev = (DeviceInfo) obj;
						mTemp = (byte) mDev.engle;
						mMode = (mDev.zdstatus >> 4) & 0x07;
						mSpeed = (mDev.zdstatus >> 1) & 0x07;
						mWindDirect = mDev.zdstatus & 0x01;
						mIsAirOnOff = ((mDev.zdstatus >> 7) & 0x01) == 1;
						setTempTextAndWindDirect(mTemp);
						displayWindImage(mSpeed + 1, mWindDirect, mIsAirOnOff);
						displayModeImage(mMode);
						setAirOnOffView(mIsAirOnOff);
						Log.i("dev_status", "st:" + mDev.zdstatus + " sf:" + mSpeed + " temp:" + mTemp + " mode:" + mMode + "windDic:" + mWindDirect + "isAirOn:" + mIsAirOnOff);
					}
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Restarts the learn countdown: any pending task is cancelled first, so only the latest press
	 * fires, EXE_TIME ms after it.
	 */
	public void StartLockWindowTimer() {
		System.out.println("StartLockWindowTimer mTimer="+mTimer.toString()+"");
		if(mTimer!=null){
			if(mTimerTask!=null){
				if(mTimerTask!=null){
					mTimerTask.cancel();
				}
			}
			mTimerTask=new MyTimerTask();
			mTimer.schedule(mTimerTask,  EXE_TIME);
		}

	}
	
	/**
	 * Runs on the Timer's background thread and hands the result to mHandle instead of touching
	 * views.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			System.out.println("MyTimerTask run...");
			Message msg=new Message();
			msg.what=LEARN_NUM;
			mHandle.sendMessage(msg);
		}
		
	}
}
