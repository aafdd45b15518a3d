/*
 * Shows the app's settings menu as a fixed list of nine rows and opens the matching screen when a
 * row is tapped. Row labels, icons and click positions are tied together only by their shared
 * index order. The host row is the one entry that returns a result: the activity snapshots host,
 * port, id and gate from the application config in onCreate, sends them to the editor, and when
 * they come back changed it writes them to the config, saves it and passes them to the service.
 * The service holds this activity's handler only between onResume and onPause.
 */
package com.obmetra.main.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShConfig;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.helps.HelpListActivity;
import com.obmetra.main.ic.room.RoomListEditActivity;
import com.obmetra.main.scene.SceneListActivity;
import com.obmetra.main.tag.TagListActivity;
import com.obmetra.main.user.UserList;

public class ShSettings extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int FOR_RESULT_CHANGE_IP = 1;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft;
	private Button mBtnRight;
    private ListView m_listview;
	LayoutInflater mInflater;
	ShService m_service;
    /**
     * Row labels; the index here must match the case numbers in onItemClick and the icon at the
     * same index in mIconArr, and this array's length sets the row count.
     */
    private int[] mNameArr = {  R.string.settings_manage_users,
    		R.string.settings_ipaddress,
            R.string.settings_hosttime,
            R.string.settings_room_manage,
            R.string.settings_device_manage,
            R.string.settings_scene_manage,
            R.string.settings_aircondition_manage,
            R.string.settings_tags,
            R.string.settings_help,
    };
    
    /**
     * Icons paired by index with mNameArr; getView reads it with positions up to mNameArr.length -
     * 1, so it must be at least as long.
     */
    private int[] mIconArr = {  R.drawable.dooya_user,
    		R.drawable.dooya_ip,
    		R.drawable.ic_timer,
    		R.drawable.room_config,
    		R.drawable.device_config,
            R.drawable.scene_config,
            R.drawable.device_aircondition,
            R.drawable.ic_tags,
            R.drawable.dooya_help,

    };
    
    /**
     * Local copies of the host settings, used both to prefill the editor and to detect whether its
     * result differs.
     */
    private String m_ipaddress;
    private String m_hostid;
    private String m_gate;
    private int m_ipport ;
    @SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	}
        }
    };
    
    
    @Override
    protected void onPause() {
    	// Detach the handler so the service does not post to this screen while it is in the
    	// background.
    	if(m_service!=null)
    	{
    		m_service.set_activity_handler(null);
    	}
    	
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	if(m_service!=null)
    	{
    		m_service.set_activity_handler(mhandler);
    	}

    	super.onResume();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
        super.onCreate(savedInstanceState);
        // Read once at creation; later edits made elsewhere are not seen until the activity is
        // recreated.
        m_service  = ((ShApplication) this.getApplication()).getShService();
        m_ipaddress  = ((ShApplication) this.getApplication()).config.host;
        m_ipport = ((ShApplication) this.getApplication()).config.port;
        m_hostid  = ((ShApplication) this.getApplication()).config.hostid;
        m_gate  = ((ShApplication) this.getApplication()).config.gate;
		// Must run before setContentView, otherwise the framework rejects the window feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.settings_list);
        mInflater = LayoutInflater.from(this);
        initTitleBar();
		initData();
	}

    private void initData() {
        m_listview = (ListView ) findViewById(R.id.settingslist);
        // The adapter reads the outer arrays directly, so it needs no data of its own.
        m_listview.setAdapter(new MyAdapter());
        m_listview.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FOR_RESULT_CHANGE_IP: {
			// A cancelled edit leaves the data intent unused; only RESULT_OK reads its extras.
			if (Activity.RESULT_OK == resultCode) {
				Bundle extras = data.getExtras();
				String ipaddress_ret = extras.getString("ipaddress_ret");
				String port = extras.getString("port");
				String gate = extras.getString("gate");
				String hostid = extras.getString("hostid");
				// Applies only when the service is not in router mode and at least one of address,
				// port or gate differs, with address and gate compared ignoring case; a changed
				// host id alone is not applied. The port comes back as a String and
				// Integer.valueOf throws on non-numeric text.
				if (!m_service.isRouter &&(m_ipaddress.equalsIgnoreCase(ipaddress_ret) == false || m_ipport != Integer.valueOf(port) || m_gate.equalsIgnoreCase(gate) == false)) {
					m_ipaddress = ipaddress_ret;
					m_ipport = Integer.valueOf(port);
					m_gate = gate;
					m_hostid = hostid;
					// 保存配置
					ShConfig config = ((ShApplication) getApplication()).config;
					// Fresh String copies are stored in the shared config before it is persisted.
					config.host =null;
					config.host = new String(m_ipaddress);
					config.port = Integer.valueOf(port);
					config.gate =new String(m_gate);
					config.hostid =new String(m_hostid);
					// Persist first, then push the same values to the live service.
					ShConfig.editShConfig(config, this);
					// 更新service
					m_service.setIpPortGate(config.host,config.port, config.gate);
				}
			}
		}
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
        // The right button is hidden, and its click case does nothing.
        mBtnRight.setVisibility(View.INVISIBLE);
        mBtnRight.setText(R.string.edit);
        mBtnRight.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_right:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=null;
		switch (position){
		case 0:// 用户管理
			intent = new Intent(ShSettings.this,UserList.class);
			startActivity(intent);
			break;
		case 1:// 主机设置
			// Without a service the host row does nothing, because the result handler later
			// dereferences m_service.
			if (m_service == null) {
				return;
			}
			intent = new Intent(ShSettings.this, SettingsIpEdit.class);
			Bundle bundle = new Bundle();
			bundle.putString("startby", "setting");
			bundle.putString("ipaddress", m_ipaddress);
			// Port goes out as an int, but the result is read back as a String under the same key.
			bundle.putInt("port", m_ipport);
			bundle.putString("gate", m_gate);
			intent.putExtras(bundle);
			startActivityForResult(intent, FOR_RESULT_CHANGE_IP);
			break;
			
		case 2:// 定时器
			intent = new Intent(ShSettings.this,SettingsTimerSet.class);
			startActivity(intent);
			break;
			
		case 3:// 房间管理
			intent = new Intent(ShSettings.this,RoomListEditActivity.class);
			startActivity(intent);
			break;

		case 4:// 设备管理
			intent = new Intent(ShSettings.this,SettingDManageRoomList.class);
			startActivity(intent);
			break;
			
		case 5:// 情景管理
			intent = new Intent(ShSettings.this,SceneListActivity.class);
			startActivity(intent);
			break;
		case 6:// 空调管理
			intent = new Intent(ShSettings.this,SettingsAirconditionerList.class);
			startActivity(intent);
			break;

		case 7:
			intent = new Intent(ShSettings.this,TagListActivity.class);
			startActivity(intent);
			break;
		case 8:// 帮助
			intent = new Intent(this,HelpListActivity.class);
			startActivity(intent);
			break;

		}
	}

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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: the first inflation caches both child views in the row's tag,
            // and recycled rows read them back instead of searching again.
            Temp btn = null;
            if (convertView == null) {
            	btn = new Temp();
                convertView = mInflater.inflate(R.layout.settings_list_item, null);
                btn.iv = (ImageView) convertView.findViewById(R.id.settingslist_item_iv);
                btn.btn = (TextView) convertView.findViewById(R.id.settingslist_item_tv);
                convertView.setTag(btn);
            } else {
            	btn = (Temp) convertView.getTag();
            }
            btn.iv.setImageResource(mIconArr[position]);
            btn.btn.setText(mNameArr[position]);
			return convertView;
		}
		
	}
	
	/**
	 * Cache of one settings row's icon and label views.
	 */
	static final class Temp {
        ImageView iv;
        TextView btn;
    }
}
