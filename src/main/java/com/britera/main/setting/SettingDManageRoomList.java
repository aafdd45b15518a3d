/*
 * Lists the rooms held by the shared service and opens a device-editing screen for the room
 * tapped. The activity registers its handler with the application and, on each resume, with the
 * service, which posts messages that make the list reload; onPause unregisters it from the
 * service. refresh copies the service's room list into the adapter's own list, and both the
 * adapter and the item click read that copy.
 */
package com.britera.main.setting;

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
import com.britera.main.ic.room.DeviceListEditActivity;
import com.britera.main.ic.room.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingDManageRoomList extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SettingDManageRoomList";
	LayoutInflater inflater;
	private ListView mListview;
	List<RoomModle> roomlist = null;
	RoomModle rModle;
	Myadpter adapter;
	private ShService mService;

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				refresh();
				break;
			case 18:
				refresh();
				break;
			case 19:
				showMessage(R.string.room_delete);
				refresh();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// When the application has no service, the list stays empty because refresh skips the
		// copy.
		mService = ((ShApplication) getApplication()).getShService();
		((ShApplication) getApplication()).set_activity_handler(mhandler);

		setContentView(R.layout.room_list);
		initTitleBar();

		inflater = LayoutInflater.from(this);
		mListview = (ListView) findViewById(R.id.roomlist);
		roomlist = new ArrayList<RoomModle>();
		adapter = new Myadpter();
		mListview.setAdapter(adapter);

		mListview.setOnItemClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}
		refresh();
	}

	/**
	 * Copies rather than shares the service list, so the adapter sees changes only when refresh
	 * runs again.
	 */
	private void refresh() {
		roomlist.clear();
		if (mService != null) {
			for (RoomModle r : mService.mRoomList) {
				roomlist.add(r);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.settings_device_manage);
	}

	@Override
	protected void onPause() {
		if (mService != null) {
			// Cleared while paused so the service no longer posts to this screen; onResume
			// registers it again.
			mService.set_activity_handler(null);
		}
		super.onPause();
	}

	class Myadpter extends BaseAdapter {

		@Override
		public int getCount() {
			return roomlist.size();
		}

		@Override
		public Object getItem(int position) {
			return roomlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// rModle is overwritten on every bind and holds only the most recently bound room.
			rModle = roomlist.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.room_list_item, null);
				holder = new ViewHolder();
				holder.iView = (ImageView) convertView
						.findViewById(R.id.roomlist_item_iv);
				holder.textView = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is picked from the room's type through the shared room utility.
			holder.iView.setImageResource(Utils.getResIdByRoomId(rModle
					.roomType));
			holder.textView.setText(rModle.roomName);
			return convertView;
		}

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

	static class ViewHolder {
		ImageView iView;
		TextView textView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DeviceListEditActivity.class);
		// The room id is cast to int both for the log and for the "roommask" extra the edit screen
		// receives.
		Log.i(TAG, "roomId:" + (int) roomlist.get(position).roomId);
		intent.putExtra("roommask", (int)(roomlist.get(position).roomId));
		startActivity(intent);
	}
}
