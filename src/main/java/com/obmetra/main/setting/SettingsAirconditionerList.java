/*
 * Lists the service's devices whose zdmac starts with 'T' and opens AirconditionerBrandList for
 * the one tapped. refresh rebuilds two parallel lists from ShService.mydevicelist: the matching
 * DeviceInfo objects, used for the row count and for clicks, and Simple_RoomDesc rows with icon,
 * name and state text, used for drawing. It runs once in onCreate after the views exist. It runs
 * again whenever the service posts one of several message codes to the handler registered in
 * onResume.
 */
package com.obmetra.main.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obmetra.main.ic.room.Simple_RoomDesc;

import java.util.ArrayList;

public class SettingsAirconditionerList extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft;
	private Button mBtnRight;

	private Myadpter adapter;
	private ListView mListView;
    /**
     * Devices kept by initData; entry i here belongs to row i of list_simple, which the click
     * handler depends on.
     */
    private ArrayList<DeviceInfo> mAirConditionerList = new ArrayList<DeviceInfo>();
    private ShService mService;
    /**
     * Display rows built by refresh, one per entry of mAirConditionerList and in the same order.
     */
    private ArrayList<Simple_RoomDesc> list_simple = new ArrayList<Simple_RoomDesc>();

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every handled code triggers the same full rebuild; any other code is ignored.
			switch (msg.what) {
			case 20:
			case 25:
				refresh();
				break;
			case 21:
				refresh();
				break;
			case 22:
				refresh();
				break;
			case 23:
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		// The service may be null, in which case initData adds nothing and the list stays empty.
		mService = ((ShApplication) getApplication()).getShService();
		initView();
        // Must follow initView, because refresh ends by notifying the adapter created there.
        refresh();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.roomlist);
		adapter = new Myadpter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

        // titlebar
        mTitleTv = (TextView) findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.settings_aircondition_manage);
        mBtnLeft = (Button) findViewById(R.id.btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setText(R.string.back);
        mBtnLeft.setOnClickListener(this);
        mBtnRight  = (Button) findViewById(R.id.btn_right);
        mBtnRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			// Registers this handler as the service's target each time the screen comes to the
			// front, so the list rebuilds on the codes above.
			mService.set_activity_handler(mhandler);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mhandler = null;
	}

    /**
     * Appends rather than replaces, so callers must clear mAirConditionerList first, as refresh
     * does; calling it twice would list every device twice.
     */
    private void initData() {
		if (mService != null) {
			for (DeviceInfo device : mService.mydevicelist) {
				char type = device.zdmac.charAt(0);
				if (type == 'T') {
					mAirConditionerList.add(device);
				}
			}
		}
	}

	private void refresh() {
        char type;
        // Both lists are cleared before rebuilding so that their sizes stay equal.
        if (mAirConditionerList != null) mAirConditionerList.clear();
        list_simple.clear();
        initData();
        if (!mAirConditionerList.isEmpty()) {
			for (DeviceInfo info : mAirConditionerList) {
				// The type used for icon and state comes from the first character of zdmac, or
				// from the second when the first is '"' or '#'.
				type = info.zdmac.charAt(0);
				String name = info.zdname;
				if (type == '"' || type == '#') {
					type = info.zdmac.charAt(1);
				}
				// getState builds the state text for the row from the type, engle and zdstatus.
				String stateString = IntentAndState.getState(getResources(), type, info.engle, info.zdstatus, 0, false);
				list_simple.add(new Simple_RoomDesc(Utils.getResidByDeivceType(type), name, stateString));
			}
		}
		adapter.notifyDataSetChanged();        
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mAirConditionerList directly, which is valid because rows are drawn in
		// that list's order; the tapped device goes to the next screen as the "dev" extra.
		DeviceInfo device = mAirConditionerList.get(position);
		if (device != null) {
			Intent intent = new Intent(this, AirconditionerBrandList.class);
			intent.putExtra("dev", (DeviceInfo) device);
			startActivity(intent);
		}
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_left:
            this.finish();
            break;
        default:
            break;
        }
    }

	private class Myadpter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from the device list while getView reads list_simple; refresh keeps
			// both the same length.
			return mAirConditionerList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAirConditionerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused; the ViewHolder stored in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingsAirconditionerList.this)
						.inflate(R.layout.room_list_device_item, null);
				holder = new ViewHolder();
				holder.rlStartBg = (RelativeLayout) convertView
						.findViewById(R.id.rl_bg);
				holder.ivStar = (ImageView) convertView.findViewById(R.id.scenelist_item_star);
				holder.iView = (ImageView) convertView
						.findViewById(R.id.roomlist_item_iv);
				holder.textView = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.roomlist_item_tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The background and star views of the shared row layout are hidden on every row.
			holder.rlStartBg.setVisibility(View.GONE);
			holder.ivStar.setVisibility(View.GONE);
			holder.iView.setImageResource(list_simple.get(position).res_id);
			holder.textView.setText(list_simple.get(position).desc);
			holder.textView1.setText(list_simple.get(position).desc1);
			return convertView;
		}

	}

	static class ViewHolder {
		RelativeLayout rlStartBg;
		ImageView ivStar;
		ImageView iView;
		TextView textView;
		TextView textView1;
	}

}
