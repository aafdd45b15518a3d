/*
 * Shows a read-only list of accounts held by the shared service. refresh rebuilds the list from
 * the service's mAccountList: the super user sees every account, and any other user sees only
 * their own. The list is rebuilt on each onResume and whenever the handler gets 50, 51 or 52 while
 * the screen is resumed. The right button opens UserListEdit.
 */
package com.obmetra.main.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.obmetra.main.ic.model.AccountModle;

import java.util.ArrayList;
import java.util.List;

public class UserList extends BaseActivity implements View.OnClickListener {
	private MyAdapter mAdapter;
    private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;
	private ListView m_listview;
	LayoutInflater mInflater;
	ShService m_service;
	private List<AccountModle> userlist = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) this.getApplication()).getShService(); 	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_list);
		mInflater= LayoutInflater.from(this);
		// Created before initData, so the adapter always has a list to count.
		userlist = new ArrayList<AccountModle>();
		initTitleBar();
		initData();
	}
	
	private void initData(){
		m_listview = (ListView) findViewById(R.id.userlist);
		mAdapter = new MyAdapter();
		m_listview.setAdapter(mAdapter);
		
	}
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 50:
			case 51:
			case 52:
				refresh();
				break;
			}
		}

	};
	
	/**
	 * Clears the list and refills it from mAccountList using case-sensitive comparisons. A
	 * non-super user's loop stops at the first account named like them, so at most one entry is
	 * added. If the service is null, the list stays empty.
	 */
	private void refresh(){
		userlist.clear();
		if(m_service!=null){
			for(AccountModle usermaks : m_service.mAccountList){
				if(m_service.getUser1().equals(m_service.getsuperUser())){		 
					userlist.add(usermaks);
				}else if(usermaks.accountName.equals(m_service.getUser1())){
					userlist.add(usermaks);
					break;
				}
			}
		}
		// Called on every refresh, including the empty case, so the ListView never shows stale
		// rows.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		// The handler is registered before the first refresh, so replies that arrive during or
		// after it are not missed.
		if(m_service!=null)
			m_service.set_activity_handler(mhandler);
		refresh();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(m_service!=null)
			m_service.set_activity_handler(null);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(userlist!=null)
			userlist=null;
		System.gc();
		super.onDestroy();
	}
	
	private void initTitleBar(){
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.userInfo);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.edit);
		mBtnRight.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this,UserListEdit.class);
			startActivity(intent);
			break;
		}

	}
	/**
	 * Reads userlist directly and uses row positions as ids, so it relies on refresh calling
	 * notifyDataSetChanged after every change.
	 */
	private class MyAdapter extends BaseAdapter{
	
		@Override
		public int getCount() {
			return userlist.size();
		}

		@Override
		public AccountModle getItem(int position) {
			return userlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Temp temp;
				View view = null;
				// Only a freshly inflated row gets a new Temp holder in its tag. Recycled rows
				// reuse their holder, and the icon and name are set again for the current
				// position.
				if(convertView==null){
					temp = new Temp();
					view = mInflater.inflate(R.layout.user_list_item, null);
					temp.iv = (ImageView) view.findViewById(R.id.userlist_item_iv);
					temp.btn = (TextView) view.findViewById(R.id.userlist_item_tv);
				    view.setTag(temp);
				}else{
					temp = (Temp) convertView.getTag();
					view=convertView;
				}
				AccountModle mk = getItem(position);
				temp.iv.setImageResource(R.drawable.dooya_user);
				temp.btn.setText(mk.accountName);
            return view;
		}
		
	}
	
	 /**
	  * Holds a row's views so recycled rows skip findViewById.
	  */
	 static final class Temp{
		 ImageView iv;
		 TextView btn; 
	 }
}
