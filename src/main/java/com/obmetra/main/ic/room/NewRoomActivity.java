/*
 * Lets the user add a room or edit an existing one by entering a name and choosing a room type,
 * then sends the result to ShService. onCreate reads the mode, room id, type and current name from
 * the launching Intent. The type picker is DefaultRoomActivity, and its result updates roomType
 * and the icon. Saving checks the name against roomNames, which initData fills from the service's
 * room list on each resume and after each change message. The service reports outcomes through
 * mhandler, which is registered while resumed; isOwnerAdd tells the handler whether a message
 * answers this screen's own save.
 */
package com.obmetra.main.ic.room;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.ic.model.RoomModle;

import java.util.ArrayList;
import java.util.List;

public class NewRoomActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	private ImageView iView;
	private EditText newRoomName;
	private ShService mService;

	/**
	 * Request code for the room-type picker; onActivityResult acts only on this code.
	 */
	private static final int FOR_RESULT_ROOM_TYPE = 0x01;
	private LinearLayout choose_btn;
	private Intent intent;
	/**
	 * roomConn is the name passed in for editing, null when the Intent has no room_name, and it
	 * exempts that name from the duplicate check; modle is the mode string, and any value other
	 * than "add" means edit.
	 */
	String roomConn, modle;
	private ArrayList<RoomModle> roomlist = null;
	private List<String> roomNames = new ArrayList<String>();
	/**
	 * Set just before a save request; when the next add or edit message arrives it decides between
	 * closing this screen with a success message and only refreshing roomNames.
	 */
	boolean isOwnerAdd = false;

	char roomId;
	/**
	 * 0xffff means no type has been chosen yet, and save refuses while roomType holds that value.
	 */
	char roomType = 0xffff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, and both init methods need the
		// content view for findViewById.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ic_newroomname);
		mService = ((ShApplication) this.getApplication()).getShService();
		roomType = getIntent().getCharExtra("deviceType", roomType);
		roomConn = getIntent().getStringExtra("room_name");
		modle = getIntent().getStringExtra("modle");
		modle = modle.trim();
		// roomId is used only by the edit path; the add path builds a RoomModle without it.
		roomId = getIntent().getCharExtra("roomid", (char) 0xffff);
		// initTitleBar reads modle, and findView reads roomType and roomConn, so both must run
		// after the extras are loaded.
		initTitleBar();
		findView();

	}

	private void findView() {
		choose_btn = (LinearLayout) findViewById(R.id.choose_device);
		choose_btn.setOnClickListener(this);

		iView = (ImageView) findViewById(R.id.type);
		newRoomName = (EditText) findViewById(R.id.new_room_name);
		// 0xffff表示尚未选择房间类型
		if (roomType != (char) -1) {
			iView.setImageResource(Utils.getResIdByRoomId(roomType));
		} else {
			iView.setImageResource(R.drawable.n_choose_pic);
		}
		if (roomConn != null && roomConn.length() > 0) {
			newRoomName.setText(roomConn);
		}

		// The listener is added after setText, so the preset name does not pass through
		// afterTextChanged.
		newRoomName.addTextChangedListener(this);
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

	/**
	 * Clears roomNames and refills it from the service's room list. Repeated entries only repeat
	 * names, and contains() is unchanged by them.
	 */
	private void initData() {
		// This holds the service's own list object; only the names are copied out of it.
		roomlist = mService.mRoomList;
		roomNames.clear();
		for (RoomModle modle : roomlist) {
			roomNames.add(modle.roomName);
		}
	}

	/**
	 * In the add and edit cases, isOwnerAdd separates this screen's own request from any other
	 * change; the delete case only refreshes the names.
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:// 增加房间成功
				if (isOwnerAdd) {
					showMessage(R.string.create_room_success);
					// Cleared before finish, so a later message is not taken as this screen's own.
					isOwnerAdd = false;
					finish();
				} else {
					showMessage(R.string.otherAddRoom);
					initData();
				}
				break;
			case 18:// 编辑房间成功
				if (isOwnerAdd) {
					showMessage(R.string.edit_room_success);
					isOwnerAdd = false;
					finish();
				} else {
					showMessage(R.string.otherEditRoom);
					initData();
				}
				break;
			case 19:// 删除房间成功
				showMessage(R.string.otherDelRoom);
				initData();
				break;

			}
		}

	};

	@Override
	protected void onResume() {
		// Registering here and reloading the names keeps the duplicate check current as of the
		// latest resume.
		if (mService != null) {
			mService.set_activity_handler(mhandler);
			initData();
		}

		if (intent == null) {
			intent = new Intent();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mService != null)
			mService.set_activity_handler(null);
		System.gc();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FOR_RESULT_ROOM_TYPE:
			if (resultCode == RESULT_OK) {
				// Keeps the previous type if the picker's result has no deviceType extra.
				roomType = data.getCharExtra("deviceType", roomType);
				iView.setImageResource(Utils.getResIdByRoomId(roomType));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// The text is trimmed, so a name made only of spaces counts as empty.
			String roomName = newRoomName.getText().toString().trim();
			if (roomName == null || roomName.length() == 0) {
				showMessage(R.string.input_room_name);
				break;
			}
			// The match is case-sensitive, but the name being edited is exempt. Editing "Kitchen"
			// and saving "Kitchen" passes because equalsIgnoreCase(roomConn) is true. Adding
			// "Kitchen" when it exists fails, because roomConn is null there.
			if (roomNames.contains(roomName)
					&& !roomName.equalsIgnoreCase(roomConn)) {
				showMessage(R.string.roomNameExist);
				break;
			}

			if (roomType == (char) 0xffff) {
				showMessage(R.string.select_room);
			} else {
				// Set before the request, so the reply message, add or edit, finishes this screen.
				isOwnerAdd = true;
				if (modle.equals("add")) {
					RoomModle roomModel = new RoomModle();
					roomModel.roomName = roomName;
					roomModel.roomType = roomType;
					mService.roomAdd(roomModel);

				} else {
					RoomModle roomModel = new RoomModle();
					roomModel.roomId = roomId;
					roomModel.roomName = roomName;
					roomModel.roomType = roomType;
					mService.roomUpdate(roomModel);
				}
			}

			break;

		case R.id.choose_device:
			// The chosen type comes back in onActivityResult under FOR_RESULT_ROOM_TYPE.
			intent = new Intent(this, DefaultRoomActivity.class);
			startActivityForResult(intent, FOR_RESULT_ROOM_TYPE);
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (mService != null) {
			String str = editable.toString();
			// 房间名称的UTF-8长度不超过16
			if (mService.get_Stringutf8_lenth(str) > 16) {
				// This removes the last character, not necessarily the one just typed. The delete
				// edits the Editable again, which calls afterTextChanged again. Characters keep
				// coming off the end until the UTF-8 length is 16 or less.
				int start = editable.length() - 1;
				int end = start + 1;
				editable.delete(start, end);

			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Hides the soft keyboard for the name field, using the inherited inputManager.
	 */
	public void onHidden(View view) {
		inputManager.hideSoftInputFromWindow(newRoomName.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
