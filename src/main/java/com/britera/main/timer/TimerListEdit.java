/*
 * Edit screen for the service's timers. It lists them with a delete button on each row, opens
 * TimerListOption to create a timer (right title button) or to change one (row tap), and deletes
 * through the service's timerDel. Between onResume and onPause its handler is registered with the
 * service, and each message 40–42 reloads the local copy of the service list. Flags set by a
 * button press carry over to the next reload: isAdd makes that reload scroll to the end, and
 * isDelete makes message 42 show a deletion notice.
 */
package com.britera.main.timer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.datas.TimerInfo;

import java.util.LinkedList;
import java.util.List;

public class TimerListEdit extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
	private ListView m_listview;
	private List<TimerInfo> timerlist = null;

	private MyAdapter mAdapter;
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	LayoutInflater mInflater;

	private ShService m_service;
	/**
	 * isAdd is set when Add is pressed. The next refresh scrolls to the end once and clears it;
	 * later refreshes keep editPosition.
	 */
	boolean isAdd;
	/**
	 * Set just before timerDel is called; the next message 42 shows the deletion notice only if it
	 * is set and clears it either way, so a 42 that follows no delete press shows nothing.
	 */
	boolean isDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service=((ShApplication)getApplication()).getShService();

		requestWindowFeature(1);
		setContentView(R.layout.timer_list_edit);
		timerlist = new LinkedList<TimerInfo>();

		mInflater = LayoutInflater.from(this);
		initTitleBar();
		initData();
	}

	private void initData() {
		m_listview = (ListView) findViewById(R.id.timerlist_edit);

		mAdapter = new MyAdapter();
		m_listview.setAdapter(mAdapter);
		m_listview.setOnItemClickListener(this);
		m_listview.setOnScrollListener(this);
	}

	private void deleteTimer(View v) {
		// The timer comes from the button's tag bound in getView; only its timerID is sent, and
		// the rows here change only on a later refresh.
		TimerInfo one = (TimerInfo) v.getTag();
		m_service.timerDel(one.timerID);
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				refresh();
				break;
			case 41:
				refresh();
				break;
			case 42:
				if(isDelete){
					showMessage(R.string.timerDel);
				}
				isDelete=false;
				refresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
		}
		refresh();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (m_service != null) {
			m_service.set_activity_handler(null);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (timerlist != null) {
			timerlist = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * editPosition follows firstItem each time scrolling goes idle and is the row refresh returns
	 * to whenever isAdd is not set.
	 */
	int editPosition = -1;
	int firstItem = -1;

	private void refresh() {
		timerlist.clear();
		if (m_service != null) {
			for (TimerInfo t : m_service.myTimerlist) {
				timerlist.add(t);
			}
		}
		mAdapter.notifyDataSetChanged();
		if (isAdd) {
			m_listview.setSelection(timerlist.size());
			isAdd = false;
		} else {
			m_listview.setSelection(editPosition);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Adding is refused from 30 timers on: with 29 listed the option screen opens, with 30
			// only the limit notice appears. The count is the one from the last refresh.
			if (timerlist.size() >= 30) {
				showMessage(R.string.timer_limit);

			} else {
				// Set before leaving so the refresh in onResume, on return, scrolls to the end; it
				// is set even if the option screen is left without saving.
				isAdd = true;
				Intent intent = new Intent(this, TimerListOption.class);
				Bundle b = new Bundle();
				// This launch passes no "timermask"; onItemClick instead passes "edit" together
				// with the timer's ID.
				b.putString("startby", "new");
				intent.putExtras(b);
				startActivity(intent);
			}
			break;
		case R.id.timerlist_edit_item_arrow_delete:
			// Set before timerDel so it is already in place if the service's handler message 42
			// follows.
			isDelete=true;
			deleteTimer(v);
			break;
		}

	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.mainmenu_time);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.add);
		mBtnRight.setOnClickListener(this);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return timerlist.size();
		}

		@Override
		public TimerInfo getItem(int position) {
			return timerlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Temp temp;
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.timer_list_edit_item,
						null);
				temp.iv = (ImageView) convertView
						.findViewById(R.id.timerlist_edit_item_iv);
				temp.text1 = (TextView) convertView
						.findViewById(R.id.timerlist_edit_item_tv);
				temp.text2_state = (TextView) convertView
						.findViewById(R.id.timerlist_edit_item_tv_state);
				temp.btn_arrow_delete = (Button) convertView
						.findViewById(R.id.timerlist_edit_item_arrow_delete);

				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}

			TimerInfo one = getItem(position);
			temp.iv.setImageResource(R.drawable.ic_timer);
			temp.text1.setText(one.timerName);
			temp.text2_state.setText(TimerInfo.getTimeStr(one.hour, one.minute));
			// Tag and listener are rebound each time so a recycled row's delete button targets the
			// timer it now shows; onClick tells it apart from the title buttons by its view ID.
			temp.btn_arrow_delete.setTag(one);
			temp.btn_arrow_delete.setOnClickListener(TimerListEdit.this);

			return convertView;
		}

	}

	final static class Temp {
		ImageView iv;
		TextView text1;
		TextView text2_state;
		Button btn_arrow_delete;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the local copy, so it matches the row as the last refresh drew it.
		TimerInfo one = timerlist.get(position);
		Intent intent = new Intent(this, TimerListOption.class);
		Bundle b = new Bundle();
		b.putString("startby", "edit");
		b.putInt("timermask", one.timerID);
		intent.putExtras(b);
		startActivity(intent);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			editPosition = firstItem;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only recorded here; onScrollStateChanged copies it into editPosition once scrolling
		// stops.
		firstItem = firstVisibleItem;
	}
}
