/*
 * Shows one roller-blind device on a draggable SimpleScroolBlindView, working in one of three
 * modes picked by the "startby" extra. In "roomDevice" mode, a finished drag or the open, stop and
 * close buttons send a command through ShService.deviceExe straight away, and service messages
 * refresh the shown status. In "sceneDeviceAdd" and "sceneDeviceEdit" modes, the chosen position
 * or command is saved with a delay of 0 to 255 into the scene held by the service. mCmddata is the
 * shared state between the slider listener, onCreate and the OK path. onResume registers mHandler
 * with the service and onPause clears it.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.device.view.SimpleScroolBlindView;
import com.britera.main.listener.OnSeekBarFinishedScroolListener;
import com.britera.main.scene.SceneDeviceAddActivity;

/**
 * 卷帘设备
 */
public class JuanLianCurtainActivity extends BaseActivity implements View.OnClickListener {

    // 视图
    private Button mOpenButton;//开
    private Button mStopButton;//停
    private Button mCloseButton;//关
    private Button mOkButton;
    
    private Button leftBtn;
	private TextView titleContent;
    private TextView mStatusView;//设备状态
    private TextView mTextDelay;//延时文本
    private EditText mEditDelay;//延时编辑
    private SimpleScroolBlindView mScroolBlindView;

    /**
     * Mode prefix from the launching intent; it is checked with startsWith everywhere, so it must
     * be non-null.
     */
    private String mStartby = null;
    private String mDeviceMask;
    private DeviceInfo mDeviceData = null;
    private ScreenZg mSceneData = null;
    private ShService mShService;

    // 默认的电机命令
    static final char DEFAULT_CMD  = 0x80;

    // 帧参数数据
    private int    mStatus;
    /**
     * Target position in percent: 1 to 100 after onCreate's clamping, 0 and up after a drag.
     */
    private char   mCmddata;
    private char   mDelayTime   = 0;

    @Override
    protected void onCreate(Bundle msavedInstanceState) {
		mActivity = this;
        super.onCreate(msavedInstanceState);

        mShService = ((ShApplication)getApplication()).getShService();

        Intent  intent = getIntent();
        Bundle  bundle = intent.getExtras();

        // Both "startby" and "devicemask" are required, and get_device must return a device,
        // because initData reads mDeviceData.zdname in every mode.
        mStartby      = bundle.getString("startby");
        mDeviceMask = bundle.getString("devicemask");
        mDeviceData = mShService.get_device(mDeviceMask);
          
        if (mStartby.startsWith("roomDevice")){
          mStatus = mDeviceData.zdstatus;
          // char is unsigned, so the "<= 0" test only catches 0, which becomes 1. A status of 255
          // is clamped to 100.
          mCmddata  = (char)(mStatus + 0);
          
          if(mCmddata <=0){
        	  mCmddata = 1;
          }else if(mCmddata >100){
        	  mCmddata = 100;
          }
        }else {
          // Scene modes work on the service's temporary scene; its sceneId is where devices are
          // added or updated.
          mSceneData = mShService.myTempCreateScene;

          if (mStartby.startsWith("sceneDeviceAdd")) {
            // 初始值
            mCmddata     = 100;
            mDelayTime = 0;    // 延时
          }
          else if (mStartby.startsWith("sceneDeviceEdit")) {
            // Edit mode restores the saved command and delay from char extras and clamps the
            // command like the room case.
            mCmddata     = bundle.getChar("cmd");
            if(mCmddata <=0){
          	  mCmddata = 1;
            }else if(mCmddata >100){
          	  mCmddata = 100;
            }
            mDelayTime = bundle.getChar("delaytime");
            
          }
        }
        
        // The slider starts at mCmddata / 100; for example, 100 gives 1.0 and 45 gives 0.45.
        mScroolBlindView = new SimpleScroolBlindView(this, ((double)mCmddata /100));
        mScroolBlindView.setInitValues(mStartby, mDelayTime);

        // 设置拖动结束监听
        mScroolBlindView.setOnFinishedScroolListener(new OnSeekBarFinishedScroolListener() {
           @Override
            public void onSeekBarFinishedScrool(double doubleValue) {

            // 小于0的值按0处理
            if (doubleValue < 0) {
              doubleValue = 0;
            }

            // Truncates to a whole percent: 0.456 becomes 45. Only room mode sends it now; scene
            // modes keep it for the OK button.
            mCmddata     = (char)((int)(doubleValue * 100));

            if (mStartby.startsWith("roomDevice")) {
              DeviceInfo deviceData = new DeviceInfo();

              // 重填录入的参数
              deviceData.roomType  = mDeviceData.roomType;
              deviceData.roomIndex = mDeviceData.roomIndex;
              deviceData.zdmac     = mDeviceData.zdmac;
              deviceData.zdcmd     = mCmddata;
              mShService.deviceExe(deviceData);
            }
          }
        });

        // 设置视图
        setContentView(mScroolBlindView);

        initData();
    }
    
