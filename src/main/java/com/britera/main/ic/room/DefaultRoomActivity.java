/*
 * Shows a pick-list of room types and returns the chosen room code to the activity that started
 * it. initData fills list_simple with seven entries for codes 0x0000 to 0x0006, taking the icons
 * and labels from Utils, then binds Myadpter. On a tap, getDeviceType turns the row position back
 * into its code, which is returned as the "deviceType" extra with RESULT_OK.
 */
package com.britera.main.ic.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;

import java.util.ArrayList;

public class DefaultRoomActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft;
	private Button mBtnRight;
	private ListView mListview;
	/**
	 * Row data in display order; positions here must line up with the codes returned by
	 * getDeviceType.
	 */
	private ArrayList<Simple_RoomDesc> list_simple = new ArrayList<Simple_RoomDesc>();
	LayoutInflater inflater;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.room_list);

		inflater = LayoutInflater.from(this);
		// Looked up before initData, which attaches the adapter to it.
		mListview = (ListView) findViewById(R.id.roomlist);
		initTitleBar();
		initData();
	}

	private void initData() {
		// Codes are added in ascending order, so row position n shows code n; getDeviceType relies
		// on this order.
		list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(0x0000),Utils.getStrByRoomType(0x0000, this),null));
		list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(0x0001),Utils.getStrByRoomType(0x0001, this),null));
		list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(0x0002),Utils.getStrByRoomType(0x0002, this),null));
		list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(0x0003),Utils.getStrByRoomType(0x0003, this),null));
		list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(0x0004),Utils.getStrByRoomType(0x0004, this),null));
		list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(0x0005),Utils.getStrByRoomType(0x0005, this),null));
		list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(0x0006),Utils.getStrByRoomType(0x0006, this),null));
		mListview.setAdapter(new Myadpter());
		mListview.setOnItemClickListener(this);

	}

	/**
	 * Maps a row position back to its room code. Positions 0 to 6 return the same value as a char
	 * (position 3 gives 0x0003), and any other position returns 0xffff. It reads no list state, so
	 * it must be kept in step with initData by hand.
	 */
	public static char getDeviceType(int poi) {
		char type;
		switch (poi) {
		case 0:
			type = 0x0000;
			break;
		case 1:
			type = 0x0001;
			break;
		case 2:
			type = 0x0002;
			break;
		case 3:
			type = 0x0003;
			break;
		case 4:
			type = 0x0004;
			break;
		case 5:
			type = 0x0005;
			break;
		case 6:
			type = 0x0006;
			break;
		default:
			type = 0xffff;
			break;
		}

		return type;
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.roomlist);

		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		// The right button is hidden and, unlike in the device picker, gets no text or listener.
		mBtnRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Cancel finishes without calling setResult.
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		this.intent = new Intent(DefaultRoomActivity.this,
				NewRoomActivity.class);
		// getDeviceType returns a char, so this is stored as a char extra, whereas
		// DefaultDeviceActivity stores deviceType as an int; the receiver must read it with the
		// matching getter.
		intent.putExtra("deviceType", getDeviceType(position));
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	private class Myadpter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// Same recycling as the device picker: inflate and cache the views for a new row,
			// otherwise reuse the ViewHolder in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.room_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iView = (ImageView) convertView
						.findViewById(R.id.roomlist_item_iv);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.iView.setImageResource(list_simple
					.get(position).res_id);
			viewHolder.textView.setText(list_simple
					.get(position).desc);
            return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the result intent reference and requests a collection before the base teardown.
		if (intent != null) {
			intent = null;
		}
		System.gc();
		super.onDestroy();
	}

	static final class ViewHolder {
		ImageView iView;
		TextView textView;

	}
	
	

}
