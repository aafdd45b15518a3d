/*
 * Lists the transfer channels of one device passed in through the intent, labelling each channel
 * with the scene assigned to it, and lets the user open a channel for editing or delete its
 * record. onCreate gets the channel count from the device's first zdmac character, builds
 * placeholder rows and wires the list. refresh fetches the device again from the shared service,
 * rebuilds the rows, and fills in scene names from the device's sub-devices and the service's
 * scene list. The handler registered in onResume calls refresh when the service reports updates to
 * device types D, E or F, or to channel devices. A sub-device's zdmac character 3 holds its
 * 1-based channel number, so channel n is list row n-1.
 */
package com.britera.main.tag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.scene.StringDesc;

import java.util.ArrayList;

public class TagActivity extends BaseActivity implements OnClickListener,OnScrollListener,OnItemClickListener{
	/**
	 * Starts null and stays null when the intent has no "deviceInfo" extra. In that case no title,
	 * rows or list are set up, and refresh returns at once.
	 */
	DeviceInfo deviceInfo_op = null;
	/**
	 * Row count: 8 by default, replaced in onCreate by TagUtil.getChannelByType for the device's
	 * first zdmac character.
	 */
	private int channelNum = 8;
	
	private ListView listView;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private ShService mService;
	private MyAdapter twoDescAdapter;
	ArrayList<StringDesc> list_desc = new ArrayList<StringDesc>();
	/**
	 * First visible row when scrolling last stopped, starting at -1. refresh scrolls back to it,
	 * so rebuilding the list does not lose the user's place.
	 */
	int editPosition = -1;
	int firstItem = -1;
	
