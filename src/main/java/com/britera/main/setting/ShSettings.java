/*
 * Shows a fixed eight-row settings menu and opens a different screen for each row that is tapped;
 * only the IP row waits for a result. In onCreate it copies the host address, port, host id and
 * gateway from the application-wide config into fields. While in the foreground it registers an
 * empty handler with the shared service, and it clears that handler on pause. When the IP screen
 * returns OK, the service is not in router mode, and the address, port or gateway has changed, it
 * updates the cached fields, the shared config, the stored config and the service's connection
 * target, in that order.
 */
package com.britera.main.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShConfig;
import com.britera.main.datas.ShService;
import com.britera.main.helps.HelpListActivity;
import com.britera.main.ic.room.RoomListEditActivity;
import com.britera.main.scene.SceneListActivity;
import com.britera.main.tag.TagListActivity;
import com.britera.main.user.UserList;

/**
 * 系统设置Activity 包括 用户管理/IP设置/主机时间/房间管理/设备管理/情景模式/标签/帮助
 */
public class ShSettings extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Request code for the IP screen; onActivityResult only acts on results that carry this code.
	 */
	private static final int FOR_RESULT_CHANGE_IP = 1;
	private ListView m_listview;
	/**
	 * Row labels, indexed by list position. Their order must match mIconArr and the position cases
	 * in onItemClick; for example, position 1 is the IP row.
	 */
	private int[] mNameArr = new int[] { R.string.settings_manage_users,
			R.string.settings_ipaddress,R.string.settings_hosttime, R.string.settings_room_manage,
			R.string.settings_device_manage, R.string.settings_scene_manage,R.string.settings_tags,
			R.string.settings_help };
	/**
	 * Row icons, parallel to mNameArr. getView indexes both arrays by the same position, and
	 * getCount uses only mNameArr's length, so the two arrays must stay the same length.
	 */
	private int[] mIconArr = new int[] { R.drawable.dooya_user,
			R.drawable.dooya_ip,R.drawable.ic_timer, R.drawable.room_config,
			R.drawable.device_config, R.drawable.scene_config,R.drawable.ic_tags,
			R.drawable.dooya_help };

	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	LayoutInflater mInflater;

	ShService m_service;
	/**
	 * Handles no messages; it exists so that onResume has a handler to give the service.
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onPause() {
		// Passes null so the service does not keep this activity's handler while the activity is
		// paused.
		if (m_service!=null)
			m_service.set_activity_handler(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (m_service!=null)
			m_service.set_activity_handler(mhandler);
		super.onResume();
	}

	/**
	 * Last known connection values, seeded from the config in onCreate. onActivityResult compares
	 * them with what the IP screen returns and sends them to that screen as its starting values.
	 */
	private String m_ipaddress;
	private int m_ipport;
	private String m_hostid;
	private String m_gate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the base-class field is already set while that call
		// runs.
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication()).getShService();
		m_ipaddress = ((ShApplication) getApplication()).config.host;
		m_ipport = ((ShApplication) getApplication()).config.port;
		m_hostid = ((ShApplication) getApplication()).config.hostid;
		m_gate = ((ShApplication) getApplication()).config.gate;

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_list);

		// Used by MyAdapter.getView to inflate each row.
		mInflater = LayoutInflater.from(this);

		initTitleBar();
		
		initData();
	}

	
	private void initData() {

		m_listview = (ListView) findViewById(R.id.settingslist);
		m_listview.setAdapter(new MyAdapter());

		m_listview.setOnItemClickListener(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){  
		super.onActivityResult(requestCode, resultCode, data);
	
		    switch (requestCode) {
		    	case FOR_RESULT_CHANGE_IP:
		    	{
			        if (resultCode == RESULT_OK) {  
			        	// With RESULT_OK, data is expected to carry these extras, and the port
			        	// arrives as a string rather than an int.
			        	Bundle bundle = data.getExtras(); 
			        	String ret_ip = bundle.getString("ipaddress_ret");
			        	String ret_port = bundle.getString("port");
			        	String ret_gate = bundle.getString("gate");
			        	String ret_hostId = bundle.getString("hostid");
			        	
			    	
			        	// Applies changes only when not in router mode and when the address
			        	// (case-insensitive), the port or the gateway differs. Example: same
			        	// address and gateway, with "8080" returned against a cached 8000, updates
			        	// everything. A change to the host id alone is not saved.
			        	if (!m_service.isRouter && 
			        			(!m_ipaddress.equalsIgnoreCase(ret_ip)
				        			|| m_ipport!=Integer.valueOf(ret_port)
				        			|| !m_gate.equalsIgnoreCase(ret_gate))) {
			        		m_ipaddress = ret_ip;
			        		m_ipport = Integer.valueOf(ret_port);
			        		m_gate = ret_gate;
			        		m_hostid = ret_hostId;
	
			        		// This is the shared application instance, so other screens see the
			        		// new values at once. It is then passed to editShConfig and its values
			        		// go to the service.
			        		ShConfig config = ((ShApplication) getApplication()).config;
			        		config.host = null;
			        		config.host = new String(m_ipaddress);
			        		config.port = Integer.valueOf(ret_port);
			        		config.gate = new String(m_gate);//用户输入网关
			        		config.hostid = new String(m_hostid);
			        		
			        		ShConfig.editShConfig(config, this);
	
			        		m_service.setIpPortGate(config.host, config.port, config.gate);
			        		
			        	}
			        }
		    	}
		        break;  
		      
		    default:  
		        break;
		    }
			
		
	}  
	
	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);

		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.homepage);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.mainmenu_setting);

		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.INVISIBLE);
		mBtnRight.setText(R.string.edit);
		mBtnRight.setOnClickListener(this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
        
		// Each case number is a row position and must follow the order of mNameArr and mIconArr.
		switch (position) {
		case 0:	
		{
			Intent intent = new Intent(ShSettings.this,UserList.class);
			startActivity(intent);
		}
			

			break;

		case 1:// IP地址设置
		{
			// The IP screen opens only when a service exists; the result handler later reads
			// m_service.isRouter.
			if (m_service!=null) {
	            Intent intent = new Intent(ShSettings.this, SettingsIpEdit.class);
	            Bundle b = new Bundle();
	    		b.putString("startby", "setting");
	    		b.putString("ipaddress", m_ipaddress);
	    		b.putInt("port", m_ipport);
	    		b.putString("gate", m_gate);
	    		intent.putExtras(b);

	             // Its answer comes back to onActivityResult under FOR_RESULT_CHANGE_IP.
	             startActivityForResult(intent, FOR_RESULT_CHANGE_IP);
			}

		}
			break;

		case 2:// 主机时间
		{
			Intent intent = new Intent(ShSettings.this,SettingsTimerSet.class);
			startActivity(intent);
		}
			break;
		case 3:// 房间管理
		{
			Intent intent = new Intent(ShSettings.this, RoomListEditActivity.class);
			startActivity(intent);
		}
			break;
			
		case 4:{//设备管理
			Intent intent = new Intent(ShSettings.this, SettingDManageRoomList.class);
			startActivity(intent);
		}

			break;
		case 5:// 情景模式管理
		{
			Intent intent = new Intent(ShSettings.this, SceneListActivity.class);
			startActivity(intent);
		}
			break;
		case 6:// 标签
		{
			Intent intent = new Intent(ShSettings.this, TagListActivity.class);
			startActivity(intent);
		}
			break;
		case 7:
		{
			Intent intent = new Intent(ShSettings.this, HelpListActivity.class);
			startActivity(intent);
		}
			break;
			
		default:
			break;
		}
	}






// 列表适配器    
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNameArr.length;
		}

		@Override
		public Integer getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row inflates the item layout and stores its image and text views in a Temp
			// kept as the view's tag; a recycled row reads them back, so findViewById runs once
			// per row view.
			Temp temp = null;
			if (view == null) {
				temp = new Temp();
				view = mInflater.inflate(R.layout.settings_list_item, null);
				temp.iv = (ImageView) view
						.findViewById(R.id.settingslist_item_iv);
				temp.btn = (TextView) view
						.findViewById(R.id.settingslist_item_tv);
				view.setTag(temp);
			} else {
				temp = (Temp) view.getTag();
			}

			temp.iv.setImageResource(mIconArr[position]);
			temp.btn.setText(mNameArr[position]);

			return view;
		}

	}

	/**
	 * Holds one row's icon and label views so that recycled rows can skip the view lookups.
	 */
	final static class Temp {
		ImageView iv;
		TextView btn;
	}
}
