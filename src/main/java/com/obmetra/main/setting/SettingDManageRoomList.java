/*
 * Shows the rooms held by ShService and opens DeviceListEditActivity for the tapped room. refresh
 * copies mService.mRoomList into roomlist, which backs the Myadpter adapter. mhandler refreshes
 * the list on messages 17, 18 and 19 and also shows a deletion notice for 19. It is set on the
 * service in onResume and cleared in onPause, so service updates reach the list only while this
 * screen is in front.
 */
package com.obmetra.main.setting;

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
import com.obmetra.main.ic.room.DeviceListEditActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingDManageRoomList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SettingDManageRoomList";
	private Button mBtnLeft;
	private ListView mListview;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	LayoutInflater inflater;
	Myadpter adapter;
	RoomModle rModle;
	/** 数据类*/
	private ShService mService;
	
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {			
		@Override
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
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The handler goes to the application here and to the service again in each onResume.
        mService = ((ShApplication)getApplication()).getShService();
        ((ShApplication)getApplication()).set_activity_handler(mhandler);
        setContentView(R.layout.room_list);
    	initTitleBar();
    	inflater = LayoutInflater.from(this);
    	mListview = (ListView)findViewById(R.id.roomlist);
    	// roomlist must exist before onResume calls refresh, which clears it first.
    	roomlist=new ArrayList<RoomModle>();
    	adapter = new Myadpter();
    	mListview.setAdapter(adapter);
    	mListview.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}
		refresh();
	}
	
	List<RoomModle> roomlist = null;
	/**
	 * Rebuilds the list by copying the service's rooms into a separate list. If mService is null,
	 * the list is left empty.
	 */
	private void refresh() {
		roomlist.clear();
		if(mService != null) {
			for(RoomModle temprModle : mService.mRoomList) {
				roomlist.add(temprModle);
			}
			adapter.notifyDataSetChanged();
		}
	}
	private void initTitleBar() {
    	 mTitleBar = (RelativeLayout)findViewById(R.id.dooya_title_bar); 
         mBtnLeft = (Button)mTitleBar.findViewById(R.id.btn_left); 
         mBtnLeft.setVisibility(View.VISIBLE);
         mBtnLeft.setText(R.string.back);
         mBtnLeft.setOnClickListener(this);
         mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
         mTitleTv.setText(R.string.settings_device_manage);
    }
	
	@Override
	protected void onPause() {
		if (mService != null) {
			// Clearing the handler stops refresh calls while another screen is shown.
			mService.set_activity_handler(null);
		}
		super.onPause();
	}
	
	class Myadpter extends BaseAdapter{
		     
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
		    public View getView(int position, View convertview, ViewGroup viewgroup) {  
		    	        		       
		    	RoomModle room = roomlist.get(position);	
		    	// rModle is overwritten on every bind and then read for this row's icon and name.
		    	rModle = room;
		        ViewHolder vh = null;
		        if (convertview == null) {
		            convertview= inflater.inflate(R.layout.room_list_item, null);   //没有convertView的时候
		            vh = new ViewHolder();
		            vh.iView = (ImageView) convertview.findViewById(R.id.roomlist_item_iv);
		            vh.textView = (TextView) convertview.findViewById(R.id.roomlist_item_tv);
		            convertview.setTag(vh);
		        }
		        else {
	                vh = (ViewHolder) convertview.getTag();         //有convertView
	            }
		        
		        // Utils.getResIdByRoomId picks the icon from the room's type.
		        vh.iView.setImageResource(Utils.getResIdByRoomId(rModle.roomType));
		        vh.textView.setText(rModle.roomName);
		        return convertview;  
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Intent intent = new Intent(SettingDManageRoomList.this, DeviceListEditActivity.class);
		Log.i(TAG, "roomId:" + (int)roomlist.get(position).roomId);
		// The room id is widened to int and sent under the key "roommask".
		intent.putExtra("roommask", (int)roomlist.get(position).roomId);
		startActivity(intent);
	}
	

}
