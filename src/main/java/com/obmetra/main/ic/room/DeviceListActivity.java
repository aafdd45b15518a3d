/*
 * Lists the devices of one room, chosen by the room mask from the launching intent, with a state
 * text and a favorite star on each row, and opens a device's own screen when a row is tapped.
 * refresh() rebuilds three structures from the service: list_simple holds each row's content,
 * roomDeviceList holds the DeviceInfo at the same position, and hm maps each device name to a
 * favorite marker. A star tap sends an add or delete request to the service. The result comes back
 * as a message on mhandler, which is registered with the service only between onResume and
 * onPause, and a successful result triggers another refresh.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.IntentAndState;
import com.obmetra.main.datas.SaveFavoriteInfo;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

	private Myadpter adapter ;
	private LayoutInflater inflater;
	/**
	 * list_simple and roomDeviceList are filled in the same loop and must keep the same length and
	 * order, because the adapter and onItemClick index both by row position.
	 */
	private ArrayList<Simple_RoomDesc> list_simple=new ArrayList<Simple_RoomDesc>() ;
	private ArrayList<DeviceInfo> mydevicelist;
	private List<DeviceInfo> roomDeviceList = new ArrayList<DeviceInfo>() ;
	/**
	 * Maps a device name to FAV_DEVICE or FAV_NOT_DEVICE. getView and onClick read it to draw the
	 * star and to choose between add and delete.
	 */
	private Map<String,String> hm = new HashMap<String,String>();
	private ListView mListview;
	private RelativeLayout mTitleBar;
	private Button	mBtnLeft;
	private TextView mTitleTv;
	private ShService mService;
	/**
	 * Holds 0xFFFF when the intent carries no scene id, which sends forward() down the room-edit
	 * branch.
	 */
	private char senceId = 0xFFFF;
	private TextView tvEmpty;
	int roomMask;
	String roomName;
	/**
	 * First visible row recorded when scrolling stops, restored after each refresh so the list
	 * does not jump back to the top.
	 */
	int editPosition = -1;
	int firstItem = -1;
	/**
	 * Set only by a star tap. It picks which message the add or delete result shows, and is reset
	 * once that result arrives.
	 */
	private boolean isFav;
	private static final String FAV_DEVICE="love"; 
	private static final String FAV_NOT_DEVICE="refuse"; 
	/**
	 * Static, so every instance of this activity shares it. refresh() clears it before initData()
	 * refills it.
	 */
	private static List<SaveFavoriteInfo> favDeviceList=new ArrayList<SaveFavoriteInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.room_list);
		
		roomMask = this.getIntent().getIntExtra("roommask", roomMask);
		roomName = this.getIntent().getStringExtra("roomname");
		senceId = this.getIntent().getCharExtra("sceneid", (char) 0xFFFF);
		mService = ((ShApplication)this.getApplication()).getShService();
		inflater = LayoutInflater.from(this);
		initListView();

	}

	private void initListView() {
		mListview = (ListView) findViewById(R.id.roomlist);
		adapter = new Myadpter();
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);
		mListview.setOnScrollListener(this);
	}

	/**
	 * Codes 20-23, 25 and 80 only rebuild the list. Code 102 carries an add result and 103 a
	 * delete result, where a null obj means the request failed.
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 20:
				case 21:
				case 22:
				case 23:
				case 25:
				case 80:
					refresh();
					break;
				case 102:
					if(msg.obj!=null){//添加成功
						if(isFav){
							showMessage(R.string.favSucc);
						}else{
							showMessage(R.string.deviceFav);
						}
						refresh();
					}else{
						showMessage(R.string.favDelFail);
					}
					isFav=false;
					// Restores the scroll position after refresh() has replaced the rows.
					mListview.setSelection(editPosition);
					break;
				case 103:
					SaveFavoriteInfo del=(SaveFavoriteInfo)msg.obj;
					if(del!=null){//删除成功
						if(isFav){
							showMessage(R.string.favDelSucc);
						}else{
							showMessage(R.string.otherDel);
						}
						refresh();
					}else{
						showMessage(R.string.favDelFail);
					}
					isFav=false;
					mListview.setSelection(editPosition);
					break;
			}
		}
	};

	/**
	 * Loads the favorites in the service, then copies those with favorite id 0 (the id onClick
	 * gives device favorites). Nothing is cleared here, so calling it outside refresh() would add
	 * duplicates.
	 */
	public void initData(){
		mService.getAllFavorite();
		for (SaveFavoriteInfo fav : mService.mFavorites) {
			if(fav.mFavoriteId==0){//设备
				favDeviceList.add(fav);
			}
		}
	}
	
	private void refresh() {
		if(mydevicelist!=null)
			mydevicelist.clear();
		// The old list was cleared before being replaced by the service's list for this room mask.
		mydevicelist = mService.get_device_by_room(roomMask);
		list_simple.clear();
		roomDeviceList.clear();
		favDeviceList.clear();
		hm.clear();
		initData();
		if(mydevicelist!=null){
			for (int i = 0; i < mydevicelist.size(); i++) {
					DeviceInfo device = mydevicelist.get(i);
					// The first char of the mac selects the device type. Parent devices carrying a
					// '"' or '#' prefix, and the D/E/F types, get no row.
					char type = device.zdmac.charAt(0);
					//ignore parent '"'/'#' devices and D/E/F devices
					if(((type=='"'||type=='#')&&mService
							.isParentDevice(device.zdmac))
							||type=='D'||type=='E'||type=='F') {
						continue;
					}
					String desc = device.zdname;
					
					// For a prefixed child the real type is the second char. For example, a mac
					// starting with "#A" uses type 'A' for both the state text and the icon.
					if(type=='"'||type=='#'){
						type = device.zdmac.charAt(1);
					}
						
					String stateDesc = IntentAndState.getState(getResources(), type, device.engle, device.zdstatus,0,false);
					
					int res_id = Utils.getResidByDeivceType(type);
					
					list_simple.add(new Simple_RoomDesc(res_id, desc, stateDesc));
					roomDeviceList.add(device);
			}
			
			//判断哪些是room界面显示的设备,哪些设备又是收藏的设备  
			
			if(roomDeviceList.isEmpty()){
				tvEmpty.setVisibility(View.VISIBLE);
			}else{
				tvEmpty.setVisibility(View.GONE);
			}
			// A device counts as a favorite when any device favorite has the same mac. The result
			// is stored under the device's name, not its mac.
			for (DeviceInfo devInMeInfo : roomDeviceList) {
				boolean isFav=false;
				for (SaveFavoriteInfo fav : favDeviceList) {
					if(fav.mDeviceMac.equals(devInMeInfo.zdmac)){
						isFav=true;
						break;
					}
				}
				if(isFav){
					hm.put(devInMeInfo.zdname, FAV_DEVICE);
				}else{
					hm.put(devInMeInfo.zdname, FAV_NOT_DEVICE);
				}
			}
			
		}
		// Runs even when the service returned null. The lists were cleared above, so the view then
		// shows no rows.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}

		initTitleBar();
		// initTitleBar must run before refresh, because refresh uses tvEmpty and initTitleBar is
		// what looks it up.
		refresh();
		mListview.setSelection(editPosition);
	}

	@Override 
	protected void onPause() {
		if (mService != null) {
			mService.set_activity_handler(null);
		}
		System.gc();
		super.onPause();
	}

	/**
	 * Draws rows from list_simple. The star comes from hm, looked up by the name of the
	 * roomDeviceList entry at the same position.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.room_list_device_item, null);
				holder = new ViewHolder();
				holder.rlStartBg=(RelativeLayout) convertView.findViewById(R.id.rl_bg);
				holder.ivStar=(ImageView) convertView.findViewById(R.id.scenelist_item_star);
				holder.iView = (ImageView) convertView
						.findViewById(R.id.roomlist_item_iv);
				holder.textView = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rlStartBg.setVisibility(View.VISIBLE);
			holder.ivStar.setVisibility(View.VISIBLE);
			// Each clickable part is tagged with its DeviceInfo so that onClick can find the
			// device from the view alone.
			holder.ivStar.setTag(roomDeviceList.get(position));
			holder.rlStartBg.setTag(roomDeviceList.get(position));
			
			// Relies on refresh() having put an hm entry for every listed device name; a missing
			// name would make get() return null.
			if(hm.get(roomDeviceList.get(position).zdname).equals(FAV_DEVICE)){
				holder.ivStar.setImageResource(R.drawable.dooya_star_fource);
			}else{
				holder.ivStar.setImageResource(R.drawable.dooya_star_unfource);
			}
			
			holder.iView.setImageResource(list_simple.get(position).res_id);
			holder.textView.setText(list_simple.get(position).desc);
			holder.textView1.setText(list_simple.get(position).desc1);
			holder.ivStar.setOnClickListener(DeviceListActivity.this);
			holder.rlStartBg.setOnClickListener(DeviceListActivity.this);
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView iView;
		TextView textView;
		TextView textView1;
		ImageView ivStar;
		RelativeLayout rlStartBg;
	}

	/**
	 * Returns without action when IntentAndState gives no intent. For example, the default scene
	 * id 0xFFFF is 65535, which fails the < 255 test and takes the room-edit branch.
	 */
	private void forward(DeviceInfo device) {
		Intent intent = IntentAndState.getIntent(this, device.zdmac, senceId, roomMask);
		if(intent == null)
			return ;

		if (senceId >= 0 && senceId < 255) {			//场景添加设备搜索

			//判断是否存在相同的联动设备 
			if (mService.checkDeviceInScene(senceId, device.zdmac)) {
				showMessage(R.string.deviceExist);
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putString("startby", "sceneDeviceAdd");	//启动类型：联动设备添加
			bundle.putString("devicemask", device.zdmac);	//设备串号
			bundle.putChar("sceneid", senceId);			//联动的id
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("startby", "roomDevice");	//启动类型：房间设备编辑
			bundle.putString("devicemask", device.zdmac);	//设备串号
			bundle.putInt("status_data", device.zdstatus);	 	//设备状态
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);

		tvEmpty = (TextView) findViewById(R.id.device_tv);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(roomName);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {//返回按钮
			finish();
		} else if (id == R.id.btn_right) {//确定按钮
			Intent intent = new Intent(this,DeviceListEditActivity.class);
			intent.putExtra("roommask", roomMask);
			// The scene id is passed on only when one was supplied, so the edit screen sees no
			// sceneid extra otherwise.
			if (senceId != 0xFFFF) {
				intent.putExtra("sceneid", senceId);
			}
			startActivity(intent);
		} else if (id == R.id.rl_bg || id == R.id.scenelist_item_star) {
			// Marks the request as a star tap for the handler's messages. Whether to add or delete
			// follows the device's current marker in hm.
			isFav=true;
			final DeviceInfo device=(DeviceInfo)v.getTag();
			SaveFavoriteInfo favDev=new SaveFavoriteInfo();
			//设备
			favDev.mFavoriteId = 0;
			favDev.mDeviceMac = device.zdmac;
			if(hm.get(device.zdname).equals(FAV_DEVICE)){
				mService.deleteFavorite(favDev);
			}else{
				mService.addFavorite(favDev);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// onScroll updates firstItem on every scroll, but it is copied to editPosition only once
		// the list comes to rest.
		if(state==SCROLL_STATE_IDLE)
			editPosition = firstItem;
	}

	@Override
	public void onScroll(AbsListView view, int first, int vCnt, int tCnt) {
		this.firstItem = first;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The row position indexes roomDeviceList directly because it stays aligned with
		// list_simple.
		forward(roomDeviceList.get(position));
	}

}
