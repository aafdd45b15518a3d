/*
 * Lists the devices of one scene and lets the user add, edit or delete them. onCreate picks the
 * scene from the "startby" and "sceneid" extras the same way the scene editor does, and keeps it
 * in the service's myTempCreateScene. The adapter reads m_scene.devicelist, but its row count
 * comes from m_devicenum, which refresh copies from m_scene.devicenum. Service messages 33 to 35
 * call refresh, and 27 shows deviceExist. The add button opens RoomListActivity for the scene,
 * each row's delete button asks the service to remove that device, and tapping a row opens that
 * device's state editor.
 */
package com.obmetra.main.scene;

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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.IntentAndState;
import com.obmetra.main.datas.SceneDeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.ic.room.RoomListActivity;

@SuppressLint("InflateParams") 
public class SceneDeviceAddActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
	private RelativeLayout mTitleBar;
	
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	
	private EditText mEtname;
	
	private ListView m_listview;
	private ScreenZg m_scene;
	private ShService m_service;
	/**
	 * Set only in "edit" mode and stays 0 in "new" mode; the add button proceeds only if get_scene
	 * finds a scene with this id.
	 */
	private char m_sceneid;
	private String m_startby;
	LayoutInflater mInflater;
	private MyAdapter adapter;
	/**
	 * The row count the adapter reports. It is cached separately from m_scene.devicenum, so the
	 * ListView's count changes only when refresh also calls notifyDataSetChanged.
	 */
	private int m_devicenum;
	
	/**
	 * The first visible row saved when scrolling stops, which refresh scrolls back to after the
	 * data changes; it is -1 before any scroll.
	 */
	int editPosition = -1;
	/**
	 * Updated on every scroll callback, and copied into editPosition only when scrolling goes
	 * idle.
	 */
	int firstItem = -1;
	
	DialogInterface.OnClickListener m_listner = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	};
	@SuppressLint("HandlerLeak") 
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 27:
				showMessage(R.string.deviceExist);
				break;
			case 33:
			case 34:
			case 35:
				refresh();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) this.getApplication()).getShService();
		Bundle mbundle = this.getIntent().getExtras();
		// 上个页面，传递过来的恢复数据
		m_startby = mbundle.getString("startby");
		if (m_startby.startsWith("new")) {
			m_service.myTempCreateScene = null;
			m_scene = m_service.myTempCreateScene = new ScreenZg();
		} else if (m_startby.startsWith("edit")) {
			m_sceneid = mbundle.getChar("sceneid");
			m_service.myTempCreateScene = null;
			// devicelist is read from m_scene at draw time, while the count is cached in
			// m_devicenum.
			m_scene = m_service.myTempCreateScene = m_service.get_scene(m_sceneid);
		}
		m_devicenum = m_scene.devicenum;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.scene_device_new);
		 // 初始化上部控件
		initTitleBar();
		mInflater = LayoutInflater.from(this);
		m_listview = (ListView) this.findViewById(R.id.scenenew_list);
		adapter = new MyAdapter();
		m_listview.setAdapter(adapter);
 		m_listview.setOnItemClickListener(this); 
		m_listview.setOnScrollListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
		}
		// The -1 never reaches the adapter, because refresh immediately reloads the count from
		// m_scene; each return to the screen therefore starts from the scene's current count.
		m_devicenum = -1;
		refresh();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (m_service != null)
			m_service.set_activity_handler(null);
		System.gc();
	}
	
	private void refresh(){
		m_devicenum = m_scene.devicenum;
		adapter.notifyDataSetChanged();
		// Restores the position saved by onScrollStateChanged, so a refresh after an edit or
		// delete does not jump back to the top.
		m_listview.setSelection(editPosition);
	}
	
	private void deleteSceneDevice(View v) {
		// The delete button's tag is the row's SceneDeviceInfo, set in getView. Only its zdmac is
		// sent, with the current scene id, and the row disappears only after a later refresh.
		SceneDeviceInfo mscenedevice_temp = (SceneDeviceInfo) v.getTag();
		SceneDeviceInfo mscenedevice = new SceneDeviceInfo();
		mscenedevice.zdmac = mscenedevice_temp.zdmac;
		m_service.sceneDeviceDelete(mscenedevice.zdmac, m_sceneid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_dooya_ok:
			initIcDooyaOk();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, RoomListActivity.class);
			Bundle bd = new Bundle();
			// In "new" mode m_sceneid is 0, so the click does nothing unless the service holds a
			// scene with this id.
			if (m_service.get_scene(m_sceneid) == null)
				return;
			bd.putChar("sceneid", m_sceneid);
			intent.putExtras(bd);
			
			startActivity(intent);
			break;
		case R.id.btn_left: 
			  this.finish(); 
			  break;
		case R.id.scenenew_item_arrow_delete:
			deleteSceneDevice(v);
			break;
		}
	}

	private void initIcDooyaOk() {
		// Three guards each end the action silently: no scene id, no name field, or no such scene
		// in the service.
		if (m_sceneid == 0)
			return;

		if (mEtname == null)
			return;

		Intent intent = new Intent(this, RoomListActivity.class);
		Bundle bd = new Bundle();
        
		if (m_service.get_scene(m_sceneid) == null)
			return;
		bd.putChar("sceneid", m_sceneid);
		intent.putExtras(bd);
		
		startActivity(intent);
	}

	private void initTitleBar() {
		// 初始化上部控件
		mTitleBar = (RelativeLayout) this.findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button)mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.ok);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.scene_edit);
		
       	mBtnRight = (Button)mTitleBar.findViewById(R.id.btn_right);
       	mBtnRight.setVisibility(View.VISIBLE);
       	mBtnRight.setText(R.string.add);
       	mBtnRight.setOnClickListener(this);

	}
	
    @Override         
    public void onScrollStateChanged(AbsListView view, int scrollState) {   
    	if(scrollState == SCROLL_STATE_IDLE)
    	{
    		editPosition = firstItem;// 停止滚动时记下首个可见项，刷新后恢复到该位置
    	}

    }   
  
    @Override         
    public void onScroll(AbsListView view, int firstVisibleItem,   
            int visibleItemCount, int totalItemCount) {   
    	firstItem = firstVisibleItem;
    }   

	/*
	 * 点击列表项进入设备编辑
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SceneDeviceInfo msd = m_scene.devicelist.get(position);
		char devicetype = msd.zdmac.charAt(0);
		if(devicetype == 0x22 || devicetype == 0x23)
			devicetype = msd.zdmac.charAt(1);
		
		// IntentAndState picks the editor screen from the device's zdmac, and a null intent means
		// the tap is ignored. The bundle passes the step's command and delay so the editor starts
		// from them.
		Intent stateIntent = IntentAndState.getIntent(this, msd.zdmac,m_sceneid,0);//sceneID 
		Bundle mbundle = new Bundle();
		mbundle.putString("startby", "sceneDeviceEdit");
		mbundle.putString("devicemask", msd.zdmac);
		mbundle.putChar("cmd", msd.zdcmd);
		mbundle.putChar("delaytime", msd.delayTime);
		mbundle.putChar("sceneid", m_sceneid);
		if (stateIntent != null) {
			stateIntent.putExtras(mbundle);
			startActivity(stateIntent);
		}
	}

	private class MyAdapter extends BaseAdapter {

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			Temp tmpHolder = null;
			View tmpView;
			if (convertView == null) {
				tmpHolder = new Temp();
				tmpView = mInflater.inflate(R.layout.scene_new_list_item, null);
				tmpHolder.iv = (ImageView) tmpView
						.findViewById(R.id.scenenew_item_iv);
				tmpHolder.text1 = (TextView) tmpView
						.findViewById(R.id.scenenew_item_tv);
				tmpHolder.text2_state = (TextView) tmpView
						.findViewById(R.id.scenenew_item_tv_state);
				tmpHolder.btn_arrow_delete = (Button) tmpView
						.findViewById(R.id.scenenew_item_arrow_delete);

				tmpView.setTag(tmpHolder);
			} else {
				tmpView = convertView;
				tmpHolder = (Temp) tmpView.getTag();
			}

			SceneDeviceInfo mscenedevice = getItem(position);
			DeviceInfo mDeviceInfo_temp = m_service
					.get_device(mscenedevice.zdmac);
			// A scene entry whose device the service does not return is drawn as an empty row with
			// no delete button. The views are cleared because rows are recycled.
			if (mDeviceInfo_temp == null) {
				tmpHolder.iv.setImageDrawable(null);
				tmpHolder.text1.setText("");
				tmpHolder.text2_state.setText("");
				tmpHolder.btn_arrow_delete.setVisibility(View.GONE);
			} else {
				// The type is the first char of zdmac, or the second when the first is 0x22 or
				// 0x23; a zdmac starting 0x22, 0x31 gives type 0x31, which picks the icon and the
				// state text.
				char type=mDeviceInfo_temp.zdmac.charAt(0);
				if(type == 0x22 || type == 0x23)
					type = mDeviceInfo_temp.zdmac.charAt(1);
				tmpHolder.iv.setImageResource(Utils
						.getResidByDeivceType(type));
				tmpHolder.text1.setText(mDeviceInfo_temp.zdname);
				// The status text combines the scene step's command and delay with the device's
				// current status.
				tmpHolder.text2_state.setText(IntentAndState.getState(getResources(), type, mscenedevice.zdcmd, mDeviceInfo_temp.zdstatus,mscenedevice.delayTime,true));
				tmpHolder.btn_arrow_delete.setVisibility(View.VISIBLE);
				// The tag ties the button to this row's entry for deleteSceneDevice, and it is
				// reset on every bind because the view may have served another row.
				tmpHolder.btn_arrow_delete.setTag(mscenedevice);
				tmpHolder.btn_arrow_delete.setOnClickListener(SceneDeviceAddActivity.this);
			}

			return tmpView;
		}

		public long getItemId(int position) {
			return position;
		}

		public SceneDeviceInfo getItem(int position) {
			return m_scene.devicelist.get(position);
		}

		public int getCount() {
			// The count is m_devicenum rather than devicelist.size(), so getItem relies on
			// devicelist holding at least that many entries, and the count changes only when
			// refresh runs.
			return m_devicenum;
		}

	}

	static final class Temp {// 使用static不与外部类共享一样的数据
		ImageView iv;
		TextView text1, text2_state;
		Button btn_arrow_delete;
	}

}
