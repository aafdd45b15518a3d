/*
 * Shows a fixed list of seven room types and hands the chosen one back to the activity that
 * started it. initData fills list_simple with the icon and label Utils returns for room ids 0
 * through 6, then attaches an adapter that binds each entry to a row. onItemClick turns the tapped
 * position into a room id with getDeviceType and returns it under the "deviceType" extra. The
 * cancel button finishes without setting a result.
 */
package com.obmetra.main.ic.room;

import android.content.Intent;
import android.os.Bundle;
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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.Utils;

import java.util.ArrayList;

public class DefaultRoomActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	private ListView mListview;
	LayoutInflater inflater;
	private ArrayList<Simple_RoomDesc> list_simple = new ArrayList<Simple_RoomDesc> ();
	static final class ViewHolder{

		ImageView iView;
		TextView textView;
	}

	
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it is already set while BaseActivity's onCreate runs.
		mActivity = this ;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.room_list);
		inflater = LayoutInflater.from(DefaultRoomActivity.this);
		// Looked up before initData runs, because initData attaches the adapter to this view.
		mListview = (ListView) findViewById(R.id.roomlist);
		initTitleBar();
		initData();
		
	}
	
	private void initData(){
		// Entries are added in room-id order 0 to 6, so each row's position equals the id that
		// getDeviceType returns for it.
		list_simple.add(new Simple_RoomDesc(
				Utils.getResIdByRoomId(0), Utils.getStrByRoomType(0, this), null));

		list_simple.add(new Simple_RoomDesc(
				Utils.getResIdByRoomId(1), Utils.getStrByRoomType(1, this), null));

		list_simple.add(new Simple_RoomDesc(
				Utils.getResIdByRoomId(2), Utils.getStrByRoomType(2, this), null));

		list_simple.add(new Simple_RoomDesc(
				Utils.getResIdByRoomId(3), Utils.getStrByRoomType(3, this), null));

		list_simple.add(new Simple_RoomDesc(
				Utils.getResIdByRoomId(4), Utils.getStrByRoomType(4, this), null));

		list_simple.add(new Simple_RoomDesc(
				Utils.getResIdByRoomId(5), Utils.getStrByRoomType(5, this), null));

		list_simple.add(new Simple_RoomDesc(
				Utils.getResIdByRoomId(6), Utils.getStrByRoomType(6, this), null));
		mListview.setAdapter(new Myadpter())	;
		mListview.setOnItemClickListener(this);
	}
	
	private class Myadpter extends BaseAdapter{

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

		/**
		 * Reuses the holder of a recycled row when one is passed in, and always rebinds both views
		 * so an earlier entry's icon or label does not stay visible.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if (convertView == null){

				convertView = inflater.inflate(R.layout.room_list_item, null);
				holder = new ViewHolder();
				holder.iView = (ImageView)convertView.findViewById(R.id.roomlist_item_iv);
				holder.textView = (TextView)convertView.findViewById(R.id.roomlist_item_tv);

				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.iView.setImageResource(list_simple.get(position).res_id);
			holder.textView.setText(list_simple.get(position).desc);
				
			return convertView;
		}
		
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
		mBtnRight.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent(DefaultRoomActivity.this, NewRoomActivity.class);
		// The extra is a char, so the caller has to read it with getCharExtra; tapping the fourth
		// row stores (char) 3.
		intent.putExtra("deviceType", getDeviceType(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	
	@Override
	protected void onDestroy() {
		// Clears the reference to the result intent and requests garbage collection before the
		// normal teardown.
		if (intent != null) {
			intent = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	// Maps a list position to its room type; unknown positions give 0xffff.
	public static char getDeviceType(int index){
		// Starts at the sentinel so indexes outside 0–6, such as 7 or -1, pass through the default
		// branch unchanged; index 4 gives (char) 4.
		char _tmp = 0xffff;
		switch (index) {
		case 0:
			_tmp = (char) 0;
			break;
			case 1:
				_tmp =  (char) 1;
				break;
			case 2:
				_tmp =  (char) 2;
				break;
			case 3:
				_tmp =  (char) 3;
				break;
			case 4:
				_tmp =  (char) 4;
				break;
			case 5:
				_tmp =  (char) 5;
				break;
			case 6:
				_tmp =  (char) 6;
				break;

			default:
				break;
			}
			return _tmp;
	}
}
