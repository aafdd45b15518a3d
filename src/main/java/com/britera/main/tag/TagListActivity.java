/*
 * Shows every tag the service reports as a list row, with an icon chosen from the first zdmac
 * character and the tag name. The list is loaded in onCreate and reloaded on each onResume and
 * whenever mhandler receives message 25, 20 or 22. Tapping a row opens TagActivity with that
 * DeviceInfo as the "deviceInfo" extra, and the handler is registered with the service from
 * onResume until onPause.
 */
package com.britera.main.tag;

import android.annotation.SuppressLint;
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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.Utils;

import java.util.List;

public class TagListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft;
	
	private ShService mService;
	private ListView mListview;
	Myadpter adapter;
	LayoutInflater inflater;
	/**
	 * The tag count at the last reload, -1 until the first one.
	 */
	int size = -1;
	Intent mIntent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mService = ((ShApplication) this.getApplication()).getShService();
		((ShApplication) this.getApplication()).set_activity_handler(mhandler);
		setContentView(R.layout.tag_list);
		initTitleBar();
		inflater = LayoutInflater.from(this);
		mListview = (ListView) findViewById(R.id.roomlist);
		if (mService != null) {
			mService.getAllTag();
			// The adapter keeps this list object, so later reloads appear only as changes made to
			// that same object; with no service it gets null and shows zero rows.
			adapter = new Myadpter(mService.allTag);
			size = mService.allTag.size();
		} else {
			adapter = new Myadpter(null);
		}
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null) {
			mService.set_activity_handler(mhandler);
		}
		// Reloading on every resume means that returning from another screen shows the current
		// tags.
		refresh();
	}

	/**
	 * Reloads the tags and redraws them: a rename or a swap keeps their number.
	 */
	private void refresh() {
		if (mService != null) {
			mService.getAllTag();
			int num = mService.allTag.size();
			adapter.notifyDataSetChanged();
			size = num;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 25: // 绑定消息
			case 20: // 修改状态成功
				refresh();
				break;
			// Shows transfDel before reloading, while codes 25 and 20 reload silently.
			case 22:
				showMessage(R.string.transfDel);
				refresh();
				break;
			}

		}
	};

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.settings_tags);
	}

	
	@Override
	protected void onPause() {
		if(mService != null) {
			mService.set_activity_handler(null);  
            }
		super.onPause();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mIntent = new Intent(this, TagActivity.class);
		mIntent.putExtra("deviceInfo", adapter.getItem(position));
		startActivity(mIntent);
	}

	/**
	 * getItem is reached only for rows that getCount reports, so a null list is never indexed.
	 */
	class Myadpter extends BaseAdapter {
		private List<DeviceInfo> list;

		public Myadpter(List<DeviceInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public DeviceInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in their tag, so child views are looked up
			// once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tag_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iView = (ImageView) convertView.findViewById(R.id.roomlist_item_iv);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.roomlist_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DeviceInfo info = list.get(position);
			// The icon depends only on the device type held in the first zdmac character.
			viewHolder.iView.setBackgroundResource(Utils.getResidByDeivceType(info.zdmac.charAt(0)));
			viewHolder.textView.setText(info.zdname);
			return convertView;
		}

	}

	private static class ViewHolder {
		ImageView iView;
		TextView textView;
	}

}
