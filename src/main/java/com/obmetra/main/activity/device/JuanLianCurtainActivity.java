/*
 * Screen that sets the position of one curtain device, either live or as an entry in a scene. The
 * mode comes from the "startby" extra. With "roomDevice", slider moves and buttons go straight to
 * the service through deviceExe. Status is refreshed from the service whenever the handler gets a
 * matching message. With "sceneDeviceAdd" or "sceneDeviceEdit", a position and a delay are
 * collected and saved through sceneDeviceAdd or sceneDeviceUpdate, and the screen then finishes.
 * The position is kept in mCmddata as a percent, shared by the slider listener, the buttons and
 * the OK path. The handler is registered with the service in onResume and cleared in onPause.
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
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.device.view.SimpleScroolBlindView;
import com.obmetra.main.listener.OnSeekBarFinishedScroolListener;
import com.obmetra.main.scene.SceneDeviceAddActivity;

public class JuanLianCurtainActivity extends BaseActivity implements
		View.OnClickListener
{

	private ShService mShService;
	/**
	 * 0x80 is 128, the command sent by the device_current_close button; getStatusText and invalid
	 * treat status 128 as fully closed (100% and height 1.0).
	 */
	static final char DEFAULT_CMD = 0x80; 
	private Button mOpenButton;
    private Button mCloseButton;
    private Button mStopButton;
    private Button mOkButton;
    private TextView mTextDelay;
    private EditText mEditDelay;
    private TextView mStatusView;
    private int mStatus;
	/**
	 * Position percent; set to 1..100 on load in room and edit modes, and to 0..100 by the slider.
	 */
	private char mCmddata;	
	private ScreenZg mSceneData;
	private Button leftBtn;
	private TextView titleContent;
	private SimpleScroolBlindView mScroolBlindView;	
	private String mDeviceMask;
	private String mStartby=null;
	private DeviceInfo mDeviceData = null;
	/**
	 * Scene delay: 0 when adding, read from extras when editing, shown in mEditDelay.
	 */
	private char mDelayTime = 0;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean bsflag=false;
			switch (msg.what) {
			case 23:
				DeviceInfo dt=(DeviceInfo)msg.obj;
				if (dt != null && mDeviceMask.equals(dt.zdmac)&& mStartby.startsWith("roomDevice"))
					bsflag=true;
				break;
			case 80:
				if(mStartby.startsWith("roomDevice"))
					bsflag=true;
				break;
			default:
				break;
			}

			if (bsflag) {
				invalid();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		
		mShService = ((ShApplication) getApplication()).getShService();

		Bundle bundle = this.getIntent().getExtras();
		mStartby = bundle.getString("startby");
		mDeviceMask = bundle.getString("devicemask");
		// The looked-up device is used in every mode for its name and room fields; initData
		// dereferences it directly.
		mDeviceData = mShService.get_device(mDeviceMask);
		
		if(mStartby.startsWith("roomDevice"))
		{	
			mStatus = mDeviceData.zdstatus;
			// char is unsigned, so "<= 0" only matches 0; e.g. status 0 becomes 1, 128 becomes
			// 100, and -1 casts to 65535 and becomes 100.
			mCmddata =  (char) mStatus;
			if (mCmddata <= 0)
				mCmddata = 1;
			else if (mCmddata > 100)
				mCmddata = 100;		
		}
		else {
			mSceneData = mShService.myTempCreateScene;
			if(mStartby.startsWith("sceneDeviceAdd"))
			{
				mCmddata = 100;
				mDelayTime = 0;
			}
			else if(mStartby.startsWith("sceneDeviceEdit")){
				// getChar yields 0 when "cmd" is absent, which the clamp turns into 1.
				mCmddata =  bundle.getChar("cmd");
				if (mCmddata <= 0)
					mCmddata = 1;
				else if (mCmddata > 100)
					mCmddata = 100;	
				mDelayTime = bundle.getChar("delaytime");
			}
		}
		
		// The view takes a fraction, e.g. 45 gives 0.45.
		mScroolBlindView =  new SimpleScroolBlindView(this, mCmddata/100.0);
		
		mScroolBlindView.setInitValues(mStartby, mDelayTime);

		mScroolBlindView.setOnFinishedScroolListener(new OnSeekBarFinishedScroolListener() {
			@Override
			public void onSeekBarFinishedScrool(double finishedTouch) {
				if (finishedTouch < 0){
					finishedTouch = 0;
				}
				// Negative values are zeroed above but values over 1.0 are not capped; e.g. 0.457
				// gives (int)45.7 = 45.
				mCmddata = (char) (int)(finishedTouch*100);
				// Scene modes keep the new percent until OK is pressed.
				if(mStartby.startsWith("roomDevice"))
				{
					DeviceInfo dev = new DeviceInfo();
					dev.roomType = mDeviceData.roomType;
					dev.roomIndex = mDeviceData.roomIndex;
					dev.zdmac = mDeviceData.zdmac;
					dev.zdcmd = mCmddata;
			    	mShService.deviceExe(dev);
				}
			}
		});
		
		// Must precede initData, whose findViewById calls search this view.
		setContentView(mScroolBlindView);
		
		initData();
		
	}
	private void initTitle(String title) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		leftBtn.setOnClickListener(this);
	}
	
	protected void onPause() {
		super.onPause();
		// No service messages reach the handler while paused.
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mShService.set_activity_handler(mHandler);
		if(mStartby.startsWith("roomDevice"))
		{
			// Picks up any status changes missed while paused.
			invalid();
		}
	}

	protected void onStop() 
	{
		super.onStop();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
		mHandler = null;
	}
	
	
	private void initData()
	{
		initTitle(mDeviceData.zdname);
		mStatusView = (TextView)findViewById(R.id.device_status);
		// Initial text uses values; later refreshes through invalid use getStatusText instead.
		mStatusView.setText(getResources().getString(R.string.device_status) + values(mDeviceData.zdstatus));
		// mOpenButton is bound to device_current_close and mCloseButton to device_current_open;
		// onClick dispatches on the IDs, not the fields.
		mOpenButton = (Button)findViewById(R.id.device_current_close);
	    mOpenButton.setOnClickListener(this);
	    mCloseButton = (Button)findViewById(R.id.device_current_open);
	    mCloseButton.setOnClickListener(this);
	    mStopButton = (Button)findViewById(R.id.device_current_stop);
	    mStopButton.setOnClickListener(this);   
	    mOkButton = (Button)findViewById(R.id.device_current_ok);
	    mOkButton.setOnClickListener(this);  
	    mTextDelay =  (TextView)findViewById(R.id.delay_name);
	    mEditDelay = (EditText)findViewById(R.id.delaytime_edit);
	    if(mStartby.startsWith("roomDevice"))
	    {
	    	mEditDelay.setVisibility(View.GONE);
	    	mTextDelay.setVisibility(View.GONE);
	    	mOkButton.setVisibility(View.GONE);
	    }
	    else
	    {
	    	mStatusView.setVisibility(View.GONE);
	    	// Cast to int so the number is shown, e.g. "5", not the character with that code.
	    	mEditDelay.setText((int) mDelayTime+"");
	    }

	}
	
	public void onClick(View v) 
	{
		switch (v.getId()) 
        {
	        case R.id.btn_left:
	        	finish();
	            break;
	        case R.id.device_current_ok:
	        	getBteOk();
	        	break;
	        case R.id.device_current_close:
	        	// Close moves the view to full height and sends 128; open moves it to 0 and sends
	        	// 0; stop sends 255, which invalid leaves as the current position.
	        	mScroolBlindView.setInitHeight(1.0);
	        	current_run(DEFAULT_CMD);
	            break;
	        case R.id.device_current_stop:
	        	current_run((char)255);
	            break;
	        case R.id.device_current_open:
	        	mScroolBlindView.setInitHeight(0);
	        	current_run((char)0);
	            break;
	        default:
	            break;
        }
	}
	/**
	 * In scene modes the raw button command (0, 128 or 255) is stored, not the slider percent,
	 * together with the typed delay.
	 */
	public void current_run(char zdcmd) 
	{
		if(mStartby.startsWith("roomDevice"))
		{
			DeviceInfo dev = new DeviceInfo();
			dev.zdcmd = zdcmd;
			dev.roomType = mDeviceData.roomType;
			dev.roomIndex = mDeviceData.roomIndex;
			dev.zdmac = mDeviceData.zdmac;
	    	mShService.deviceExe(dev);
		}
		else if(mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit"))
		{
			// Empty or non-numeric text leaves the delay at 0; anything over 255 shows a message
			// and keeps the screen open.
			String str = mEditDelay.getText().toString();
			int sp1Position = 0;
			try
			{
				sp1Position = Integer.valueOf(str);
			}
			catch (NumberFormatException e)
			{
			}
			if(sp1Position > 255)
			{
				showMessage(R.string.exceed_max_delay);				
				return;				
			}
			if(mStartby.startsWith("sceneDeviceAdd"))
			{
				DeviceInfo dev = new DeviceInfo();
				dev.zdcmd = zdcmd;
				dev.roomType = mDeviceData.roomType;
				dev.roomIndex = mDeviceData.roomIndex;
				dev.zdmac = mDeviceData.zdmac;

				
				dev.delayTime = (char) sp1Position;
				mShService.sceneDeviceAdd(dev, mSceneData.sceneId);
				// After adding, opens the scene screen with startby "edit" and the scene id, then
				// finish below closes this one.
				Intent intent = new Intent(JuanLianCurtainActivity.this,
						SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if(mStartby.startsWith("sceneDeviceEdit"))
			{
				DeviceInfo dev = new DeviceInfo();
				dev.zdcmd = zdcmd;
				dev.roomType = mDeviceData.roomType;
				dev.roomIndex = mDeviceData.roomIndex;
				dev.zdmac = mDeviceData.zdmac;
				
				dev.delayTime = (char) sp1Position;
				mShService.sceneDeviceUpdate(dev, mSceneData.sceneId);
			}
			finish();
		}
	}

	private void getBteOk() {		
		// Reads the delay field owned by the blind view, not the activity's mEditDelay that
		// current_run uses.
		String str = mScroolBlindView.mEditDelay.getText().toString();
		int sp1Position = 0;
		try
		{
			sp1Position = Integer.valueOf(str);
		}
		catch (NumberFormatException e)
		{
		}
		
		if(sp1Position > 255)
		{
			showMessage(R.string.exceed_max_delay);					
			return;				
		}

		// In room mode nothing happens here; the OK button is hidden in that mode anyway.
		if(mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit"))
		{
			if(mStartby.startsWith("sceneDeviceAdd"))
			{
				DeviceInfo dev = new DeviceInfo();
				// Stores the last slider percent rather than a button command.
				dev.zdcmd = mCmddata;
				dev.roomType = mDeviceData.roomType;
				dev.roomIndex = mDeviceData.roomIndex;
				dev.zdmac = mDeviceData.zdmac;

				dev.delayTime = (char) sp1Position;
				mShService.sceneDeviceAdd(dev, mSceneData.sceneId);
				Intent intent = new Intent(this,
						SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if(mStartby.startsWith("sceneDeviceEdit"))
			{
				DeviceInfo dev = new DeviceInfo();
				dev.zdcmd = mCmddata;
				dev.roomType = mDeviceData.roomType;
				dev.roomIndex = mDeviceData.roomIndex;
				dev.zdmac = mDeviceData.zdmac;
				
				dev.delayTime = (char) sp1Position;
				mShService.sceneDeviceUpdate(dev, mSceneData.sceneId);
			}
			finish();
		}
	}
	/**
	 * Examples: 128 gives "100%", 255 gives the stop label, 45 gives "45%", -3 gives "0%", 100
	 * gives "100%".
	 */
	private String getStatusText(int status)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.device_status));
		if(status==128)
			sb.append("100%");
		else if(status==255)
			sb.append(getString(R.string.btn_stop));
		else if(status<100 && 0<=status)
			sb.append(status + "%");
		else if(status<0)
			sb.append("0%");
		else if(status>=100)
			sb.append("100%");
		return sb.toString();
	}
	/**
	 * Re-fetches the device and syncs both text and view height: 0 maps to 0, 128 to 1.0, 255
	 * leaves it unchanged, and 1..100 maps to a fraction, e.g. 40 to 0.4; other values (101..254
	 * except 128) leave the height unchanged.
	 */
	private void invalid()
	{
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		mStatusView.setText(getStatusText(mDeviceData.zdstatus));
		mStatusView.postInvalidate();
		if(mDeviceData.zdstatus==0){
			mScroolBlindView.setInitHeight(0);
		}else if(mDeviceData.zdstatus==128){
			mScroolBlindView.setInitHeight(1.0);
		}else if(mDeviceData.zdstatus==255){
			//do not move the position
		}else if(mDeviceData.zdstatus>0 && mDeviceData.zdstatus<=100){
			mScroolBlindView.setInitHeight((double) (mDeviceData.zdstatus)/(double)100);
		}
		
	}
	/**
	 * 255 returns the stop label; other values are clamped to 0..100, so 128 shows "100%".
	 */
	private String values(int status)
	{
		StringBuilder sb = new StringBuilder();
		if(status==255)
			return sb.append(getResources().getString(R.string.btn_stop)).toString();
		if(status<0)
			status=0;
		else if(status>=100)
			status=100;
		return sb.append(status).append('%').toString();
	}
	public void onHidden(View v) {
		// Hides the soft keyboard using the delay field's window token.
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
