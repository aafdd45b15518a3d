/*
 * Shows a device whose position is set on a KaiheXinChengBlindView and either drives it live or
 * records a step for a scene, chosen by the prefix of the "startby" extra. Positions travel as a
 * fraction 0.0..1.0 to the view and as a command 0..100 to the device: the view's scroll-finished
 * listener turns a fraction into mCmd, and invalid() turns a reported status back into a fraction.
 * The open, close and stop buttons send 0x00, 0x80 and 0xff through current_run, which in live
 * mode calls ShService.deviceExe and in scene modes saves the entry at once. A handler attached in
 * onResume and cleared in onPause refreshes the live view from the service.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.device.view.KaiheXinChengBlindView;
import com.britera.main.listener.OnSeekBarFinishedScroolListener;
import com.britera.main.scene.SceneDeviceAddActivity;

public class CurrentXingChKaiHeActivity extends BaseActivity implements View.OnClickListener {
    private Button mOpenButton, mCloseButton, mStopButton, mOkButton, leftBtn;
    private TextView mStatusView, mTextDelay, titleContent;
    private EditText mEditDelay;
    private String mStartby = null;
    /**
     * mCmd is the position 0..100 chosen by scrolling, or the command passed in for an edited
     * scene entry; getBteOk saves it.
     */
    private char mCmd, mDelayTime = (char) 0;
    private ShService mShService;
    private DeviceInfo mDeviceData = null;
    private ScreenZg mSceneData = null;
    private String mDeviceMask;
    private KaiheXinChengBlindView mView;
    /**
     * Live status clamped to 0..100, used only for the view's starting position.
     */
    private int mStatus;

    @Override
    protected void onPause() {
        super.onPause();
        mShService.set_activity_handler(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached on resume so updates posted while the screen is shown reach mHandler; onPause
        // clears it.
        mShService.set_activity_handler(mHandler);
        if (mStartby.startsWith("roomDevice")) {
            invalid();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class already sees it while its own onCreate
        // runs.
        mActivity = this;
        super.onCreate(savedInstanceState);
        mShService = ((ShApplication) getApplication()).getShService();
        Intent i = getIntent();
        Bundle b = i.getExtras();
        mStartby = b.getString("startby");
        mDeviceMask = b.getString("devicemask");
        mDeviceData = mShService.get_device(mDeviceMask);
        if (mStartby.startsWith("roomDevice")) {
            mStatus = mDeviceData.zdstatus;
            // Status is clamped before dividing by 100: 150 gives 1.0 and -5 gives 0.0.
            if (mStatus <= 0) {
                mStatus = 0;
            } else if (mStatus > 100) {
                mStatus = 100;
            }
            mView = new KaiheXinChengBlindView(this, mStatus / 100.0, mShService);
        } else {
            mSceneData = mShService.myTempCreateScene;
            if (mStartby.startsWith("sceneDeviceAdd")) {
                // A new scene entry starts at 0x64 (100), so the view opens at 1.0.
                mCmd = 0x64;
                mDelayTime = (char) 0;
                mView = new KaiheXinChengBlindView(this, mCmd / 100.0, mShService);
            } else if (mStartby.startsWith("sceneDeviceEdit")) {
                mCmd = b.getChar("cmd");
                mDelayTime = b.getChar("delaytime");
                // Commands above 100 are capped so the view gets at most 1.0: a saved 0x80 or 0xff
                // both open the view at 1.0.
                mView = new KaiheXinChengBlindView(this, Math.min(mCmd, 100) / 100.0, mShService);
            }
        }
        // The view gets mode, delay, screen size and touch handling before it becomes the content
        // view.
        mView.setInitValues(mStartby, mDelayTime);
        final Display display = this.getWindowManager().getDefaultDisplay();
        mView.setScreenWidthHeight(display.getWidth(), display.getHeight());
        mView.setOnTouch();
        mView.setOnScroolFinishedListener(new OnSeekBarFinishedScroolListener() {
            @Override
            public void onSeekBarFinishedScrool(double d) {
                // The fraction is truncated to a whole percent: 0.376 gives 37. Live mode sends it
                // at once; scene modes keep it for getBteOk.
                mCmd = (char) (100 * d);
                if (mStartby.startsWith("roomDevice")) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.roomType = mDeviceData.roomType;
                    deviceInfo.roomIndex = mDeviceData.roomIndex;
                    deviceInfo.zdmac = mDeviceData.zdmac;
                    deviceInfo.zdcmd = mCmd;
                    mShService.deviceExe(deviceInfo);
                }
            }
        });
        // The whole screen is mView, so initData's findViewById calls look inside it and must run
        // after this line.
        this.setContentView(mView);
        initData();
    }

    /** 初始化头部信息 **/
    private void initTitle(String name) {
        leftBtn = (Button) findViewById(R.id.btn_left);
        titleContent = (TextView) findViewById(R.id.tv_title_name);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(R.string.back);
        titleContent.setText(name);
        leftBtn.setOnClickListener(this);
    }

    private void initData() {
        this.initTitle(mDeviceData.zdname);
        mStatusView = (TextView) findViewById(R.id.device_status);
        // The status line goes through values(), so 255 reads as the stop text and anything else
        // as a clamped percent.
        mStatusView.setText(new StringBuilder(getResources().getString(R.string.device_status)).append(this.values(mDeviceData.zdstatus)));
        // mOpenButton is bound to device_current_close and mCloseButton to device_current_open;
        // onClick goes by id, so the id decides what each button sends.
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
        if (mStartby.startsWith("roomDevice")) {
            mEditDelay.setVisibility(View.GONE);
            mTextDelay.setVisibility(View.GONE);
            mOkButton.setVisibility(View.GONE);
        } else {
            mOkButton.setVisibility(View.VISIBLE);
            mStatusView.setVisibility(View.GONE);
            // Casting to int before concatenating shows a delay of 30 as "30".
            mEditDelay.setText("" + (int) mDelayTime);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.device_current_open:
            // The view jumps to its end before the command goes out: open sets 0.0 and sends 0x00,
            // close sets 1.0 and sends 0x80, stop leaves the view where it is.
            mView.setInitDx(0.0);
            this.current_run((char) 0x00);
            break;
        case R.id.device_current_close:
            mView.setInitDx(1.0);
            this.current_run((char) 0x80);
            break;
        case R.id.device_current_stop:
            this.current_run((char) 0xff);
            break;
        case R.id.device_current_ok:
            this.getBteOk();
            break;
        case R.id.btn_left:
            finish();
        }
    }

    /**
     * In live mode the command goes straight to deviceExe. In scene modes the button press itself
     * saves the entry with that command and the typed delay, then finishes, so open, close and
     * stop each end the screen unless the delay is over 255.
     */
    public void current_run(char cmd) {
        if (mStartby.startsWith("roomDevice")) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.zdcmd = cmd;
            deviceInfo.roomType = mDeviceData.roomType;
            deviceInfo.roomIndex = mDeviceData.roomIndex;
            deviceInfo.zdmac = mDeviceData.zdmac;
            mShService.deviceExe(deviceInfo);
        } else if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
            // The text is not trimmed, so " 30" fails to parse and the delay falls back to 0.
            String s = mEditDelay.getText().toString();
            int delaytime = 0;
            try {
                delaytime = Integer.valueOf(s);
            } catch (NumberFormatException e) {
            }
            if (delaytime > 255) {
                this.showMessage(R.string.exceed_max_delay);
            } else {
                if (mStartby.startsWith("sceneDeviceAdd")) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.zdcmd = cmd;
                    deviceInfo.roomType = mDeviceData.roomType;
                    deviceInfo.roomIndex = mDeviceData.roomIndex;
                    deviceInfo.zdmac = mDeviceData.zdmac;
                    deviceInfo.delayTime = (char) delaytime;
                    mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
                    // After an add, the scene's device list opens in "edit" mode for the same
                    // sceneId.
                    Intent intent = new Intent(this, SceneDeviceAddActivity.class);
                    Bundle b = new Bundle();
                    b.putString("startby", "edit");
                    b.putChar("sceneid", mSceneData.sceneId);
                    intent.putExtras(b);
                    startActivity(intent);
                } else if (mStartby.startsWith("sceneDeviceEdit")) {
                    Log.v("devtag", "sceneDeviceEdit");
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.zdcmd = cmd;
                    deviceInfo.roomType = mDeviceData.roomType;
                    deviceInfo.roomIndex = mDeviceData.roomIndex;
                    deviceInfo.zdmac = mDeviceData.zdmac;
                    deviceInfo.delayTime = (char) delaytime;
                    mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
                }
                finish();
            }
        }
    }

    /**
     * Saves the scrolled position mCmd rather than a button command, with the delay read from the
     * view's own mEditDelay field, not the activity field current_run reads. In live mode, where
     * the OK button is hidden, nothing is saved.
     */
    private void getBteOk() {
        String s = mView.mEditDelay.getText().toString();
        int delay = 0;
        try {
            delay = Integer.valueOf(s);
        } catch (NumberFormatException e) {
        }
        if (delay > 255) {
            this.showMessage(R.string.exceed_max_delay);
        } else {
            if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit")) {
                if (mStartby.startsWith("sceneDeviceAdd")) {
                    Log.v("devtag", "sceneDeviceAdd");
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.zdcmd = mCmd;
                    deviceInfo.roomType = mDeviceData.roomType;
                    deviceInfo.roomIndex = mDeviceData.roomIndex;
                    deviceInfo.zdmac = mDeviceData.zdmac;
                    deviceInfo.delayTime = (char) delay;
                    mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
                    Intent intent = new Intent(this, SceneDeviceAddActivity.class);
                    Bundle b = new Bundle();
                    b.putString("startby", "edit");
                    b.putChar("sceneid", mSceneData.sceneId);
                    intent.putExtras(b);
                    startActivity(intent);
                } else if (mStartby.startsWith("sceneDeviceEdit")) {
                    Log.v("devtag", "sceneDeviceEdit");
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.zdcmd = mCmd;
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

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 23 carries a DeviceInfo and refreshes only when its zdmac matches this
            // device; 80 refreshes for any device. Both apply only in live mode.
            boolean refresh = false;
            switch (msg.what) {
            case 23:
                DeviceInfo updataObj = (DeviceInfo) msg.obj;
                if (updataObj != null) {
                    if (mDeviceMask.equals(updataObj.zdmac) && mStartby.startsWith("roomDevice")) {
                        refresh = true;
                    }
                }
                break;
            case 80:
                if (mStartby.startsWith("roomDevice")) {
                    refresh = true;
                }
                break;
            }
            if (refresh) {
                invalid();
            }
        }
    };

    /**
     * Rereads the device by mask, then updates the status text and moves the view to the reported
     * position, clamped to 0..100, divided by 100.
     */
    private void invalid() {
        mDeviceData = null;
        mDeviceData = mShService.get_device(mDeviceMask);
        mStatusView.setText(new StringBuilder(getResources().getString(R.string.device_status)).append(this.values(mDeviceData.zdstatus)));
        // A stop status of 255 caps to 1.0 here while the text shows the stop label.
        mView.setInitDx(Math.max(0, Math.min(mDeviceData.zdstatus, 100)) / 100.0);
        mStatusView.postInvalidate();
    }

    /** 255 means stopped, otherwise a percentage clamped to 0..100 **/
    private String values(int value) {
        if (value == 255) {
            return getResources().getString(R.string.btn_stop);
        } else {
            if (value < 0) {
                value = 0;
            } else if (value >= 100) {
                value = 100;
            }
            return new StringBuilder().append(value).append("%").toString();
        }
    }
    
    /**
     * Hides the soft keyboard for the delay field; its View parameter lets it serve as a click
     * handler.
     */
    public void onHidden(View v) {
        inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
