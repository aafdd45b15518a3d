/*
 * Manages rooms: it lists the service's rooms with icon and name and opens NewRoomActivity to add
 * a room from the right button or edit one on a row tap. doClick, the ClickListener callback
 * handed to IcDeleteAdapter, deletes a room. mhandler is registered while the screen is resumed
 * and rebuilds the list on each add, edit or delete message. refreshAdapter then restores the
 * scroll: after an add it aims at the end, otherwise at editPosition, which the scroll callbacks
 * keep as the first visible row when scrolling last stopped.
 */
package com.obmetra.main.ic.room;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.ic.model.RoomModle;

import java.util.ArrayList;

public class RoomListEditActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener,ClickListener{
	private RelativeLayout mTitleBar;
	private Button mBtnLeft,mBtnRight;
	private TextView mTitleTv;
	private ListView mListview;
	private ShService mService;
	private ArrayList<Simple_RoomDesc> list_simple = null;
	private ArrayList<RoomModle> roomlist = null;
	/**
	 * Built over list_simple, so refreshAdapter refills that same list in place instead of
	 * replacing it.
	 */
	private IcDeleteAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mService = ((ShApplication)this.getApplication()).getShService();
		setContentView(R.layout.room_list);
		list_simple = new ArrayList<Simple_RoomDesc>();
		roomlist = new ArrayList<RoomModle>();
		initTitleBar();
		initListView();

	}
	
	
	

	private void initListView() {
		mListview = (ListView)findViewById(R.id.roomlist);
		adapter = new IcDeleteAdapter(this, list_simple, this,false);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);
		mListview.setOnScrollListener(this);
	}




	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:// 增加房间成功
				showMessage(R.string.create_room_success);
				refreshAdapter();
				break;
			case 18:// 编辑房间成功
				showMessage(R.string.edit_room_success);
				refreshAdapter();
				break;
			case 19:// 删除房间成功
				showMessage(R.string.room_delete);
				refreshAdapter();
				break;

			}
		}

	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mService != null){
			mService.set_activity_handler(mhandler);
		}
        refreshAdapter();
	}

	
	private void initTitleBar() {
		mTitleBar = (RelativeLayout)findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button)mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.settings_room_manage);	
		mBtnRight = (Button)mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.new_room);
		mBtnRight.setOnClickListener(this);
		
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
	
	/**
	 * Set when the new-room screen opens; the next refreshAdapter jumps to the end and clears it,
	 * even if no room was added.
	 */
	boolean isAdd = false;
	/**
	 * The first visible row when scrolling last stopped, restored by refreshAdapter; it is -1
	 * until then.
	 */
	int editPosition = -1;
	int firstItem=-1;
	private void refreshAdapter(){
		list_simple.clear();
		roomlist.clear();
		ArrayList<RoomModle> rList = null;
		
			rList = mService.mRoomList;
			for (RoomModle roomModle : rList) {
				roomlist.add(roomModle);
				// Each room gives one Simple_RoomDesc with its type icon and its name, at the same
				// index as in roomlist.
				list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(roomModle.roomType), roomModle.roomName, null));
			}
			
		  adapter.notifyDataSetChanged();
		  if (isAdd) {
			// roomlist.size() is one past the last index, which aims the list at its end where the
			// new room appears.
			mListview.setSelection(roomlist.size());
			isAdd = false;
		  }else {
			  mListview.setSelection(editPosition);
		  }

	}
	



	@Override
	protected void onPause() {
		if(mService != null)
		  mService.set_activity_handler(null);
		
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// At most 20 rooms: with 20 or more, the new-room screen is not opened.
			if (roomlist.size()>=20) {
				showMessage(R.string.room_limit);
				return;
			}
			isAdd = true;
			Intent intent = new Intent(RoomListEditActivity.this, NewRoomActivity.class);
			intent.putExtra("modle", "add");
			startActivity(intent);
			break;
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent =new Intent(this,NewRoomActivity.class);
		intent.putExtra("modle", "edit");
		// These keys and char types match what NewRoomActivity reads with getCharExtra and
		// getStringExtra; a different type would make it fall back to its defaults.
		intent.putExtra("roomid", roomlist.get(position).roomId);
		intent.putExtra("deviceType", roomlist.get(position).roomType);
		intent.putExtra("room_name", roomlist.get(position).roomName);
		startActivity(intent);
	}




	@Override
	public void doClick(int position) {
		// Deletion is allowed only if every device in the room is of a kind that does not block
		// it, and an empty room passes at once. For example, a room with one device whose zdmac
		// starts with 'D' and one T-type device that is not a parent is refused at the second
		// device.
		ArrayList<DeviceInfo> listDlc = mService.get_device_by_room(roomlist.get(position).roomId);
		boolean isRoomNull=true;
		if (listDlc.size()>0) {
			for (DeviceInfo deviceInfo : listDlc) {
				String zdmac = deviceInfo.zdmac;
				char IntType = zdmac.charAt(0);
				if (IntType=='D'||IntType=='E'||IntType=='F') {
					// D、E、F类设备不影响删除房间
					continue;
				}else if(mService.isDeviceT(zdmac)&& mService.isParentDevice(zdmac)){
					// T类父设备不影响删除房间
					continue;
				}else {
					isRoomNull=false;
					break;
				}
			}
		}
		if (!isRoomNull) {
			showMessage(R.string.room_device_not_empty);
		} else {
			// The list is not changed here; refreshAdapter rebuilds it on the next delete message
			// or resume.
			mService.roomDelete(roomlist.get(position));
		}
		
	}




	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state commits firstItem, so positions passed during a fling are not saved.
		if (scrollState==SCROLL_STATE_IDLE) {
			editPosition=firstItem;
		}
	}




	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Called repeatedly while scrolling; the value is kept until the scroll settles.
		firstItem=firstVisibleItem;
	}
}
