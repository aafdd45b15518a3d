/*
 * Drives a screen for one push-driver device, found by the "devicemask" extra, in one of two modes
 * chosen by the "startby" prefix. In "roomDevice" mode, each open, close, stop or image tap sends
 * a command at once through mShService.deviceExe, and the screen redraws from the service's device
 * record on resume and when mHandler gets a matching message. In the "sceneDeviceAdd" and
 * "sceneDeviceEdit" modes, a command plus a delay from the edit box is saved to the scene held in
 * mShService.myTempCreateScene, and then the screen finishes. The image state, mIsOpen and
 * mProgress move together, and only through change_curtainimg.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.scene.SceneDeviceAddActivity;

public class DevicePushDriver extends BaseActivity implements View.OnClickListener {

    // 删除设备
    public final static int DEV_DEL = 2;

    private Button mCurrentOpenBtn;
    private Button mCurrentCloseBtn;
    private Button mCurrentOkBtn;
    private Button mCurrentStopBtn;
    private ImageView mImageView;

    /**
     * Used as the image level: 90 when open, 0 when closed. Only change_curtainimg assigns it.
     */
    private int mProgress;// 设备状态进度
    private String mStartby = null;
    private TextView mStatusView;

    /**
     * This equals the code the close button sends, so a newly added scene entry starts as closed.
     */
    private static final char DEFAULT_CMD = 0x80;// 默认状态
    private char mDelayTime = 0;// 默认延迟时间
    /**
     * Used only in the scene modes. It is the command that getBteOk saves, and the image tap keeps
     * it in step with mIsOpen.
     */
    private char mCmd;// 当前设备状态

    private DeviceInfo mDeviceData = null;
    private String mDeviceMask; // 添加进来的设备的mac标识
    private ScreenZg mSceneData = null;
    /**
     * Only code 0x00 counts as open. Any other status or command, including 0xff, starts the image
     * closed.
     */
    private boolean mIsOpen = true;
    private TextView mTextDelay;
    private EditText mEditDelay;
    /**
     * Assigned only in room mode. In the scene modes it stays 0, but the status view is hidden
     * there.
     */
    private int mStatus;
    private Button leftBtn;
    private TextView titleContent;

    private ShService mShService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);

        // The intent must carry extras with both "startby" and "devicemask". mDeviceData is read
        // from the service before the mode is checked, so the service must know the device in
        // every mode.
        mShService = ((ShApplication) this.getApplication()).getShService();
        Intent it = getIntent();
        Bundle bundle = it.getExtras();
        mStartby = bundle.getString("startby");
        mDeviceMask = bundle.getString("devicemask");
        mDeviceData = mShService.get_device(mDeviceMask);

        // The modes are matched by prefix with startsWith, so any startby value beginning with
        // "roomDevice" selects room mode.
        if (mStartby.startsWith("roomDevice")) {
            mStatus = mDeviceData.zdstatus;
            if (mStatus == 0x00) {
                mIsOpen = true;
            } else if (mStatus == 0x80) {
                mIsOpen = false;
            } else {
                mIsOpen = false;
            }
        } else {
            mSceneData = mShService.myTempCreateScene;
            if (mStartby.startsWith("sceneDeviceAdd")) {
                mCmd = DEFAULT_CMD;
                mDelayTime = 0;
            } else if (mStartby.startsWith("sceneDeviceEdit")) {
                // Edit mode restores the saved entry's command and delay from char extras. Add
                // mode starts from the closed code with a zero delay.
                mCmd = bundle.getChar("cmd");
                mDelayTime = bundle.getChar("delaytime");
            }
            if (mCmd == 0x00) {
                mIsOpen = true;
            } else if (mCmd == 0x80) {
                mIsOpen = false;
            } else {
                mIsOpen = false;
            }
        }
        // The layout must be set before initData, because initData looks up every view by id.
        setContentView(R.layout.device_pushdriver);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so mHandler is registered with the service only
        // while this screen is resumed.
        mShService.set_activity_handler(null);
        System.gc();
    }


    @Override
    protected void onResume() {
        super.onResume();

        mShService.set_activity_handler(mHandler);
        // Room mode re-reads the device on each resume, so changes made while paused are shown.
        if (mStartby.startsWith("roomDevice")) {
            invalid();
        }
    }

    /**
     * Fetches a fresh DeviceInfo for mDeviceMask and moves the image to match it. A status of 1 to
     * 99 shows as open, while 0xff leaves the image where it was.
     */
    private void invalid() {
        mDeviceData = null;
        mDeviceData = mShService.get_device(mDeviceMask);
        if (mDeviceData.zdstatus == 0x00) {
            change_curtainimg(true);
        } else if (mDeviceData.zdstatus == 0x80) {
            change_curtainimg(false);
        } else if (mDeviceData.zdstatus == 0xff) {
            mStatusView
                    .setText(new StringBuilder(getResources().getString(R.string.device_status))
                            .append(getResources().getString(
                                    R.string.btn_stop)).toString());
        } else if (mDeviceData.zdstatus > 0 && mDeviceData.zdstatus < 100) {
            change_curtainimg(true);
        }

        // This text replaces any text set by the branches above, so getStatusText decides what is
        // finally shown.
        mStatusView.setText(getStatusText(mDeviceData.zdstatus, mProgress));
        mImageView.postInvalidate();
        mStatusView.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the image toggles between open and closed, rather than setting a fixed
            // state.
            case R.id.device_baiye_curtain_slide: {
                current_onoff();
                break;
            }
            case R.id.device_current_open: {
                change_curtainimg(true);
                // The image is updated before the command goes out. In a scene mode, current_run
                // may also save the entry and finish here.
                current_run((char) 0x00);
                break;
            }
            case R.id.device_current_close: {
                change_curtainimg(false);
                current_run((char) 0x80);
                break;
            }
            case R.id.device_current_stop: {
                current_run((char) 0xff);
                break;
            }
            case R.id.device_current_ok: {
                getBteOk();
                break;
            }
            case R.id.btn_left:// 返回键
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the flag, the progress and the drawable level together, so the three never disagree.
     */
    private void change_curtainimg(boolean isOpen) {
        mIsOpen = isOpen;
        if (mIsOpen) {
            mProgress = 90;
        } else {
            mProgress = 0;
        }
        mImageView.setImageLevel(mProgress);
    }

    /**
     * Flips the image first, then sends the command for the new state; for example, going from
     * closed to open sends 0x00. In scene modes the new state is kept in mCmd for the OK button.
     */
    public void current_onoff() {
        if (mIsOpen) {
            change_curtainimg(false);
        } else {
            change_curtainimg(true);
        }
        // The command is built from mIsOpen after the flip, so it names the new state. Only the
        // routing fields are copied from the stored device.
        if (mStartby.startsWith("roomDevice")) {
            DeviceInfo deviceInfo = new DeviceInfo();

            deviceInfo.zdcmd = (!mIsOpen) ? (char) 0x80 : (char) 0x00;
            deviceInfo.roomType = mDeviceData.roomType;
            deviceInfo.roomIndex = mDeviceData.roomIndex;
            deviceInfo.zdmac = mDeviceData.zdmac;
            mShService.deviceExe(deviceInfo);
        } else {
            mCmd = (!mIsOpen) ? (char) 0x80 : (char) 0x00;
        }
    }

    /**
     * The suffix depends only on status. For example, 50 falls in 1..99 and reads as on, while a
     * value outside every listed case, such as 200, leaves just the prefix.
     */
    private String getStatusText(int status, int progress) {
        StringBuilder statusStr = new StringBuilder();
        statusStr.append(getResources().getString(R.string.device_status));
        if (status == 0) {
            statusStr.append(getResources().getText(R.string.on));
        } else if (status == 128) {
            statusStr.append(getResources().getText(R.string.off));
        } else if (status == 255) {
            statusStr.append(getString(R.string.btn_stop));
        } else if (status > 0 && status < 100) {
            statusStr.append(getResources().getText(R.string.on));
        }
        return statusStr.toString();
    }

    private void initTitle(String name) {
        leftBtn = (Button) findViewById(R.id.btn_left);
        titleContent = (TextView) findViewById(R.id.tv_title_name);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(R.string.back);
        titleContent.setText(name);
        leftBtn.setOnClickListener(this);
    }

    /**
     * Needs mDeviceData and mIsOpen to be set first, so it runs at the end of onCreate. It binds
     * the title, the views and the click listeners, then hides the controls the current mode does
     * not use.
     */
    private void initData() {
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
        // Brings the image level and mProgress in line with the state chosen in onCreate.
        change_curtainimg(mIsOpen);
        int statusid = R.string.on;
        // Any status other than 0x00 or 0x80 falls back to the stop label. In room mode this text
        // is soon replaced by getStatusText, below.
        if (mStatus == 0x00) {
            statusid = R.string.on;
        } else if (mStatus == 0x80) {
            statusid = R.string.off;
        } else if (mStatus == 0xff) {
            statusid = R.string.btn_stop;
        } else {
            statusid = R.string.btn_stop;
        }
        mStatusView.setText(new StringBuilder(getResources().getString(R.string.device_status))
                .append(getResources().getString(statusid)).toString());

        // Room mode acts right away, so it has no delay field or OK button. The scene modes hide
        // the live status instead.
        if (mStartby.startsWith("roomDevice")) {
            mTextDelay.setVisibility(View.GONE);
            mEditDelay.setVisibility(View.GONE);
            mCurrentOkBtn.setVisibility(View.GONE);
            mStatusView.setText(getStatusText(mStatus, mProgress));
            mImageView.setImageLevel(mProgress);
        } else {
            mStatusView.setVisibility(View.GONE);
            mCurrentOkBtn.setVisibility(View.VISIBLE);
            // The char delay is shown as a number, so a stored delay of 30 appears as "30".
            mEditDelay.setText("" + (int) mDelayTime);
        }
    }

    /**
     * In room mode the command is sent straight away. In a scene mode, the same button press saves
     * the entry with the typed delay and leaves the screen.
     */
    public void current_run(char cmd) {
        if (mStartby.startsWith("roomDevice")) {
            DeviceInfo deviceInfo = new DeviceInfo();

            deviceInfo.zdcmd = cmd;
            deviceInfo.roomType = mDeviceData.roomType;
            deviceInfo.roomIndex = mDeviceData.roomIndex;
            deviceInfo.zdmac = mDeviceData.zdmac;
            mShService.deviceExe(deviceInfo);
        } else if (mStartby.startsWith("sceneDeviceAdd")
                || mStartby.startsWith("sceneDeviceEdit")) {
            // Text that is empty or not a number throws NumberFormatException, which is swallowed,
            // so the delay stays 0.
            int delayTime = 0;
            String delayTimeStr = mEditDelay.getText().toString();
            try {
                delayTime = Integer.valueOf(delayTimeStr);
            } catch (NumberFormatException e) {
            }
            // A delay above 255 keeps the screen open and saves nothing. For example, "300" is
            // rejected, while "255" is saved as the char 255.
            if (delayTime > 255) {
                showMessage(R.string.exceed_max_delay);
            } else {
                // Add mode saves the new entry, then opens SceneDeviceAddActivity with startby
                // "edit" and the same scene id before this screen finishes.
                if (mStartby.startsWith("sceneDeviceAdd")) {
                    DeviceInfo deviceInfo = new DeviceInfo();

                    deviceInfo.zdcmd = cmd;
                    deviceInfo.roomType = mDeviceData.roomType;
                    deviceInfo.roomIndex = mDeviceData.roomIndex;
                    deviceInfo.zdmac = mDeviceData.zdmac;
                    deviceInfo.delayTime = (char) delayTime;
                    mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
                    Intent in = new Intent(this, SceneDeviceAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("startby", "edit");
                    bundle.putChar("sceneid", mSceneData.sceneId);
                    in.putExtras(bundle);
                    startActivity(in);
                } else if (mStartby.startsWith("sceneDeviceEdit")) {
                    DeviceInfo deviceInfo = new DeviceInfo();

                    deviceInfo.zdcmd = cmd;
                    deviceInfo.roomType = mDeviceData.roomType;
                    deviceInfo.roomIndex = mDeviceData.roomIndex;
                    deviceInfo.zdmac = mDeviceData.zdmac;
                    deviceInfo.delayTime = (char) delayTime;
                    // Edit mode passes the same fields to sceneDeviceUpdate under the scene's id,
                    // and does not open another screen.
                    mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
                }
                // Both scene modes close this screen once the entry has been passed to the
                // service.
                finish();
            }
        }
    }

    /**
     * Same save flow as current_run, with zdcmd taken from mCmd, which the image tap updates. In
     * room mode the OK button is hidden and this does nothing.
     */
    private void getBteOk() {
        // The delay is parsed and checked the same way as in current_run: bad text gives 0, and a
        // value over 255 is rejected with a message.
        int delayTime = 0;
        String delayTimeStr = mEditDelay.getText().toString();
        try {
            delayTime = Integer.valueOf(delayTimeStr);
        } catch (NumberFormatException e) {
        }
        if (delayTime > 255) {
            showMessage(R.string.exceed_max_delay);
        } else {
            if (mStartby.startsWith("sceneDeviceAdd")
                    || mStartby.startsWith("sceneDeviceEdit")) {
                if (mStartby.startsWith("sceneDeviceAdd")) {
                    DeviceInfo deviceInfo = new DeviceInfo();

                    deviceInfo.zdcmd = mCmd;
                    deviceInfo.roomType = mDeviceData.roomType;
                    deviceInfo.roomIndex = mDeviceData.roomIndex;
                    deviceInfo.zdmac = mDeviceData.zdmac;
                    deviceInfo.delayTime = (char) delayTime;
                    mShService.sceneDeviceAdd(deviceInfo, mSceneData.sceneId);
                    Intent in = new Intent(this, SceneDeviceAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("startby", "edit");
                    bundle.putChar("sceneid", mSceneData.sceneId);
                    in.putExtras(bundle);
                    startActivity(in);
                } else if (mStartby.startsWith("sceneDeviceEdit")) {
                    DeviceInfo deviceInfo = new DeviceInfo();

                    deviceInfo.zdcmd = mCmd;
                    deviceInfo.roomType = mDeviceData.roomType;
                    deviceInfo.roomIndex = mDeviceData.roomIndex;
                    deviceInfo.zdmac = mDeviceData.zdmac;
                    deviceInfo.delayTime = (char) delayTime;
                    mShService.sceneDeviceUpdate(deviceInfo, mSceneData.sceneId);
                }
                finish();
            }
        }
    }

    public void onHidden(View v) {
        // Hides the soft keyboard opened for the delay field. The flag 2 is
        // InputMethodManager.HIDE_NOT_ALWAYS.
        inputManager
                .hideSoftInputFromWindow(mEditDelay.getWindowToken(), 2);
    }

    /**
     * Receives messages from the service while it is registered in onResume. Any message that sets
     * refresh triggers one invalid() call, and only in room mode.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean refresh = false;

            switch (msg.what) {
                // For what 23, obj holds a DeviceInfo. Only an update whose zdmac matches this
                // screen's device causes a redraw.
                case 23:
                    DeviceInfo updataObj = (DeviceInfo) msg.obj;
                    if (updataObj != null) {
                        if (mDeviceMask.equals(updataObj.zdmac)
                                && mStartby.startsWith("roomDevice")) {
                            refresh = true;
                        }
                    }
                    break;
                // For what 80, the screen redraws in room mode whatever the message carries.
                case 80:
                    if (mStartby.startsWith("roomDevice"))
                        refresh = true;
                    break;
                default:
                    break;
            }
            if (refresh) {
                invalid();
            }
        }
    };
}
