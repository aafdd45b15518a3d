package com.obmetra.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.scene.SceneDeviceAddActivity;

public class SeekBarActivity extends BaseActivity implements OnClickListener{
	private Button leftBtn; 
	private TextView titleContent;
	private TextView mTextDelay;
	private TextView mTextDeviceStatus;
	private EditText mEditDelay;
	private ImageView mIvLight;
	private SeekBar mSeekBar;
	private Button mDeviceLightOk;
	private String mStartBy = null;
	private char mDelayTime = 0;
	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	private int mCmd;
	private int mStatusData;
	private String mDeviceMask;
	private static final  int DEFAULT_CMD_DATA = 0;
	private int mProgress;
	private ShService mShService;
	OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {   
		  
		@Override  
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {   
	        // 处理移动的事件   
			
			mProgress = progress;
			getProgress();
		}   
	  
		@Override  
	    public void onStartTrackingTouch(SeekBar seekBar) {   
	        // 处理开始滑动的事件间  
	    }   
	  
	    @Override  
	    public void onStopTrackingTouch(SeekBar seekBar) {   
	        // 处理停止滑动的事件   
	    	sendControlCmd(mDeviceData.zdmac,(char)mProgress,  (char)mProgress);
	    } 
	};    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {   
		
		mActivity = this;
        super.onCreate(savedInstanceState);
        mShService = ((ShApplication) getApplication()).getShService();
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mStartBy = bundle.getString("startby");
		mDeviceMask = bundle.getString("devicemask");
		if(mStartBy.startsWith("roomDevice")){
			mStatusData = bundle.getInt("status_data");
		}else{
			mSceneData = mShService.myTempCreateScene;
			}
		if(mStartBy.startsWith("sceneDeviceAdd"))
			mCmd = DEFAULT_CMD_DATA;
		else if(mStartBy.startsWith("sceneDeviceEdit")){
			mCmd = bundle.getChar("cmd");
			mDelayTime = bundle.getChar("delaytime");
		}
		mDeviceData = mShService.get_device(mDeviceMask);
       
        setContentView(R.layout.seek_bar_layout);  
        initLayout();
        if(mStartBy.startsWith("sceneDeviceAdd")||mStartBy.startsWith("sceneDeviceEdit"))
        	mDeviceLightOk.setVisibility(View.VISIBLE);
        mIvLight = (ImageView)findViewById(R.id.iv_light_icon);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar_light);
        if(mStatusData>100)
        	mStatusData = 100;
        else if(mStatusData < 0)
        	mStatusData = 0;
        if(mStartBy.startsWith("roomDevice")){
        	mProgress = mStatusData;
        }else
        	mProgress = mCmd;
        