    /**
     * 初始化顶部title
     */
	private void initTitle(String title) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent=(TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		leftBtn.setOnClickListener(this);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null unregisters the handler while the screen is not in front.
        mShService.set_activity_handler(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        mShService.set_activity_handler(mHandler);
        
        // 刷新设备状态
        if (mStartby.startsWith("roomDevice")) {
          // Re-reads the device so a status change made while paused is shown.
          invalid();
        }
    }

    private void initData() {
    	// 装载数据
    	initTitle(mDeviceData.zdname);
		// 显示视图
		mStatusView = (TextView)findViewById(R.id.device_status);
		mStatusView.setText(getResources().getString(R.string.device_status)+values(mDeviceData.zdstatus)+"%");
		mOpenButton = (Button)findViewById(R.id.device_current_close);
		mOpenButton.setOnClickListener(this);
		mCloseButton =  (Button)findViewById(R.id.device_current_open);
		mCloseButton.setOnClickListener(this);
		mStopButton = (Button)findViewById(R.id.device_current_stop);//停
		mStopButton.setOnClickListener(this);
		
    	mOkButton = (Button)findViewById(R.id.device_current_ok);
    	mOkButton.setOnClickListener(this);
    	
    	mTextDelay=(TextView)findViewById(R.id.delay_name);
		mEditDelay = (EditText)findViewById(R.id.delaytime_edit);
        // Room mode has no delay or confirmation step, so commands go out directly and the OK path
        // is unreachable.
        if (mStartby.startsWith("roomDevice")) {
        	mEditDelay.setVisibility(View.GONE);
        	mTextDelay.setVisibility(View.GONE);
        	mOkButton.setVisibility(View.GONE);
        }else {
        	mStatusView.setVisibility(View.GONE);
        	
         	mEditDelay.setText(""+(int)mDelayTime); // 输入延时
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
      
        // Open moves the slider to 0.0 and sends 0x00; close moves it to 1.0 and sends 0x80; stop
        // sends 0xff without moving the slider.
        case R.id.device_current_open://开
        	mScroolBlindView.setInitHeight(0.0);  // 初始化高度
        	current_run((char)0x00);
            break;
            
        case R.id.device_current_close://关
        	mScroolBlindView.setInitHeight(1.0);  // 初始化高度
        	current_run((char)0x80);
            break;
            
        case R.id.device_current_stop://停
        	current_run((char)0xff); 
            break;
        case R.id.device_current_ok:
			getBteOk();
			break;
		case R.id.btn_left:
			finish();
			break;  
        }
    }

    /**
     * In room mode the command goes to the device at once. In scene modes the fixed command is
     * stored with the typed delay and the screen closes.
     */
    public void current_run(char cmdData) {
      
        if (mStartby.startsWith("roomDevice")) {
          DeviceInfo deviceData = new DeviceInfo();
         
          deviceData.zdcmd     = cmdData;
          deviceData.roomType  = mDeviceData.roomType;
          deviceData.roomIndex = mDeviceData.roomIndex;
          deviceData.zdmac     = mDeviceData.zdmac;
          mShService.deviceExe(deviceData);
        }
        else if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
          String temp = mEditDelay.getText().toString();
          int delay;
          try {
            // An empty or non-numeric delay falls back to 0.
            delay = Integer.valueOf(temp).intValue();// 延时
          } catch (NumberFormatException e) {
            delay = 0;
          }
          
          // Above 255 nothing is saved and the screen stays open; otherwise the delay fits the
          // char cast below.
          if (delay>255) {
              this.showMessage(R.string.exceed_max_delay);
          }else {
             if (mStartby.startsWith("sceneDeviceAdd")) {
               DeviceInfo deviceData = new DeviceInfo();
                 
               // 添加模式，需要返回到添加模式
                 deviceData.zdcmd     = cmdData;
                 deviceData.roomType  = mDeviceData.roomType;
                 deviceData.roomIndex = mDeviceData.roomIndex;
                 deviceData.zdmac     = mDeviceData.zdmac;
                 deviceData.delayTime = (char)delay;// 延时
               mShService.sceneDeviceAdd(deviceData, mSceneData.sceneId);

               // After adding, opens the scene screen with startby "edit" and the scene id, so the
               // scene can be edited further.
               Intent    intent = new Intent(this, SceneDeviceAddActivity.class);
               Bundle    bundle = new Bundle();
               bundle.putString("startby", "edit");
               bundle.putChar("sceneid", mSceneData.sceneId);
               intent.putExtras(bundle);
               startActivity(intent);
             }
             else if (mStartby.startsWith("sceneDeviceEdit")) {
               DeviceInfo deviceData = new DeviceInfo();

                 // 编辑模式
                 deviceData.zdcmd     = cmdData;
                 deviceData.roomType  = mDeviceData.roomType;
                 deviceData.roomIndex = mDeviceData.roomIndex;
                 deviceData.zdmac     = mDeviceData.zdmac;
                 deviceData.delayTime = (char)delay;// 延时
                 mShService.sceneDeviceUpdate(deviceData, mSceneData.sceneId);
             }

             finish();
          }
        }
    }
    
