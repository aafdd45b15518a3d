/*
 * Lists the channels of one transfer device and links each channel to the unit configured on it.
 * onCreate finds the device from the "mac" extra, sets the title and isBoth, and creates one
 * placeholder row per channel. refresh runs on every resume and on matching service messages; it
 * reloads the device and writes unit names into the rows. A row maps to a unit through the char at
 * index 3 of that unit's zdmac, offset by 32 when isBoth is set. Tapping an empty channel opens
 * NewDeviceSingleActivity for it, tapping a filled one opens that unit's screen, and a long press
 * opens NewDeviceActivity to edit it.
 */
package com.britera.main.transf;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.IntentAndState;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.NewDeviceActivity;
import com.britera.main.scene.StringDesc;
import com.britera.main.scene.TwoDescAdapter;

import java.util.ArrayList;

public class DeviceTransfActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	DeviceInfo deviceInfo_op = null;
	private ListView listView;
	private int channelNum = 8;
	private TwoDescAdapter twoDescAdapter;
	private ShService mService;
	/**
	 * 0xFFFF means no scene was passed in; forward uses it to choose between the room flow and
	 * adding the device to a scene.
	 */
	private char senceId = 0xFFFF;
	ArrayList<StringDesc> list_desc = new ArrayList<StringDesc>();
	/**
	 * editPosition holds the first visible row from when scrolling last stopped, tracked through
	 * firstItem, and refresh scrolls back to it after rebuilding.
	 */
	int editPosition = -1;
	int firstItem = -1;
	private int roomId;
	/**
	 * Set only in initTitleBar, for a '#' device named "copyT"; it moves the matched unit indexes
	 * above 32.
	 */
	boolean isBoth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes ahead of the
		// layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scence_sw);
		mService = ((ShApplication) getApplication()).getShService();
		String mac = getIntent().getStringExtra("mac");
		// Without a mac nothing is set up and deviceInfo_op stays null, so refresh returns at
		// once.
		if (mac != null) {
			deviceInfo_op = mService.get_device(mac);
			senceId = getIntent().getCharExtra("sceneid", (char) 0xFFFF);
			// The channel count depends on the device's type char, the first char of zdmac, and
			// sets how many rows init creates.
			channelNum = TUtil.getChannelNums(deviceInfo_op.zdmac.charAt(0));
			roomId = getIntent().getIntExtra("roomId", -1);
			initTitleBar();
			init(channelNum);
			findView();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}

		refresh();
	}

	private void forward(DeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			Intent intent = IntentAndState.getIntent(DeviceTransfActivity.this,
					deviceInfo.zdmac, senceId, roomId);
			if (intent != null) {
				Bundle b = new Bundle();
				// Without a scene the unit's screen opens on top of this list; in scene mode it is
				// started as "sceneDeviceAdd" and this list closes.
				if (senceId == 0xFFFF) {
					b.putString("startby", "roomDevice");
					b.putString("devicemask", deviceInfo.zdmac);
					b.putInt("status_data", deviceInfo.zdstatus);
					intent.putExtras(b);
					startActivity(intent);
				} else {
					b.putString("startby", "sceneDeviceAdd");
					b.putString("devicemask", deviceInfo.zdmac);
					b.putInt("status_data", deviceInfo.zdstatus);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mService != null) {
			mService.set_activity_handler(null);
		}
	}

	private void init(int num) {
		String tranfName = getResources().getString(R.string.tranf);
		String noSettingText = getResources().getString(R.string.noSetting);
		// Row labels are 1-based: the row at index 0 shows the tranf string followed by 1.
		for (int i = 0; i < num; i++) {
			list_desc.add(new StringDesc(tranfName + (i + 1), noSettingText,
					null, null, null));
		}
	}

	private void refresh() {
		if (deviceInfo_op == null) {
			return;
		}
		// The device is looked up again by mac so that later changes show, and the mac is copied
		// first so the key survives clearing the field.
		String mac = new String(deviceInfo_op.zdmac);
		deviceInfo_op = null;
		deviceInfo_op = mService.get_device(mac);
		// The device was deleted; there is nothing left to show.
		if (deviceInfo_op == null) {
			finish();
			return;
		}
		// Rows are rebuilt from scratch each time, so names of removed units don't linger.
		list_desc.clear();
		init(channelNum);
		mService.refreshTransChannels(deviceInfo_op);
		getTChannelDeviceName(deviceInfo_op);
		twoDescAdapter.notifyDataSetChanged();
		listView.setSelection(editPosition);
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.channel_list);
		twoDescAdapter = new TwoDescAdapter(DeviceTransfActivity.this,
				list_desc);
		listView.setAdapter(twoDescAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 22 carries a mac string, while 21 and 25 carry a DeviceInfo; only devices whose type
			// char is '"' or '#' show a message and trigger a reload.
			case 22:
				String mac = (String) msg.obj;
				char type_tmp = mac.charAt(0);
				if (type_tmp == '"' || type_tmp == '#') {
					showMessage(R.string.transfDel);
					refresh();
				}
				break;
			case 21:
			case 25:
				DeviceInfo d = (DeviceInfo) msg.obj;
				char type_temp = d.zdmac.charAt(0);
				if (type_temp == '"' || type_temp == '#') {
					showMessage(R.string.newDeviceAdd);
					refresh();
				}
				break;
			}
		}
	};

	private void getTChannelDeviceName(DeviceInfo deviceInfo) {
		if (deviceInfo != null && deviceInfo.transf_unit_list != null) {
			for (DeviceInfo deviceInfoTemp : deviceInfo.transf_unit_list) {
				Log.i("TransfDebug", "transfDiv:" + deviceInfoTemp.zdname);
				// The char at index 3 is read as the unit's channel number. A plain unit with
				// index 3 names row 2; with isBoth, index 35 names row 2 (35 - 32 - 1). Units
				// outside the active range are skipped.
				int transfIndex = (deviceInfoTemp.zdmac).charAt(3);
				// indexes above 32 belong to the copy unit
				if (isBoth && transfIndex > 32) {
					list_desc.get(transfIndex - 32 - 1).desc02 = deviceInfoTemp.zdname;
				} else if (!isBoth && transfIndex <= 32) {
					list_desc.get(transfIndex - 1).desc02 = deviceInfoTemp.zdname;
				}
			}
		}
	}

	private DeviceInfo getTempByIndex(int index) {
		if (deviceInfo_op != null && deviceInfo_op.transf_unit_list != null) {
			// The unit list is read while holding the device's monitor, and the null checks are
			// repeated once the lock is held.
			synchronized (deviceInfo_op) {
				if (deviceInfo_op != null
						&& deviceInfo_op.transf_unit_list != null) {
					for (DeviceInfo deviceInfoTemp : deviceInfo_op.transf_unit_list) {
						int transfIndex = (deviceInfoTemp.zdmac).charAt(3);
						// Reverses the mapping in getTChannelDeviceName: row 2 matches index 3, or
						// 35 when isBoth is set. It returns null when no unit sits on that
						// channel.
						if (isBoth && transfIndex == (index + 1 + 32)) {
							return deviceInfoTemp;
						} else if (!isBoth && transfIndex == (index + 1)) {
							return deviceInfoTemp;
						}
					}
				}

			}

		}
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The row is recorded only when scrolling settles, so refresh restores the last
			// resting position.
			editPosition = firstItem;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean result;
		Intent intent = new Intent(DeviceTransfActivity.this,
				NewDeviceActivity.class);
		intent.putExtra("edit", true);
		DeviceInfo deviceInfo = getTempByIndex(position);
		if (deviceInfo != null) {
			String mac = deviceInfo.zdmac;
			// No edit screen opens for units whose mac starts with char 0 or that the service
			// reports as a T parent device; true is returned only when NewDeviceActivity is
			// started.
			if (mac.charAt(0) == (char) 0
					|| (mService.isDeviceT(mac) && mService
							.isParentDevice(mac))) {
				result = false;
			} else {
				intent.putExtra("deviceMac", deviceInfo.zdmac);
				intent.putExtra("edit", true);
				intent.putExtra("deviceType", deviceInfo.zdmac.charAt(0));
				intent.putExtra("device_name", deviceInfo.zdname);
				intent.putExtra("roommask", roomId);
				startActivity(intent);
				result = true;
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DeviceInfo device = getTempByIndex(position);
		// The new unit's mac is the parent's first three chars plus the channel char: row 2 gives
		// char 3, or char 35 when isBoth adds 32. deviceInfo_op must be non-null here.
		if (deviceInfo_op.transf_unit_list == null || device == null) {
			if (isBoth) {
				position = position + 32;
			}
			Intent intent = new Intent(DeviceTransfActivity.this,
					NewDeviceSingleActivity.class);
			intent.putExtra("mac", deviceInfo_op.zdmac.substring(0, 3)
					+ (char) (position + 1));
			intent.putExtra("isBoth", isBoth);
			intent.putExtra("roomId", roomId);
			startActivity(intent);
		} else {
			forward(device);
		}

	}

}
