/*
 * Edits an existing tag or adds a new one by binding it to a scene. The scene id is held in the
 * second character of the device's zdmac string. Tapping the image opens TimerSceneActivity, and
 * its result rewrites that character. The learn button then sends tagSet (edit) or deviceSecondAdd
 * (add) to the shared ShService, while LearnTask shows a progress dialog for up to 8 seconds.
 * Replies arrive as messages on mhandler, which is registered with the service between onResume
 * and onPause; the flags isOwn, isSucc and isTimeOut decide which replies still take effect.
 */
package com.britera.main.tag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.Utils;
import com.britera.main.timer.TimerSceneActivity;

public class TagEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the scene picker, matched again in onActivityResult.
     */
    private static final int RESULT_SCENCE = 1;
    private Button btnLearn;
    private ImageView deviceImg;
    private Button leftBtn;
    private TextView titleContent;
    private DeviceInfo mDeviceData=null;
    /**
     * Scene id at load time; in edit mode a learn request is only sent once the zdmac scene
     * character differs from it.
     */
    private char scenceId = 0x00;     //场景值
    private ShService mShService;
    private boolean isEdit;

    private LearnTask mTask;
    private ProgressDialog pd;
    /**
     * Set only in edit mode from the "parent" extra; message 106 looks this device up to update
     * its transfer units.
     */
    private String parentMac;
    /**
     * True while a learn request started here is awaiting a reply; messages 24 and 106 act only
     * while it is set, and each clears it.
     */
    private boolean isOwn;
    /**
     * Set by LearnTask when its 8-second wait ends without being cancelled; message 24 is then
     * ignored, and the next learn press clears it.
     */
    public boolean isTimeOut;
    /**
     * Set by message 24 so that the following message 25 is acted on once; that message clears it
     * again.
     */
    private boolean isSucc;
    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
               
            // Ignored after a timeout or when no request is pending here; otherwise it stops the
            // timer and asks whether to save, and the answer goes to deviceThirdAdd.
            case 24:
            if (isTimeOut || !isOwn) {
                return;
            }
            mTask.cancel(true);
            addYesNoDialog();
            isOwn = false;
            isSucc = true;
            break;
            
            case 25: // 绑定消息
                if (isSucc) {
                    mTask.cancel(true);
                    DeviceInfo dev = (DeviceInfo) msg.obj;
                    // The first zdmac character is the device type; only the three TagUtil types
                    // close the screen, the same set that TagUtil.isInType accepts.
                    char type = dev.zdmac.charAt(0);
                    switch (type) {
                    case TagUtil.type44:
                    case TagUtil.type45:
                    case TagUtil.type46:
                        finish();
                        break;
                    }
                    isSucc = false;
                }
                break;
            case 26: // 取消消息
                showMessage(R.string.code_fails);
                break;
            case 5: // 超时消息

                showMessage(R.string.timeout);
                break;
                
            case 106:
                String str_mac = (String) msg.obj;

                // Refreshes the parent's transfer channels, then stores the reported mac on the
                // first unit whose fourth zdmac character matches it; for example, a reported
                // "wxyZ" replaces the zdmac of the entry ending in Z at index 3.
                DeviceInfo dev = mShService.get_device(parentMac);
                mShService.refreshTransChannels(dev);
                if (str_mac == null || dev.transf_unit_list==null) {
                    break;
                }
                int size = dev.transf_unit_list.size();
                for (int i = 0; i < size; i++) {
                    DeviceInfo info = dev.transf_unit_list.get(i);
                    if (str_mac.charAt(3) == info.zdmac.charAt(3)) {
                        info.zdmac = str_mac;
                        break;
                    }
                }
                // The channel update above happens in every case, but only a request started here
                // cancels the timer and closes the screen.
                if(isOwn) {
                    mTask.cancel(true);
                    isOwn  = false;
                    finish();
                }
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        mShService = ((ShApplication) this.getApplication()).getShService();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Edit mode takes the device from the "device" extra; add mode builds a fresh one from the
        // "mac" extra with an empty name. Both need a zdmac of at least two characters.
        isEdit = bundle.getBoolean("edit", false);
        if(isEdit) {
            mDeviceData = (DeviceInfo) bundle.getSerializable("device");
            scenceId = mDeviceData.zdmac.charAt(1);
            parentMac = bundle.getString("parent");
        }else{
            mDeviceData = new DeviceInfo();
            mDeviceData.zdmac = bundle.getString("mac");
            scenceId = mDeviceData.zdmac.charAt(1);
            mDeviceData.zdname = "";
        }
        
        setContentView(R.layout.tag_edit);
        initView();
        // Created once and reused by every LearnTask for its waiting dialog.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
    }
    
    @Override
    protected void onResume() {
        if(mShService != null) {
            // Service replies reach this screen only while it is in front; onPause removes the
            // handler and cancels any running wait, which dismisses its dialog.
            mShService.set_activity_handler(mhandler);
        }
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        if(mShService != null) {
            mShService.set_activity_handler(null);
        }
        if(mTask != null) {
            mTask.cancel(true);
        }
        super.onPause();
    }
    
    private void initView() {

        btnLearn = (Button) findViewById(R.id.device_current_learn);
        deviceImg = (ImageView) findViewById(R.id.new_add_device_img);
        deviceImg.setOnClickListener(this);
        btnLearn.setOnClickListener(this);
       
        if(isEdit) {
           btnLearn.setText(getResources().getString(R.string.tag_learn_set)); 
        }else {
           btnLearn.setText(getResources().getString(R.string.learn)); 
        }
        // A nonzero scene id is looked up in the service's scene list. Each non-matching entry
        // before a match sets the default image and title, and a match then overwrites them and
        // returns.
        if(scenceId != 0x00){
            for (ScreenZg zg : mShService.myScreenzglist) {
                if(zg.sceneId == scenceId) {
                    initTitle(zg.zgname);
                    deviceImg.setImageResource(Utils.getSenceBigIconByType(zg.sceneAttr));
                    return;
                }
                deviceImg.setImageResource(R.drawable.scene_photo);
                initTitle(getResources().getString(R.string.new_tag));
            }
            return;
        }
        
        deviceImg.setImageResource(R.drawable.scene_photo);
        initTitle(getResources().getString(R.string.new_tag));
    }
    
    
    private void initTitle(String name){
        leftBtn = (Button) findViewById(R.id.btn_left);
        titleContent = (TextView) findViewById(R.id.tv_title_name);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(R.string.back);
        titleContent.setText(name);
        leftBtn.setOnClickListener(this);
    }
    
    private void addYesNoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so one button must be picked; both call deviceThirdAdd
        // with the same device and differ only in the flag.
        builder.setMessage(R.string.sureSave).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mShService.deviceThirdAdd(mDeviceData, true);
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	mShService.deviceThirdAdd(mDeviceData, false);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_left: // 返回
            finish();
            break;
        case R.id.new_add_device_img:
            // 选择默认场景
            Intent intentTo = new Intent(this, TimerSceneActivity.class);
            Bundle data = new Bundle();
            if(isEdit) {
                data.putChar("sceneid", mDeviceData.zdmac.charAt(1));
            }
            //区分按钮调用
            data.putString("by", "tag");
            intentTo.putExtras(data);
            startActivityForResult(intentTo, RESULT_SCENCE);
            break;
        case R.id.device_current_learn:
             //学习
            mShService.set_activity_handler(null);
            // Registering here matters after a timeout, because onPostExecute cleared the handler
            // and onResume will not run again while the screen stays in front.
            mShService.set_activity_handler(mhandler);
            isOwn =true;
            isTimeOut = false;
            // In edit mode the request is sent only if a different scene was picked since loading;
            // otherwise tag_exit is shown and nothing is left pending.
            if(isEdit) {
                if(mDeviceData.zdmac.charAt(1) != scenceId) {
                    mTask = new LearnTask();
                    mTask.execute();
                    mShService.tagSet(mDeviceData);
                }else{
                    isOwn = false;
                    showMessage(R.string.tag_exit);
                }
                
            }else {
                mTask = new LearnTask();
                mTask.execute();
                mShService.deviceSecondAdd(mDeviceData);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case RESULT_SCENCE:
            switch (resultCode) {
            case Activity.RESULT_OK:// 从场景选择页面返回
                ScreenZg choiceZg = (ScreenZg) data.getExtras().getSerializable("scence");
                // Only a different scene changes the device. zdmac is rebuilt from its first four
                // characters with index 1 replaced, so "abcdef" with scene x becomes "axcd"; a
                // zdmac shorter than four characters makes getChars throw.
                if(choiceZg.sceneId != mDeviceData.zdmac.charAt(1)) {
                    deviceImg.setImageResource(Utils.getSenceBigIconByType(choiceZg.sceneAttr));
                    initTitle(choiceZg.zgname);
                    char[] cc = new char[4];
                    mDeviceData.zdmac.getChars(0, 4, cc, 0);
                    cc[1]=choiceZg.sceneId;
                    mDeviceData.zdmac=new String(cc);
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }
    
    private void createProgress() {
        pd.setMessage(this.getResources().getString(R.string.tag_set));
        pd.show();
        
    }
    
    /**
     * Acts only as a timer: the background step sleeps for 8 seconds, and cancel(true) interrupts
     * that sleep. Being cancelled means a reply arrived or the screen paused, and it only
     * dismisses the dialog; reaching onPostExecute means no reply came in time.
     */
    private class LearnTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            createProgress();
            
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            if(!isCancelled()) {
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    // Interruption is the normal path on cancel; the task then ends as cancelled,
                    // so onPostExecute does not run.
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onCancelled() {
            pd.dismiss();
            super.onCancelled();
        }
        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            showMessage(R.string.tagTimeOut);
            isTimeOut = true;
            // Removing the handler drops any late replies until learn is pressed again.
            mShService.set_activity_handler(null);
            super.onPostExecute(result);
        }
        
        
    }

}
