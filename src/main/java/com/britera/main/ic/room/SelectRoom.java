/*
 * Shows the service's rooms and returns the tapped room's id to the calling activity as a result.
 * Each refresh copies the service's room list, builds icon rows from it and installs a new
 * Myadpter plus a row listener that puts the id as a char extra "roomid", sets RESULT_OK and
 * finishes. The back button finishes without setting a result, so the caller gets Android's
 * default RESULT_CANCELED. The handler is given to both the application and the service, and
 * messages 17, 18 and 19 each rebuild the list.
 */
package com.britera.main.ic.room;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class SelectRoom extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	private ListView mListview;
	LayoutInflater inflater;
	private ShService mService;
	ArrayList<Simple_RoomDesc> list_simple = null;
	/**
	 * Parallel to list_simple by index: the icon comes from list_simple and the row text and
	 * returned id from roomlist.
	 */
	ArrayList<RoomModle> roomlist = null;
	/**
	 * Scratch field that getView overwrites with the room for the row it is binding.
	 */
	RoomModle rModle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mService = ((ShApplication) getApplication()).getShService();
		((ShApplication) getApplication()).set_activity_handler(mhandler);
		setContentView(R.layout.room_list);
		mListview = (ListView) findViewById(R.id.roomlist);
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refreshAdapter takes a fresh copy of the service's list, so rows track the service's
		// rooms after each refresh.
		initTitleBar();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}
		
		refreshAdapter();
	}

	private void initTitleBar() {
		// 初始化标题控件
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);

		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.INVISIBLE);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.roomlist);
	}

	private void refreshAdapter() {
		// Replaces both lists rather than refilling them, which is why a new adapter is installed
		// below on every refresh.
		roomlist = new ArrayList<RoomModle>(mService.mRoomList);
		list_simple = new ArrayList<Simple_RoomDesc>(roomlist.size());
		for (RoomModle i : roomlist) {
			// desc is filled with the room type's text, but getView shows roomName and reads only
			// res_id from these entries.
			list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(i.roomType), Utils.getStrByRoomType(i.roomType,this),null));
		}
		mListview.setAdapter(new Myadpter());
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// roomId is a char, so it travels with putChar and the log prints its numeric
				// value through the int cast.
				char roomid = roomlist.get(arg2).roomId;
				b.putChar("roomid", roomid);
				intent.putExtras(b);
				Log.v("tester","selectroom RESULT_OK="+RESULT_OK+";roomid="+(int)roomid);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	class Myadpter extends BaseAdapter {

		@Override
		public int getCount() {

			return list_simple.size();
		}

		@Override
		public Object getItem(int position) {
			return list_simple.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when rooms are added or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			rModle = roomlist.get(position);
			ViewHolder viewHolder;
			// A new row view is inflated only when none is recycled; its ViewHolder is stored as
			// the tag so reused views skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.room_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iView = (ImageView)convertView.findViewById(R.id.roomlist_item_iv);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both fields are reset on every bind because a recycled view still shows its previous
			// row.
			viewHolder.iView.setImageResource(list_simple.get(position).res_id);
			viewHolder.textView.setText(rModle.roomName);
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView iView;
		TextView textView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// All three codes do the same thing: rebuild the list from the service's current
			// rooms.
			switch (msg.what) {
			case 17:
				refreshAdapter();
				break;
			case 18:
				refreshAdapter();
				break;
			case 19:
				refreshAdapter();
				break;

			default:
				break;
			}
		}
	};
}
