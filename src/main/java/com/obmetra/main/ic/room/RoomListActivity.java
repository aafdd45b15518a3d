/*
 * Shows the service's rooms in a list and works in two modes, chosen by the isEdit extra. In
 * browse mode, a tap opens the room's device list, or the scene device list when a sceneid other
 * than 0xffff was passed. In pick mode, a tap marks one row, and the right button returns that
 * room as the "roomModel" result. refreshAdapter rebuilds roomlist and list_simple together on
 * each resume and on each add, edit or delete message, so index i matches across both lists and
 * the ListView.
 */
package com.obmetra.main.ic.room;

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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.ic.model.RoomModle;

import java.util.ArrayList;

public class RoomListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private RelativeLayout mTitleBar;
	private Button mBtnLeft,mBtnRight;
	private TextView mTitleTv;
	private ListView mListview;
	private ShService mService;
	private ArrayList<Simple_RoomDesc> list_simple = null;
	private ArrayList<RoomModle> roomlist = null;
	LayoutInflater inflater;
	/**
	 * 0xffff means no scene; the value decides the title, the left button text and which device
	 * list opens.
	 */
	public char senceId=0xffff;
	/**
	 * Created once in onResume and reused for every launch and result, so extras put for one tap
	 * stay on it for later ones unless overwritten.
	 */
	private Intent intent;
	private Myadpter mAdapter;
	private RoomModle rModle;
	private boolean isEdit;
	/**
	 * The row whose marker shows in pick mode; -1 shows none.
	 */
	private int currentPostion=-1;
	/**
	 * The room returned by the right button; it stays null until a row is tapped in pick mode.
	 */
	private RoomModle selectRoom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mService = ((ShApplication)this.getApplication()).getShService();
		setContentView(R.layout.room_list);
	    // Both extras are read before initTitleBar, which depends on isEdit and senceId.
	    senceId = getIntent().getCharExtra("sceneid", (char)0xffff);
	    isEdit=getIntent().getBooleanExtra("isEdit", false);
		inflater = LayoutInflater.from(this); 
		// Both lists exist before initListView, so the adapter's getCount works from the first
		// layout.
		roomlist = new ArrayList<RoomModle>();
		list_simple = new ArrayList<Simple_RoomDesc>();
		initTitleBar();
		initListView();

	}
	
	
	

	private void initListView() {
		mListview = (ListView)findViewById(R.id.roomlist);
		mAdapter = new Myadpter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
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
		if (intent == null) {
			intent = new Intent();
		}
        // The rows are rebuilt each time the screen returns, which picks up changes made in the
        // edit screen.
        refreshAdapter();
	}

	
	private void initTitleBar() {
		mTitleBar = (RelativeLayout)findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button)mTitleBar.findViewById(R.id.btn_left);
		mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
		if(isEdit){
			// The right button is set up only in pick mode.
			mBtnRight = (Button)mTitleBar.findViewById(R.id.btn_right);
			mBtnRight.setVisibility(View.VISIBLE);
			mBtnRight.setText(R.string.ok_k);
			mBtnRight.setOnClickListener(this);
		}
		mBtnLeft.setVisibility(View.VISIBLE);
		if (senceId == 0xffff) {
			mBtnLeft.setText(R.string.homepage);
			mTitleTv.setText(R.string.roomlist);
		}else{
			mBtnLeft.setText(R.string.back);	
			mTitleTv.setText(R.string.new_device);	
		}
		mBtnLeft.setOnClickListener(this);
	}
	
	/**
	 * Copies the service's rooms into roomlist and pairs each with a Simple_RoomDesc holding its
	 * type icon and type label. With no service, both lists stay empty and nothing is shown.
	 */
	private void refreshAdapter(){
		list_simple.clear();
		roomlist.clear();
		ArrayList<RoomModle> rList = null;
		if(mService != null){
		rList = mService.mRoomList;
			for (RoomModle roomModle : rList) {
				roomlist.add(roomModle);
				list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(roomModle.roomType), Utils.getStrByRoomType(roomModle.roomType,this), null));
			}
			
		  }
		// Notified only after both lists are refilled, because getCount reads list_simple while
		// getView reads both lists at the same position.
		mAdapter.notifyDataSetChanged();
	}
	


	@Override
	protected void onPause() {
		if(mService != null)
		  mService.set_activity_handler(null);
		System.gc();
		super.onPause();
	}
	
	
	/**
	 * Row views stored as the row's tag, so recycled rows skip findViewById.
	 */
	final static class ViewHolder {
        public ImageView iView;
        public TextView textView;
        public TextView textView1;
    }

	
	private final  class Myadpter extends BaseAdapter{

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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// The row's name comes from roomlist; list_simple supplies only the count and the
			// icon, and its type label is not shown.
			rModle = roomlist.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.room_list_item, null);
				viewHolder = new ViewHolder(); 
				viewHolder.iView =(ImageView)convertView.findViewById(R.id.roomlist_item_iv);
				viewHolder.textView = (TextView)convertView.findViewById(R.id.roomlist_item_tv);
				viewHolder.textView1 = (TextView)convertView.findViewById(R.id.roomlist_item_tv1);
				convertView.setTag(viewHolder);
			}else{ 
				viewHolder = (ViewHolder)convertView.getTag();
			}
				
			viewHolder.iView.setImageResource(list_simple.get(position).res_id);
			viewHolder.textView.setText(rModle.roomName);
			
			// In browse mode, textView1 keeps whatever visibility the layout gives it.
			if (isEdit) {
				if (currentPostion==position) {
					viewHolder.textView1.setVisibility(View.VISIBLE);
				}else {
					viewHolder.textView1.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}

		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			if (isEdit) {
				intent.setClass(RoomListActivity.this, RoomListEditActivity.class);
				// Returns the tapped room to the caller under "roomModel"; this putExtra overload
				// needs RoomModle to be Serializable or Parcelable.
				intent.putExtra("roomModel", selectRoom);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				intent.setClass(RoomListActivity.this, RoomListEditActivity.class);
				startActivity(intent);
			}
			break;
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isEdit) {
			RoomModle model = roomlist.get(position);
			char mask = model.roomId;
			String roomName = model.roomName;
			// roomId is sent as an int under "roommask", so receivers must read it with
			// getIntExtra.
			intent.putExtra("roommask", (int)mask);
			intent.putExtra("roomname", roomName);
			if (senceId != 0xffff) {
				// sceneid is put as a char, only when a scene was passed in.
				intent.putExtra("sceneid", senceId);
				intent.setClass(RoomListActivity.this, DeviceListForSceneActivity.class);
			}else {
				intent.setClass(RoomListActivity.this, DeviceListActivity.class);
			}
			
			startActivity(intent);
		}else {
			// Pick mode only records the choice and redraws, so the marker moves to the tapped
			// row.
			currentPostion = position;
			selectRoom = roomlist.get(position);
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	
}
