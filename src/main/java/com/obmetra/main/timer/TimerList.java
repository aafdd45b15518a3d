/*
 * Lists the timers kept by the application's shared ShService and lets each one be switched on or
 * off in place. While the screen is resumed its handler is registered with the service, and any
 * message with code 40, 41 or 42 reloads the list. refresh copies the service's myTimerlist into a
 * local list, redraws, and scrolls back to the row saved when scrolling last stopped. A toggle tap
 * builds a fresh TimerInfo with the new status and hands it to timerUpdate. The edit button opens
 * TimerListEdit, and returning triggers onResume, which reloads the list.
 */
package com.obmetra.main.timer;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.TimerInfo;

import java.util.LinkedList;
import java.util.List;

public class TimerList extends  BaseActivity  implements View.OnClickListener, AbsListView.OnScrollListener
{
	LayoutInflater mInflater;
	private MyAdapter mAdapter;
	/**
	 * Shared service from the application: myTimerlist is the source every refresh copies, and
	 * timerUpdate receives each on/off change.
	 */
	ShService m_service;
	private List<TimerInfo> timerlist=null;
	private ListView m_listview;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	/**
	 * Row to scroll back to after each refresh; starts at -1 and takes firstItem's value whenever
	 * scrolling comes to rest.
	 */
	int editPosition=-1;
	int firstItem=-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mActivity=this;
		super.onCreate(savedInstanceState);
		m_service=((ShApplication)getApplication()).getShService();
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		setContentView(R.layout.timer_list);
		mInflater=LayoutInflater.from(this);
		timerlist=new LinkedList<TimerInfo>();
		initTitleBar();
		initData();
	}
    
	private void initData()
	{
		m_listview=(ListView)findViewById(R.id.timerlist);
		mAdapter = new MyAdapter();
		m_listview.setAdapter(mAdapter);
		m_listview.setOnScrollListener(this);
	}
	@SuppressLint("HandlerLeak")
	Handler mhandler=new Handler()
	{
		// Active only between onResume and onPause, when the service holds this handler; codes 40,
		// 41 and 42 all just reload the list.
		public void handleMessage(Message msg)
	    {           	
	    	switch(msg.what)
	    	{
	    	case 40:
	    	case 41:
	    		refresh();
	    		break;
	    	case 42:
	    		refresh();
	    		break;
	    	}
	    }
	};
	private void refresh()
	{
		// Rebuilds the local list from the service so the adapter reads a list changed only here;
		// the entries are the same TimerInfo objects the service holds.
		timerlist.clear();
		if(m_service!=null)
		{
			for (TimerInfo timerInfo : m_service.myTimerlist)
			{
				timerlist.add(timerInfo);
			}
		}
		mAdapter.notifyDataSetChanged();
		// Restores the user's place; e.g. if row 5 was at the top when scrolling stopped, the list
		// returns to row 5.
		m_listview.setSelection(editPosition);
	}
	
	private void SetOnOffTimer(View v,boolean IsChecked)
	{
		// The toggle's tag is the TimerInfo bound in getView, not the row's Temp holder.
		TimerInfo ti_t=(TimerInfo)v.getTag();
		// A new object copies every field except status, so the TimerInfo in the list is not
		// changed here; the new state reaches the service only through timerUpdate.
		TimerInfo ti=new TimerInfo();
		ti.timerID=ti_t.timerID;
		// Checked maps to 0x01 and unchecked to 0x00, the same test getView uses to set the
		// toggle.
		if(IsChecked)
			ti.timerStatus=(char)0x01;
		else
			ti.timerStatus=(char)0x00;
		ti.timerWeekRepeat=ti_t.timerWeekRepeat;
		ti.hour=ti_t.hour;
		ti.minute=ti_t.minute;
		ti.timerName=ti_t.timerName;
		ti.sceneId=ti_t.sceneId;
		m_service.timerUpdate(ti);
	}
	
	@Override
	protected void onResume()
	{
		// The handler is attached before refresh so messages arriving while the screen is visible
		// trigger reloads; onPause detaches it.
		if(m_service!=null)
		{
			m_service.set_activity_handler(mhandler);
		}
		refresh();
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		if(m_service!=null)
		{
			m_service.set_activity_handler(null);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if(timerlist!=null)
		{
			timerlist=null;
		}
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			this.finish();
			break; 
		case R.id.btn_right:
			// Opens the edit screen; on return, onResume reloads the list with any changes made
			// there.
			Intent intent=new Intent(this,TimerListEdit.class);
			startActivity(intent);
			break;
			
		case R.id.ToggleButton01:
			// A ToggleButton flips its own state before calling OnClickListener, so isChecked
			// already holds the new state.
			ToggleButton tbtn=(ToggleButton)v;
			SetOnOffTimer(v,tbtn.isChecked());
			break;
		default:
			break;
		}
	}
	// 初始化titlebar
	private void initTitleBar()
	{
			mTitleBar=(RelativeLayout)findViewById(R.id.dooya_title_bar);
			mBtnLeft=(Button)mTitleBar.findViewById(R.id.btn_left);
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnLeft.setText(R.string.homepage);
			mBtnLeft.setOnClickListener(this);
			
			//标题
			mTitleTv=(TextView)mTitleBar.findViewById(R.id.tv_title_name);
			mTitleTv.setText(R.string.mainmenu_time);
			
			mBtnRight=(Button)mTitleBar.findViewById(R.id.btn_right);
			mBtnRight.setVisibility(Button.VISIBLE);
			mBtnRight.setText(R.string.edit);
			mBtnRight.setOnClickListener(this);
	}
	
	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return timerlist.size();
		}
		@Override
		public TimerInfo getItem(int position)
		{
			return timerlist.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Temp temp=null;
			View view=convertView;
			if (convertView==null)
			{
				temp=new Temp();
				view=mInflater.inflate(R.layout.timer_list_item, null);
				temp.iv=(ImageView)view.findViewById(R.id.timerlist_item_iv);
				temp.btn=(TextView)view.findViewById(R.id.timerlist_item_tv);
				temp.btn_tips=(TextView)view.findViewById(R.id.timerlist_item_tv_state);
				temp.togbtn=(ToggleButton)view.findViewById(R.id.ToggleButton01);
				view.setTag(temp);
			}else
			{
				temp=(Temp)view.getTag();
			}
			
			TimerInfo ti=this.getItem(position);
			temp.iv.setImageResource(R.drawable.ic_timer);
			temp.btn.setText(ti.timerName);
			temp.btn_tips.setText(TimerInfo.getTimeStr(ti.hour, ti.minute));
			// Tag and check state are rebound on every call because a recycled toggle still
			// carries the previous row's timer; setChecked does not call OnClickListener, so
			// binding never sends an update.
			temp.togbtn.setTag(ti);
			temp.togbtn.setChecked(ti.timerStatus==(char)0x01);
			temp.togbtn.setOnClickListener(TimerList.this);
			return view;
		}	
	}
	static final class Temp
	{
		ImageView iv;
		TextView btn;
		TextView btn_tips;
		ToggleButton  togbtn;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// 0 is SCROLL_STATE_IDLE, so the position is saved only when the list stops, not on each
		// scroll frame.
		if(scrollState==0)
		{
			editPosition=firstItem;  
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// Updated on every scroll frame; onScrollStateChanged copies it to editPosition once the
		// list is at rest.
		firstItem=firstVisibleItem;	
	}
}
