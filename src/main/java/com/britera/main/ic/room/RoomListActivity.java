/*
 * Shows the service's rooms in a list in one of two modes. Without "isEdit" a tap opens the device
 * list for that room, or the scene device list when a "sceneid" extra is given. With "isEdit" a
 * tap only marks a row, and the right button returns the marked room as "roomModel" with
 * RESULT_OK. refreshAdapter rebuilds two parallel lists from mService.mRoomList on resume and
 * after room change messages, and the adapter reads both at the same position.
 */
package com.britera.main.ic.room;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.model.RoomModle;

import java.util.ArrayList;

public class RoomListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView mListview;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	private ShService mService;
	private Myadpter mAdapter;
	/**
	 * rModle is overwritten by every getView call; selectRoom holds the room marked in pick mode
	 * and stays null until a row is tapped.
	 */
	private RoomModle rModle,selectRoom;
	private Intent intent;
	private ArrayList<Simple_RoomDesc> list_simple = null;
	private ArrayList<RoomModle> roomlist = null;
	private boolean isEdit;
	/**
	 * 0xFFFF means the list was opened without a scene.
	 */
	public char senceId = 0xFFFF;
	LayoutInflater inflater;
	/**
	 * -1 means no row is marked.
	 */
	private int currentPostion = -1;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mService = ((ShApplication) getApplication())
				.getShService();
		setContentView(R.layout.room_list);
		senceId = getIntent().getCharExtra("sceneid", '\uffff');
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		inflater = LayoutInflater.from(this);
		roomlist = new ArrayList<RoomModle>();
		list_simple = new ArrayList<Simple_RoomDesc>();
		initTitleBar();
		initListView();
	}

	private void initListView() {
		mListview = (ListView) findViewById(R.id.roomlist);
		mAdapter = new Myadpter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}
		if (intent == null) {
			// One intent is kept for the screen's lifetime and reused by item taps and the right
			// button, so extras put on it stay for later launches.
			intent = new Intent();
		}
		refreshAdapter();
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		// The right button is shown and wired only in pick mode.
		if (isEdit) {
			mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
			mBtnRight.setVisibility(View.VISIBLE);
			mBtnRight.setText(R.string.ok_k);
			mBtnRight.setOnClickListener(this);
		}
		mBtnLeft.setVisibility(View.VISIBLE);
		if (senceId == 0xFFFF) {
			mBtnLeft.setText(R.string.homepage);
			mTitleTv.setText(R.string.roomlist);
		} else {
			mBtnLeft.setText(R.string.back);
			mTitleTv.setText(R.string.new_device);
		}
		mBtnLeft.setOnClickListener(this);
	}

	private void refreshAdapter() {
		// Both lists are cleared and refilled in the same loop, so index i in list_simple
		// describes room i in roomlist.
		list_simple.clear();
		roomlist.clear();
		if (mService != null) {
			for (RoomModle r : mService.mRoomList) {
				roomlist.add(r);
				// The adapter reads only the icon id from this entry; the shown name comes from
				// roomlist.
				list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(r.roomType), Utils.getStrByRoomType(r.roomType, RoomListActivity.this), null));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each change message reloads the whole list from the service.
			case 17:
				showMessage(R.string.create_room_success);
				refreshAdapter();
				break;
			case 18:
				showMessage(R.string.edit_room_success);
				refreshAdapter();
				break;
			case 19:
				showMessage(R.string.room_delete);
				refreshAdapter();
				break;

			}
		};
	};

	@Override
	protected void onPause() {
		if (mService != null) {
			mService.set_activity_handler(null);
		}
		System.gc();
		super.onPause();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_right:
			if (isEdit) {
				intent.setClass(this,
						RoomListEditActivity.class);
				// selectRoom is null if no row was marked; NewDeviceActivity checks for that
				// before using it.
				intent.putExtra("roomModel", selectRoom);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent.setClass(this,
						RoomListEditActivity.class);
				startActivity(intent);
			}
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isEdit) {
			RoomModle room = roomlist.get(position);
			// The room id is widened to int for "roommask", so room id 5 is sent as 5.
			int roomMark = room.roomId;
			String name = room.roomName;
			intent.putExtra("roommask", roomMark);
			intent.putExtra("roomname", name);
			// With a scene id the scene's device list opens and also receives "sceneid".
			if (senceId != 0xFFFF) {
				intent.putExtra("sceneid", senceId);
				intent.setClass(RoomListActivity.this,
						DeviceListForSceneActivity.class);
			} else {
				intent.setClass(RoomListActivity.this,
						DeviceListActivity.class);
			}
			startActivity(intent);
		} else {
			// Only the mark changes; notifyDataSetChanged redraws the rows so the marker label
			// moves to the tapped one.
			currentPostion = position;
			selectRoom = roomlist.get(position);
			mAdapter.notifyDataSetChanged();
		}

	}

	private final class Myadpter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from list_simple, which matches roomlist in length after
			// refreshAdapter.
			return list_simple.size();
		}

		@Override
		public Object getItem(int position) {
			return list_simple.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			rModle = roomlist.get(position);
			ViewHolder viewHolder;
			// Rows are inflated once, their views cached in a ViewHolder through the tag, then
			// reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.room_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iView = (ImageView) convertView
						.findViewById(R.id.roomlist_item_iv);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv);
				viewHolder.textView1 = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.iView.setImageResource(list_simple.get(position).res_id);
			viewHolder.textView.setText(rModle.roomName);
			// Outside pick mode textView1 keeps whatever visibility the inflated layout gives it.
			if (isEdit) {
				if (currentPostion == position) {
					viewHolder.textView1.setVisibility(View.VISIBLE);
				} else {
					viewHolder.textView1.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	static final class ViewHolder {
		ImageView iView;
		TextView textView;
		TextView textView1;
	}

}
