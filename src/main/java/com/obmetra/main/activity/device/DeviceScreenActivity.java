/*
 * Shows one screen device and lets the user open, close or stop it, either live or as a step in a
 * scene. The mode comes from the prefix of the "startby" extra. "roomDevice" sends each action
 * through ShService.deviceExe and refreshes from status messages while the screen is in front.
 * "sceneDeviceAdd" and "sceneDeviceEdit" store the command with a delay of 0 to 255 in the shared
 * temporary scene and then close. Here 128 (0x80) is the open command and status, 0x00 is closed
 * and 0xFF is stop, the reverse of the push-driver screen, and mIsOpen keeps the drawable and the
 * saved command matched.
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

/**
 * 幕布
 */
public class DeviceScreenActivity extends BaseActivity implements View.OnClickListener
{
	public static final int DEV_DEL = 0x02;
	
	 /**
     * 当前命令
     */
    private char mCmd;
    /**
     * Status read at creation in live mode; it stays 0 in scene mode, where the status view is
     * hidden.
     */
    private int mStatus;
    /**
     * Value 128 (0x80), which this screen treats as the open command and the open status.
     */
    private static final char DEFAULT_CMD = 128;
    /**
     * Value of the "startby" extra; all mode checks test its prefix.
     */
    private String mStartby = null;
    /**
     * Delay shown in the edit field: 0 for a new entry, or the "delaytime" extra when editing.
     */
    private char mDelayTime = 0;
    private String mDeviceMask;
    private ShService mShService = null;
    
    /**
     * 标题栏TextView用来放标题 
     */
    private TextView titleContent;
    
    /**
     * 后退按钮 
     */
    private Button leftBtn;
    
    private ImageView mImageView;
    private Button mCurrentOkBtn;
    private Button mCurrentCloseBtn;
    private Button mCurrentOpenBtn;
    private Button mCurrentStopBtn;
    private TextView mStatusView;
    private TextView mTextDelay;
    private EditText mEditDelay;
    
    private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	/**
	 * Shown state; chooses the drawable, the toggle direction and the command getBteOk stores.
	 */
	private boolean mIsOpen = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	mActivity = this;
        super.onCreate(savedInstanceState);
        mShService = ((ShApplication) getApplication()).getShService();
        
        Intent intent=getIntent();
    	Bundle extras=intent.getExtras();
    	mStartby = extras.getString("startby");
    	mDeviceMask = extras.getString("devicemask");
    	
    	mDeviceData = mShService.get_device(mDeviceMask);
    	
    	// Live mode: only status 0x80 starts as open; 0x00, stop and any other value start as
    	// closed.
    	if (mStartby.startsWith("roomDevice"))
    	{
			mStatus = mDeviceData.zdstatus;
			
			if (mStatus == 0x00)
			{
				mIsOpen = false;
			}
			else if (mStatus == 0x80)
			{
				mIsOpen = true;
			}
			else
			{
				mIsOpen = false;
			}
		}
    	else
    	{
    		// Scene mode uses the scene the service holds as myTempCreateScene, and its sceneId is
    		// passed when saving.
    		mSceneData = mShService.myTempCreateScene;
			
			if (mStartby.startsWith("sceneDeviceAdd"))
			{
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			}
			else if (mStartby.startsWith("sceneDeviceEdit"))
			{
				mCmd = extras.getChar("cmd");
				mDelayTime = extras.getChar("delaytime");
			}
			
			// The stored command maps the same way: a new entry or a stored 128 starts as open,
			// while 0x00 or 0xFF starts as closed.
			if (mCmd == 0x00)
			{
				mIsOpen = false;
			}
			else if (mCmd == DEFAULT_CMD)
			{
				mIsOpen = true;
			}
			else
			{
				mIsOpen = false;
			}
		}
    	
        // Set before initData so that its view lookups find the widgets.
        setContentView(R.layout.device_screen);
        
        initData();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Paired with onResume so service messages reach the handler only while this screen is in
    	// front.
    	mShService.set_activity_handler(null);
    	System.gc();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	mShService.set_activity_handler(mHandler);
    	
