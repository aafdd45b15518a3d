/*
 * An editable account list built the same way as UserList, plus delete buttons and an add button.
 * Tapping a row opens UserListOption with "startby" set to "edit" and the account. The add button
 * opens UserListOption with "new", but only for the super user and only while fewer than six
 * accounts are listed. A delete asks the service to remove the account, and its reply refreshes
 * the list through mhandler.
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
import com.obmetra.main.ic.model.AccountModle;

import java.util.LinkedList;
import java.util.List;

public class UserListEdit extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private MyAdapter mAdapter;
    private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;
	private ListView m_listview;
	LayoutInflater mInflater;
	ShService m_service;
	private List<AccountModle> userlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) this.getApplication()).getShService();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_list_edit);
		mInflater= LayoutInflater.from(this);
		// A LinkedList is created before initData, so the adapter never sees a null list while the
		// screen is alive.
		userlist = new LinkedList<AccountModle>();
		initTitleBar();
		initData();
	}
	
	private void initData(){
		m_listview = (ListView) findViewById(R.id.userlist);
		mAdapter = new MyAdapter();
		m_listview.setAdapter(mAdapter);
		m_listview.setOnItemClickListener(this);
		
	}
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 50 and 52 only refresh. 51 also shows delSucc, but only if a delete click set
			// isDelete, and then clears the flag so later 51 replies stay silent.
			switch(msg.what){
			case 50:
			case 52:
				refresh();
				break;
			case 51:
				if(isDelete)
				showMessage(R.string.delSucc);
				refresh();
				isDelete = false;
				break;
				
			}
		}
		
	};
	
	@Override
	protected void onResume() {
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
	/**
	 * Set on every delete button click, even when deleteUser sends nothing. It stays true until
	 * the next 51 reply.
	 */
	boolean isDelete;
	private void deleteUser(View v){
		// Only a current user matching the super user (ignoring case) may delete. The target comes
		// from the button tag set in getView, and the super user account itself is never sent to
		// DeleteUser.
		if(m_service.getUser1().equalsIgnoreCase(m_service.getsuperUser())){
			AccountModle select= (AccountModle) v.getTag();
			if(!select.accountName.equalsIgnoreCase(m_service.getsuperUser()) ){
				m_service.DeleteUser(select);
			}else
				return;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			if(m_service.getUser1().equalsIgnoreCase(m_service.getsuperUser())){
				// Adding is allowed only while the list is below six. With five accounts the
				// option screen opens and this one finishes; with six, userLimit is shown.
				if(userlist.size()<6){
					Intent intent = new Intent(this,UserListOption.class);
					Bundle data = new Bundle();
					data.putString("startby", "new");
					intent.putExtras(data);
					startActivity(intent);
				    finish();
				}else{
					showMessage(R.string.userLimit);
				     return ;
				}
			}
			break;
		// Delete button clicks arrive here because getView makes this activity the listener of
		// each visible delete button.
		case R.id.userlist_edit_item_arrow_delete:
			isDelete = true;
			deleteUser(v);
			break;
		}

	}
	
	private void initTitleBar(){
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.userInfo);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.add);
		mBtnRight.setOnClickListener(this);
	}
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
			Temp temp = new Temp();
			View view = null;
				if(convertView==null){
					temp = new Temp();
					view = mInflater.inflate(R.layout.user_list_edit_item, null);
					temp.iv = (ImageView)view.findViewById(R.id.userlist_edit_item_iv);
					temp.text1 = (TextView) view.findViewById(R.id.userlist_edit_item_tv);
					temp.btn_arrow_delete=(Button) view.findViewById(R.id.userlist_edit_item_arrow_delete);
				    view.setTag(temp);
				}else{
					temp = (Temp) convertView.getTag();
					view=convertView;
				}
				AccountModle mk = getItem(position);
				temp.iv.setImageResource(R.drawable.dooya_user);
				temp.text1.setText(mk.accountName);
				// Visibility is set in every branch because recycled rows keep the previous row's
				// state. The button is shown only to the super user (case-sensitive check here)
				// and hidden for accounts named "admin" in any case. Its tag carries the account
				// that deleteUser reads.
				if(m_service.getUser1().equals(m_service.getsuperUser())){		 
					if(mk.accountName.equalsIgnoreCase("admin")){
						temp.btn_arrow_delete.setVisibility(View.GONE);
					}else{
						temp.btn_arrow_delete.setVisibility(View.VISIBLE);
						temp.btn_arrow_delete.setTag(mk);
						temp.btn_arrow_delete.setOnClickListener(UserListEdit.this);
					}
				}else{       		 
					temp.btn_arrow_delete.setVisibility(View.GONE);
				}
				
            return view;
		}
		
	}
	
	 static final class Temp{
		 ImageView iv;
		 TextView text1;
		 Button btn_arrow_delete;
	 }
	
	/**
	 * Rebuilds the list with the same filter as UserList: every account for the super user,
	 * otherwise only the first account matching the current user.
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
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes userlist directly, which is the list the adapter displays.
		AccountModle user = userlist.get(position);
		Intent intent = new Intent(this,UserListOption.class);
		Bundle data = new Bundle();
		data.putString("startby", "edit");
		data.putSerializable("usermask",user);
		intent.putExtras(data);
		startActivity(intent);
	}
}