    /**
     * Saves the slider position (mCmddata) rather than a fixed motor command. This delay is read
     * from the blind view's own mEditDelay field, not the activity's mEditDelay used by
     * current_run.
     */
    private void getBteOk() {

		String temp = mScroolBlindView.mEditDelay.getText().toString();
		int delay;
		try {
			delay = Integer.valueOf(temp).intValue();// 延时
		} catch (NumberFormatException e) {
			delay = 0;
		}

		if (delay > 255) {
			this.showMessage(R.string.exceed_max_delay);
		} else {
			// Only scene modes save anything; in room mode the method just parses the delay.
			if (mStartby.startsWith("sceneDeviceAdd")
					|| mStartby.startsWith("sceneDeviceEdit")) {

				if (mStartby.startsWith("sceneDeviceAdd")) {
					DeviceInfo deviceData = new DeviceInfo();

					// 添加模式，需要返回到添加模式
					deviceData.zdcmd = mCmddata;
					deviceData.roomType = mDeviceData.roomType;
					deviceData.roomIndex = mDeviceData.roomIndex;
					deviceData.zdmac = mDeviceData.zdmac;
					deviceData.delayTime = (char) delay;// 延时
					mShService.sceneDeviceAdd(deviceData, mSceneData.sceneId);

					Intent intent = new Intent(this,
							SceneDeviceAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("startby", "edit");
					bundle.putChar("sceneid", mSceneData.sceneId);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (mStartby.startsWith("sceneDeviceEdit")) {
					DeviceInfo deviceData = new DeviceInfo();

					// 编辑模式
					deviceData.zdcmd = mCmddata;
					deviceData.roomType = mDeviceData.roomType;
					deviceData.roomIndex = mDeviceData.roomIndex;
					deviceData.zdmac = mDeviceData.zdmac;
					deviceData.delayTime = (char) delay;// 延时
					mShService.sceneDeviceUpdate(deviceData, mSceneData.sceneId);
				}

				finish();
			}
		}
    }

    // 设备数据异步更新
    private void invalid() {      
      // Replaces the cached device with the service's current copy before redrawing.
      mDeviceData = null;
      mDeviceData = mShService.get_device(mDeviceMask);
      
      mStatusView.setText(getResources().getString(R.string.device_status)+values(mDeviceData.zdstatus));
      // Moves the slider to the new status; for example, 40 gives 0.4.
      mScroolBlindView.setInitHeight((double)mDeviceData.zdstatus / 100);     
      mStatusView.postInvalidate();
    }

    // 新的状态 int 单位是百分比
    private String values(int value) {
    	String newvalues ;
    	if(value == 0xff){
    		newvalues =getResources().getString(R.string.btn_stop);
    	}else{
    		if(value<0){
    			value=0;
    		}
    		if(value>=100){
    			value=100;
    		}
    		newvalues= value+"%";
    	}
    	return newvalues;
    }

    public void onHidden(View vt) {
    	inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),2); // 隐藏输入法
    }
    
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
          // A refresh happens only in room mode. For 0x17 the message must also carry a DeviceInfo
          // whose zdmac equals this screen's mask.
          boolean isInvalid = false;
          switch (msg.what) {
            case 0x17:
              {
                DeviceInfo deviceData = (DeviceInfo)msg.obj;

                if (deviceData != null && mDeviceMask.equals(deviceData.zdmac)) {
                  isInvalid = mStartby.startsWith("roomDevice");
                }
              }
              break;

            case 0x50:
              isInvalid = mStartby.startsWith("roomDevice");
              break;
          }
          
          if (isInvalid) {
            invalid();
          }
        }
    };

}
