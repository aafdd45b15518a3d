/*
 * Lists the devices of one room so the user can pick one to add to a scene. onResume registers
 * mhandler with the service, builds the title bar and calls refresh. refresh rebuilds two parallel
 * lists from the service: list_simple holds what each row shows, and roomDeviceList holds the
 * matching DeviceInfo. Myadpter draws rows from those lists. Selected service messages trigger a
 * rebuild, and scroll callbacks remember the top row so a rebuild keeps the user's place. Tapping
 * a row calls forward, which opens the device's screen with the scene extras unless the device is
 * already in the scene.
 */
package com.obmetra.main.ic.room;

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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.IntentAndState;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListForSceneActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	LayoutInflater inflater;
	/**
	 * Row display data (icon, name, state), always filled together with roomDeviceList so one
	 * index addresses the same device in both.
	 */
	ArrayList<Simple_RoomDesc> list_simple = new ArrayList<Simple_RoomDesc>();
	private ShService mService;
 
	/** 返回键 */
	private Button mBtnLeft;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private TextView tvEmpty;
	
	
	private ListView mListview;
	private Myadpter adapter;
	List<DeviceInfo> roomDeviceList = new ArrayList<DeviceInfo>();
	
	/**
	 * The list most recently returned by the service for roomMask; null when the service returned
	 * none.
	 */
	ArrayList<DeviceInfo> mydevicelist;
	int roomMask;
	/**
	 * Defaults to 65535, which is outside the 0..254 range forward accepts, so without a "sceneid"
	 * extra a tapped row opens nothing.
	 */
	private char senceId = '\uffff';
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.room_list);
		// Without a "roommask" extra the field keeps its default of 0.
		roomMask = getIntent().getIntExtra("roommask", roomMask);
		senceId = getIntent().getCharExtra("sceneid", '\uffff');
		mService=((ShApplication)getApplication()).getShService();
		inflater = LayoutInflater.from(this);
		initListView();
	}
	private void initListView(){
		mListview = (ListView)findViewById(R.id.roomlist);
		adapter = new Myadpter();
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);
		mListview.setOnScrollListener(this);
	}
	/**
	 * Rebuilds both row lists from the service's devices for roomMask, toggles the empty label,
	 * and restores the remembered scroll position; tvEmpty must already be bound by initTitleBar.
	 */
	private void refresh() {
		if( mydevicelist != null)
			mydevicelist.clear();
		mydevicelist=mService.get_device_by_room(roomMask);
		
		list_simple.clear();
		roomDeviceList.clear();
		if(mydevicelist != null) {
			for(DeviceInfo d:mydevicelist)
			{
				// Needs a non-empty zdmac; the first character picks both the filter and the
				// device type.
				char type = d.zdmac.charAt(0);
				// Entries starting with '"' are skipped, and so are '#' entries the service
				// reports as parent devices.
				if( '\"' == type || (type == '#' && mService.isParentDevice(d.zdmac) ))
					continue;
				String roomName = d.zdname;
				// Types 'D', 'E' and 'F' are never offered for a scene.
				if( type == 'D' || type == 'E' || type == 'F')
					continue;
				// A non-parent '#' entry reaching this point takes its device type from the second
				// character instead.
				if( '\"' == type || '#' == type )
					type = d.zdmac.charAt(1);
				
				String state = IntentAndState.getState(getResources(), type, 0, 
						d.zdstatus, 0, false);
				int resid = Utils.getResidByDeivceType(type);
				// Both lists are appended in the same step so adapter position and onItemClick
				// index stay aligned.
				list_simple.add(new Simple_RoomDesc(resid, roomName, state));
				roomDeviceList.add(d);
			}
			if(roomDeviceList.isEmpty()){
				tvEmpty.setVisibility(View.VISIBLE);
			}else{
				tvEmpty.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			// Returns to the first row visible when scrolling last came to rest, so a
			// service-driven refresh does not jump back to the top.
			mListview.setSelection(editPosition);
		} else {
			// With no list from the service the screen shows the empty label, and the adapter
			// redraws the cleared rows.
			tvEmpty.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
		
		
	}
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			// Only these message codes rebuild the list; every other code is ignored.
			switch (msg.what) {
			case 20:
			case 21:
			case 22:
			case 23:
			case 25:
			case 33:
			case 80:
				refresh();
				break;
			default:
			}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		// While the activity is resumed the service delivers its messages to mhandler; onPause
		// clears this again.
		if( mService!=null)
			mService.set_activity_handler(mhandler);
		// initTitleBar must run before refresh, because refresh uses tvEmpty, which is looked up
		// there.
		initTitleBar();
		refresh();
	}
	
	@Override
	protected void onPause() {
		if( mService != null)
			mService.set_activity_handler(null);
		System.gc();
		super.onPause();
	}

	
	/**
	 * A null device or a null intent does nothing. A scene id outside 0..254 also does nothing;
	 * for example, the default 65535 fails the < 255 check.
	 */
	private void forward(DeviceInfo di) {
		if( di == null)
			return;
		Intent intent = IntentAndState.getIntent(this, di.zdmac, this.senceId, roomMask);
		if( intent != null && this.senceId >= 0 && senceId < 255 )
		{
			// A device already in the scene is not added a second time, so the tap is ignored.
			if( mService.checkDeviceInScene(senceId, di.zdmac) )
				return;
			Bundle bundle = new Bundle();
			// These extras tell the started screen that it was opened to add devicemask to scene
			// sceneid.
			bundle.putString("startby", "sceneDeviceAdd");
			bundle.putString("devicemask", di.zdmac);
			bundle.putChar("sceneid", senceId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) this.findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);

		tvEmpty = (TextView) this.findViewById(R.id.device_tv);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.new_device);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
		default:
			break;
		}
		
	}

	/**
	 * Caches a row's views in its tag so a recycled row skips findViewById.
	 */
	static final class ViewHolder{
		ImageView iView;
		TextView textView;
		ImageView textView1;
	}
	
	class Myadpter extends BaseAdapter{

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
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView=inflater.inflate(R.layout.room_list_device_for_scen_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iView = (ImageView)convertView.findViewById(R.id.roomlist_item_iv);
				viewHolder.textView = (TextView)convertView.findViewById(R.id.roomlist_item_tv);
				viewHolder.textView1 = (ImageView)convertView.findViewById(R.id.roomlist_item_tv1);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.iView.setImageResource(list_simple.get(position).res_id);
			viewHolder.textView.setText(list_simple.get(position).desc);
			// The marker image is shown only for devices already in the scene; it is set on every
			// bind because recycled rows keep their old visibility.
			if( mService.checkDeviceInScene(senceId, roomDeviceList.get(position).zdmac) == true )
				viewHolder.textView1.setVisibility(View.VISIBLE);
			else
				viewHolder.textView1.setVisibility(View.GONE);
			return convertView;
		}
		
	}
	
	/**
	 * Top row to restore on the next refresh; it is updated only when scrolling stops, from
	 * firstItem, which onScroll keeps current.
	 */
	int editPosition = -1;
	int firstItem = -1;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {  
        case OnScrollListener.SCROLL_STATE_IDLE: 
        	editPosition = firstItem;
        	break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
            break;  
        case OnScrollListener.SCROLL_STATE_FLING:  
            break;  
        default:  
        }
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItem = firstVisibleItem;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes roomDeviceList directly, which depends on refresh keeping it parallel
		// to the adapter's list_simple.
		forward(roomDeviceList.get(position));
	}
}
