/*
 * Lets the user create a new child device under the parent named by the "mac" extra, or retype and
 * rename an existing one passed as "deviceInfo". onCreate reads the extras, picks edit or new mode
 * and fills the icon and name. The type is chosen in DefaultDeviceActivity and comes back through
 * onActivityResult. The right title button checks the name, builds the four-character zdmac and
 * hands the device to ShService or to NewAddDeviceActivity. Service replies arrive on mhandler,
 * which is registered only while the screen is in the foreground.
 */
package com.britera.main.transf;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.activity.device.NewAddDeviceActivity;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.DefaultDeviceActivity;
import com.britera.main.ic.room.Utils;

//新建子设备
public class NewDeviceSingleActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private static final String TAG = "NewDeviceSingleActivity";
	private Button mBtnLeft, mBtnRight;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private LinearLayout choose_btn;
	private ShService mService;
	private DeviceInfo deviceInfoTemp;
	ProgressDialog dialog;
	private char parentTypeTemp =(char) (-1);
	
	/**
	 * (char)(-1) is 0xFFFF and means "no type chosen"; onClick refuses to save while sonTypeTemp
	 * holds it.
	 */
	private char sonTypeTemp = (char) (-1);

	/**
	 * True when an existing device was passed in; it picks the title texts and makes onClick
	 * update the device instead of adding one.
	 */
	private boolean isEdit = false;
	boolean isBoth;

	private String macIp = null; //上层设备的MAC

	private ImageView iView;
	private EditText editText;
	private int roomId;

	private final static int FOR_RESULT_NEW_DEVICE = 1;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.v("fanfan", "------------- msg.what = " + msg.what);
			// Codes come from ShService. 24 closes the progress dialog and asks through
			// addYesNoDialog whether to save, 26 reports failure and keeps the screen open, and
			// 21, 25 and 31 close the screen.
			switch (msg.what) {
			case 24:
				dissProDialog();
				showMessage(R.string.code_success);
				addYesNoDialog();
				break;

			case 26:
				Log.v("fanfan", "-----------------------fail");
				dissProDialog();
				showMessage(R.string.code_fails);
				break;
				
			case 21:
				Log.v("fanfan", "-----------------------success");
				dissProDialog();
				showMessage(R.string.edit_success);
				finish();
				break;
				
			case 25:
				dissProDialog();
				finish();
				break;
				
			case 31:
				Log.v("fanfan", "-----------------------success");
				dissProDialog();
				showMessage(R.string.edit_success);
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ic_newdevice);
		
		((ShApplication) getApplication()).set_activity_handler(mhandler);
		mService = ((ShApplication) getApplication()).getShService();

		Intent intent = getIntent();
		macIp = intent.getStringExtra("mac");

		deviceInfoTemp = (DeviceInfo) intent.getSerializableExtra("deviceInfo");
		roomId = intent.getIntExtra("roomId", -1); //房间号
		isBoth= intent.getBooleanExtra("isBoth", false);
		
		findView();

		Log.i(TAG, "roomId--"+ roomId);

		if (deviceInfoTemp != null) {
			//Edit
			isEdit = true;
		
			// In edit mode the child type comes from the second character of the mac extra, not
			// from deviceInfo, and the icon is chosen from it.
			sonTypeTemp = macIp.charAt(1);
			iView.setImageResource(Utils.getResidByDeivceType(sonTypeTemp));
			editText.setText(deviceInfoTemp.zdname);
		} else {
			//New
			deviceInfoTemp = new DeviceInfo();
			// The room number is narrowed to a char; a missing roomId extra gives -1, stored as
			// 0xFFFF.
			deviceInfoTemp.roomIndex = (char)roomId;

			//默认图片
			iView.setImageResource(R.drawable.n_choose_pic);
			choose_btn.setClickable(true);


		}

		// Both modes read the parent type from the first character of the mac extra, so that extra
		// must be present and non-empty.
		parentTypeTemp = macIp.charAt(0);//取父类型

		initTitleBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mService != null)
			mService.set_activity_handler(mhandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case FOR_RESULT_NEW_DEVICE:
			switch(resultCode) {
			case Activity.RESULT_OK:
				// A result without a "deviceType" extra yields -1, which casts back to the 0xFFFF
				// "not chosen" value; other result codes keep the earlier choice.
				sonTypeTemp = (char) data.getIntExtra("deviceType", -1);
				iView.setImageResource(Utils.getResidByDeivceType(sonTypeTemp));
				break;
			}
			break;
		}
	}



	private void findView() {
		choose_btn = (LinearLayout) findViewById(R.id.choose_device);
		choose_btn.setOnClickListener(this);
		iView = (ImageView) findViewById(R.id.type_image);
		editText = (EditText) findViewById(R.id.new_device_name);
		editText.addTextChangedListener(this);

	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);		
		if (isEdit) {
			//编辑
			mTitleTv.setText(R.string.edit_device);
			mBtnRight.setText(R.string.complete);
		} else {
			mBtnRight.setText(R.string.next);
			//新增
			mTitleTv.setText(R.string.new_device);
		}
		mBtnRight.setOnClickListener(this);
	}
	
	@Override
	protected void onRestart() {
		if (mService != null)
			mService.set_activity_handler(mhandler);

		super.onRestart();
	}

	@Override
	protected void onPause() {
		// Cleared so that no service message reaches the screen while it is paused.
		if (mService != null)
			mService.set_activity_handler(null);

		System.gc();
		super.onPause();
	}

	private void dissProDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			if (deviceInfoTemp != null) {
				//判断选项
				if (sonTypeTemp == (char) (-1)) {
					showMessage(R.string.selectDevice);
					break;
				}

				// The name is trimmed, so a name made only of spaces counts as empty.
				String dname = editText.getText().toString().trim();

				if (dname == null || dname.length() == 0) {
					showMessage(R.string.emptyDevice);
				} else {
					boolean flag = false;
					// A name clashes only when another device already has it; a match with this
					// device's own current zdname is ignored, so an edit may keep its name.
					for (DeviceInfo d : mService.mydevicelist) {
						if (d.zdname.equals(dname) && !d.zdname.equals(deviceInfoTemp.zdname)) {
							flag = true;
							break;
						}
					}
					if (flag) {
						//设备已经存在
						showMessage(R.string.deviceNameExist);
					} else {
						//可用的名称
						
						Log.i(TAG, "225");
						
						deviceInfoTemp.zdname = dname;
						
						if (isEdit) {
							// zdmac is rebuilt from its first four characters with index 1
							// replaced by the chosen type, e.g. "ABCD" with type 'x' becomes
							// "AxCD"; the source needs at least four characters or getChars
							// throws.
							char[] cc=new char[4];
							deviceInfoTemp.zdmac.getChars(0,4,cc,0);
							cc[1]=sonTypeTemp;
							Log.i(TAG, "231edit" + deviceInfoTemp.toString());
							
							deviceInfoTemp.zdmac=new String(cc);
							
							mService.deviceUpdate(deviceInfoTemp);
						} else {
							char[] cc=new char[4];
							macIp.getChars(0,4,cc,0);
							cc[1]=sonTypeTemp;
							
							deviceInfoTemp.zdmac=new String(cc);
							
							Log.i(TAG, "240:transf:" + parentTypeTemp);

							if (parentTypeTemp == (char)(0x23) && parentTypeTemp == (char)(0x22)
									) {
								mService.deviceSecondAdd(deviceInfoTemp);
							} else {
								Log.i(TAG, "246add" + deviceInfoTemp.toString());
								Intent intent = new Intent(this,NewAddDeviceActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("device_temp", deviceInfoTemp);
								intent.putExtras(bundle);
								startActivity(intent);
							}

						}

						// The screen closes once the request is sent or the next screen is
						// started, without waiting for a result message.
						finish();
					}
				}
			}
			break;
		case R.id.choose_device:
			// The type list opens in learn mode, and its choice comes back to onActivityResult
			// under FOR_RESULT_NEW_DEVICE.
			Intent intent = new Intent(NewDeviceSingleActivity.this,DefaultDeviceActivity.class);
			intent.putExtra("isLearn", true);
			intent.putExtra("isBoth", isBoth);
			startActivityForResult(intent, FOR_RESULT_NEW_DEVICE);
			break;
		default:
			break;
		}
	}
	
	private void addYesNoDialog()
	{
	    // Shown on message 24. The dialog can't be cancelled, so the user must answer; either
	    // button passes deviceInfoTemp to deviceThirdAdd, with true for yes and false for no.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.sureSave)
	           .setCancelable(false)
	           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   mService.deviceThirdAdd(deviceInfoTemp, true);
	           }
	           });
	    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   mService.deviceThirdAdd(deviceInfoTemp, false);
               }
       });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// When the service reports a length above 16, the last character is removed. Changing the
		// Editable here calls this watcher again, so trimming repeats until the length is 16 or
		// less.
		if (mService != null && mService.get_Stringutf8_lenth(s.toString()) > 16) {
			int pos = s.length() -1;
			s.delete(pos, pos + 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}
}