        mSeekBar.setProgress(mProgress);  
        mSeekBar.setOnSeekBarChangeListener(seekListener); 
        getProgress();
        
    }
	private void getProgress(){
		if(mProgress<=10)
    		mIvLight.setImageResource(R.drawable.lights1);
    	else if(mProgress<=20)
    		mIvLight.setImageResource(R.drawable.lights2);
    	else if(mProgress<=30)
    		mIvLight.setImageResource(R.drawable.lights3);
    	else if(mProgress<=40)
    		mIvLight.setImageResource(R.drawable.lights4);
    	else if(mProgress<=50)
    		mIvLight.setImageResource(R.drawable.lights5);
    	else if(mProgress<=60)
    		mIvLight.setImageResource(R.drawable.lights6);
    	else if(mProgress<=70)
    		mIvLight.setImageResource(R.drawable.lights7);
    	else if(mProgress<=80)
    		mIvLight.setImageResource(R.drawable.lights8);
    	else if(mProgress<=90)
    		mIvLight.setImageResource(R.drawable.lights9);
    	else if(mProgress<=100)
    		mIvLight.setImageResource(R.drawable.lights10);
		mTextDeviceStatus.setText(getResources().getString(R.string.device_status)+mProgress+"%");
	}
	@Override
	protected void onPause() {
		super.onPause();
		mShService.set_activity_handler(null);
		}
	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler); 
		if (mStartBy.startsWith("roomDevice")){
			mDeviceData=mShService.get_device(mDeviceMask);
			mProgress = mStatusData;
	        getProgress();
			mIvLight.postInvalidate();
			
		}
	}
	
	private void sendControlCmd(String devicemask,char cmd,char cmd1) {
		
		if(mStartBy.startsWith("roomDevice")){
			DeviceInfo device = new DeviceInfo();
			device.zdtype = '\u0001';
			device.roomType = mDeviceData.roomType;
			device.roomIndex = mDeviceData.roomIndex;
			device.zdmac = mDeviceData.zdmac;
			device.zdcmd = cmd1;
			mShService.deviceExe(device);
		}
	}
	 private void initLayout() {  
		 	mDeviceLightOk = (Button)findViewById(R.id.device_light_ok);
		 	mDeviceLightOk.setOnClickListener(this);
		 	initTitle(mDeviceData.zdname);
		 	mTextDelay = (TextView)findViewById(R.id.delay_name);
		 	mEditDelay = (EditText)findViewById(R.id.delaytime_edit);
		 	mTextDeviceStatus = (TextView)findViewById(R.id.device_status);
		 	if(mStartBy.startsWith("roomDevice")){
		 		mEditDelay.setVisibility(View.GONE);
		 		mTextDelay.setVisibility(View.GONE);
		 	}else{
		 		mTextDeviceStatus.setVisibility(View.GONE);
		 		mEditDelay.setText(""+(int)mDelayTime);
		 	}
	        
	}
	
	/*************************
	 * 标题栏，按钮加载布局文件
	 ***********************************/
	private void initTitle(String title) {
		leftBtn = (Button)findViewById(R.id.btn_left);
		titleContent = (TextView)findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		leftBtn.setOnClickListener(this); 
		
	}
	
	/*************************
	 * 返回按钮和确定按钮的点击监听
	 ***********************************/
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_left:
			finish();
			break;
			case R.id.device_light_ok:
				getBtnOK();
				break;
				
		}	
		
	}
	private void getBtnOK(){
		int delayTime = 0;
		String s = mEditDelay.getText().toString();
		try {
			delayTime = Integer.valueOf(s);
		} catch (java.lang.NumberFormatException nf) {
		}
		if(delayTime > 255){
			showMessage(R.string.exceed_max_delay);
			return;
		}
		if(mStartBy.startsWith("sceneDeviceAdd")||mStartBy.startsWith("sceneDeviceEdit")){
			if (mStartBy.startsWith("sceneDeviceAdd")) {
				DeviceInfo mdDeviceInfo = new DeviceInfo();
				mdDeviceInfo.roomType = mDeviceData.roomType;
				mdDeviceInfo.roomIndex = mDeviceData.roomIndex;
				mdDeviceInfo.zdmac = mDeviceData.zdmac;
				mdDeviceInfo.zdcmd =  (char)mProgress;
				mdDeviceInfo.delayTime = (char)delayTime;
				mShService.sceneDeviceAdd(mdDeviceInfo, mSceneData.sceneId);
				Intent intent = new Intent(SeekBarActivity.this,SceneDeviceAddActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if(mStartBy.startsWith("sceneDeviceEdit")){
				DeviceInfo mdDeviceInfo = new DeviceInfo();
				mdDeviceInfo.roomType = mDeviceData.roomType;
				mdDeviceInfo.roomIndex = mDeviceData.roomIndex;
				mdDeviceInfo.zdmac = mDeviceData.zdmac;
				mdDeviceInfo.zdcmd =  (char)mProgress;
				mdDeviceInfo.delayTime = (char)delayTime;
				mShService.sceneDeviceUpdate(mdDeviceInfo, mSceneData.sceneId);
			}
			finish();
		}  
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 80:
				if(mStartBy.startsWith("roomDevice")){
					mProgress = mSeekBar.getProgress();
				}else
					mProgress = mSeekBar.getProgress();
				
				if(mStatusData > 100 )
					mStatusData = 100;
				else if (mStatusData < 0)
					mStatusData = 0;
				
				getProgress();
				
				
				mIvLight.postInvalidate();
				break;
			default:
				break;
			}
		}
	};
	
	public void saveDate(char cmd) {
		if(mStartBy.startsWith("sceneDeviceAdd")){
			DeviceInfo mdDeviceInfo = new DeviceInfo();
			mdDeviceInfo.zdcmd = cmd;
			mdDeviceInfo.roomType = mDeviceData.roomType;
			mdDeviceInfo.roomIndex = mDeviceData.roomIndex;
			mdDeviceInfo.zdmac = mDeviceData.zdmac;
			
			mShService.sceneDeviceAdd(mdDeviceInfo, mSceneData.sceneId);
			 
            Intent intent = new Intent(SeekBarActivity.this,SceneDeviceAddActivity.class);
		    Bundle bundle=new Bundle();
		    bundle.putString("startby","edit");
		    bundle.putChar("sceneid",mSceneData.sceneId);
		    intent.putExtras(bundle);
		    startActivity(intent);
		}else if(mStartBy.startsWith("sceneDeviceEdit")){
			DeviceInfo mdDeviceInfo = new DeviceInfo();
			mdDeviceInfo.zdcmd = cmd;
			mdDeviceInfo.roomType = mDeviceData.roomType;
			mdDeviceInfo.roomIndex = mDeviceData.roomIndex;
			mdDeviceInfo.zdmac = mDeviceData.zdmac;
			
			mShService.sceneDeviceUpdate(mdDeviceInfo, mSceneData.sceneId);
		}
		finish();
	}
	

	public void onHidden(View v){
		
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
}
