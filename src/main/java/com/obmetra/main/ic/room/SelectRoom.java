/*
 * Shows the service's rooms in a list. When a row is tapped, it returns that room's id to the
 * caller as the char extra "roomid" with RESULT_OK and closes. onCreate registers mhandler with
 * the application, and onResume registers it again with the service, so service messages 17, 18
 * and 19 rebuild the list through refreshAdapter. refreshAdapter snapshots the room list, builds a
 * parallel list of icon descriptors and installs a fresh Myadpter, whose getView reads both lists
 * at the same position. The left title button closes the screen without setting a result.
 */
package com.obmetra.main.ic.room;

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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.ic.model.RoomModle;

import java.util.ArrayList;

/**
* 选择房间页面，返回所选房间的 roomid
*/
public class SelectRoom extends BaseActivity implements View.OnClickListener{
	LayoutInflater inflater;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	
	/**
	 * Obtained from the application in onCreate; refreshAdapter reads its mRoomList, so it must be
	 * set before the first resume.
	 */
	private ShService mService;
	private ListView mListview;
	ArrayList<Simple_RoomDesc> list_simple = null;
	ArrayList<RoomModle> roomlist = null;
	/**
	 * Scratch field that getView overwrites with the room for the row being drawn, so it only
	 * holds a meaningful value during that call.
	 */
	RoomModle rModle;
	
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		mService = ((ShApplication)this.getApplication()).getShService();
		((ShApplication)this.getApplication()).set_activity_handler(mhandler);
		this.setContentView(R.layout.room_list);
		mListview=(ListView)findViewById(R.id.roomlist);
		  inflater=LayoutInflater.from(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The room list is read again from the service on every resume (refreshAdapter copies it),
		// so the list matches the service each time the screen returns.
		initTitleBar();
		if(mService != null)
		      mService.set_activity_handler(mhandler);
		refreshAdapter();
	}

	
	/**
	 * Called from onResume, so the title bar views and the click listener are looked up again each
	 * time the screen returns; only the left back button is shown and wired.
	 */
	private void initTitleBar() {
       // 初始化上部控件    	
		mTitleBar = (RelativeLayout) this.findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button)mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
    	
       	mBtnRight = (Button)mTitleBar.findViewById(R.id.btn_right);
       	mBtnRight.setVisibility(View.INVISIBLE);
       	
    	mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
    	mTitleTv.setText(R.string.roomlist);
	}
	
	
	/*
	 * 刷新 ListView
	 */
	private void refreshAdapter() {
		// list_simple is built one entry per room in the same order. getView reads it and roomlist
		// at the same position, so the two lists must stay the same length. roomlist is a fresh
		// copy of the service's list, so the service cannot shrink it under the rows.
		roomlist = new ArrayList<RoomModle>(mService.mRoomList);
		list_simple = new ArrayList<Simple_RoomDesc>(roomlist.size());
		// Each room's descriptor takes its icon resource id from Utils based on roomType, and
		// getView uses that res_id for the row image.
		for (RoomModle j : roomlist) {
			list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(j.roomType), Utils
					.getStrByRoomType(j.roomType,this),null));
		}
		// A new adapter is installed on every refresh instead of notifying the old one, so the
		// list re-reads both freshly built lists.
		mListview.setAdapter(new Myadpter());
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> a, View v, int index, long id)
			{
				Intent data=new Intent();
				Bundle bd=new Bundle();
				// index is the tapped row; because roomlist is the snapshot the adapter was built
				// from, row 2 maps to roomlist.get(2) even if the service's list has changed
				// since.
				char roomid = roomlist.get(index).roomId;
				bd.putChar("roomid",roomid);
				data.putExtras(bd);
				Log.v("fanfan", "selectroom RESULT_OK="+RESULT_OK+";roomid="+(int)roomid);
				// Leaving by the back button sets no result here, which Android reports to the
				// caller as RESULT_CANCELED.
				setResult(RESULT_OK, data);
				
				finish();
			}
		});
	}
	
	  /*
	   * 继承Baseadapter，用于ListView 中的数据适配
	   */
	class Myadpter extends BaseAdapter
	{
		
		/**
		 * The row count follows list_simple, which equals roomlist.size() because refreshAdapter
		 * rebuilds both together.
		 */
		public int getCount() {
			return list_simple.size();
		}

		public Object getItem(int position) {
			return list_simple.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			rModle=roomlist.get(position);
			// A row is inflated only when the ListView has none to recycle; recycled rows reuse
			// the ViewHolder stored in their tag and avoid repeated findViewById calls.
			if (convertView == null) {
				  convertView=inflater.inflate(R.layout.room_list_item,null);  
				holder = new ViewHolder();
				holder.iView=(ImageView) convertView.findViewById(R.id.roomlist_item_iv);
				holder.textView =(TextView) convertView.findViewById(R.id.roomlist_item_tv);
				convertView.setTag(holder);  
			} else
				holder=(ViewHolder) convertView.getTag();
		
			// The image comes from the descriptor list and the text from the room model, both at
			// the same position.
			holder.iView.setImageResource(list_simple.get(position).res_id);
			holder.textView.setText(rModle.roomName);
			return convertView;
		}
	}
	 /*
     * 列表项的 ViewHolder
     */
	static class ViewHolder{
		ImageView iView;
		TextView textView;
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the left title button is handled, since initTitleBar hides the right one.
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		default:
			break;
		}
	}
}
