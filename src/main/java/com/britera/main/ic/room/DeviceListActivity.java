/*
 * Shows the devices of one room, chosen by the "roommask" extra, as a list with a favourite star
 * on each row, and opens a device's control screen when a row is tapped. ShService supplies the
 * devices and favourites and reports back through mhandler, which onResume registers and onPause
 * clears. Each report rebuilds the parallel lists list_simple and roomDeviceList and the
 * name-to-star map hm, and Myadpter then redraws from them. When a "sceneid" extra below 255 is
 * given, a tap adds the device to that scene and closes the screen instead. The first visible row
 * is remembered when scrolling stops and is restored after each rebuild.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.IntentAndState;
import com.britera.main.datas.SaveFavoriteInfo;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
	//存储房间中所有设备信息的list
	private ArrayList <DeviceInfo> mydevicelist;
	//存放设备信息的list
	private ArrayList <Simple_RoomDesc> list_simple=new ArrayList<Simple_RoomDesc>();
	//当前房间中的设备信息
	private List<DeviceInfo> roomDeviceList=new ArrayList<DeviceInfo>();
	//存储我喜爱的设备的list
	private static List<SaveFavoriteInfo> favDeviceList=new ArrayList<SaveFavoriteInfo>();
	/**
	 * Values stored in hm; getView and onClick compare against FAV_DEVICE to choose the filled
	 * star and to decide between delete and add.
	 */
	private static final String FAV_DEVICE="love";
	private static final String FAV_NOT_DEVICE="refuse";
	//此map主要用来存储我喜爱和取消我喜爱的按钮的状态
	private Map<String, String> hm=new HashMap<String, String>();
	/**
	 * Read from the "roommask" extra; the field starts at 0, so a missing extra queries room 0.
	 */
	int roomMask;
	String roomName;
	private ShService mService;
	//适配器类对象
	private Myadpter adapter;
	/**
	 * Stays 0xFFFF unless a "sceneid" extra is passed; forward treats any value below 255 as scene
	 * mode, so the default selects the room-device path.
	 */
	private char senceId = 0xFFFF;

    private ListView mListview;
    private RelativeLayout mTitleBar; 
    private TextView mTitleTv;
    private Button mBtnLeft;
    private TextView tvEmpty;
    private LayoutInflater inflater;
    private boolean isFav;
    /**
     * First visible row, captured when scrolling goes idle; it is -1 until then and is passed to
     * setSelection after each rebuild so the list keeps its place.
     */
    int editPosition=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    mActivity = this;
	    super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.room_list);
		//获取从指定的activity中返回的房间的mask值
		roomMask = getIntent().getIntExtra("roommask", roomMask);
		//获取从指定的acitvity中获取的房间的名字
		roomName = getIntent().getStringExtra("roomname");
		//获取情景id
		senceId = getIntent().getCharExtra("sceneid", (char)0xFFFF);
		mService=((ShApplication)this.getApplication()).getShService();
		inflater = LayoutInflater.from(this);
		initListView();
    }
	/**
	 * The adapter reads the activity's lists directly, so it shows nothing until refresh fills
	 * them.
	 */
	private void initListView(){
		mListview=(ListView)findViewById(R.id.roomlist);
		adapter=new Myadpter();
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);
		mListview.setOnScrollListener(this);
	}
	
	/**
	 * Keeps only favourites whose mFavoriteId is 0, the same id onClick sets; callers clear the
	 * list first, as refresh does, or entries are added twice.
	 */
	public void initData(){
		for(SaveFavoriteInfo mf:mService.mFavorites){
			if(mf.mFavoriteId==0){
				favDeviceList.add(mf);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
			case 25:
				refresh();
				break;
			case 21:
				refresh();
				break;
			case 22:
				refresh();
				break;
			case 23:
				refresh();
				break;
			case 80:
			case 101:
				refresh();
				break;
			// 查询我喜爱的设备是否保存成功
			case 102:
				// A null obj means the change failed; isFav is true only when the star on this
				// screen started the change, and it picks which success message is shown.
				if(msg.obj!=null){
					if(isFav){
						showMessage(R.string.favSucc);
					}
					else{
						showMessage(R.string.deviceFav);
					}
					refresh();
				}
				else{
					showMessage(R.string.favDelFail);
				}
				// Reset after every reply, so a later change not started here shows the other
				// message; the saved scroll position is then restored.
				isFav=false;
				mListview.setSelection(editPosition);
				break;
				
			case 103:
				SaveFavoriteInfo fav=(SaveFavoriteInfo)msg.obj;
				if(fav!=null){
					if(isFav){
						showMessage(R.string.favDelSucc);
					}
					else
						showMessage(R.string.otherDel);
					refresh();
				}
				else{
					showMessage(R.string.favDelFail);
				}
				isFav=false;
				mListview.setSelection(editPosition);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 刷新此类
	 */
	private void refresh(){
		//清空mydevicelist信息
		if(mydevicelist!=null){
			mydevicelist.clear();
		}
		//获取当前房间下的所有设备
		mydevicelist=mService.get_device_by_room(roomMask);
		//清空list中的所有信息
		list_simple.clear();
		roomDeviceList.clear();
		favDeviceList.clear();
		hm.clear();
		//获取我喜爱的设备
		initData();
		//判断当前点击的房间信息是否有保存设备的信息
		if(mydevicelist!=null){
			//增强for语句，让房间中的多个设备信息都保存到list集合中
			for (DeviceInfo deviceInfo : mydevicelist) {
				char type = deviceInfo.zdmac.charAt(0);
				//如果设备是“/#,并且为父设备时，执行此语句，退出本次循环
				if ((type == '"' || type == '#')
						&& mService.isParentDevice(deviceInfo.zdmac))
					continue;
				String name;
				//如果设备类型为D、E、F时，跳过此设备
				if (type == 'D' || type == 'E'
						|| type == 'F') {
					continue;
				}
				else{
					//保存设备名字
					name = deviceInfo.zdname;
				}
				
				String desc;
				// Read again because a derived-device prefix of '"' or '#' moves the type to the
				// second character, which then selects both the icon and the state text.
				type = deviceInfo.zdmac.charAt(0);
				//派生设备取第二位作为设备类型
				if (type == '"'
						|| type == '#') {
					type = deviceInfo.zdmac.charAt(1);
				}
				//得到当前设备的状态
				desc = IntentAndState.getState(this.getResources(), type, 0,
						deviceInfo.zdstatus, 
						0, 
						false);
				// Both lists get one entry per kept device in the same order, so position n in the
				// adapter and in onItemClick refers to the same device.
				list_simple.add(new Simple_RoomDesc(DeviceInfo
						.getDeviceIcon(type), name, desc));
				roomDeviceList.add(deviceInfo);
			}
			//如果roomDeviceList是空的，TextView设置为可见，否则设置为不可见
			if (roomDeviceList.isEmpty()) {
				tvEmpty.setVisibility(View.VISIBLE);
			} else {
				tvEmpty.setVisibility(View.GONE);
			}
			//对收藏的控件的状态进行改变
			for(DeviceInfo dev:roomDeviceList){
				// Linear search of the favourites by mac; the result is stored under the device's
				// name, so two devices with the same name share one star state.
				boolean flag=false;
				for(SaveFavoriteInfo mf:favDeviceList){
					if(mf.mDeviceMac.equals(dev.zdmac)){
						flag=true;
						break;
					}
				}
				if(flag){
					hm.put(dev.zdname, FAV_DEVICE);
				}
				else{
					hm.put(dev.zdname, FAV_NOT_DEVICE);
				}
			}
		}
		// Runs even when the service returned null, so the cleared lists are drawn as an empty
		// list.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Order matters: the handler is registered before getAllFavorite so its reply reaches
	 * mhandler, initTitleBar finds tvEmpty before refresh uses it, and the saved position is
	 * applied after the rebuild.
	 */
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}
		//初始化顶部标题栏
		initTitleBar();
		mService.getAllFavorite();
		refresh();
		mListview.setSelection(editPosition);
	}
	/**
	 * Unregisters the handler so service replies are not delivered while this screen is not in
	 * front.
	 */
	protected void onPause() {
		if (mService != null){
			mService.set_activity_handler(null);
		}
		//public static void gc(): 提示JVM调用GC，但需JVM权衡，无法强制保证
		System.gc();
		super.onPause();
	}
    //下列方法主要是对某个房间下的某个设备信息具体的控制界面的展示
	private void forward( DeviceInfo deviceInfo) {

		Intent intent = IntentAndState.getIntent(DeviceListActivity.this,
				deviceInfo.zdmac,
				senceId, 
				roomMask);
		if (intent != null) {
			//如果senceId大于等于0并且小于255，执行此方法
			if(senceId>=0&&senceId<255){
				if(mService.checkDeviceInScene(senceId, deviceInfo.zdmac)){
					showMessage(R.string.deviceExist);
				}else{
					Bundle b=new Bundle();
					b.putString("startby", "sceneDeviceAdd");
					b.putString("devicemask", deviceInfo.zdmac);
					b.putChar("sceneid", senceId);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
			}
			else{
				Bundle b=new Bundle();
				b.putString("startby", "roomDevice");
				b.putString("devicemask", deviceInfo.zdmac);
				b.putInt("status_data", deviceInfo.zdstatus);
				intent.putExtras(b);
				startActivity(intent);
			}
			
		}
	}
	/**
	 * Runs on every onResume and also looks up tvEmpty, which refresh needs.
	 */
	private void initTitleBar(){
	    	mTitleBar = (RelativeLayout)findViewById(R.id.dooya_title_bar);
	    	mBtnLeft = (Button)mTitleBar.findViewById(R.id.btn_left);
	    	mBtnLeft.setVisibility(View.VISIBLE);
	        mBtnLeft.setText(R.string.back);
	        mBtnLeft.setOnClickListener(this);
	    	tvEmpty= (TextView)findViewById(R.id.device_tv);
	        mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
	        mTitleTv.setText(roomName);
	    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right:
				// Opens the edit screen for the same room and passes the scene id only when it
				// differs from the default.
				Intent intent = new Intent(DeviceListActivity.this,DeviceListEditActivity.class);
				intent.putExtra("roommask", roomMask);
				// 标识此界面是由定情景启动
				if (senceId != 0xFFFF)
					intent.putExtra("sceneid", senceId);
				startActivity(intent);
				break;
			case R.id.scenelist_item_star:
			case R.id.rl_bg:
				// The star and its background both carry the row's DeviceInfo as tag, set in
				// getView; isFav marks the coming reply as started here, and hm decides whether
				// the favourite is deleted or added.
				isFav=true;
				//保存点击的信息
				DeviceInfo dev=(DeviceInfo)v.getTag();
				//创建SaveFavoriteInfo对象
				SaveFavoriteInfo fav=new SaveFavoriteInfo();
				fav.mFavoriteId=0;
				fav.mDeviceMac=dev.zdmac;
				//已收藏则取消收藏，否则添加收藏
				if((hm.get(dev.zdname)).equals(FAV_DEVICE)){
					mService.deleteFavorite(fav);
				}
				else{
					mService.addFavorite(fav);
				}
				break;
				
		}
	}
	int firstItem=-1;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState){
		case SCROLL_STATE_IDLE:
			//空闲状态
			editPosition=firstItem;
			break;
			
		}
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItem=firstVisibleItem;
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes roomDeviceList, which matches the adapter rows built in refresh.
		DeviceInfo dev=roomDeviceList.get(position);
		forward(dev);
	}
	/**
	 * 适配器类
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
            ViewHolder viewHolder;
            // 如果缓存View为空，则重新创建View，并设置ViewHolder
            if (convertView == null) {
                //通过inflate进行实例化
                convertView = inflater.inflate(R.layout.room_list_device_item, null);
                viewHolder = new ViewHolder();
                viewHolder.rlStartBg = (RelativeLayout)convertView.findViewById(R.id.rl_bg);
                viewHolder.ivStar = (ImageView)convertView.findViewById(R.id.scenelist_item_star);
                viewHolder.iView = (ImageView)convertView.findViewById(R.id.roomlist_item_iv);
                viewHolder.textView = (TextView)convertView.findViewById(R.id.roomlist_item_tv);
                viewHolder.textView1 = (TextView)convertView.findViewById(R.id.roomlist_item_tv1);
                // 为View设置标签,用于保存ViewHolder
                convertView.setTag(viewHolder);
                //如果缓存的View不为空，则直接从ViewHolder中获取数据
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            viewHolder.rlStartBg.setVisibility(View.VISIBLE);
            viewHolder.ivStar.setVisibility(View.VISIBLE);
            //设置收藏设备标签
            viewHolder.ivStar.setTag(roomDeviceList.get(position));
            viewHolder.rlStartBg.setTag(roomDeviceList.get(position));
            //设置收藏图标，有两种可能性
            if((hm.get(roomDeviceList.get(position).zdname)).equals(FAV_DEVICE)){
            	viewHolder.ivStar.setImageResource(R.drawable.dooya_star_fource);
            }
            else{
            	viewHolder.ivStar.setImageResource(R.drawable.dooya_star_unfource);
            }
            viewHolder.iView.setImageResource(list_simple.get(position).res_id);
            viewHolder.textView.setText(list_simple.get(position).desc);
            viewHolder.textView1.setText(list_simple.get(position).desc1);
            viewHolder.ivStar.setOnClickListener(DeviceListActivity.this);
            viewHolder.rlStartBg.setOnClickListener(DeviceListActivity.this);
            return convertView;
        }       
    }
    /**
     * Caches the child views of one row so getView avoids repeated lookups.
     */
    static class ViewHolder {
    	RelativeLayout rlStartBg;
    	ImageView ivStar;
        ImageView iView;
        TextView textView;
        TextView textView1;
    }
}
