/*
 * Form for creating a room or editing one, chosen by the "modle" extra: "add" creates, anything
 * else edits the room given by "roomid". The room name list is reloaded from the service on each
 * resume and on change messages from elsewhere, and is used to reject duplicate names. Save sends
 * roomAdd or roomUpdate and sets isOwnerAdd. The screen closes only when mhandler later receives
 * reply 17 or 18 while that flag is set. The room type is picked in DefaultRoomActivity and
 * returned through onActivityResult.
 */
package com.britera.main.ic.room;

import android.annotation.SuppressLint;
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
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.model.RoomModle;

import java.util.ArrayList;
import java.util.List;

public class NewRoomActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private RelativeLayout mTitleBar;
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	private static final int FOR_RESULT_ROOM_TYPE = 1;

	private LinearLayout choose_btn;
	private ImageView iView;
	private Intent intent;
	private ShService mService;
	private EditText newRoomName;
	private ArrayList<RoomModle> roomlist = null;
	String modle, roomConn;
	private List<String> roomNames = new ArrayList<String>();
	boolean isOwnerAdd = false;
	/**
	 * 0xFFFF means no type chosen yet; save refuses to send until a type is picked.
	 */
	char roomType = 0xFFFF;
	char roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ic_newroomname);
		mService = ((ShApplication) getApplication())
				.getShService();

		roomType = getIntent().getCharExtra("deviceType", roomType);
		roomConn = getIntent().getStringExtra("room_name");
		// The "modle" extra must be present, since trim is called on it directly; initTitleBar and
		// save compare it with "add".
		modle = getIntent().getStringExtra("modle").trim();
		roomId = getIntent().getCharExtra("roomid", '\uffff');
		initTitleBar();
		findView();
	}

	private void findView() {
		choose_btn = (LinearLayout) findViewById(R.id.choose_device);
		choose_btn.setOnClickListener(this);
		iView = (ImageView) findViewById(R.id.type);
		newRoomName = (EditText) findViewById(R.id.new_room_name);
		// Without a preset type the placeholder picture shows until one is picked.
		if (roomType != 0xFFFF) {
			iView.setImageResource(Utils.getResIdByRoomId(roomType));
		} else {
			iView.setImageResource(R.drawable.n_choose_pic);
		}
		if (roomConn != null && roomConn.length() > 0) {
			newRoomName.setText(roomConn);
		}
		newRoomName.addTextChangedListener(this);
	}

	@Override
	protected void onResume() {
		if (mService != null) {
			mService.set_activity_handler(mhandler);
			// Reloading here picks up rooms added or renamed while another screen was in front.
			initData();
		}
		if (intent == null) {
			// The choose click replaces this intent with one for DefaultRoomActivity.
			intent = new Intent();
		}
		super.onResume();

	}

	@Override
	protected void onPause() {
		if (mService != null) {
			// Paired with onResume, which sets the handler again and reloads the names.
			mService.set_activity_handler(null);
		}

		System.gc();
		super.onPause();
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);

		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		if (modle.equals("add")) {
			mTitleTv.setText(R.string.room_add);
		} else {
			mTitleTv.setText(R.string.room_edit);
		}

		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.save);
		mBtnRight.setOnClickListener(this);
	}

	private void initData() {
		roomlist = mService.mRoomList;
		// Cleared first so repeated reloads do not list a name twice.
		roomNames.clear();
		for (RoomModle room : roomlist) {
			roomNames.add(room.roomName);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				// isOwnerAdd is set when save sends a request. It marks a 17/18 reply as this screen's
				// own, which closes it. Otherwise the change came from elsewhere and only the name
				// list is reloaded.
				if (isOwnerAdd == true) {
					showMessage(R.string.create_room_success);
					isOwnerAdd = false;
					finish();
				} else {
					showMessage(R.string.otherAddRoom);
					initData();
				}
				break;
			case 18:
				if (isOwnerAdd == true) {
					showMessage(R.string.edit_room_success);
					isOwnerAdd = false;
					finish();
				} else {
					showMessage(R.string.otherEditRoom);
					initData();
				}
				break;
			case 19:
				// A deletion only reloads the names and never closes this screen.
				showMessage(R.string.otherDelRoom);
				initData();
				break;

			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_right:
			// Trimming makes a whitespace-only name empty; the trimmed name is the one checked and
			// sent.
			String roomName = newRoomName.getText().toString().trim();
			if (roomName == null || roomName.length() == 0) {
				showMessage(R.string.input_room_name);
				return;
			}
			// roomConn is the name the room had when opened, so an edit may keep it; it is null
			// when adding, so any match is rejected. Example: editing "Kitchen" and saving
			// "Kitchen" passes, while "Bath" fails if another room is named "Bath".
			if (roomNames.contains(roomName)
					&& !roomName.equalsIgnoreCase(roomConn)) {
				showMessage(R.string.roomNameExist);
			} else {
				if (roomType == 0xFFFF) {
					showMessage(R.string.select_room);
					return;
				}
				// Set before sending so the matching reply is treated as this screen's own.
				isOwnerAdd = true;
				if (modle.equals("add")) {
					RoomModle roomModle = new RoomModle();
					roomModle.roomName = roomName;
					roomModle.roomType = roomType;
					mService.roomAdd(roomModle);
				} else {
					RoomModle roomModle = new RoomModle();
					roomModle.roomId = roomId;
					roomModle.roomName = roomName;
					roomModle.roomType = roomType;
					mService.roomUpdate(roomModle);
				}
			}
			break;
		case R.id.choose_device:
			intent = new Intent(NewRoomActivity.this,
					DefaultRoomActivity.class);
			startActivityForResult(intent, FOR_RESULT_ROOM_TYPE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FOR_RESULT_ROOM_TYPE:
			switch (resultCode) {
			case RESULT_OK:
				// Keeps the previous type if the result carries no "deviceType".
				roomType = data.getCharExtra("deviceType", roomType);
				iView.setImageResource(Utils.getResIdByRoomId(roomType));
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
			nameLength = mService.get_Stringutf8_lenth(text);
		}
		// Each delete re-enters this method through the listener, so the last character is removed
		// until the measured length is 16 or less.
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
		inputManager.hideSoftInputFromWindow(newRoomName.getWindowToken(), 2);
	}

}
