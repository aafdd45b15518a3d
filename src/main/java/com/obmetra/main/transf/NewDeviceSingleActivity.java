/*
 * A screen for naming a device and picking its subtype. It either edits a DeviceInfo passed in the
 * intent or builds a new one for the given room. The "mac" extra is a code whose first character
 * is kept as the parent type; when saving, its second character is replaced by the subtype chosen
 * in DefaultDeviceActivity. Confirming checks the name, then either calls deviceUpdate on the
 * service or hands the device to NewAddDeviceActivity. Service replies reach mhandler, which is
 * registered while the screen is resumed and cleared on pause.
 */
package com.obmetra.main.transf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.activity.device.NewAddDeviceActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.ic.room.DefaultDeviceActivity;

public class NewDeviceSingleActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private static final String TAG = "NewDeviceSingleActivity";
	
	ProgressDialog dialog;
	/**
	 * 0xFFFF means no type has been chosen yet. onClick will not save while sonTypeTemp still
	 * holds this value.
	 */
	private char parentTypeTemp = 0xFFFF;
	private char sonTypeTemp = 0xFFFF;
	private DeviceInfo deviceInfoTemp;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;
	private ShService mService;
	/**
	 * Request code that links the startActivityForResult call in onClick to the check in
	 * onActivityResult.
	 */
	private static final int FOR_RESULT_NEW_DEVICE = 1;
	private ImageView iView;
	private EditText editText;
	private boolean isEdit = false;
	private int roomId;
	private LinearLayout choose_btn;
	private String macIp = null;
	boolean isBoth;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	mActivity = this;
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, because Android rejects
        // window features once the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ic_newdevice);
        ((ShApplication)getApplication()).set_activity_handler(mhandler);
        mService = ((ShApplication)getApplication()).getShService();
        Intent intent = this.getIntent();
        macIp = intent.getStringExtra("mac");
        deviceInfoTemp = (DeviceInfo) intent.getSerializableExtra("deviceInfo");
        roomId = intent.getIntExtra("roomId",-1);
        isBoth = intent.getBooleanExtra("isBoth", false);
        findView();
        Log.i(TAG, "roomId--"+roomId);
        // A passed DeviceInfo selects edit mode. The subtype is then read from character 1 of the
        // "mac" extra, not from the DeviceInfo.
        if(deviceInfoTemp!=null){//edit device
        	isEdit=true;
        	sonTypeTemp = macIp.charAt(1);
        	iView.setImageResource(Utils.getResidByDeivceType(sonTypeTemp));
        	editText.setText(deviceInfoTemp.zdname);
        }else{//new device
        	deviceInfoTemp = new DeviceInfo();
        	// roomId defaults to -1 when the extra is missing, and (char)-1 becomes 0xFFFF.
        	deviceInfoTemp.roomIndex = (char)roomId;
        	iView.setImageResource(R.drawable.n_choose_pic);
        	choose_btn.setClickable(true);
		}
        // The parent type comes from character 0 of macIp in both edit and add mode.
        parentTypeTemp = macIp.charAt(0);
        // Must run after isEdit is set, because the title and the right button text depend on it.
        initTitleBar();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		if(mService!=null)
			mService.set_activity_handler(mhandler);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FOR_RESULT_NEW_DEVICE&&resultCode == RESULT_OK) {
			//add new device
			sonTypeTemp = (char) data.getIntExtra("deviceType", -1);
			iView.setImageResource(Utils.getResidByDeivceType(sonTypeTemp));
		}
	}
	
	private void findView(){
		choose_btn = (LinearLayout) findViewById(R.id.choose_device);
		choose_btn.setOnClickListener(this);
		iView = (ImageView) findViewById(R.id.type_image);
		editText = (EditText) findViewById(R.id.new_device_name);
		editText.addTextChangedListener(this);
	}
	
	private void initTitleBar(){
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		if(isEdit){
			mTitleTv.setText(R.string.edit_device);
			mBtnRight.setText(R.string.complete);
		}else{
			mBtnRight.setText(R.string.next);
			mTitleTv.setText(R.string.new_device);
		}

		mBtnRight.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		if(mService!=null)
			mService.set_activity_handler(mhandler);
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		// Cleared here so the service does not deliver replies to a paused screen. onResume and
		// onRestart register the handler again.
		if(mService!=null)
			mService.set_activity_handler(null);
		System.gc();
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			if(deviceInfoTemp==null)return;
			// Saving requires a chosen subtype, either read from the mac in edit mode or returned
			// by the picker.
			if(sonTypeTemp==0xFFFF){
				showMessage(R.string.selectDevice);
				return;
			}
			String deviceName = editText.getText().toString().trim();
			if(deviceName== null || deviceName.length()==0){
				showMessage(R.string.emptyDevice);
				return;
			}
			boolean flag = false;
			// 判断设备名称是否存在 
			for(DeviceInfo dinfo:mService.mydevicelist){
				// A name counts as taken only if another device uses it. For example, when editing
				// "Lamp", keeping "Lamp" passes, but renaming it to a name another device already
				// has is rejected.
				if(dinfo.zdname.equals(deviceName)&& !dinfo.zdname.equals(deviceInfoTemp.zdname)){
					flag = true;
					break;
				}
			}
			if(flag){
				showMessage(R.string.deviceNameExist);
				return;
			}
			Log.i(TAG, "225");
			deviceInfoTemp.zdname = deviceName ;
			if(isEdit){//edit
				// Copies the first four characters of the stored zdmac and overwrites index 1 with
				// the chosen subtype, so "abcd" with subtype 'X' becomes "aXcd". zdmac must hold
				// at least four characters, or getChars throws.
				char[] tempMac = new char[4];
				deviceInfoTemp.zdmac.getChars(0, 4, tempMac, 0);
				tempMac[1] = sonTypeTemp;
				Log.i(TAG, "231edit"+deviceInfoTemp.toString());
				deviceInfoTemp.zdmac = new String(tempMac);
				mService.deviceUpdate(deviceInfoTemp);
			}else{//add
				char[] tempMac = new char[4];
				// Add mode builds the new mac the same way, but starts from the macIp extra
				// instead of a stored zdmac.
				macIp.getChars(0, 4, tempMac, 0);
				tempMac[1] = sonTypeTemp;
				deviceInfoTemp.zdmac = new String(tempMac);
				Log.i(TAG, "240:transf:"+parentTypeTemp);
				if(parentTypeTemp == '#'&&parentTypeTemp=='\"'){
					mService.deviceSecondAdd(deviceInfoTemp);
				}else{
					Log.i(TAG, "246add"+deviceInfoTemp.toString());
					// The new device, with its name and mac already set, is passed to
					// NewAddDeviceActivity under the "device_temp" key.
					Intent intent = new Intent(NewDeviceSingleActivity.this,NewAddDeviceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("device_temp", deviceInfoTemp);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			finish();
			break;
		case R.id.choose_device:
			// 选择设备
			Intent intent = new Intent(NewDeviceSingleActivity.this, DefaultDeviceActivity.class);
			// The picker is opened with isLearn set to true and isBoth forwarded. Its chosen type
			// comes back through onActivityResult.
			intent.putExtra("isLearn", true);
			intent.putExtra("isBoth", isBoth);
			startActivityForResult(intent, FOR_RESULT_NEW_DEVICE);
			break;
		default:
			break;
		}

	}
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.v("jordan", "------------- msg.what = " + msg.what);
			// Each reply code first closes any progress dialog. 26 shows code_fails. 21 and 31
			// show edit_success and close the screen. 25 closes it silently. 24 shows code_success
			// and opens the yes/no prompt.
			switch (msg.what) {
			case 26:
				Log.v("jordan", "-----------------------fail");
				dissProDialog();
				showMessage(R.string.code_fails);
				break;
			case 21:
			case 31:
				Log.v("jordan", "-----------------------success");
				dissProDialog();
				showMessage(R.string.edit_success);
				finish();
				break;
			case 25: 
				dissProDialog();
				finish();
				break;
			case 24:
				dissProDialog();
				showMessage(R.string.code_success);
				addYesNoDialog();
				break;
			}
		}
	};
	
	/**
	 * Nulls the field after dismissing, so later calls do nothing.
	 */
	private void dissProDialog(){
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 判断否需要学码
	 */
	private void addYesNoDialog(){
		// The prompt cannot be cancelled, so the user has to answer. Both answers call
		// deviceThirdAdd for the same device, passing true for yes and false for no.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sureSave)
			.setCancelable(false)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
							mService.deviceThirdAdd(deviceInfoTemp,true);
						}
					}
					)
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mService.deviceThirdAdd(deviceInfoTemp,false);
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void onHidden(View v){
		// Hides the soft keyboard tied to the name field's window. inputManager is inherited from
		// BaseActivity.
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// When the length reported by get_Stringutf8_lenth is over 16, the last character is
		// removed. Editing the Editable here triggers afterTextChanged again, so a long paste is
		// trimmed one character at a time until it fits.
		if(mService!=null&&mService.get_Stringutf8_lenth(s.toString())>16){
			int selectionStart = s.length()-1;
			s.delete(selectionStart, selectionStart + 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
}
