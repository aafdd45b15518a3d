/*
 * Shows a room's devices for editing: a tap opens the device screen, a long tap opens
 * NewDeviceActivity in edit mode, and the adapter's doClick callback deletes a device. refresh
 * rebuilds the parallel lists list_simple and realDevice from the service. It inserts an add row
 * after the first device, shows the parent '#' device as the default channel and, when the
 * service's isBoth is set, adds a copy row after that channel. Service reports arrive through
 * mhandler, which onResume registers and onPause clears, and each one triggers refresh.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.IntentAndState;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;

import java.util.ArrayList;

public class DeviceListEditActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,ClickListener{
	private static final String TAG = "DeviceListEditActivity";
	private ShService mService;
    private ListView mListview;
    private RelativeLayout mTitleBar; 
    private TextView mTitleTv;
    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView tvEmpty;
    LayoutInflater inflater;
    IcDeleteAdapter adapter;
    /**
     * Row data for IcDeleteAdapter, index-aligned with realDevice; refresh keeps both in step,
     * including the inserted rows.
     */
    ArrayList <Simple_RoomDesc> list_simple = new ArrayList<Simple_RoomDesc>();
	ArrayList <DeviceInfo> mydevicelist;
	ArrayList <DeviceInfo> realDevice= new ArrayList<DeviceInfo>();
	/**
	 * The add row; its mac is a single char 0, which forward and onItemLongClick test for, and its
	 * name comes from a string resource.
	 */
	protected DeviceInfo info;
	Button btnsetroom=null;
	int roomMask;
	boolean isAdd=false;
	int editPosition=-1;
	int firstItem=-1;
	/**
	 * Any value below 255 makes forward open the device in scene-add mode and close this screen.
	 */
	private char senceId = 0xFFFF;
	/**
	 * Label of the copy row; it is non-null only while refresh finds a parent '#' device and the
	 * service's isBoth is set.
	 */
	private String copyT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.room_list);
		//获取Intent中的int值，键值对为（key="roommask"）
		roomMask = getIntent().getIntExtra("roommask", roomMask);
		//获取情景id
		senceId = getIntent().getCharExtra("sceneid", (char)0xFFFF);
		mService=((ShApplication)this.getApplication()).getShService();
		Log.i(TAG, "roomMask:"+roomMask);
		//实例化LayoutInflater
		inflater = LayoutInflater.from(this);
		list_simple = new ArrayList<Simple_RoomDesc>();
		info = new DeviceInfo();
		// A one-character string whose character is 0, so the branches that test for a first mac
		// character of 0 pick out this row.
		char[] c = {0};
		info.zdmac = new String(c, 0, c.length);
		info.roomIndex = (char) roomMask;
		info.zdname = getResources().getString(R.string.eight_six_add);
		initListView();
    }
	private void initListView(){
		//获得mListview实例化对象
		mListview = (ListView)findViewById(R.id.roomlist);
		// The adapter is given list_simple itself and this activity as its ClickListener, so
		// refresh only has to refill the list and notify.
		adapter=new IcDeleteAdapter(this, list_simple,this, true);
		//为mListview添加监听器
		mListview.setAdapter(adapter);
		mListview.setOnScrollListener(this);
		mListview.setOnItemClickListener(this);
		mListview.setOnItemLongClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered before refresh so replies during the rebuild come here; initTitleBar must run
		// before refresh because refresh uses tvEmpty.
		if (mService != null)
			mService.set_activity_handler(mhandler);
		//初始化标题栏布局
		initTitleBar();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mService != null){
			mService.set_activity_handler(null);
			copyT=null;
		}
		//public static void gc(): 提示JVM调用GC，但需JVM权衡，无法强制保证
		System.gc();
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
			// Codes 20, 25, 21 and 22 each show a message and rebuild; other codes are ignored.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 20:
				case 25:
					// 添加了新的设备
					showMessage(R.string.newDeviceAdd);
					refresh();
					break;
				case 21:
					copyT=null;
					refresh();
					showMessage(R.string.device_edit_now);
					break;
				case 22:
					showMessage(R.string.deviceDelSuc);
					refresh();
					break;
				default:
					break;
				}
			}
	};
	/**
	 * 刷新数据
	 */
	private void refresh(){
		//如果mydevicelist不为空，则把mydevicelist清空
		if(mydevicelist!=null){
			mydevicelist.clear();
		}
		//list_simple清空数据
		list_simple.clear();
		//realDevice清空数据
		realDevice.clear();
		// Set again below only while the room still lists its default channel.
		copyT=null;
		//获取到房间中所有的设置信息
		mydevicelist = mService.get_device_by_room(roomMask);
		// Puts the add row at index 1, after the first device, or at 0 when the room is empty; for
		// example [A, B] becomes [A, add, B]. The list is then never empty, so tvEmpty is hidden.
		mydevicelist.add(Math.min(1, mydevicelist.size()), info);
		//判断当前点击的房间内是否有设备，如果没有显示，否则不显示
		if(mydevicelist!=null&&!mydevicelist.isEmpty()){
			tvEmpty.setVisibility(View.GONE);
		}
		else{
			tvEmpty.setVisibility(View.VISIBLE);
		}
		// index is the realDevice position of the default channel and mac is its address; with
		// several parent '#' devices the last one wins.
		int index=-1;
		String mac="";
		if (mydevicelist != null&& mydevicelist.isEmpty() == false) {
			for (DeviceInfo deviceInfo : mydevicelist) {
				char type = deviceInfo.zdmac.charAt(0);
				String name;
				// Non-parent derived devices keep their name and take the second mac character as
				// their icon type.
				if ((type == '"' || type == '#')&& !mService.isParentDevice(deviceInfo.zdmac)) {
					name = deviceInfo.zdname;
					type = deviceInfo.zdmac.charAt(1);

				}else if(type=='#'&&mService.isParentDevice(deviceInfo.zdmac)) {
					// 默认通道
					name =getResources().getString(R.string.default_t);
					// Read before the add below, so it equals the position this entry gets.
					index=realDevice.size();
					if(mService.isBoth){
						copyT=getResources().getString(R.string.copy_t);
						mac=deviceInfo.zdmac;
					}
				}
				else if(type=='D'||type=='E'||type=='F'){
					// Types D, E and F get no row and are also absent from realDevice.
					continue;
				}
				else
					name = deviceInfo.zdname;
				list_simple.add(new Simple_RoomDesc(Utils
						.getResidByDeivceType(type), name,null,type));
				realDevice.add(deviceInfo);
			}
		} 
		// Clears the stored name of the default channel; the row shows the default_t label, and a
		// long tap passes this empty name on.
		if(index!=-1){
			DeviceInfo deviceInfo=realDevice.get(index);
			deviceInfo.zdname="";
		}
		//在默认通道后插入复制通道项
		if(copyT!=null){
			// The copy row reuses the default channel's mac, so tapping it opens the same target,
			// and its zdname is the fixed text copyT. For example, a default channel at index 2
			// puts the copy row at 3 in both lists.
			DeviceInfo deviceInfo=new DeviceInfo();
			deviceInfo.zdname="copyT";
			deviceInfo.zdmac=mac;
			list_simple.add(index+1, new Simple_RoomDesc(Utils
					.getResidByDeivceType('#'), copyT,null,(char)0x23));
			realDevice.add(index+1, deviceInfo);
		}
		adapter.notifyDataSetChanged();
		// After an add it scrolls once to the end and clears the flag; otherwise it restores the
		// position saved when scrolling last stopped.
		if(isAdd){
			mListview.setSelection(list_simple.size());
			isAdd=false;
		}
		else{
			//设置在setSelection中出现的item的id，然后第几个出现的
			mListview.setSelection(editPosition);
		}
		
	}
	private void initTitleBar(){
		mTitleBar = (RelativeLayout)findViewById(R.id.dooya_title_bar);
		//返回按钮
    	mBtnLeft = (Button)mTitleBar.findViewById(R.id.btn_left);
    	mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setText(R.string.back);
        mBtnLeft.setOnClickListener(this);
        
        tvEmpty = (TextView)findViewById(R.id.device_tv);
        
        mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.edit_device);
        
        mBtnRight = (Button)mTitleBar.findViewById(R.id.btn_right);
        mBtnRight.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Saves the first visible row, taken from onScroll, only when scrolling stops.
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
	
	/**
	 * Returns false, leaving the long tap unhandled, for the add row and for a device where the
	 * service's isDeviceT and isParentDevice both hold. Other rows open the edit screen with the
	 * device's mac, first mac character, name and room.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(this, NewDeviceActivity.class);
		intent.putExtra("edit", true);
		DeviceInfo deviceInfo= realDevice.get(position);
		String mac=deviceInfo.zdmac;
		if(mac.charAt(0)!=0x00){
			if(mService.isDeviceT(mac)&&mService.isParentDevice(mac))
				return false;
			//把deviceMac以键值对“deviceMac”保存到Intent中
			intent.putExtra("deviceMac",deviceInfo.zdmac);
			//把edit以键值对的形式（"edit"）保存到Intent中
			intent.putExtra("edit", true);
			//deviceType以键值对的形式（"deviceType"）保存到Intent中
			intent.putExtra("deviceType",deviceInfo.zdmac.charAt(0));
			//device_name 以键值对的形式（"device_name"）保存到Intent中
			intent.putExtra("device_name",deviceInfo.zdname);
			//roommask 以键值对的形式（"roommask"）保存到Intent中
			intent.putExtra("roommask", roomMask);
			startActivity(intent);
			return true;
		} 
		return false;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		DeviceInfo deviceInfo=realDevice.get(position);
		forward(deviceInfo);
	}
	
	/**
	 * The add row, whose mac starts with 0, is opened with the intent as built and no extras.
	 * Other rows get scene-add extras and close this screen when senceId is below 255, or
	 * room-device extras with the status otherwise.
	 */
	private void forward( DeviceInfo deviceInfo) {
		if (deviceInfo == null)
			return;

		Intent intent = IntentAndState.getIntent(DeviceListEditActivity.this,
				deviceInfo.zdmac,
				senceId, 
				roomMask);
		char type=deviceInfo.zdmac.charAt(0);
		if(type==0x00)
			startActivity(intent);
		else if (intent != null) {
			if(senceId>=0&&senceId<255){
				Bundle b=new Bundle();
				b.putString("startby", "sceneDeviceAdd");
				b.putString("devicemask", deviceInfo.zdmac);
				b.putChar("sceneid", senceId);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
			else{//如果是房间设备界面
				Bundle b=new Bundle();
				b.putString("startby", "roomDevice");
				b.putString("devicemask", deviceInfo.zdmac);
				b.putInt("status_data", deviceInfo.zdstatus);
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}
	@Override
	public void doClick(int cmd) {
		mService.deviceDelete(realDevice.get(cmd));
	}
}
