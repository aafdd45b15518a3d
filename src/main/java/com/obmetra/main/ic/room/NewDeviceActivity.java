/*
 * Screen for naming a new device or, in edit mode, renaming an existing one and changing its room.
 * onCreate reads the "edit", "deviceMac" and "roommask" extras, and initTitleBar then fills the
 * form. The confirm button checks the name, sends deviceAdd or deviceUpdate to the service and
 * shows a progress dialog. mhandler receives the service's reply, closes the dialog, and either
 * finishes or shows an error. onActivityResult applies a device type or room picked on another
 * screen, and afterTextChanged keeps the name within 16 by the service's UTF-8 length.
 */
package com.obmetra.main.ic.room;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.ic.model.RoomModle;

public class NewDeviceActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	/**
	 * Room index used in edit mode: it starts as the device's current room and is replaced by a
	 * room picked in RoomListActivity.
	 */
	private char selectRoomId;
	public static final int RESULT_FOR_NEW_DEVICE = 1;
	public static final int RESULT_FOR_NEW_ROOM = 2;
	/** 返回键 */
	private Button mBtnLeft;
	/** 完成键 */
	private Button mBtnRight;

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private EditText device_new;

	LinearLayout layout_devicetype;
	LinearLayout layout_deviceName;
	ImageView mtype_image;
	TextView mtype_text;

	ProgressDialog dialog;
	private ShService mService;

	private int roomMask;
	private boolean isEdit = false;
	/**
	 * 65535 until a device type comes back from DefaultDeviceActivity.
	 */
	private char deviceType = 65535;
	private String deviceMac = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ic_newdevice);
		((ShApplication) getApplication()).set_activity_handler(mhandler);
		mService = ((ShApplication) getApplication()).getShService();
		isEdit = getIntent().getBooleanExtra("edit", false);
		// Edit mode needs a "deviceMac" that the service recognises, because the device's room is
		// read from it straight away.
		if (isEdit) {
			deviceMac = getIntent().getStringExtra("deviceMac");
			DeviceInfo deviceInfo = mService.get_device(deviceMac);
			selectRoomId = deviceInfo.roomIndex;
		}
		// Without the extra this is -1, which becomes 65535 when cast to char as a room index for
		// a new device.
		roomMask = getIntent().getIntExtra("roommask", -1);
		initTitleBar();
	}

	@SuppressLint("HandlerLeak") Handler mhandler = new Handler() {
		// Codes 20 and 21 report success and close the screen. Codes 26 and 27 report a failure or
		// an existing device, and leave the form open so the user can try again.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 20:
				dissProDialog();
				showMessage(R.string.code_success);
				finish();
				break;
			case 21:
				dissProDialog();
				showMessage(R.string.edit_success);
				finish();
				break;
			case 26:
				dissProDialog();
				showMessage(R.string.code_fails);
				break;
			case 27:
				dissProDialog();
				showMessage(R.string.device_exists);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null)
			mService.set_activity_handler(mhandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mService != null)
			mService.set_activity_handler(null);
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) this.findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.new_device);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);

		device_new = (EditText) this.findViewById(R.id.new_device_name);

		layout_devicetype = (LinearLayout) this
				.findViewById(R.id.choose_device);
		layout_deviceName = (LinearLayout) this
				.findViewById(R.id.deviceName_choose);

		layout_devicetype.setOnClickListener(this);
		mtype_text = (TextView) this.findViewById(R.id.type_text);
		mtype_image = (ImageView) this.findViewById(R.id.type_image);

		// In edit mode the room chooser shows the device's current room. The name row is hidden
		// for '"' or '#' devices that the service reports as parent devices.
		if (isEdit) {
			mBtnRight.setText(R.string.ok);
			RoomModle roomModle = mService.get_room(selectRoomId);
			mTitleTv.setText(R.string.new_device);
			mTitleTv.setText(R.string.resetDevice);
			// Keeps the original name so the duplicate check in onClick lets the device keep its
			// own name.
			name = mService.get_device(deviceMac).zdname;
			device_new.setText(name);
			mtype_image.setImageResource(Utils.getResIdByRoomId(roomModle.roomType));
			mtype_text.setText(roomModle.roomName);
			if (deviceMac.charAt(0) == '"' || deviceMac.charAt(0) == '#')
				if( mService.isParentDevice(deviceMac))
					layout_deviceName.setVisibility(View.GONE);
				else
					layout_deviceName.setVisibility(View.VISIBLE);
			else
				layout_deviceName.setVisibility(View.VISIBLE);
		} else {
			// In add mode the type/room chooser is hidden.
			layout_devicetype.setVisibility(View.GONE);
			mBtnRight.setText(R.string.finish_sure_md5);
			mTitleTv.setText(R.string.new_device);
		}
		device_new.addTextChangedListener(this);
	}

	private String name;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// A tap while the progress dialog is showing is ignored, so the same request is not
			// sent twice.
			if (dialog != null && dialog.isShowing())
				break;
			dname = device_new.getText().toString();
			if (dname == null || dname.length() == 0 || dname.equals("")) {
				showMessage(R.string.emptyDevice);
				break;
			}
			boolean nameExist = false;
			// A name taken by another device is rejected. In edit mode, a match on the original
			// name is allowed. In add mode name is null, so any match is rejected.
			for (DeviceInfo d : mService.mydevicelist) { //Check if devicename exists
				if (d.zdname.equals(dname) && !d.zdname.equals(name)) {
					nameExist = true;
					break;
				}
			}

			if (nameExist) {
				showMessage(R.string.deviceNameExist);
				break;
			}
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.zdname = dname;
			// In add mode the room comes from roommask; edit mode replaces it with selectRoomId
			// below.
			deviceInfo.roomIndex = (char) roomMask;
			deviceInfo.zdmac = deviceMac;
			if (isEdit) {
				deviceInfo.roomIndex = selectRoomId;
				mService.deviceUpdate(deviceInfo);
			} else
				mService.deviceAdd(deviceInfo);
			// The dialog stays up until mhandler receives a reply code and calls dissProDialog.
			addProDialog();
			break;
		case R.id.choose_device:
			Intent intent;
			if (isEdit) {
				intent = new Intent(this, RoomListActivity.class);
				intent.putExtra("isEdit", true);
				startActivityForResult(intent, RESULT_FOR_NEW_ROOM);
			} else {
				intent = new Intent(this, DefaultDeviceActivity.class);
				intent.putExtra("isAdd", true);
				startActivityForResult(intent, RESULT_FOR_NEW_DEVICE);
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_FOR_NEW_DEVICE:
			if (resultCode != RESULT_OK) {
				break;
			}
			// The returned type sets both the icon and a default name, which the user can still
			// edit.
			deviceType = (char) data.getIntExtra("deviceType", -1);
			mtype_image.setImageResource(Utils.getResidByDeivceType(deviceType));
			device_new.setText(Utils.getStrDeviceByType(deviceType, this));
			break;
		case RESULT_FOR_NEW_ROOM:
			if (resultCode != RESULT_OK) {
				break;
			}
			// The picked room updates the chooser display and selectRoomId, which onClick sends
			// with deviceUpdate.
			RoomModle roomModle = (RoomModle) data.getExtras().get("roomModel");
			mtype_image.setImageResource(Utils
					.getResIdByRoomId(roomModle.roomType));
			mtype_text.setText(roomModle.roomName);
			selectRoomId = roomModle.roomId;
			break;
		default:
			break;
		}
	}

	private String dname;

	/**
	 * 添加进度条在发送修改命令时
	 */
	private void addProDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.wait));
		dialog.show();
	}

	/**
	 * Setting dialog to null lets the confirm button's "already showing" check pass for the next
	 * attempt.
	 */
	private void dissProDialog() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is trimmed from the end, one character at a time. Each delete calls
		// afterTextChanged again, so a paste that goes past 16 is cut back until the service's
		// measure is 16 or less.
		if (mService != null && mService.get_Stringutf8_lenth(s.toString()) > 16) {
			int len = s.length() - 1;
			s.delete(len, len + 1);
		}
	}

	public void onHidden(View view) {
		// 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly stays
		// open.
		inputManager.hideSoftInputFromWindow(device_new.getWindowToken(), 2); 
	}
}
