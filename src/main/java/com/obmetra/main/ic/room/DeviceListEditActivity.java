/*
 * Shows a room's devices for editing. Tapping a row opens the device as the plain list does, a
 * long press opens NewDeviceActivity in edit mode, and doClick, the ClickListener callback this
 * activity hands to IcDeleteAdapter, asks the service to delete the device. refresh() builds
 * list_simple and the parallel realDevice list from the service. Along the way it inserts the
 * local placeholder entry info and, when the service's isBoth flag is set, a synthetic copy row
 * right after the default device. While the activity is resumed, service results arrive on
 * mhandler and refresh the list.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.IntentAndState;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;

import java.util.ArrayList;

public class DeviceListEditActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ClickListener {
	private static final String TAG = "DeviceListEditActivity";
	IcDeleteAdapter adapter;
	LayoutInflater inflater;
	ArrayList<Simple_RoomDesc> list_simple = new ArrayList<Simple_RoomDesc>();
	ArrayList<DeviceInfo> realDevice = new ArrayList<DeviceInfo>();
	private ListView mListview;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	/**
	 * Placeholder row whose mac is the single char 0. forward() and onItemLongClick tell it apart
	 * from real devices by that first char.
	 */
	protected DeviceInfo info;
	private TextView tvEmpty;
	private ShService mService;
	ArrayList<DeviceInfo> mydevicelist;
	Button btnsetroom = null;
	int roomMask;
	private TextView mTitleTv;
	private Button mBtnRight;
	boolean isAdd = false;
	int editPosition = -1;
	int firstItem = -1;
	private char senceId = 0xFFFF;
	/**
	 * Label for the synthetic copy row. It is non-null only after refresh() found the default
	 * device while isBoth was set.
	 */
	private String copyT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.room_list);
		
		roomMask = this.getIntent().getIntExtra("roommask", roomMask);
		senceId = this.getIntent().getCharExtra("sceneid", (char) 0xFFFF);
		
		mService = ((ShApplication) this.getApplication()).getShService();
		Log.i(TAG, "roomMask:" + roomMask);
		inflater = LayoutInflater.from(this);
		list_simple = new ArrayList<Simple_RoomDesc>();
		info = new DeviceInfo();
		info.zdmac = new String((new char[] {0}), 0, 1);
		info.roomIndex = (char) roomMask;
		info.zdname = this
				.getResources()
				.getString(com.dooya.idsdk.R.string.eight_six_add);

		initListView();
	}

	private void initListView() {
		mListview = (ListView) findViewById(R.id.roomlist);
		adapter = new IcDeleteAdapter(this, list_simple, this, true);
		mListview.setAdapter(adapter);
		mListview.setOnScrollListener(this);
		mListview.setOnItemClickListener(this);
		mListview.setOnItemLongClickListener(this);
	}

	/**
	 * Code 22 reports a successful delete and rebuilds the list. Code 28 only shows a message.
	 * Codes 20 and 25 report a new device and rebuild. Code 21 clears copyT before rebuilding.
	 */
	@SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				showMessage(R.string.deviceDelSuc);
				refresh();
				break;
			case 28:
				showMessage(R.string.delFail);
				break;
			case 20:
			case 25:
				showMessage(R.string.newDeviceAdd);
				refresh();
				break;
			case 21:
				copyT = null;
				refresh();
				showMessage(R.string.device_edit_now);
				break;
				
			}

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}
		initTitleBar();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mService != null) {
			mService.set_activity_handler(null);
			copyT = null;
		}
		System.gc();
	}

	private void refresh() {
		if(mydevicelist!=null)
			mydevicelist.clear();
		list_simple.clear();
		realDevice.clear();
		// Set again below only while the room still lists its default device.
		copyT = null;
		
		mydevicelist = mService.get_device_by_room(roomMask);
		// Inserts the placeholder at index min(1, size): an empty list gets it at 0, and a list of
		// 3 gets it at 1, after the first device. Any non-null list is therefore non-empty below.
		if (mydevicelist != null)
			mydevicelist.add(Math.min(1, mydevicelist.size()), info);
		
		if (mydevicelist != null && !mydevicelist.isEmpty()) {
			tvEmpty.setVisibility(View.GONE);
		}else{
			tvEmpty.setVisibility(View.VISIBLE);
		}
		
		String duplicate = "";
		int index = -1;
		if(mydevicelist != null && !mydevicelist.isEmpty()){
			for (DeviceInfo device : mydevicelist) {
				String desc = null;
				char type = device.zdmac.charAt(0);

				// Prefixed child devices use their own name and take the type from the second char
				// of the mac.
				if ((type == '"' || type == '#')
						&& !mService.isParentDevice(device.zdmac)) {
					desc = device.zdname;
					type = device.zdmac.charAt(1);
				}else if(type=='#'&&mService.isParentDevice(device.zdmac)){//默认设备
					desc = getResources().getString(R.string.default_t);
					// Records where the default device's row lands in realDevice, for the name
					// reset and the copy row below.
					index = realDevice.size();
					if(mService.isBoth){
						copyT = getResources().getString(R.string.copy_t);
						duplicate = device.zdmac;
					}
				}
				else if (type == 'D' || type == 'E' || type == 'F') {
					continue;
				} else {
					desc = device.zdname;
				}

				int res_id = Utils.getResidByDeivceType(type);
				list_simple.add(new Simple_RoomDesc(res_id, desc, null, type));
				realDevice.add(device);
			}
		}
		// Blanks the zdname of the default device's DeviceInfo object once the loop has finished.
		if(index!=-1)
			realDevice.get(index).zdname = "";
		// copyT is set only in the same branch as index, so index is valid here. For example, a
		// default row at 2 puts the copy row at 3, and both lists shift by one together so they
		// stay aligned.
		if(copyT!=null){
			DeviceInfo dd = new DeviceInfo();
			dd.zdname = "copyT";
			dd.zdmac = duplicate;
			list_simple.add(index+1, new Simple_RoomDesc(Utils.getResidByDeivceType(35), copyT, null,35));
			realDevice.add(index+1,dd);
		}

		adapter.notifyDataSetChanged();
		// Jumps to the end of the list when isAdd is set; otherwise restores the scroll position
		// recorded when scrolling stopped.
		if(isAdd){
			mListview.setSelection(list_simple.size());
			isAdd = false;
		}else{
			mListview.setSelection(editPosition);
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
		mTitleTv.setText(R.string.edit_device);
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
	public void onScrollStateChanged(AbsListView view, int state) {
		if(state==SCROLL_STATE_IDLE)
			editPosition = firstItem;
	}

	@Override
	public void onScroll(AbsListView view, int first, int vCnt, int tCnt) {
		this.firstItem = first;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NewDeviceActivity.class);
		intent.putExtra("edit", true);
		DeviceInfo info = realDevice.get(position);
		String mac = info.zdmac;
		// Skips the placeholder, and any device for which both isDeviceT and isParentDevice hold.
		// Returning false leaves the long press unconsumed.
		if(mac.charAt(0)!= 0 && (!mService.isDeviceT(mac)||!mService.isParentDevice(mac))){
			intent.putExtra("deviceMac", info.zdmac);
			intent.putExtra("edit", true);
			intent.putExtra("deviceType", info.zdmac.charAt(0));
			intent.putExtra("device_name", info.zdname);
			intent.putExtra("roommask", roomMask);
			startActivity(intent);
			
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		forward(realDevice.get(position));
	}
	private void forward(DeviceInfo device) {
		if(device == null)
			return ;
		Intent intent = IntentAndState.getIntent(this, device.zdmac, senceId, roomMask);
		// The placeholder row's intent is started directly, without the startby extras.
		if(device.zdmac.charAt(0)==0){
			this.startActivity(intent);
			return ;
		}
		if(intent == null)
			return ;

		if (senceId >= 0 && senceId < 255) {			//场景添加设备搜索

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

	@Override
	public void doClick(int position) {
		// The position indexes realDevice, so the copy row passes its synthetic DeviceInfo named
		// "copyT", which carries the default device's mac.
		mService.deviceDelete(realDevice.get(position));
	}
}
