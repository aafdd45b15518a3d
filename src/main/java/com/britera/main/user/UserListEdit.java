/*
 * Editable form of the account list, filled from ShService's mAccountList the same way the
 * read-only list is. The super user can add an account, open one for editing, or delete any
 * account but the super user, and UserListOption does the add and the edit. Service messages 50 to
 * 52 reach mhandler only while the screen is resumed and rebuild the list. A delete request goes
 * out through DeleteUser, and its outcome arrives as message 52.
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
import com.britera.main.ic.model.AccountModle;

import java.util.LinkedList;
import java.util.List;

public class UserListEdit extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button mBtnLeft, mBtnRight;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private MyAdapter mAdapter;
	private ListView m_listview;
	ShService m_service;
	LayoutInflater mInflater;
	
	private List<AccountModle> userlist;
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			// Message 52 is reported as a successful delete only when this screen started the
			// deletion. The flag is then cleared.
			switch (msg.what) {
			case 50:
				refresh();
				break;
			case 51:
				refresh();
				break;
			case 52:
				if (isDelete)
					showMessage(R.string.delSucc);
				refresh();
				isDelete = false;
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
		setContentView(R.layout.user_list_edit);
		mInflater = LayoutInflater.from(this);
		userlist = new LinkedList<AccountModle>();
		initTitleBar();
		initData();

	}

	private void initData() {
		m_listview = (ListView) findViewById(R.id.userlist);
		mAdapter = new MyAdapter();
		m_listview.setAdapter(mAdapter);
		m_listview.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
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

	/**
	 * Set just before DeleteUser so that the next 52 shows the delete message.
	 */
	boolean isDelete;

	/**
	 * Acts only when the logged-in user matches the super user, ignoring case, and the target is
	 * not the super user itself; otherwise nothing is sent. The target is the AccountModle that
	 * getView stored in the button's tag.
	 */
	private void deleteUser(View v) {
		String userName = m_service.getUser1();
		if (userName.equalsIgnoreCase(m_service.getsuperUser())) {
			// 超级用户
			AccountModle one = (AccountModle) v.getTag();
			if (!one.accountName.equalsIgnoreCase(m_service.getsuperUser())) {
				m_service.DeleteUser(one);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right:
				String userName = m_service.getUser1();
				if (userName.equalsIgnoreCase(m_service.getsuperUser())) { // 超级用户
					// Six accounts is the ceiling: with six or more listed, the add screen isn't
					// opened. Only the super user reaches this check, and for that user userlist
					// holds every account. For any other user the button does nothing.
					if (userlist.size() >= 6) {
						showMessage(R.string.userLimit);
						return;
					}
					// Opened with "startby" set to "new"; this screen finishes, so leaving the add
					// screen doesn't return here.
					Intent intent = new Intent(UserListEdit.this, UserListOption.class);
					Bundle b = new Bundle();
					b.putString("startby", "new");
					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
				break;
			case R.id.userlist_edit_item_arrow_delete:
				isDelete = true;
				deleteUser(v);
				break;
			default:
				break;
		}

	}

	private void initTitleBar() {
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

	/**
	 * Same rule as the read-only list: every account for the super user, matched case-sensitively,
	 * and for anyone else only the first account whose name equals the current user.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped position indexes userlist directly, matching the adapter's rows; the account
		// is passed serialized under "usermask", with "startby" set to "edit".
		AccountModle one = userlist.get(position);
		Intent intent = new Intent(UserListEdit.this, UserListOption.class);
		Bundle b = new Bundle();
		b.putString("startby", "edit");
		b.putSerializable("usermask", one);
		intent.putExtras(b);
		startActivity(intent);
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Temp temp = new Temp();
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.user_list_edit_item,
						null);
				temp.iv = (ImageView) convertView.findViewById(R.id.userlist_edit_item_iv);
				temp.text1 = (TextView) convertView.findViewById(R.id.userlist_edit_item_tv);
				temp.btn_arrow_delete = (Button) convertView.findViewById(R.id.userlist_edit_item_arrow_delete);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			final AccountModle one = getItem(position);
			temp.iv.setImageResource(R.drawable.dooya_user);
			temp.text1.setText(one.accountName);

			// The delete button is shown only to the super user, and it is hidden on the row named
			// "admin" in any case. Rows are recycled, so visibility, tag and listener are set on
			// every bind to make a reused row match its current account.
			if (m_service.getUser1().equals(m_service.getsuperUser())) { // 当前用户为超级用户
				if (one.accountName.equalsIgnoreCase("admin")) { // 编辑为超级用户
					temp.btn_arrow_delete.setVisibility(View.GONE);
				} else { // 编辑非超级用户
					temp.btn_arrow_delete.setVisibility(View.VISIBLE);
					temp.btn_arrow_delete.setTag(one);
					// Clicks reach onClick, which dispatches on the button's id to deleteUser.
					temp.btn_arrow_delete.setOnClickListener(UserListEdit.this);
				}
			} else { // 当前用户为非超级用户
				temp.btn_arrow_delete.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	static final class Temp {
		ImageView iv;
		TextView text1;
		Button    btn_arrow_delete;
	}
}
