/*
 * Lists the devices of one room so the user can pick one to add to a scene, reading the room mask
 * and scene id from the launching intent. Each resume registers mhandler with the shared
 * ShService, builds the title bar and calls refresh. refresh filters the room's devices into two
 * parallel lists: list_simple feeds Myadpter's rows and roomDeviceList holds the DeviceInfo at the
 * same index. Messages handled by mhandler rebuild both lists, and the scroll callbacks remember
 * the top row so the list returns there after a rebuild. Tapping a row calls forward, which opens
 * the device's screen with scene-add extras unless the device is already in the scene.
 */
package com.britera.main.ic.room;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.IntentAndState;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;

import java.util.ArrayList;
import java.util.List;

public class DeviceListForSceneActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Row data for the adapter; it must stay index-aligned with roomDeviceList, since clicks and
     * the in-scene mark look up the device by the row position.
     */
    ArrayList<Simple_RoomDesc> list_simple = new ArrayList<Simple_RoomDesc>();
    ArrayList<DeviceInfo> mydevicelist;
    int roomMask;
    List<DeviceInfo> roomDeviceList = new ArrayList<DeviceInfo>();
    /**
     * 0xffff is the value used when no scene id is passed; forward returns early for any id of
     * 0xff or above, so this default never navigates.
     */
    private char senceId = 0xffff;
    private ShService mService;
    private RelativeLayout mTitleBar;
    private Button mBtnLeft;
    private TextView mTitleTv;

    private ListView mListview;
    private Myadpter adapter;
    /**
     * Index of the top visible row, captured when scrolling stops; refresh scrolls back to it. It
     * starts at -1 before any scroll.
     */
    int editPosition = -1;
    /**
     * Latest first visible row reported by onScroll; it is copied to editPosition only once the
     * list is idle.
     */
    int firstItem = -1;
    LayoutInflater inflater;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.mActivity = this;
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.room_list);
        // The default is the field's current value, which is still 0 here, so a missing extra
        // selects mask 0.
        this.roomMask = this.getIntent().getIntExtra("roommask", roomMask);
        this.senceId = this.getIntent().getCharExtra("sceneid", (char) 0xffff);

        mService = ((ShApplication) getApplication()).getShService();
        inflater = LayoutInflater.from(this);
        initListView();
    }

    private void initListView() {
        mListview = (ListView) findViewById(R.id.roomlist);
        adapter = new Myadpter();
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(this);
        mListview.setOnScrollListener(this);
    }

    static final class ViewHolder {
        ImageView iView;
        TextView textView;
        ImageView textView1;
    }

    /**
     * Rebuilds both row lists from the service's devices for roomMask, then updates the empty
     * label and restores the scroll position. It needs tvEmpty, which initTitleBar assigns, so it
     * must run after initTitleBar.
     */
    private void refresh() {
        if (mydevicelist != null) {
            mydevicelist.clear();
        }
        // If the service returns null, both row lists are left empty and the rest of the method is
        // skipped.
        mydevicelist = mService.get_device_by_room(roomMask);
        list_simple.clear();
        roomDeviceList.clear();
        if (mydevicelist != null) {
            for (DeviceInfo d : mydevicelist) {

                // Skip '"' devices and '#' parent devices
                char type = d.zdmac.charAt(0);
                if (type == '"' || (type == '#' && mService.isParentDevice(d.zdmac))) {
                    continue;
                }

                // Devices with these type codes are never offered. For a '#'-prefixed device the
                // code after the prefix is tested.
                switch (type == '#' ? d.zdmac.charAt(1) : type) {
                    // DEVICE44, DEVICE45 and DEVICE46 are 0x44, 0x45 and 0x46. A zdmac whose first
                    // character is 0x45 is dropped, and so is one that starts with '#' followed by
                    // 0x45.
                    case IcConstants.DeviceType.DEVICE44:
                    case IcConstants.DeviceType.DEVICE45:
                    case IcConstants.DeviceType.DEVICE46:
                        continue;
                    default:
                        break;
                }
                String name = d.zdname;
                // The type is read again for the icon and status: after a '"' or '#' prefix the
                // second character is the type code, otherwise the first.
                type = d.zdmac.charAt(0);
                if (type == '"' || type == '#') {
                    type = d.zdmac.charAt(1);
                }

                String status = IntentAndState.getState(getResources(), type, 0, d.zdstatus, 0,
                        false);
                list_simple.add(new Simple_RoomDesc(DeviceInfo.getDeviceIcon(type), (name),
                        (status)));
                // Added in the same iteration as the list_simple entry, which keeps the two lists
                // index-aligned.
                roomDeviceList.add(d);
            }

            if (roomDeviceList.isEmpty()) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            // Returns the list to the row that was on top when scrolling last stopped, so a
            // refresh triggered by a service message does not jump the view.
            mListview.setSelection(editPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mService != null) {
            // The service's messages reach this handler only while the activity is resumed;
            // onPause detaches it again.
            mService.set_activity_handler(mhandler);
        }
        // Must come before refresh, because it assigns tvEmpty, which refresh dereferences.
        initTitleBar();
        refresh();
    }

    @Override
    protected void onPause() {
        if (mService != null) {
            // Detached so that service messages no longer trigger refresh while the activity is
            // paused.
            mService.set_activity_handler(null);
        }
        System.gc();
        super.onPause();
    }

    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each handled message code only triggers refresh; any other code is ignored.
            switch (msg.what) {
                case 20:
                case 25:
                case 21:
                case 22:
                case 23:
                    refresh();
                    break;
                case 33:
                    refresh();
                    break;
                case 80:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the device's own screen in scene-add mode. It does nothing when
     * IntentAndState.getIntent returns null, when the scene id is 0xff or higher (the default
     * 0xffff included), or when the device is already in the scene.
     */
    private void forward(DeviceInfo d) {
        if (d == null) {
            return;
        }
        Bundle b;
        Intent intent = IntentAndState.getIntent(this, d.zdmac, senceId, roomMask);
        if (intent == null) {
            return;
        }

        if (senceId < 0 || senceId >= 0xff) {
            return;
        }
        if (mService.checkDeviceInScene(senceId, d.zdmac)) {
            return;
        }

        // The target screen receives the start reason, the device's zdmac and the scene id in
        // these extras.
        b = new Bundle();
        b.putString("startby", "sceneDeviceAdd");
        b.putString("devicemask", d.zdmac);
        b.putChar("sceneid", senceId);

        intent.putExtras(b);
        startActivity(intent);
    }

    private void initTitleBar() {
        this.mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
        this.mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
        this.mBtnLeft.setVisibility(View.VISIBLE);
        this.mBtnLeft.setText(R.string.back);
        this.mBtnLeft.setOnClickListener(this);

        this.tvEmpty = (TextView) this.findViewById(R.id.device_tv);

        mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.new_device);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Only the position at rest is kept, so a refresh during a fling restores the last
                // settled row rather than an intermediate one.
                editPosition = firstItem;
                break;
            default:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        firstItem = firstVisibleItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes roomDeviceList directly, which relies on it staying aligned with
        // list_simple.
        forward(roomDeviceList.get(position));
    }

    class Myadpter extends BaseAdapter {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.room_list_device_for_scen_item, null);
                viewHolder = new ViewHolder();
                viewHolder.iView = (ImageView) convertView.findViewById(R.id.roomlist_item_iv);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.roomlist_item_tv);
                viewHolder.textView1 = (ImageView) convertView.findViewById(R.id.roomlist_item_tv1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.iView.setImageResource(list_simple.get(position).res_id);
            viewHolder.textView.setText(list_simple.get(position).desc);
            // The mark icon shows only for devices already in the scene, and forward ignores taps
            // on those same devices.
            if (mService.checkDeviceInScene(senceId, roomDeviceList.get(position).zdmac)) {
                viewHolder.textView1.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textView1.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
