/*
 * Lists every tag device the service holds and opens TagActivity for the tapped one. The adapter
 * keeps the list object read from mService.allTag in onCreate, and refresh reloads with getAllTag
 * and redraws. That runs on each resume and when mhandler receives code 20, 22 or 25. The handler
 * is given to the application in onCreate and to the service on each resume, and is removed from
 * the service on pause.
 */
package com.obmetra.main.tag;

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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;

import java.util.List;

public class TagListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListview;
	Myadpter adapter;
	LayoutInflater inflater;
	private ShService mService;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	/**
	 * Tag count from the last load, or -1 until one is read.
	 */
	int size = -1;
	Intent mIntent = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		// Feature requests must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mService = ((ShApplication) getApplication()).getShService();
		((ShApplication) getApplication()).set_activity_handler(mhandler);
		setContentView(R.layout.tag_list);
		initTitleBar();
		inflater = LayoutInflater.from(this);
		mListview = (ListView) findViewById(R.id.roomlist);
		// Without a service the adapter gets null and shows no rows, and refresh then does
		// nothing.
		if (mService != null) {
			mService.getAllTag();
			adapter = new Myadpter(mService.allTag);
			size = mService.allTag.size();
		} else
			adapter = new Myadpter(null);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mService != null)
			mService.set_activity_handler(mhandler);
		refresh();
	}

	private void refresh() {
		if (mService != null) {
			mService.getAllTag();
			int sizeNew = mService.allTag.size();
			// Redraws on every reload: a rename or a swap keeps the tag count.
			adapter.notifyDataSetChanged();
			size = sizeNew;
		}
	}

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
		if (mService != null)
			mService.set_activity_handler(null);
		super.onPause();
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Code 22 also shows the transfDel toast before reloading, while 20 and 25 only
			// reload.
			switch (msg.what) {
			case 22:
				showMessage(R.string.transfDel);
				refresh();
				break;
			case 25:
			case 20:
				refresh();
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mIntent = new Intent(this, TagActivity.class);
		// position indexes the adapter's list, so it matches the row that was drawn.
		mIntent.putExtra("deviceInfo", adapter.getItem(position));
		startActivity(mIntent);
	}

	class Myadpter extends BaseAdapter {
		private List<DeviceInfo> list;

		public Myadpter(List<DeviceInfo> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so getItem is never reached for it.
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
			ViewHolder holder;
			// Rows are recycled with the ViewHolder kept in the view's tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tag_list_item, null);
				holder = new ViewHolder();
				holder.iView = (ImageView) convertView.findViewById(R.id.roomlist_item_iv);
				holder.textView = (TextView) convertView.findViewById(R.id.roomlist_item_tv);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			DeviceInfo m = getItem(position);
			// The icon comes from the first zdmac character, so zdmac must not be empty.
			holder.iView.setBackgroundResource(Utils.getResidByDeivceType(m.zdmac.charAt(0)));
			holder.textView.setText(m.zdname);
			return convertView;
		}

	}

	private static class ViewHolder {
		ImageView iView;
		TextView textView;
	}
}
