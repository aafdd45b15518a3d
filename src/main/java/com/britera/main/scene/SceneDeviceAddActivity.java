/*
 * Shows the devices and actions stored in one scene and lets the user open, delete or add entries.
 * onCreate takes the scene from the service as SceneAddActivity does and keeps it in
 * myTempCreateScene. The adapter reads m_scene.devicelist, but its row count comes from
 * m_devicenum, which refresh copies from m_scene.devicenum. The service posts change results to
 * mhandler while the screen is resumed, and each one causes a refresh. Scroll callbacks record the
 * first visible row when scrolling stops, and refresh scrolls back to it so the list keeps its
 * place after an update.
 */
package com.britera.main.scene;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.IntentAndState;
import com.britera.main.datas.SceneDeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.RoomListActivity;

public class SceneDeviceAddActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Shared with the service through myTempCreateScene and get_scene; the list reads this object
	 * directly rather than a copy.
	 */
	private ScreenZg m_scene;
	private ShService m_service;
	/**
	 * Row count given to the adapter; kept apart from m_scene.devicenum so the rows change only
	 * when refresh runs.
	 */
	private int m_devicenum;
	private String m_startby;
	LayoutInflater mInflater;
	private ListView m_listview;
	private MyAdapter adapter;
	/**
	 * Row to scroll back to on refresh, taken from firstItem whenever scrolling goes idle; starts
	 * at -1.
	 */
	int editPosition = -1;
	int firstItem = -1;
	private RelativeLayout mTitleBar;
	// title左侧按钮
	private Button mBtnLeft;
	// title右侧按钮
	private Button mBtnRight;
	// title中间
	private TextView mTitleTv;
	private char m_sceneid;
	private EditText mEtname;

	DialogInterface.OnClickListener m_listner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) this.getApplication()).getShService();
		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		// 获取启动的类型和场景外键
		m_startby = b.getString("startby");
		if (m_startby.startsWith("new")) {
			m_service.myTempCreateScene = null;
			m_scene = m_service.myTempCreateScene = new ScreenZg();
		} else if (m_startby.startsWith("edit")) {
			m_sceneid = b.getChar("sceneid");
			m_service.myTempCreateScene = null;
			m_scene = m_service.myTempCreateScene = m_service
					.get_scene(m_sceneid);
		}
		// Read once here; onResume resets it and refresh reloads it from the scene.
		m_devicenum = m_scene.devicenum;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_device_new);
		initTitleBar();
		mInflater = LayoutInflater.from(this);
		m_listview = (ListView) this.findViewById(R.id.scenenew_list);
		adapter = new MyAdapter();
		m_listview.setAdapter(adapter);
		m_listview.setOnItemClickListener(this);
		m_listview.setOnScrollListener(this);
	}

	protected void onResume() {
		super.onResume();
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
		}
		// Setting -1 and then refreshing makes the count come from the scene each time the screen
		// returns, e.g. after a device edit screen closes.
		m_devicenum = -1;
		refresh();
	}

	protected void onPause() {
		super.onPause();
		if (m_service != null) {
			m_service.set_activity_handler(null);
		}
		System.gc();
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 场景设备添加、编辑、删除成功
			case 33:
			case 34:
			case 35:
				// Each of these codes reloads the list; code 27 below only shows a notice and
				// leaves the rows unchanged.
				refresh();
				break;
			// 设备已存在
			case 27:
				showMessage(R.string.deviceExist);
				break;
			}
		}
	};

	/**
	 * Reloads the row count from the scene, redraws the rows and scrolls to editPosition.
	 */
	private void refresh() {
		int num = m_scene.devicenum;
		m_devicenum = num;
		adapter.notifyDataSetChanged();
		m_listview.setSelection(editPosition);
	}

	private void deleteSceneDevice(View v) {
		// The tag is the SceneDeviceInfo that the adapter put on this delete button. Only its
		// zdmac and the scene id go to the service, and the list changes when mhandler gets a
		// change code.
		SceneDeviceInfo dev = (SceneDeviceInfo) v.getTag();
		SceneDeviceInfo deviceInfo = new SceneDeviceInfo();
		deviceInfo.zdmac = dev.zdmac;
		m_service.sceneDeviceDelete(deviceInfo.zdmac, m_sceneid);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, RoomListActivity.class);
			Bundle b = new Bundle();

			// Opens the room list to add devices to this scene, but only when the service still
			// knows the scene id.
			ScreenZg scene = m_service.get_scene(m_sceneid);
			if (scene != null) {
				b.putChar("sceneid", m_sceneid);
				intent.putExtras(b);
				startActivity(intent);
			}
			break;
		case R.id.ic_dooya_ok:
			initIcDooyaOk();
			break;
		case R.id.scenenew_item_arrow_delete:
			deleteSceneDevice(v);
			break;
		}
	}

	private void initIcDooyaOk() {
		// add ic room
		if (m_sceneid != 0 && mEtname != null) {
			Intent intent = new Intent(this, RoomListActivity.class);
			Bundle b = new Bundle();

			ScreenZg scene = m_service.get_scene(m_sceneid);
			if (scene != null) {
				b.putChar("sceneid", m_sceneid);
				intent.putExtras(b);
				startActivity(intent);
			}

		}
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.ok);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.scene_edit);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.add);
		mBtnRight.setOnClickListener(this);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Only the resting position is kept, so positions passed during a fling or drag are
			// ignored.
			editPosition = firstItem;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Called on every scroll step; holds the latest first visible row for
		// onScrollStateChanged.
		firstItem = firstVisibleItem;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SceneDeviceInfo dev = m_scene.devicelist.get(position);
		char type = dev.zdmac.charAt(0);
		if ((type == (char) 0x22) || (type == (char) 0x23)) {
			type = dev.zdmac.charAt(1);
		}
		// IntentAndState picks the target screen from the device mask, and the extras tell it to
		// edit this scene entry with its stored command and delay. When no screen matches, the
		// click does nothing.
		Intent intent = IntentAndState.getIntent(this, dev.zdmac, m_sceneid, 0);
		Bundle b = new Bundle();
		b.putString("startby", "sceneDeviceEdit");
		b.putString("devicemask", dev.zdmac);
		b.putChar("cmd", dev.zdcmd);
		b.putChar("delaytime", dev.delayTime);
		b.putChar("sceneid", m_sceneid);
		if (intent != null) {
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	/**
	 * Holds a row's views so that a recycled row skips the findViewById lookups.
	 */
	static final class Temp {
		ImageView iv;
		TextView text1;
		TextView text2_state;
		Button btn_arrow_delete;
	}

	private class MyAdapter extends BaseAdapter {
		public int getCount() {
			// Returns the refreshed count rather than devicelist.size(), so the rows match the
			// last refresh.
			return m_devicenum;
		}

		public SceneDeviceInfo getItem(int position) {
			return m_scene.devicelist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			Temp temp;
			// A new row is inflated once and its views are stored in the tag; reused rows read
			// them back.
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.scene_new_list_item,
						null);
				temp.iv = (ImageView) convertView
						.findViewById(R.id.scenenew_item_iv);
				temp.text1 = (TextView) convertView
						.findViewById(R.id.scenenew_item_tv);
				temp.text2_state = (TextView) convertView
						.findViewById(R.id.scenenew_item_tv_state);
				temp.btn_arrow_delete = (Button) convertView
						.findViewById(R.id.scenenew_item_arrow_delete);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}

			SceneDeviceInfo dev = this.getItem(position);
			// The scene entry holds only the mask, command and delay; name, icon and current
			// status come from the service's device record.
			DeviceInfo realdev = m_service.get_device(dev.zdmac);
			// Devices the service does not know get no delete button and an empty icon, name
			// and state.
			if (realdev != null) {

				// When the first mask character is 0x22 or 0x23, the device type is taken from the
				// second character instead.
				char type = realdev.zdmac.charAt(0);
				if ((type == (char) 0x22) || (type == (char) 0x23)) {
					type = realdev.zdmac.charAt(1);
				}
				temp.iv.setImageResource(DeviceInfo.getDeviceIcon(type));
				temp.text1.setText(realdev.zdname);

				// The state text combines the scene's command and delay with the device's live
				// status.
				temp.text2_state.setText(IntentAndState.getState(
						getResources(), type, dev.zdcmd, realdev.zdstatus,
						dev.delayTime, true));

				temp.btn_arrow_delete.setVisibility(View.VISIBLE);
				// The entry rides on the button tag so deleteSceneDevice knows which device was
				// pressed; the activity handles the click.
				temp.btn_arrow_delete.setTag(dev);
				temp.btn_arrow_delete.setOnClickListener(SceneDeviceAddActivity.this);
			} else {
				// Cleared because a recycled row may still show a previous device.
				temp.iv.setImageDrawable(null);
				temp.text1.setText("");
				temp.text2_state.setText("");
				temp.btn_arrow_delete.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

}
