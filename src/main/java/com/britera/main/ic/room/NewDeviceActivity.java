/*
 * Lets the user name a device and send it to the shared ShService, either as a new device or, when
 * the "edit" extra is true, as an update to the device whose MAC arrives in "deviceMac". onCreate
 * reads the extras, then initTitleBar fills the form from the service. The right button checks the
 * name, calls deviceAdd or deviceUpdate, and shows a progress dialog. The reply arrives as a
 * message on mhandler, which dismisses the dialog and closes the screen for codes 20 and 21.
 * Picking another room goes through RoomListActivity and comes back in onActivityResult.
 */
package com.britera.main.ic.room;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.model.RoomModle;

public class NewDeviceActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private EditText device_new;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	private String dname;
	private int roomMask;
	LinearLayout layout_devicetype;
	LinearLayout layout_deviceName;
	private String name;
	private boolean isEdit = false;
	public static final int RESULT_FOR_NEW_DEVICE = 1;
	public static final int RESULT_FOR_NEW_ROOM = 2;// 选择房间
	/**
	 * 0xFFFF means no type chosen; a missing "deviceType" result extra of -1 also casts to 0xFFFF.
	 */
	private char deviceType = 0xFFFF;
	private char selectRoomId;
	ImageView mtype_image;
	TextView mtype_text;
	private ShService mService;
	private String deviceMac = null;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ic_newdevice);
		((ShApplication) getApplication())
				.set_activity_handler(mhandler);
		mService = ((ShApplication) getApplication())
				.getShService();
		isEdit = getIntent().getBooleanExtra("edit", false);
		if (isEdit) {

			this.deviceMac = getIntent().getStringExtra("deviceMac");
			// Must be set before initTitleBar, which reads selectRoomId and deviceMac to load the
			// device's current room and name.
			this.selectRoomId = mService.get_device(deviceMac).roomIndex;
		}
		// A missing extra gives -1, which the later (char) cast turns into 0xFFFF.
		roomMask = this.getIntent().getIntExtra("roommask", -1);
		initTitleBar();
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 26:
				dissProDialog();
				showMessage(R.string.code_fails);
				break;
			case 20:
				dissProDialog();
				showMessage(R.string.code_success);
				finish();
				break;
			case 21:// 如果是编辑设备
				dissProDialog();
				showMessage(R.string.edit_success);
				finish();
				break;
			case 27:
				dissProDialog();
				showMessage(R.string.device_exists);
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is set here and cleared in onPause, so each return to the front hands it to
		// the service again.
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mService != null) {
			mService.set_activity_handler(null);
		}
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.new_device);

		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);
		device_new = (EditText) findViewById(R.id.new_device_name);

		layout_devicetype = (LinearLayout) findViewById(R.id.choose_device);
		layout_deviceName = (LinearLayout) findViewById(R.id.deviceName_choose);
		layout_devicetype.setOnClickListener(this);
		mtype_text = (TextView) findViewById(R.id.type_text);
		mtype_image = (ImageView) findViewById(R.id.type_image);
		if (isEdit) {
			mBtnRight.setText(R.string.ok);
			// The device's current room supplies the icon and label of the room row.
			RoomModle room = mService.get_room(selectRoomId);
			mTitleTv.setText(R.string.new_device);
			mTitleTv.setText(R.string.resetDevice);
			name = mService.get_device(deviceMac).zdname;
			device_new.setText(name);
			mtype_image.setImageResource(Utils
					.getResIdByRoomId(room.roomType));
			mtype_text.setText(room.roomName);
			// The name row is hidden only when the MAC starts with '"' or '#' and the service also
			// reports a parent device; any other device shows it.
			if ((this.deviceMac.charAt(0) != '"'
					&& this.deviceMac.charAt(0) != '#') || !mService
						.isParentDevice(deviceMac)) {
				layout_deviceName.setVisibility(View.VISIBLE);
			} else {
				layout_deviceName.setVisibility(View.GONE);
			}

		} else {
			// When adding, the room row is hidden, so the room stays the one given by "roommask".
			layout_devicetype.setVisibility(View.GONE);
			mBtnRight.setText(R.string.finish_sure_md5);
			mTitleTv.setText(R.string.new_device);
		}
		// Added after the name is filled in, so loading the stored name does not pass through
		// afterTextChanged.
		device_new.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_right:
			// A request is still waiting for its reply; a second tap must not send it again.
			if (dialog != null && dialog.isShowing()) {
				return;
			}
			dname = device_new.getText().toString();
			if (dname == null || dname.length() == 0 || dname.equals("")) {
				showMessage(R.string.emptyDevice);
				return;
			} else {
				boolean flag = false;
				for (DeviceInfo d : mService.mydevicelist) {
					// name holds the original name when editing and is null when adding, so adding
					// rejects any match while editing lets the device keep its own name. Example:
					// editing "Lamp" and saving "Lamp" passes, but saving "Fan" fails if another
					// device is called "Fan".
					if (d.zdname.equals(dname) && !d.zdname.equals(name)) {
						flag = true;
						break;
					}
				}
				if (flag == true) {
					showMessage(R.string.deviceNameExist);

					return;
				}
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.zdname = dname;
				// When adding, deviceMac is still null and the room comes from roomMask, so
				// roomMask 3 gives roomIndex 3; editing replaces it with selectRoomId, which the
				// room picker may have changed.
				deviceInfo.roomIndex = (char) roomMask;
				deviceInfo.zdmac = deviceMac;
				if (isEdit) {
					deviceInfo.roomIndex = selectRoomId;
					mService.deviceUpdate(deviceInfo);
				} else {
					mService.deviceAdd(deviceInfo);
				}
				// The dialog stays up until mhandler gets a reply code, and while it shows, the
				// guard above blocks a second send.
				addProDialog();
			}
			break;
		case R.id.choose_device:
			if (isEdit) {
				// In edit mode RoomListActivity returns the picked room as "roomModel", which
				// onActivityResult reads.
				Intent intent = new Intent(
						NewDeviceActivity.this,
						RoomListActivity.class);
				intent.putExtra("isEdit", true);
				startActivityForResult(intent, RESULT_FOR_NEW_ROOM);
			} else {
				Intent intent = new Intent(
						NewDeviceActivity.this,
						DefaultDeviceActivity.class);
				intent.putExtra("isAdd", true);
				startActivityForResult(intent, RESULT_FOR_NEW_DEVICE);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_FOR_NEW_DEVICE:
			switch (resultCode) {
			case RESULT_OK:
				// The chosen type's icon and default name replace the form contents; setText
				// passes that name through afterTextChanged.
				deviceType = (char) data.getIntExtra("deviceType", -1);
				mtype_image.setImageResource(Utils
						.getResidByDeivceType(deviceType));
				device_new.setText(Utils.getStrDeviceByType(deviceType, this));
				break;
			}
			break;
		case RESULT_FOR_NEW_ROOM:
			switch (resultCode) {
			case RESULT_OK:
				RoomModle room = (RoomModle) data.getExtras()
						.get("roomModel");
				// the room list may be confirmed without a selection
				if (room == null) {
					break;
				}
				mtype_image.setImageResource(Utils
						.getResIdByRoomId(room.roomType));
				mtype_text.setText(room.roomName);
				// Kept for the deviceUpdate call made by the right button.
				selectRoomId = room.roomId;
				break;

			}
			break;

		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		int nameLength = 0;
		String text = s.toString();
		if (mService != null) {
			// Without a service the length stays 0 and nothing is cut.
			nameLength = mService.get_Stringutf8_lenth(text);
		}
		// Each delete of the last character changes the text again and re-enters this method, so
		// cutting repeats until the measured length is 16 or less.
		if (nameLength > 16) {

			int pos = s.length() - 1;
			s.delete(pos, pos + 1);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(device_new.getWindowToken(), 2);
	}

	private void addProDialog() {
		dialog = new ProgressDialog(NewDeviceActivity.this);
		dialog.setMessage(getResources().getString(R.string.wait));
		dialog.show();
	}

	private void dissProDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field lets the right-button guard see that no request is waiting.
			dialog = null;
		}
	}

}
