/*
 * Lists the service's rooms for editing: the title bar's right button opens NewRoomActivity in
 * "add" mode, a row tap opens it in "edit" mode with that room's id, type and name, and the
 * adapter's delete callback arrives as doClick. While the screen is resumed its handler is
 * registered with the service, and messages 17, 18 and 19 show the matching string and rebuild the
 * list. A scroll listener records the first visible row when scrolling stops, so each rebuild can
 * return the list to where the user left it.
 */
package com.britera.main.ic.room;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.model.RoomModle;

import java.util.ArrayList;
import java.util.Iterator;

public class RoomListEditActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener,ClickListener {
    
    private RelativeLayout mTitleBar;
    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView mTitleTv;
    private ListView mListview;
    private IcDeleteAdapter adapter;
    private ShService mService;
    /**
     * Parallel to roomlist: index i in both lists is the same room, so a row position from the
     * list view also indexes roomlist.
     */
    private ArrayList<Simple_RoomDesc> list_simple = null;
    private ArrayList<RoomModle> roomlist =null;
    /**
     * Set just before opening the add screen; the next refresh scrolls to the end of the list and
     * clears it.
     */
    boolean isAdd = false;
    /**
     * First visible row when scrolling last went idle; the starting -1 is used as is until the
     * first idle scroll.
     */
    int editPosition = -1;
    int firstItem = -1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.room_list);
        mService = ((ShApplication) getApplication()).getShService();
        list_simple = new ArrayList<Simple_RoomDesc>();
        roomlist = new ArrayList<RoomModle>();
        initTitleBar();
        initListView();
    }
    private void initListView() {
        mListview = (ListView) findViewById(R.id.roomlist);
        // The adapter keeps this exact list_simple object, so refreshAdapter refills it in place
        // rather than replacing it; passing this makes the activity the ClickListener that
        // receives doClick.
        adapter = new IcDeleteAdapter(this, list_simple,this,false);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(this);
        mListview.setOnScrollListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mService != null) {
            // Lets the service's messages reach this screen only while it is resumed; onPause
            // clears the handler again.
            mService.set_activity_handler(mhandler);
        }
        refreshAdapter();
    }
    @Override
    protected void onPause() {
        if (mService != null) {
            mService.set_activity_handler(null);
        }
        super.onPause();
    }
    private void refreshAdapter() {
        // Both lists are cleared and refilled in the same loop, which keeps their indices aligned;
        // replacing list_simple would leave the adapter showing the old object.
        list_simple.clear();
        roomlist.clear();
        for (RoomModle room : mService.mRoomList) {
            roomlist.add(room);
            list_simple.add(new Simple_RoomDesc(Utils.getResIdByRoomId(room.roomType),room.roomName,null));
        }
        adapter.notifyDataSetChanged();
        if(isAdd == true){
        	// Asks for the position one past the last index, which aims the list at its end after
        	// a room was added.
        	mListview.setSelection(roomlist.size());
        	isAdd = false;
        }else{
        	// Returns the list to the row that was first visible when scrolling last stopped, for
        	// example row 7 after editing the eighth room.
        	mListview.setSelection(editPosition);
        }
    }
    private void initTitleBar() {
     // 初始化标题控件
        mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
        mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setText(R.string.back);
        mBtnLeft.setOnClickListener(this);
        
        mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.settings_room_manage);
        
        mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText(R.string.new_room);
        mBtnRight.setOnClickListener(this);
        
        inputManager.hideSoftInputFromWindow(
                getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.btn_right:
        	// With 20 rooms the tap only shows room_limit and no screen opens; with 19 one more
        	// may be added.
        	if(roomlist.size() >= 20){
        		showMessage(R.string.room_limit);
        		return;
        	}
        	// Set before startActivity so that the refresh in onResume on return scrolls to the
        	// end.
        	isAdd = true;
            Intent intent = new Intent(this, NewRoomActivity.class);
            intent.putExtra("modle", "add");
        	startActivity(intent);
            break;
        default:
            break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Intent intent = new Intent(this, NewRoomActivity.class);
    	intent.putExtra("modle","edit");
    	// position indexes roomlist, which is in the same order as the rows in list_simple.
    	intent.putExtra("roomid", roomlist.get(position).roomId);
        intent.putExtra("deviceType",roomlist.get(position).roomType);
        intent.putExtra("room_name", roomlist.get(position).roomName);
        startActivity(intent);
    }
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 17:
	        	showMessage(R.string.create_room_success);
	        	refreshAdapter();
	            break;
	        case 18:
	        	showMessage(R.string.edit_room_success);
	            refreshAdapter();
	            break;
	        case 19:
	        	showMessage(R.string.room_delete);
	            refreshAdapter();
	            break;
	        default:
	            break;
	        }
	    }
	};
	@Override
	public void doClick(int cmd) {
		boolean isNotEmpty = false;
		ArrayList<DeviceInfo>roomdevicelist=mService.get_device_by_room(roomlist.get(cmd).roomId);
		if(roomdevicelist.size()>0){
			Iterator<DeviceInfo> itrRoomdevicelist = roomdevicelist.iterator();
			while(itrRoomdevicelist.hasNext()){
				DeviceInfo device = itrRoomdevicelist.next();
				String mac =  device.zdmac;
				// The first character of the device's zdmac decides whether it counts against
				// deletion.
				char devicetype=mac.charAt(0);
				// devices of type D, E or F don't block deleting the room
				if(devicetype == 'D'||
                        devicetype == 'E' ||
						devicetype == 'F' ){
					continue;
				}
				// neither do T devices that are parent devices
				if(mService.isDeviceT(mac)&&mService.isParentDevice(mac)){
					continue;
				}
				// Any other device blocks deletion, and one is enough, so the loop stops here.
				isNotEmpty = true;
				break;
			}
		}
	    // Example: a room whose only devices have MACs starting with 'D' and 'E' is deleted, but
	    // one more device starting with any other letter (and not a T parent device) shows
	    // room_device_not_empty instead.
	    if (isNotEmpty) {
	        showMessage(R.string.room_device_not_empty);
	    } else {
	        // The local lists are not touched here; they are rebuilt when the handler later
	        // receives message 19.
	        mService.roomDelete(roomlist.get(cmd));
	    }
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// editPosition changes only when scrolling stops, so a refresh during a fling keeps
			// the last settled row.
			editPosition = firstItem;
			break;

		default:
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
	}

}