	Intent mIntent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scence_sw);
		mService = ((ShApplication) getApplication()).getShService();
		
		mIntent = getIntent();
			
		deviceInfo_op = (DeviceInfo) mIntent.getSerializableExtra("deviceInfo");
		
		if (deviceInfo_op!=null) {
			channelNum = TagUtil.getChannelByType(deviceInfo_op.zdmac.charAt(0));
			initTitleBar();

			init(channelNum);
			
			findView();
		}
	}
	 @SuppressLint("HandlerLeak")
		Handler mhandler = new Handler(){
		 	@Override
		 	public void handleMessage(Message msg) {
		 		
				String temp = "";
				DeviceInfo deviceInfoTemp;
				switch (msg.what) {
				case 22:
					// Here obj is a String whose first character is a device type letter.
					char t = ((String) msg.obj).charAt(0);
					if (t == 'D' || t == 'E' || t == 'F') {
						refresh();
					}
					break;
				case 25://设备状态改变
					deviceInfoTemp = (DeviceInfo) msg.obj;
					char type = deviceInfoTemp.zdmac.charAt(0);
					if (type == 'D' || type == 'E' || type == 'F') {
						refresh();
					}
					break;
					
				// obj is a sub-device zdmac. In the service's copy of the device, the code finds
				// the sub-device on the same channel (character 3), replaces its zdmac, and then
				// refreshes even when obj is null.
				case 106://通道设备更新
					temp = (String)msg.obj;
					if (temp!=null) {
						DeviceInfo devInfo = mService.get_device(deviceInfo_op.zdmac);
						int size = devInfo.transf_unit_list.size();
						for (int i=0; i<size; i++) {
							DeviceInfo subinfo = devInfo.transf_unit_list.get(i);
							if (subinfo.zdmac.charAt(3)==temp.charAt(3)) {
								subinfo.zdmac = temp;
								break;
							}							
						}
					}
					
					refresh();
					
					break;
				default:
					break;
				}
		 		
		 	}

	  };


	 @Override
	protected void onResume() {
		 super.onResume();
		 if (mService!=null)
			mService.set_activity_handler(mhandler);
		 // Runs after the handler is registered, so the rows reflect changes made while another
		 // screen, such as TagEditActivity, was in front.
		 refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mService!=null)
			mService.set_activity_handler(null);
		}
  /**
   * Appends num placeholder rows labelled with the R.string.tranf text plus a 1-based number. For
   * example, num 3 gives labels ending in 1, 2 and 3, each marked as not set. It only appends, so
   * callers must clear list_desc first to avoid duplicate rows.
   */
  private void init(int num) {
	  String subDesc = getResources().getString(R.string.tranf);
	  String noSettingDesc = getResources().getString(R.string.noSetting);
	  for (int i = 0; i < num; i++) {
		  list_desc.add(new StringDesc(subDesc+(i+1), noSettingDesc, null, null, null));
	  }
  }
  
  private void refresh(){
		if (deviceInfo_op == null) {
			return;
		}
		// Copies the mac before deviceInfo_op is replaced with the service's current object for
		// that device.
		String mac = new String(deviceInfo_op.zdmac);
		deviceInfo_op = null;
		deviceInfo_op = mService.get_device(mac);
	
		// Rebuilds every row from placeholders, so a channel whose record is gone reverts to not
		// set.
		list_desc.clear();
		init(channelNum);
		
		//获取网关、传输通道主机信息
		mService.refreshTransChannels(deviceInfo_op);
		
	    getTChannelDeviceName(deviceInfo_op);
		twoDescAdapter.notifyDataSetChanged();
	
 	    // Restores the scroll position saved by onScrollStateChanged.
 	    listView.setSelection(editPosition);
}
  private void findView(){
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
	
			mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
			mTitleTv.setText(deviceInfo_op.zdname);
		}
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_left:
				finish();
				break;
			
			case R.id.tag_item_delete:{
				// The tag is the row position, set in getView.
				int index = (Integer) view.getTag();
				deleteScence(index);
			}
				
				break;
				
			default:
				break;
			}
		}

		public class MyAdapter extends BaseAdapter {
		    private ArrayList<StringDesc> listData;
		    private LayoutInflater inflater;
		    private Context context;

		    public MyAdapter(Context _context, ArrayList<StringDesc> _listData ) {
		    	listData = _listData;
		    	context = _context;
		    	inflater = LayoutInflater.from(context);
		    }

		    public int getCount() {
		        return listData.size();
		    }

		    public Object getItem(int position) {
		        return listData.get(position);
		    }

		    public long getItemId(int position) {
		        return position;
		    }

			/**
			 * The delete button's tag is the row position and its listener is the activity. The
			 * button shows only when desc03 is "set", which getTChannelDeviceName marks for
			 * channels that have a sub-device.
			 */
			@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
		        if (convertView == null) {
		            convertView =  inflater.inflate(R.layout.tag_item, null);
		            viewHolder = new ViewHolder();
		            viewHolder.text01 = (TextView) convertView.findViewById(R.id.desc_text01);
		            viewHolder.text02 = (TextView) convertView.findViewById(R.id.desc_text02);
		            viewHolder.btnDel = (Button) convertView.findViewById(R.id.tag_item_delete);
		            convertView.setTag(viewHolder);
		        } else {
		            viewHolder = (ViewHolder) convertView.getTag();
		        }
		        StringDesc rowData = listData.get(position);
		        viewHolder.text01.setText(rowData.desc01);
		        viewHolder.text02.setText(rowData.desc02);
		        
		        viewHolder.btnDel.setTag(position);
		        viewHolder.btnDel.setOnClickListener(TagActivity.this);
		        if (rowData.desc03!=null&&rowData.desc03.equals("set")) {
					viewHolder.btnDel.setVisibility(View.VISIBLE);
				}else {
					viewHolder.btnDel.setVisibility(View.GONE);
				}
		        
		        return convertView;
		    }

		}
		
		private static class ViewHolder{
			TextView text01;
			TextView text02;
			Button btnDel;
		}
		 
		 /** 删除标签 */
		 private void deleteScence(int index) {
			 
			 // Maps the row to the sub-device whose channel is index+1. The list is not rebuilt
			 // here; it changes on the next refresh.
			 DeviceInfo deviceInfoTemp = getTempByIndex(index);
				if (deviceInfoTemp!=null) {
					mService.deviceDelete(deviceInfoTemp);
				}
		 }
		 
			/** 获取scene对应的情景模式名称 */
		private void getTChannelDeviceName(DeviceInfo deviceInfo){ 
			
			// Each sub-device's character 3 is used as a 1-based channel number t, which fills row
			// t-1, so t must lie between 1 and channelNum. Character 1 is a scene id: 0 leaves the
			// name blank but marks the row "set", and any other id takes the zgname of the scene
			// whose sceneId matches. Example: character 3 = (char)2 and character 1 = (char)5 put
			// scene 5's name in row 1. The outer loop repeats the same pass channelNum times, and
			// i is not used.
			if (deviceInfo!=null&&deviceInfo.transf_unit_list!=null) {
				
				for (int i = 0; i < channelNum; i++) {
					for (DeviceInfo deviceInfoTemp:deviceInfo.transf_unit_list) {
						int t = deviceInfoTemp.zdmac.charAt(3);
						
						char sid = deviceInfoTemp.zdmac.charAt(1);
						if (sid==0x00) {
							list_desc.get(t-1).desc02 = "";
							list_desc.get(t-1).desc03 = "set";
							continue;
						}
						for (ScreenZg sz : mService.myScreenzglist) {
							if (sz.sceneId==sid) {
								list_desc.get(t-1).desc02 = sz.zgname;
								list_desc.get(t-1).desc03 = "set";
								break;
							}else 
								list_desc.get(t-1).desc02 = "";

						}
				
					}
				}
			}

	    }
		/** 通过序号获得编辑的标签临时对象 */
		private DeviceInfo getTempByIndex(int index){
			
			DeviceInfo result = null;

			if (deviceInfo_op!=null&&deviceInfo_op.transf_unit_list!=null) {
				// Locks on the device object and checks again inside the lock before walking its
				// sub-device list.
				synchronized (deviceInfo_op) {
					if (deviceInfo_op!=null&&deviceInfo_op.transf_unit_list!=null) {
						for (DeviceInfo deviceInfoTemp:deviceInfo_op.transf_unit_list) {
							int t = deviceInfoTemp.zdmac.charAt(3);
							// Row index 0 matches a sub-device whose channel character is (char)1.
							if (t==(index+1)) {
								result = deviceInfoTemp;
								break;
							}
						}						
					}
				
				}
			}


			return result;
			
		}
		
		

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
	        case OnScrollListener.SCROLL_STATE_IDLE:
	              // Stores the position only when scrolling stops, so mid-fling positions are not
	              // kept.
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
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			DeviceInfo deviceInfoTemp = getTempByIndex(position);

			Intent intent = new Intent(TagActivity.this,TagEditActivity.class);
			
			Bundle b = new Bundle();
			// If the channel has a sub-device, TagEditActivity opens in edit mode with that
			// sub-device and the parent mac. Otherwise it creates a new channel with a mac made
			// from the parent's first three characters plus the channel character; for example,
			// position 2 appends (char)3.
			if (deviceInfo_op.transf_unit_list!=null&&deviceInfoTemp!=null) {
			
				b.putBoolean("edit", true);
				b.putSerializable("device", deviceInfoTemp);
				b.putString("parent",deviceInfo_op.zdmac);
			} else {
				b.putBoolean("edit", false);
				b.putString("mac", deviceInfo_op.zdmac.substring(0, 3)+(char)(position+1));	
			}
			intent.putExtras(b);
			startActivity(intent);
			
		}
	

}
