/*
 * Edit screen for the same shared timer list: rows can be deleted, opened for editing, or a new
 * timer added. Like the plain list, it registers its handler with ShService while resumed and
 * reloads from myTimerlist on each message. Delete sends only the timer's ID to timerDel, and a
 * later code-42 message shows a notice if a delete was requested here. Add and row taps both open
 * TimerListOption, with "startby" set to "new" or "edit"; returning through onResume reloads the
 * list. Two flags steer what happens on the next message or refresh: isAdd decides where to
 * scroll, isDelete decides whether to show the delete notice.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.TimerInfo;

import java.util.LinkedList;
import java.util.List;

public class TimerListEdit extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener
{
	LayoutInflater mInflater;
	private MyAdapter mAdapter;
	private ShService m_service;
	private List<TimerInfo> timerlist=null;
	private ListView m_listview;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	int editPosition=-1;
	int firstItem=-1;
	/**
	 * Set just before opening the new-timer screen; the next refresh scrolls to the end of the
	 * list and clears it.
	 */
	boolean isAdd=false;
	/**
	 * Set when a delete button is tapped so that the next code-42 message shows the deletion
	 * notice.
	 */
	boolean isDelete=false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mActivity=this;
		super.onCreate(savedInstanceState);
		m_service=((ShApplication)getApplication()).getShService();
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		setContentView(R.layout.timer_list_edit);
		timerlist=new LinkedList<TimerInfo>();
		mInflater=LayoutInflater.from(this);
		initTitleBar();
		initData();
	}
    
	private void initData()
	{
		m_listview=(ListView)findViewById(R.id.timerlist_edit);
		mAdapter = new MyAdapter();
		m_listview.setAdapter(mAdapter);
		m_listview.setOnItemClickListener(this);
		m_listview.setOnScrollListener(this);
	}
	
	private void deleteTimer(View v) 
	{
		// The delete button's tag is the TimerInfo bound in getView; only its timerID goes to the
		// service, and the local list changes only when refresh runs.
		TimerInfo ti=(TimerInfo)v.getTag();
		m_service.timerDel(ti.timerID);
	}
	@SuppressLint("HandlerLeak")
	Handler mhandler=new Handler()
	{
		public void handleMessage(Message msg)
	    {           	
	    	switch(msg.what)
	    	{
	    	case 40:
	    	case 41:
	    		refresh();
	    		break;
	    	case 42:
	    		// The notice appears only for a code 42 that follows a delete tap; the flag is
	    		// cleared either way, so later code-42 messages stay silent.
	    		if(isDelete)
	    			showMessage(R.string.timerDel);
	    		isDelete=false;
	    		refresh();
	    		break;
	    	}
	    }
	};
	@Override
	protected void onResume()
	{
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
    
	private void refresh()
	{
		timerlist.clear();
		if(m_service!=null)
		{
			for (TimerInfo timerInfo : m_service.myTimerlist)
			{
				timerlist.add(timerInfo);
			}
		}
		mAdapter.notifyDataSetChanged();
		// After an add request, jumps to the end, e.g. setSelection(4) with four timers; isAdd is
		// cleared here, so this happens only on the first refresh after returning, whether or not
		// a timer was saved.
		if(isAdd)
		{
			m_listview.setSelection(timerlist.size());
			isAdd=false;
		}
		else
		{
			// Otherwise returns to the first row that was visible when scrolling last stopped.
			m_listview.setSelection(editPosition);
		}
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
			// The list is capped at 30 timers: with 30 shown, a notice appears and the add screen
			// does not open; with 29 it opens.
			if(timerlist.size()>=30)
			{
				showMessage(R.string.timer_limit);
				return;
			}
			isAdd=true;
			Intent intent=new Intent(this,TimerListOption.class);
			Bundle bundle=new Bundle();
			// Marks the request as "new"; onItemClick sends "edit" instead, together with the
			// timer's ID.
			bundle.putString("startby", "new");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		case R.id.timerlist_edit_item_arrow_delete:
			// Set before the delete call so that the flag is already true if the service's reply
			// arrives.
			isDelete=true;
			this.deleteTimer(v);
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
			mBtnLeft.setText(R.string.back);
			mBtnLeft.setOnClickListener(this);
			
			//标题
			mTitleTv=(TextView)mTitleBar.findViewById(R.id.tv_title_name);
			mTitleTv.setText(R.string.mainmenu_time);
			
			mBtnRight=(Button)mTitleBar.findViewById(R.id.btn_right);
			mBtnRight.setVisibility(Button.VISIBLE);
			mBtnRight.setText(R.string.add);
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Temp temp=null;
			View view=convertView;
			if (convertView==null)
			{
				temp=new Temp();
				view=mInflater.inflate(R.layout.timer_list_edit_item, null);
				temp.iv=(ImageView)view.findViewById(R.id.timerlist_edit_item_iv);
				temp.text1=(TextView)view.findViewById(R.id.timerlist_edit_item_tv);
				temp.text2_state=(TextView)view.findViewById(R.id.timerlist_edit_item_tv_state);
				temp.btn_arrow_delete=(Button)view.findViewById(R.id.timerlist_edit_item_arrow_delete);
				view.setTag(temp);
			}else
			{
				temp=(Temp)view.getTag();
			}
			
			TimerInfo ti=this.getItem(position);
			temp.iv.setImageResource(R.drawable.ic_timer);
			temp.text1.setText(ti.timerName);
			temp.text2_state.setText(TimerInfo.getTimeStr(ti.hour, ti.minute));
			// Tag and listener are rebound on every call because a recycled delete button still
			// carries the previous row's timer.
			temp.btn_arrow_delete.setTag(ti);
			temp.btn_arrow_delete.setOnClickListener(TimerListEdit.this);
			
			return view;
		}	
	}
	static final class Temp
	{
		ImageView iv;
		TextView text1;
		TextView text2_state;
		Button btn_arrow_delete;
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) 
	{
		// The position indexes timerlist directly, which matches what the row shows because
		// getItem reads the same list.
		TimerInfo ti=timerlist.get(position);
		Intent intent=new Intent(this,TimerListOption.class);
		Bundle bundle=new Bundle();
		bundle.putString("startby", "edit");
		// The option screen identifies the timer by its timerID, passed under the key "timermask".
		bundle.putInt("timermask", ti.timerID);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// 0 is SCROLL_STATE_IDLE, so the position is saved only once the list is at rest.
		if(scrollState==0)
		{
			editPosition=firstItem;
		}	
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// Updated on every scroll frame and copied to editPosition when scrolling stops.
		firstItem=firstVisibleItem;
	}	
}
