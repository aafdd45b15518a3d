/*
 * Shows the channels of one pass-through device, given by the "mac" extra, and lets the user open
 * or create the sub-device on each channel. onCreate fetches the device, derives the channel count
 * from the first character of its mac, sets isBoth in the title bar and fills placeholder rows.
 * refresh then re-reads the device, asks the service to refresh its channels and writes child
 * names into the rows whose channel matches the fourth character of each child's mac. Taps open
 * the child's own screen, or NewDeviceSingleActivity for an empty channel; long taps open the
 * editor, and service messages trigger refresh while the screen is resumed.
 */
package com.obmetra.main.transf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.obmetra.main.ic.room.NewDeviceActivity;
import com.obmetra.main.scene.StringDesc;
import com.obmetra.main.scene.TwoDescAdapter;

import java.util.ArrayList;

public class DeviceTransfActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ShService mService;
	DeviceInfo deviceInfo_op = null;
	private Button mBtnLeft;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;

	private ListView listView;
	private TwoDescAdapter twoDescAdapter;
	/**
	 * Default only; onCreate replaces it with the count derived from the device's mac before init
	 * runs.
	 */
	private int channelNum = 8;
	/**
	 * True for a '#' device named "copyT". Its children use channel numbers 33 and up, so every
	 * channel index is shifted by 32.
	 */
	boolean isBoth;

	/**
	 * 0xFFFF means no scene; forward uses it to choose between the room flow and the scene-add
	 * flow.
	 */
	private char senceId = 0xFFFF;

	ArrayList<StringDesc> list_desc = new ArrayList<StringDesc>();
	private int roomId;

	/**
	 * editPosition holds the first visible row at the last idle scroll so refresh can restore the
	 * scroll position; firstItem follows every scroll callback.
	 */
	int editPosition = -1;
	int firstItem = -1;

	@Override
	protected void onCreate(Bundle icicle) {
		mActivity = this;
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.scence_sw);
		mService = ((ShApplication) getApplication()).getShService();

		String deviceMac = getIntent().getStringExtra("mac");
		// Without a mac, the title bar, rows and list are never set up, and refresh returns early
		// because deviceInfo_op stays null.
		if (deviceMac == null)
			return;
		deviceInfo_op = mService.get_device(deviceMac);
		senceId = getIntent().getCharExtra("sceneid", (char) 0xFFFF);
		channelNum = TUtil.getChannelNums(deviceInfo_op.zdmac.charAt(0));
		roomId = getIntent().getIntExtra("roomId", -1);
		// initTitleBar sets isBoth, so it must run before refresh maps child channels to rows.
		initTitleBar();
		init(channelNum);
		findView();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mService != null)
			mService.set_activity_handler(mhandler);
		refresh();
	}

	private void forward(DeviceInfo dc) {
		Intent _intent;

		if (dc == null)
			return;

		_intent = IntentAndState.getIntent(this, dc.zdmac, senceId, roomId);

		if (_intent != null) {

			Bundle bundle = new Bundle();

			// Outside a scene, the child screen opens on top of this one; with a scene, it opens
			// for adding to the scene and this screen closes.
			if (senceId == 0xFFFF) {
				bundle.putString("startby", "roomDevice");
				bundle.putString("devicemask", dc.zdmac);
				bundle.putInt("status_data", dc.zdstatus);
				_intent.putExtras(bundle);
				startActivity(_intent);

			} else {
				bundle.putString("startby", "sceneDeviceAdd");
				bundle.putString("devicemask", dc.zdmac);
				bundle.putInt("status_data", dc.zdstatus);
				_intent.putExtras(bundle);
				startActivity(_intent);
				finish();
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mService != null)
			mService.set_activity_handler(null);
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DeviceInfo dc;
			char com;
			switch (msg.what) {

			// Codes 25 and 21 carry a DeviceInfo and 22 carries a mac string; only macs starting
			// with '"' or '#' cause a message and a reload.
			case 25:
				dc = (DeviceInfo) msg.obj;
				com = dc.zdmac.charAt(0);
				if ((com == '"') || (com == '#')) {
					showMessage(R.string.newDeviceAdd);
					refresh();
				}
				break;
			case 21:
				dc = (DeviceInfo) msg.obj;
				com = dc.zdmac.charAt(0);
				if ((com == '"') || (com == '#')) {
					showMessage(R.string.newDeviceAdd);
					refresh();
				}
				break;
			case 22:
				com = ((String) msg.obj).charAt(0);
				if ((com == '"') || (com == '#')) {
					showMessage(R.string.transfDel);
					refresh();
				}
				break;

			}
		}
	};

	/**
	 * 初始化n個panel
	 * 
	 * @param num
	 */
	private void init(int num) {
		String str1 = getResources().getString(R.string.tranf);
		String str2 = getResources().getString(R.string.noSetting);
		// Row labels number from 1, so eight channels give labels ending 1 through 8, each with
		// the not-set description until a child fills it.
		for (int i = 0; i < num; i++) {
			list_desc.add(new StringDesc(str1 + (i + 1),
					str2, null, null, null));
		}
	}

	private void refresh() {
		if (deviceInfo_op == null)
			return;
		// 界面上的deviceInfo_op 可能被更新，重新获取
		String mac = new String(deviceInfo_op.zdmac);
		deviceInfo_op = null;
		deviceInfo_op = mService.get_device(mac);
		if (deviceInfo_op == null) {
			finish();
			return;
		}

		// Rows are rebuilt from placeholders each time so a removed child's name does not linger.
		list_desc.clear();
		init(channelNum);
		// The service refreshes the device's channel children before their names are read.
		mService.refreshTransChannels(deviceInfo_op);
		getTChannelDeviceName(deviceInfo_op);
		twoDescAdapter.notifyDataSetChanged();
		listView.setSelection(editPosition);
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.channel_list);
		twoDescAdapter = new TwoDescAdapter(this, list_desc);
		listView.setAdapter(twoDescAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) this.findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		if (deviceInfo_op.zdmac.charAt(0) == '#'
				&& deviceInfo_op.zdname.equals("T")) {
			mTitleTv.setText(getResources().getString(R.string.default_t));
		} else if (deviceInfo_op.zdmac.charAt(0) == '#'
				&& deviceInfo_op.zdname.equals("copyT")) {
			mTitleTv.setText(getResources().getString(R.string.copy_t));
			isBoth = true;
		} else {
			mTitleTv.setText(deviceInfo_op.zdname);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * 获取透传通道的设备名字
	 * 
	 * @param dc
	 */
	private void getTChannelDeviceName(DeviceInfo dc) {
		if (dc == null || dc.transf_unit_list == null) {
			return;
		}
		int channel;
		for (DeviceInfo div : dc.transf_unit_list) {
			Log.i("transf_debug", "transfDiv:" + div.zdname);
			// The channel is the numeric value of the fourth mac character. For example, 35 with
			// isBoth is channel 3 and row index 2, and 5 without isBoth is row index 4; children
			// in the other half are skipped.
			channel = div.zdmac.charAt(3);
			if (isBoth && channel > 32) {
				channel -= 32;
				list_desc.get(channel-1).desc02 = div.zdname;
			} else if (!isBoth && channel <= 32) {
				list_desc.get(channel-1).desc02 = div.zdname;
			}
		}
	}


	/**
	 * 按通道位置获取透传子设备
	 * 
	 * @param pos
	 */
	private DeviceInfo getTempByIndex(int pos) {
		if (deviceInfo_op == null || deviceInfo_op.transf_unit_list == null) {
			return null;
		}
		// The null checks are repeated while holding the device's lock. The first child whose
		// channel matches the row is returned: row 0 matches channel 1, or 33 when isBoth.
		synchronized (deviceInfo_op) {
			if (deviceInfo_op != null && deviceInfo_op.transf_unit_list != null) {
				int channel;
				for (DeviceInfo div : deviceInfo_op.transf_unit_list) {
					channel = div.zdmac.charAt(3);
					if (isBoth && channel == pos + 1 + 32) {
						return div;
					} else if (!isBoth && channel == pos + 1) {
						return div;
					}
				}
			}
			return null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 列表滑动或者已经静止的状态
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			editPosition = firstItem;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int arg2, int arg3) {
		firstItem = firstVisibleItem;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long id) {
		Intent intent = new Intent(this, NewDeviceActivity.class);
		intent.putExtra("edit", true);

		char deviceType;

		DeviceInfo di = getTempByIndex(position);
		if (di == null) {
			return false;
		}
		String mac = di.zdmac;
		deviceType = mac.charAt(0);
		// No editor opens for a child whose type character is 0 or for a T device that is a
		// parent, and returning false leaves the long click unhandled.
		if (deviceType == 0
				|| (mService.isDeviceT(mac) && mService.isParentDevice(mac))) {
			return false;
		}
		intent.putExtra("deviceMac", di.zdmac);
		intent.putExtra("edit", true);
		deviceType = di.zdmac.charAt(0);
		intent.putExtra("deviceType", deviceType);
		intent.putExtra("device_name", di.zdname);
		intent.putExtra("roommask", roomId);
		startActivity(intent);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		DeviceInfo di = getTempByIndex(position);
		// A channel with a child forwards to that child's screen; an empty one opens
		// NewDeviceSingleActivity with a mac built for that channel.
		if (deviceInfo_op.transf_unit_list != null && di != null) {
			forward(di);
		} else {
			int rank;
			if (isBoth){
				rank = position + 32;
			}else{
				rank = position;
			}
			Intent it = new Intent(DeviceTransfActivity.this,
					NewDeviceSingleActivity.class);
			// The mac keeps the parent's first three characters and appends the channel as a
			// character. For example, position 2 gives char 3, or char 35 when isBoth, matching
			// the mapping in getTChannelDeviceName.
			String mac = deviceInfo_op.zdmac.substring(0, 3) + (char) (rank + 1);
			it.putExtra("mac", mac);
			it.putExtra("isBoth", isBoth);
			it.putExtra("roomId", roomId);
			startActivity(it);
		}
	}
}