    	if (mStartby.startsWith("roomDevice"))
    	{
			// 重新获取数据
    		invalid();
		}
    }
    
    /**
     * Reloads the device and redraws: 0x80 and values 1 to 99 show the open drawable, 0x00 shows
     * the closed one, and 0xFF keeps the current one. The text from getStatusText then replaces
     * whatever was set above.
     */
    private void invalid()
    {
    	mDeviceData = null;
    	mDeviceData = mShService.get_device(mDeviceMask);
    	
    	if (mDeviceData.zdstatus == 0x00)
		{
			change_curtainimg(false);
		} 
		else if (mDeviceData.zdstatus == 0x80)
		{
			change_curtainimg(true);
		}
		else if (mDeviceData.zdstatus == (char)0xFF)
		{
			mStatusView.setText(getResources().getString(R.string.device_status) + getResources().getString(R.string.btn_stop));
		}
		else if (mDeviceData.zdstatus > 0x00 && mDeviceData.zdstatus < 0x64)
		{
			change_curtainimg(true);
		}
    	
		mStatusView.setText(getStatusText(mDeviceData.zdstatus));
		
    	mImageView.postInvalidate();
		mStatusView.postInvalidate();
    }
    
    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean isHandleMessage = false;
			
			switch (msg.what) {
			case 23:
				DeviceInfo info = (DeviceInfo)msg.obj;
	    		
	    		if (info != null)
	    		{
	    			isHandleMessage =  mDeviceMask.equals(info.zdmac) && mStartby.startsWith("roomDevice");
	    		}
				
				break;
			case 80:
				isHandleMessage = mStartby.startsWith("roomDevice");
				break;
			default:
				break;
			}
			
			if (isHandleMessage)
			{
				invalid();
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			finish();
			break;
		case R.id.device_baiye_curtain_slide:
			current_onoff();
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		// Close shows the closed drawable and uses command 0x00, while open uses 128.
		case R.id.device_current_close:
			change_curtainimg(false);
			current_run((char) 0x00);
			break;
		case R.id.device_current_open:
			change_curtainimg(true);
			current_run(DEFAULT_CMD);
			break;
		case R.id.device_current_stop:
			// Stop sends or saves 0xFF and keeps the drawable as it is.
			current_run((char)0xFF);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Chooses between two drawables rather than an image level, and updates mIsOpen along with it.
	 */
	private void change_curtainimg(boolean isOpen)
	{
		mIsOpen = isOpen;
		
		if (mIsOpen)
		{
			mImageView.setImageResource(R.drawable.device_screen_open);
		}
		else
		{
			mImageView.setImageResource(R.drawable.device_screen_close);
		}
	}

	/**
	 * Flips the shown state and, in live mode only, sends 128 when it is now open and 0x00 when it
	 * is closed; scene mode waits for OK.
	 */
	public void current_onoff()
	{
		// 点击图片
		if (mIsOpen)
		{
			change_curtainimg(false);
		}
		else
		{
			change_curtainimg(true);
		}
		
		if (mStartby.startsWith("roomDevice"))
		{
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = mIsOpen ? DEFAULT_CMD : 0x00;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			// 执行命令
			mShService.deviceExe(deviceInfo);
		}
	}
    
	/**
	 * 得到状态
	 */
    private String getStatusText(int status)
    {
    	// Label plus state word: 0x00 reads off, 0x80 on and 0xFF stop; any other value, e.g. 50,
    	// gives the label alone, unlike the push driver, which shows open for 1 to 99.
    	StringBuilder sb = new StringBuilder();
    	sb.append(getResources().getString(R.string.device_status));
    	
    	if (status == 0x00)
		{
			sb.append(getResources().getText(R.string.off));
		} 
		else if (status == 0x80)
		{
			sb.append(getResources().getText(R.string.on));
		}
		else if (status == (char)0xFF)
		{
			sb.append(getString(R.string.btn_stop));
		}
		
		return sb.toString();
    }
    
    /** 
     * 设置标题 
     */  
    private void initTitle(String name)
    {
       leftBtn = (Button) findViewById(R.id.btn_left);
       titleContent = (TextView) findViewById(R.id.tv_title_name);
       leftBtn.setVisibility(View.VISIBLE);
       leftBtn.setText(R.string.back);
       titleContent.setText(name);
       leftBtn.setOnClickListener(this);
    } 

	private void initData()
	{
		// Needs mDeviceData, which onCreate loads first.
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
		mImageView.setOnClickListener(this);
		mStatusView = (TextView) findViewById(R.id.device_light_isStatus);
		
		change_curtainimg(mIsOpen);

		// Initial text maps 0x00 to on, 0x80 to off and anything else to stop; live mode
		// overwrites it just below, and scene mode hides it.
		int statusRes;
		if (mStatus == 0x00)
		{
			statusRes = R.string.on;
		}
		else if (mStatus == 0x80)
		{
			statusRes = R.string.off;
		}
		else 
		{
			statusRes = R.string.btn_stop;
		}
		
		mStatusView.setText(getResources().getString(R.string.device_status) + getResources().getString(statusRes));
		
		// Live mode needs neither the delay input nor the OK button because actions go out at
		// once.
		if (mStartby.startsWith("roomDevice"))
    	{
			mTextDelay.setVisibility(View.GONE);
			mEditDelay.setVisibility(View.GONE);
			mCurrentOkBtn.setVisibility(View.GONE);
			mStatusView.setText(getStatusText(mStatus));
		}
		else
		{
	    	mStatusView.setVisibility(View.GONE);
	    	mCurrentOkBtn.setVisibility(View.VISIBLE);
	    	mEditDelay.setText((int) mDelayTime+"");
		}
    }
	
	/**
	 * Live mode sends cmd unchanged. Scene mode checks the typed delay, saves cmd with it and
	 * closes; a new entry first opens SceneDeviceAddActivity in "edit" mode for the same sceneId.
	 */
	public void current_run(char cmd)
	{
		if (mStartby.startsWith("roomDevice"))
		{
			// 发命令
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdcmd = cmd;
			deviceInfo.roomType = mDeviceData.roomType;
			deviceInfo.roomIndex = mDeviceData.roomIndex;
			deviceInfo.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(deviceInfo);
		}
		else if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit"))
		{
			// Blank or non-numeric text counts as 0; anything over 255, e.g. 256, shows the limit
			// message and returns without saving or closing.
			String delay = mEditDelay.getText().toString();
	    	int delay_num = 0;
	    	try
			{
	    		 delay_num = Integer.valueOf(delay);
			}
	    	catch (NumberFormatException nfe) {}
	    	
	    	if (delay_num > 255)
	    	{
	    		showMessage(R.string.exceed_max_delay);
	    		return;
			}
	    	
	    	if (mStartby.startsWith("sceneDeviceAdd"))
			{
	    		DeviceInfo deviceInfo = new DeviceInfo();
	    		deviceInfo.zdcmd = cmd;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char)(delay_num);
				
				mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);

				// 写完成跳转到编辑界面
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle b = new Bundle();
				b.putString("startby", "edit");
				b.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(b);
				startActivity(intent);
			}
			else if (mStartby.startsWith("sceneDeviceEdit"))
			{
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = cmd;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char)(delay_num);
				
				mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
			}
	    	
	    	// Closes after either save path.
	    	finish();
		}
	}
    
    /**
     * OK button: stores 128 if the drawable shows open and 0x00 if closed, with the same delay
     * rules and navigation as current_run; nothing is saved outside scene mode.
     */
    private void getBteOk()
    {
    	String delay = mEditDelay.getText().toString();
    	int delay_num = 0;
    	try
		{
    		 delay_num = Integer.valueOf(delay);
		}
    	catch (NumberFormatException nfe) {}
    	
    	if (delay_num > 255)
    	{
    		showMessage(R.string.exceed_max_delay);
    		return;
		}
    	
    	if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit"))
		{
			if (mStartby.startsWith("sceneDeviceAdd"))
			{
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = mIsOpen ? DEFAULT_CMD : 0x00;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char)(delay_num);
				
				mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);

				// 写完成跳转到编辑界面
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle b = new Bundle();
				b.putString("startby", "edit");
				b.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(b);
				startActivity(intent);
			}
			else if (mStartby.startsWith("sceneDeviceEdit"))
			{
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdcmd = mIsOpen ? DEFAULT_CMD : 0x00;
				deviceInfo.roomType = mDeviceData.roomType;
				deviceInfo.roomIndex = mDeviceData.roomIndex;
				deviceInfo.zdmac = mDeviceData.zdmac;
				deviceInfo.delayTime = (char)(delay_num);
				
				mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
			}
			
			finish();
		}
	}
    
    /**
     * Hides the soft keyboard for the delay field through the base activity's inputManager.
     */
    public void onHidden(View view)
    {
    	inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
    	InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
