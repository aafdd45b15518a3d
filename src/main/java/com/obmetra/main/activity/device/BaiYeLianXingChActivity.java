/*
 * Shows and drives one venetian-blind curtain device chosen by the "devicemask" extra. It works
 * either live (a "startby" value beginning with "roomDevice") or as an entry of the scene held in
 * the service's temporary scene ("sceneDeviceAdd" or "sceneDeviceEdit"). The blind's opening is
 * kept in dx as a fraction from 0 to 1; setInitHeight only stores it and asks for a redraw, and
 * pre-draw listeners then shift the image and the percent bubble to match. Dragging on the frame
 * changes dx, and the seek bar sets the slat angle and picks a slat image; in live mode both send
 * commands. Scene modes instead save the chosen value and delay through the service and close.
 */
package com.obmetra.main.activity.device;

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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.scene.SceneDeviceAddActivity;

public class BaiYeLianXingChActivity extends BaseActivity implements View.OnClickListener{
	private Button leftBtn, mCurrentOkBtn,mBtnText;
	private Button mCurrentCloseBtn,mCurrentOpenBtn,mCurrentStopBtn;
	private TextView titleContent, mStatusView,mTextDelay;
	private int mBtnH;
	private ShService mShService;
	private String mStartby = null,mDeviceMask;
	private EditText mEditDelay;
	private SeekBar mDevSeekBar;
	private ImageView mImageView; 
	private FrameLayout mRrameLayout;
	/**
	 * Scene delay read from the "delaytime" extra in edit mode and shown in the delay field; the
	 * field's text, not this value, is what gets saved.
	 */
	private char mDelayTime = 0;
	private int mProgress;
	private int mStatus;
	/**
	 * Command for a brand-new scene entry; onCreate treats it as fully shown (dx 1) rather than as
	 * a percent.
	 */
	private static final char DEFAULT_CMD = 128; 
	/**
	 * Starting position. In live mode it is the device status, and in edit mode the "cmd" extra;
	 * it is read as a percent unless it equals DEFAULT_CMD.
	 */
	private int mCmd ;   //zdcmd值
	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	public static final int DEV_DEL = 2;
	/**
	 * Raw screen Y at ACTION_DOWN; each move is measured from this point, not from the previous
	 * move.
	 */
	private float mPressDownY = 0;
	/**
	 * Guards so the bubble height and the image bounds are measured only once in the pre-draw
	 * listeners.
	 */
	private boolean IsMeasured = false;
	private boolean hasMeasured = false;
	/**
	 * dx at touch-down; each move adds to it, and ACTION_UP compares the final dx with it.
	 */
	private double mPercent = 0;
	// 百叶帘开合窗帘高度
	public double dx = 0;
	// 图片视图的初始边界，在首次绘制前测量
	int mLeft = 0;
	int mTop = 0;
	int mRight = 0;
	int mBottom = 0;
	/**
	 * Full image height; turns drag distance into a fraction and dx into a pixel offset.
	 */
	int mViewHeight = 0;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		// Message 23 carries a DeviceInfo and counts only when its zdmac matches this device;
		// message 80 counts for any device. Both are ignored outside live mode, and a counted
		// message reloads the view through invalid().
		public void handleMessage(android.os.Message msg) {
			boolean valid = false;
			switch (msg.what) {
			case 23:
				DeviceInfo device = (DeviceInfo)msg.obj;
				if (device != null) {
					if(mDeviceMask.equals(device.zdmac) &&mStartby.startsWith("roomDevice")){
						valid = true;
					}
				}
				break;
			case 80:
				if (mStartby.startsWith("roomDevice")){
					valid = true;
				}
				break;
			default:
				break;
			}
			if(valid) {
				invalid();
			}	
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		// The service supplies the device record, the temporary scene and command sending, which
		// every mode relies on.
		mShService = ((ShApplication)this.getApplication()).getShService();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mStartby = bundle.getString("startby");
		mDeviceMask = bundle.getString("devicemask");
		mDeviceData = mShService.get_device(mDeviceMask);
		// In live mode the device's current status doubles as the starting command; in scene modes
		// mStatus stays 0.
		if(mStartby.startsWith("roomDevice")){
			mStatus = mDeviceData.zdstatus;
			mCmd = mStatus;
		} else {
			mSceneData = mShService.myTempCreateScene;
			if(mStartby.startsWith("sceneDeviceAdd")){
				mCmd = DEFAULT_CMD;
				mDelayTime = 0;
			} else if(mStartby.startsWith("sceneDeviceEdit")){
				// Edit mode restores the saved command and delay from the extras, so the page
				// opens on the stored setting.
				mCmd = bundle.getChar("cmd");
				mDelayTime = bundle.getChar("delaytime");
			}
		}
		setContentView(R.layout.device_baiye_curtain);
		// 页面初始化
		initData();
		if(this.mStartby.startsWith("roomDevice")){
			if(mDeviceData != null){
				// A status of 40, for example, gives dx 0.4.
				setInitHeight(Integer.valueOf(mCmd)/100.0);
			}
		} else if (mStartby.startsWith("sceneDeviceEdit") || mStartby.startsWith("sceneDeviceAdd")) {
			// A new entry (DEFAULT_CMD) starts fully shown at dx 1; an edited one starts at
			// cmd/100.
			setInitHeight(mCmd == DEFAULT_CMD ? 1 : Integer.valueOf(mCmd)/100.0);
		}
		mBtnText = (Button)findViewById(R.id.device_baiye_curtain_percent);
		// Runs before every frame: it measures the bubble's height once, then keeps the bubble
		// aligned with the current dx.
		mBtnText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
			// getViewTreeObserver().addOnPreDrawListener 实现监听 view 的变化，回调方式
			@Override
			public boolean onPreDraw() {
				 if(!IsMeasured){ 
					 mBtnH = mBtnText.getHeight();
	                    IsMeasured = true; 
	            } 
				setBubbleDxLayout(dx);
				// Returning true lets the frame draw after the re-layout.
				return true;
			}  
		});

		// The bubble stays hidden except while a finger is on the frame.
		mBtnText.setVisibility(View.INVISIBLE);
		//监听事件对象获取原始的view的四个边界
		mRrameLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
			// getViewTreeObserver().addOnPreDrawListener 实现监听 view 的变化，回调方式
  
            @Override  
            public boolean onPreDraw() {  
               //获得原始view 的四个位置
                if(!hasMeasured){  
                    // Bounds are captured once, before any re-layout moves the image, so every
                    // later offset is computed from the original position.
                    mLeft = mImageView.getLeft();  
                    mTop = mImageView.getTop();  
                    mRight = mImageView.getRight();  
                    mBottom = mImageView.getBottom();  
                    mViewHeight = mBottom-mTop;
                    hasMeasured = true;  
                }  
                // Applied on every frame, so a dx change made by setInitHeight shows up on the
                // next draw.
                setInitDxLayout();
                return true;  
            }  
        });  
		mRrameLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 

					mBtnText.setVisibility(View.VISIBLE);
					mPressDownY = event.getRawY();
					mPercent = dx;
					break;
				case MotionEvent.ACTION_MOVE: 
					// Dragging down raises the fraction. For example, dx 0.5 at touch-down plus a
					// 100 px move on a 400 px image gives 0.75; above 0.99 snaps to 1 and below
					// 0.01 snaps to 0.
					float dy = event.getRawY()-mPressDownY;
					double curPercent = mPercent + ((double) dy)/mViewHeight;
					if(curPercent > 0.99){
						curPercent = 1;
					} else if ( curPercent < 0.01) {
						 curPercent = 0;
						 
					 }
					setInitHeight(curPercent);
					mBtnText.setVisibility(View.VISIBLE);

					// Truncates, so 0.756 shows as 75%.
					mBtnText.setText(((int)(curPercent * 100)) + "%");
					mBtnText.postInvalidate();
					break;  
				case MotionEvent.ACTION_UP: 
					mBtnText.setVisibility(View.INVISIBLE);
					if(mStartby.startsWith("roomDevice")){//房间窗帘设备界面调窗帘设备
						// Live mode sends the final position as a percent with zdtype 0; for
						// example, dx 0.75 sends 75.
						DeviceInfo device = new DeviceInfo(); 
						device.zdcmd = (char) (getImageViewHeight()*100);
						device.roomType = mDeviceData.roomType;
						device.roomIndex = mDeviceData.roomIndex;
						device.zdtype = 0;
						device.zdmac = mDeviceData.zdmac;
						mShService.deviceExe(device);
					}else if(mStartby.startsWith("sceneDeviceEdit")){
					}else if(mStartby.startsWith("sceneDeviceAdd")){
					}
					// Ending above the touch-down position sets the seek bar to 180, otherwise to
					// 0, which also swaps the slat image.
					if(getImageViewHeight() < mPercent ){
						setBaiYeLianSeekbar(180);
					}else{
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
		// Unregistered while paused so service messages stop reaching this page in the background.
		mShService.set_activity_handler(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mShService.set_activity_handler(mHandler);
		if(mStartby.startsWith("roomDevice")){
			// Reloads on each return in live mode, since updates sent while paused were not
			// received.
			invalid();
		}
	}

	/**
	 * Reloads the device and rebuilds the view from its status and angle (engle). Status 0 gives
	 * dx 0, and 1 to 100 gives status/100 (60 gives 0.6). Status 0x80 gives dx 1 with angle 0, and
	 * with another angle it only swaps the slat image. The status text and seek bar are then reset
	 * from the same values.
	 */
	private void invalid(){
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		mProgress = mDeviceData.engle;		 
		if (mDeviceData.zdstatus == 0){ // open
			setInitHeight(0.0);;
		}
		else if (mDeviceData.zdstatus == 0x80){ // close
			if (mProgress == 0){
				setInitHeight(1.0);
			} else {
				getProgress();
			}
		}else if (mDeviceData.zdstatus == 255){ // stop
			mStatusView.setText(getResources().getString(
					R.string.device_status)
					+ getResources().getString(R.string.btn_stop));
		}else if (mDeviceData.zdstatus > 0 && mDeviceData.zdstatus <= 100){
			setInitHeight(mDeviceData.zdstatus / 100.0);;
		}
		Log.i("fangmin","%L:" + mDeviceData.zdstatus + "engle:" + mProgress);
		mStatusView.setText(getStatusText(mDeviceData.zdstatus, mProgress));  //百叶帘角度
		setBaiYeLianSeekbar(mProgress); 
		mImageView.postInvalidate();
		mStatusView.postInvalidate();

	}
	/**
	 * Close and open move the picture to dx 1 or 0 and the seek bar to 0 or 180, then current_run
	 * sends or saves 0x80 or 0. Stop sends 255 without moving the picture, and OK saves the
	 * dragged position instead.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.device_current_close:
			setInitHeight(1);
			setBaiYeLianSeekbar(0);
			this.current_run((char) 0x80);
			break;
		case R.id.device_current_ok:
			getBteOk();
			break;
		case R.id.device_current_open:
			setInitHeight(0);
			setBaiYeLianSeekbar(180);
			this.current_run((char) 0);
			break;
		case R.id.device_current_stop:
			this.current_run((char) (255));
			break;
		default:
			break;
		}
	}
	/**
	 * Position as a fraction from 0 to 1; callers multiply by 100 to get the percent command.
	 */
	private double getImageViewHeight(){
		return dx;
	}
	/**
	 * Shifts the image up by (1 - dx) of its height: with top 100, height 400 and dx 0.25 it spans
	 * -200 to 200. The bounds measured by the pre-draw listener must already be set.
	 */
	public void setInitDxLayout(){
			mImageView.layout(mLeft, (int) (mTop + (dx-1)*mViewHeight), mRight, (int) (mTop + (dx-1)*mViewHeight) + mViewHeight);
	}

	/**
	 * Places the bubble so its bottom meets the shifted image's bottom, with the bubble mBtnH
	 * pixels tall.
	 */
	public void setBubbleDxLayout(double dx){
		mBtnText.layout(mBtnText.getLeft(), (int) (mTop +(dx-1)*mViewHeight) + mViewHeight  - mBtnH, mBtnText.getRight(),(int) (mTop +(dx-1)*mViewHeight)  + mViewHeight);
	}
	//设置水平帘图片显示高度
	public void setInitHeight(double dx){
		// Values outside 0 to 1 leave dx unchanged; the redraw request lets the pre-draw listeners
		// apply a new value.
		if(dx < 0){
			return ;
		}else if (dx > 1 ){
			return ;
		}
		BaiYeLianXingChActivity.this.dx = dx;  
		mRrameLayout.postInvalidate();   //重绘页面
	}

	/**
	 * Builds the status label, then the state, then the angle with its unit. Status 0, 0x80 and
	 * 255 map to open, close and stop text. Other values show as a percent held between 0% and
	 * 100%, so 42 gives "42%".
	 */
	private String getStatusText(int status, int angle) {
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.device_status));
		if (status == 0) {
			sb.append(getResources().getText(com.dooya.idsdk.R.string.curtain_open));
		} else if (status == 0x80) {
			sb.append(getResources().getText(com.dooya.idsdk.R.string.curtain_close));
		} else if (status == 255) {
			sb.append(this.getString(R.string.btn_stop));
		} else if (status >= 0 && status < 100) {
			sb.append(status + "%");
		} else if (status < 0) {
			sb.append("0%");
		} else if (status >= 100) {
			sb.append("100%");
		}
		sb.append(" " + angle + getString(R.string.angle_unit));
		return sb.toString();
	}
	/**
	 * Keeps mProgress and the seek bar in step and reselects the slat image; if the value changes,
	 * the seek bar listener also fires with fromUser false.
	 */
	private void setBaiYeLianSeekbar(int progress){
		mProgress = progress;
		mDevSeekBar.setProgress(mProgress);
		getProgress();
	}
	private void initTitle(String title) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		leftBtn.setOnClickListener(this);
	}
	/**
	 * Must run after setContentView and after mDeviceData, mCmd and mStartby are set, since it
	 * reads all of them. Live mode hides the delay field and OK button and shows the status; scene
	 * modes do the reverse and fill in the delay.
	 */
	private void initData() {
		initTitle(mDeviceData.zdname);
		mImageView = (ImageView) findViewById(R.id.device_baiye_curtain_slide); 
		mRrameLayout = (FrameLayout)  this.findViewById(R.id.device_baiye_curtain_background);  
		if(mStatus == 0){ 
			mImageView.setBackgroundResource(R.drawable.ic_curtain_bg_vertical);  //竖帘背景
		}else{
			mImageView.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);  //横帘背景
		}
		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
		mCurrentOkBtn = (Button) findViewById(R.id.device_current_ok);
		mCurrentOkBtn.setOnClickListener(this);
		mCurrentCloseBtn = (Button)findViewById(R.id.device_current_close);
		mCurrentCloseBtn.setOnClickListener(this);
		mCurrentOpenBtn = (Button)findViewById(R.id.device_current_open);
		mCurrentOpenBtn.setOnClickListener(this);
		mCurrentStopBtn = (Button)findViewById(R.id.device_current_stop);
		mCurrentStopBtn.setOnClickListener(this);
		mDevSeekBar = (SeekBar)findViewById(R.id.dev_curtain_seekbar);
		// Command 0 (open) starts the seek bar at 180, and anything else starts it at 0.
		if(mCmd == 0){//打开百叶帘
			setBaiYeLianSeekbar(180);
		}else{
			setBaiYeLianSeekbar(0);
		}
		mDevSeekBar.setOnSeekBarChangeListener(seekBarChangeListener); 
		mStatusView = (TextView) this.findViewById(R.id.device_light_isStatus);
		if(mStartby.startsWith("roomDevice")) {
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
	 * Picks a slat image from the angle in 15-degree steps, mirrored around 90; for example, 50
	 * and 130 both use the sixty image. An angle of 180 uses the plain blind image, while values
	 * below 0 or above 180 leave the image as it is.
	 */
	private void getProgress(){
		if(mProgress >= 0 && mProgress <= 15){//第1张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fifteen);
		}else if(mProgress <=30){//第2张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_thirty);
		}else if(mProgress <=45){//第3张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fourty_five);
		}else if(mProgress <=60){//第4张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_sixty);
		}else if(mProgress <=75){//第5张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_seventy_five);
		}else if(mProgress <=90){//第6张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_ninety);
		}else if(mProgress <=105){//第7张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_ninety);
		}else if(mProgress <=120){//第8张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_seventy_five);
		}else if(mProgress <=135){//第9张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_sixty);
		}else if(mProgress <=150){//第10张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fourty_five);
		}else if(mProgress <=165){//第11张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_thirty);
		}else if(mProgress < 180){//第12张图片
			mImageView.setBackgroundResource(R.drawable.dev_curtain_fifteen);
		}else if(mProgress == 180){//第13张图片
			mImageView.setBackgroundResource(R.drawable.ic_device_curtain_venetian_blind);
		}
	}
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Whether the last progress change came from the user; the angle is sent on release only
		// then, so changes made in code are not sent to the device.
		boolean flag = false;

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			// Sends the angle as the command with zdtype 1, in live mode only.
			if (mStartby.startsWith("roomDevice")) {
				DeviceInfo device = new DeviceInfo();
				device.zdcmd = (char) mProgress;
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdtype = 1;
				device.zdmac = mDeviceData.zdmac;
				if (flag)
					mShService.deviceExe(device);
			}
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			flag = arg2;
			mProgress = arg1;
			getProgress();
		}
	};
	/**
	 * In live mode, sends cmd at once. In scene modes, it reads the delay field (non-numeric text
	 * counts as 0) and refuses delays over 255 with a message. Otherwise it adds or updates the
	 * scene entry with cmd and the delay, then closes; adding also opens SceneDeviceAddActivity
	 * for the same scene with startby "edit".
	 */
	public void current_run(char cmd) {
		if (mStartby.startsWith("roomDevice")) {
			DeviceInfo device = new DeviceInfo();
			device.zdcmd = cmd;
			device.roomType = mDeviceData.roomType;
			device.roomIndex = mDeviceData.roomIndex;
			device.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(device);
		} else if (mStartby.startsWith("sceneDeviceAdd")
				|| mStartby.startsWith("sceneDeviceEdit")) {
			String strDelayTime = mEditDelay.getText().toString();
			int iDelayTime = 0;
			try {
				iDelayTime = Integer.valueOf(strDelayTime);
			} catch (NumberFormatException e) {
			}
			if (iDelayTime > 255) {
				showMessage(R.string.exceed_max_delay);
				return;
			}
			if (mStartby.startsWith("sceneDeviceAdd")) {
				DeviceInfo device = new DeviceInfo();
				device.zdcmd = cmd;
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;
				device.delayTime = (char) iDelayTime;
				mShService.sceneDeviceAdd(device, mSceneData.sceneId);
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (mStartby.startsWith("sceneDeviceEdit")) {
				Log.v("fanfan", "sceneDeviceEdit");
				DeviceInfo device = new DeviceInfo();
				device.zdcmd = cmd;
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;
				device.delayTime = (char) iDelayTime;
				mShService.sceneDeviceUpdate(device, mSceneData.sceneId);
			}
			this.finish();
		}
	}

	/**
	 * OK in scene modes applies the same delay check as current_run, but saves the dragged
	 * position as a percent; for example, dx 0.3 saves 30. In live mode it does nothing after the
	 * delay check.
	 */
	private void getBteOk(){
		String strDelayTime = mEditDelay.getText().toString().trim();
		int iDelayTime = 0;
		try {
			iDelayTime = Integer.valueOf(strDelayTime);
		} catch (NumberFormatException e) {
		}
		if (iDelayTime > 255) {
			this.showMessage(R.string.exceed_max_delay);
			return;
		}
		if (this.mStartby.startsWith("sceneDeviceAdd")
				|| this.mStartby.startsWith("sceneDeviceEdit")) {
			if (this.mStartby.startsWith("sceneDeviceAdd")) {
				DeviceInfo device = new DeviceInfo(); 
				device.zdcmd = (char)(getImageViewHeight()*100);
				
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;
				device.delayTime = (char) iDelayTime;
				mShService.sceneDeviceAdd(device, this.mSceneData.sceneId);
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				this.startActivity(intent);
			} else if (this.mStartby.startsWith("sceneDeviceEdit")) {
				Log.v("fanfan", "sceneDeviceEdit delay=" + iDelayTime);
				DeviceInfo device = new DeviceInfo();
				device.zdcmd = (char)(getImageViewHeight()*100);
				device.roomType = mDeviceData.roomType;
				device.roomIndex = mDeviceData.roomIndex;
				device.zdmac = mDeviceData.zdmac;
				device.delayTime = (char) iDelayTime;
				mShService.sceneDeviceUpdate(device, this.mSceneData.sceneId);
			}
			this.finish();
		}
	}
	/**
	 * Hides the soft keyboard opened for the delay field.
	 */
	public void onHidden(View view){
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
