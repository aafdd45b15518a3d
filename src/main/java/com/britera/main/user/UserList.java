/*
 * Shows the accounts held by ShService as a read-only list. The super user sees every account in
 * mAccountList, and any other user sees only the entry with their own name. refresh rebuilds the
 * list on each resume and whenever the service sends 50, 51 or 52 to mhandler, which is registered
 * only while the screen is in the foreground. The right title button opens UserListEdit.
 */
package com.britera.main.user;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.model.AccountModle;

import java.util.ArrayList;
import java.util.List;

public class UserList extends BaseActivity implements View.OnClickListener {
	private Button mBtnLeft, mBtnRight;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private MyAdapter mAdapter;
	private ListView m_listview;
	ShService m_service;
	LayoutInflater mInflater;
	
	/**
	 * Backing list for MyAdapter; it is created in onCreate before the adapter is attached,
	 * because getCount reads its size.
	 */
	private List<AccountModle> userlist = null;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		// Messages 50, 51 and 52 all lead to the same rebuild of the list.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50:
			case 51:
			case 52://刷新用户列表
				refresh();

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication()).getShService();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_list);
		mInflater = LayoutInflater.from(this);
		userlist = new ArrayList<AccountModle>();
		initTitleBar();
		initData();

	}

	private void initData() {
		m_listview = (ListView) findViewById(R.id.userlist);
		mAdapter = new MyAdapter();
		m_listview.setAdapter(mAdapter);
	}

	/**
	 * Empties and refills userlist on every call, so the view mirrors mAccountList. The super-user
	 * test uses case-sensitive equals. Any other user gets at most one row, because the loop stops
	 * at the first account whose name matches getUser1. Without a service the list stays empty.
	 */
	private void refresh() {
		userlist.clear();
		if (m_service != null) {
			for (AccountModle am : m_service.mAccountList) {
				if (m_service.getUser1().equals(m_service.getsuperUser())) {
					userlist.add(am);
				} else {
					if (am.accountName.equals(m_service.getUser1())) {
						userlist.add(am);
						break;
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// The handler is registered before refresh, so updates sent from this point on reach the
		// screen.
		if (m_service != null)
			m_service.set_activity_handler(mhandler);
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
		if (userlist != null) {
			userlist = null;
		}
		System.gc();
		super.onDestroy();
	}

	private void initTitleBar() {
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
			Intent intent = new Intent(UserList.this, UserListEdit.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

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

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			Temp temp;
			// Rows are recycled; Temp keeps the looked-up views in the row's tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.user_list_item, null);
				temp.iv = (ImageView) convertView.findViewById(R.id.userlist_item_iv);
				temp.btn = (TextView) convertView.findViewById(R.id.userlist_item_tv);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			final AccountModle one = getItem(position);
			temp.iv.setImageResource(R.drawable.dooya_user);
			temp.btn.setText(one.accountName);
			return convertView;
		}

	}

	static final class Temp {
		ImageView iv;
		TextView btn;
	}

}
