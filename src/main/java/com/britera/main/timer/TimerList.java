/*
 * Shows the timers held by the shared service and lets each one be switched on or off. While the
 * activity is in the foreground its handler is registered with the service, and messages 40, 41
 * and 42 each reload the local list from the service's timer list and redraw it. Each row's toggle
 * sends a modified copy of its timer to the service through timerUpdate, and the right title
 * button opens TimerListEdit. Scroll callbacks remember the first visible row so that a reload
 * returns the list to where the user left it.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.datas.TimerInfo;

import java.util.LinkedList;
import java.util.List;

public class TimerList extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {
	private ListView m_listview;
	/**
	 * Local copy of the service's timers that the adapter reads; refresh rebuilds it from the
	 * service list, which this screen does not change directly.
	 */
	private List<TimerInfo> timerlist = null;

	private MyAdapter mAdapter;
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	LayoutInflater mInflater;
	
	ShService m_service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service=((ShApplication)getApplication()).getShService();

		requestWindowFeature(1);
		setContentView(R.layout.timer_list);
		mInflater = LayoutInflater.from(this);

		timerlist = new LinkedList<TimerInfo>();

		initTitleBar();
		initData();
	}

	private void initData() {
		m_listview = (ListView) findViewById(R.id.timerlist);

		mAdapter = new MyAdapter();
		m_listview.setAdapter(mAdapter);
		m_listview.setOnScrollListener(this);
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
				refresh();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * editPosition starts at -1 and takes firstItem's value only when scrolling goes idle; refresh
	 * scrolls back to it after every reload.
	 */
	int editPosition=-1;
	int firstItem=-1;
	private void refresh() {
		// Clearing first means that with no service the list ends up empty rather than keeping
		// stale rows.
		timerlist.clear();
		if (m_service != null) {
			for (TimerInfo t : m_service.myTimerlist) {
				timerlist.add(t);
			}
		}
		mAdapter.notifyDataSetChanged();
		m_listview.setSelection(editPosition);
	}

	/**
	 * Builds a fresh TimerInfo with the row timer's ID, repeat days, time, name and scene, and
	 * sets the status from the toggle (0x01 on, 0x00 off). The row's own object is not modified
	 * here, so the list only reflects the service's data after the next refresh.
	 */
	private void SetOnOffTimer(View v,boolean ison) {
		TimerInfo one=(TimerInfo) v.getTag();
		TimerInfo onechange= new TimerInfo();
		onechange.timerID=one.timerID;
		if(ison){
			onechange.timerStatus=0x01;
		}else{
			onechange.timerStatus=0x00;
		}
		onechange.timerWeekRepeat=one.timerWeekRepeat;
		onechange.hour=one.hour;
		onechange.minute=one.minute;
		onechange.timerName=one.timerName;
		onechange.sceneId=one.sceneId;
		
		m_service.timerUpdate(onechange);
	}

	@Override
	protected void onResume() {
		if (m_service != null) {
			// Registered before refresh so messages from the service reach this screen while it is
			// visible; onPause hands null back to the service.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, TimerListEdit.class);

			startActivity(intent);
			break;
		case R.id.ToggleButton01:
			final ToggleButton tb=(ToggleButton)v;
			// isChecked already reflects the tap, so a toggle just switched on sends status 0x01.
			SetOnOffTimer(v,tb.isChecked());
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
		mTitleTv.setText(R.string.mainmenu_time);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.edit);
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

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Temp temp;
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.timer_list_item, null);
				temp.iv = (ImageView) convertView
						.findViewById(R.id.timerlist_item_iv);
				temp.btn = (TextView) convertView
						.findViewById(R.id.timerlist_item_tv);
				temp.btn_tips = (TextView) convertView
						.findViewById(R.id.timerlist_item_tv_state);
				temp.togbtn = (ToggleButton) convertView
						.findViewById(R.id.ToggleButton01);
				
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			// The toggle's tag carries this row's TimerInfo and its listener is the activity, so
			// onClick recognises it by view ID and SetOnOffTimer reads the timer from the tag.
			// Both are reset on each bind because a recycled row can show a different timer.
			TimerInfo one = getItem(position);
			temp.iv.setImageResource(R.drawable.ic_timer);
			temp.btn.setText(one.timerName);
			temp.btn_tips.setText(TimerInfo.getTimeStr(one.hour, one.minute));
			temp.togbtn.setTag(one);
			// Only a status of exactly 1 shows as checked; any other value shows as off.
			temp.togbtn.setChecked(one.timerStatus==1);
			temp.togbtn.setOnClickListener(TimerList.this);
			
			return convertView;
		}
	}

	final static class Temp {
		ImageView iv;
		TextView btn;
		TextView btn_tips;
		ToggleButton togbtn;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        	// Only the idle state commits the position, so a reload during a fling restores the
        	// last settled row rather than an intermediate one.
        	editPosition=firstItem;
            break;
        }
        
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItem=firstVisibleItem;
	}
}
