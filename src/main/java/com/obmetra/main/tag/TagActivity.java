/*
 * Lists the channels of one device passed in the "deviceInfo" extra and lets the user delete or
 * edit the unit bound to each channel. onCreate builds one placeholder row per channel. refresh
 * fetches the device again from the service by MAC, rebuilds those rows and fills in names from
 * the device's transf_unit_list, matched against the service's screen list. Rows marked "set" show
 * a delete button wired back to onClick, and tapping a row opens TagEditActivity in add or edit
 * mode. While resumed, the service's messages trigger refresh, and scroll tracking keeps the list
 * position across rebuilds.
 */
package com.obmetra.main.tag;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.scene.StringDesc;

import java.util.ArrayList;

public class TagActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private MyAdapter twoDescAdapter;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft;

	private ShService mService;
	DeviceInfo deviceInfo_op = null;
	/**
	 * Default only; onCreate replaces it with the count TagUtil returns for the device MAC's first
	 * character.
	 */
	private int channelNum = 8;
	ArrayList<StringDesc> list_desc = new ArrayList<>();
	/**
	 * Scroll position restored after each refresh; -1 until the list first comes to rest after a
	 * scroll.
	 */
	int editPosition = -1;
	int firstItem = -1;
	Intent mIntent = null;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Message 22 carries a MAC string and message 25 a DeviceInfo; either one refreshes
			// only when the MAC starts with D, E or F.
			case 22: {
				String str_mac = (String) msg.obj;
				char type = str_mac.charAt(0);
				if (type == 'D' || type == 'E' || type == 'F') {// 遥控器
					refresh();
				}
			}
			break;
			case 25: {
				DeviceInfo device = (DeviceInfo) msg.obj;
				char type = device.zdmac.charAt(0);
				if (type == 'D' || type == 'E' || type == 'F') {// 遥控器
					refresh();
				}
			}
			break;
			case 106: {//通道更换回调
				String src = (String) msg.obj;
				if(src!=null)
				{
					// Finds the unit whose fourth MAC character (its channel) matches the incoming
					// MAC's and replaces that unit's MAC with it before refreshing.
					DeviceInfo transfDevice = mService.get_device(deviceInfo_op.zdmac);
					int size = transfDevice.transf_unit_list.size();
					for(int i=0;i<size;i++)
					{
						DeviceInfo device = transfDevice.transf_unit_list.get(i);
						if(device.zdmac.charAt(3)==src.charAt(3))
						{
							device.zdmac = src;
							break;
						}
					}
				}
				refresh();
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scence_sw);
		mService = ((ShApplication) getApplication()).getShService();
		mIntent = getIntent();
		deviceInfo_op = (DeviceInfo) mIntent.getSerializableExtra("deviceInfo");
		// With no device extra the screen stays empty; onResume still calls refresh, which returns
		// at once because the device is null.
		if (deviceInfo_op == null) {
			return;
		}
		
		channelNum = TagUtil.getChannelByType(deviceInfo_op.zdmac.charAt(0));
		
		initTitleBar();
		init(channelNum);
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mService != null) {
			mService.set_activity_handler(null);
		}
	}

	private void init(int channelNum) {
		String channelName = this.getResources().getString(R.string.tranf);
		String defultStr = this.getResources().getString(R.string.noSetting);
		for (int i = 0; i < channelNum; i++) {
			list_desc.add(new StringDesc(channelName + (i + 1), defultStr, null, null, null));
		}
	}

	private void refresh() {
		if (deviceInfo_op == null) {
			return;
		}
		// The MAC is copied before the field is cleared so the device can be looked up again in
		// the service.
		String oldDeviceMac = new String(deviceInfo_op.zdmac);
		deviceInfo_op = null;
		deviceInfo_op = mService.get_device(oldDeviceMac);

		list_desc.clear();
		// Rows are rebuilt from placeholders so names and "set" marks left from an earlier pass do
		// not survive.
		init(channelNum);

		mService.refreshTransChannels(deviceInfo_op);
		getTChannelDeviceName(deviceInfo_op);
		twoDescAdapter.notifyDataSetChanged();
		// Restores the top row recorded when scrolling last stopped.
		listView.setSelection(editPosition);
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.channel_list);
		twoDescAdapter = new MyAdapter(this, list_desc);
		listView.setAdapter(twoDescAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(deviceInfo_op.zdname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.tag_item_delete:
			// The tag holds the row position set in getView.
			deleteScence((Integer) v.getTag());
			break;
		}
	}

	private void deleteScence(int position) {
		DeviceInfo temp = getTempByIndex(position);
		if (temp != null) {
			mService.deviceDelete(temp);
		}
	}

	private void getTChannelDeviceName(DeviceInfo deviceInfo) {
		if (deviceInfo==null
				||deviceInfo.transf_unit_list==null) {
			return;
		}
		for(int i=0;i<channelNum;i++)
		{
			for(DeviceInfo device:deviceInfo.transf_unit_list)
			{
				// The fourth MAC character's code is the 1-based channel; for example, code 3
				// writes to row index 2.
				int channel = device.zdmac.charAt(3);
				char tScreenId = device.zdmac.charAt(1);
				// A screen id of character code 0 marks the row as set with an empty name.
				if(tScreenId==0)
				{
					list_desc.get(channel-1).desc02 = "";
					list_desc.get(channel-1).desc03 = "set";
					continue;
				}
				// Each non-matching screen clears the name, and only a match sets it and the "set"
				// mark; with no match the row keeps desc03 null, so its delete button stays
				// hidden.
				for (ScreenZg screenzg : mService.myScreenzglist) {
					if (screenzg.sceneId == tScreenId) {
						list_desc.get(channel-1).desc02 = screenzg.zgname;
						list_desc.get(channel-1).desc03 = "set";
						break;
					}
					else
					{
						list_desc.get(channel-1).desc02 = "";
					}
				}
			}
		}
	}

	private DeviceInfo getTempByIndex(int index) {
		if(deviceInfo_op==null)
		{
			return null;
		}
		if(deviceInfo_op.transf_unit_list!=null)
		{
			// The list is checked again inside the lock because another thread may change the
			// device's list between the first check and here.
			synchronized (deviceInfo_op) {
				if(deviceInfo_op==null||deviceInfo_op.transf_unit_list==null)
				{
					return null;
				}
				for (DeviceInfo dev: deviceInfo_op.transf_unit_list) {
					int channel = dev.zdmac.charAt(3);
					// Inverse of the channel - 1 mapping used when filling rows: row 0 matches
					// channel code 1.
					if (channel == (index+1)) {
						return dev;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 0)
			editPosition = firstItem;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceInfo tdeviceInfo_op = getTempByIndex(position);
		Intent intent = new Intent(TagActivity.this, TagEditActivity.class);
		Bundle bundle = new Bundle();
		// No unit on this channel means add mode with a MAC built from the parent's first three
		// characters plus the character whose code is position + 1; for example, row 2 gets code
		// 3.
		if (deviceInfo_op.transf_unit_list == null || tdeviceInfo_op == null) {
			bundle.putBoolean("edit", false);
			bundle.putString("mac", deviceInfo_op.zdmac.substring(0, 3) + (char) (position+1));
		} else {
			// Edit mode passes the existing unit and the parent MAC.
			bundle.putBoolean("edit", true);
			bundle.putSerializable("device", tdeviceInfo_op);
			bundle.putString("parent", deviceInfo_op.zdmac);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public class MyAdapter extends BaseAdapter {
		private ArrayList<StringDesc> listData;
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context, ArrayList<StringDesc> list_desc) {
			this.listData = list_desc;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tag_item, null);
				holder = new ViewHolder();
				holder.text01 = (TextView) convertView
						.findViewById(R.id.desc_text01);
				holder.text02 = (TextView) convertView
						.findViewById(R.id.desc_text02);
				holder.btnDel = (Button) convertView
						.findViewById(R.id.tag_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StringDesc stringDesc = (StringDesc) listData.get(position);
			holder.text01.setText(stringDesc.desc01);
			holder.text02.setText(stringDesc.desc02);
			// Position is stored on every bind because recycled rows move between positions.
			holder.btnDel.setTag(position);
			holder.btnDel.setOnClickListener(TagActivity.this);
			// Only rows that refresh marked "set" show the delete button; GONE removes it from the
			// layout.
			if (stringDesc.desc03 != null && stringDesc.desc03.equals("set")) {
				holder.btnDel.setVisibility(View.VISIBLE);
			} else {
				holder.btnDel.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Cache of one channel row's two text views and its delete button.
	 */
	private static class ViewHolder {
		TextView text01;
		TextView text02;
		Button btnDel;
	}

}
