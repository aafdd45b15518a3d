/*
 * Shows the main menu after login as a list of five entries built from two parallel resource
 * arrays, tagging each row with its string id so onItemClick can open the matching screen. The
 * title bar button logs out through LogoutTask, or simply finishes in demo mode. Any key press
 * asks to confirm exit, which stops the service and closes all activities. isLogout tells the exit
 * dialog whether a logout is in progress.
 */
package com.obmetra.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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

import com.iosdialog.widget.AlertDialog;
import com.britera.main.R;
import com.obmetra.main.datas.ShActivityManager;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.favorite.FavoriteList;
import com.obmetra.main.ic.room.RoomListActivity;
import com.obmetra.main.scene.SceneListSimpleActivity;
import com.obmetra.main.setting.ShSettings;
import com.obmetra.main.timer.TimerList;

import java.util.ArrayList;

public class MainListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * mMainNameArr and mMainIconArr are parallel: the same index gives one entry's text and icon,
	 * and their order is the list order. A new entry needs both arrays and an onItemClick case.
	 */
	private int[] mMainNameArr = { R.string.mainmenu_favorite,
			R.string.mainmenu_scene, R.string.mainmenu_myhome,
			R.string.mainmenu_time, R.string.mainmenu_setting };

	private int[] mMainIconArr = { R.drawable.ic_favorite, R.drawable.ic_scene,
			R.drawable.ic_room, R.drawable.ic_timer, R.drawable.ic_setting };

	/**
	 * Filled from mMainNameArr in onCreate; its size sets getCount, and getView indexes both
	 * arrays by position, so the three lengths must match.
	 */
	private ArrayList<String> mMainNameList;

	private ShService mService;
	private Context mContext;
	private ListView mLvMain;
	private Button mBtnRight;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	/**
	 * Set by the logout button before LogoutTask runs; with it true, LogoutTask skips
	 * ClearToMainLoginActivity and the exit dialog skips popping all activities, and both reset it
	 * to false.
	 */
	private boolean isLogout = false;
	LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		mActivity = this;
		super.onCreate(savedInstanceState);
		mContext = this;
		mService = ((ShApplication) getApplication()).getShService();

		// 主菜单的文本获取
		if (mMainNameList == null) {
			mMainNameList = new ArrayList<String>();
		}
		for (int i = 0; i < mMainNameArr.length; i++) {
			mMainNameList.add(mContext.getResources()
					.getString(mMainNameArr[i]).toString());
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mainlist);
		mInflater = LayoutInflater.from(this);

		initTitleBar();
		initData();
	}

	private void initData() {

		mLvMain = (ListView) findViewById(R.id.lv_main);

		mLvMain.setAdapter(new MyAdapter());
		mLvMain.setOnItemClickListener(this);

	}

	private void initTitleBar() {

		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_home_title_bar);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.logout);
		mBtnRight.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.title);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:

			if (mService != null) {

				if (mService.m_demo) {
					// In demo mode the screen just finishes; the service is not stopped and the
					// socket stays open.
					this.finish();
				} else {
					isLogout = true;
					// doInBackground does nothing, so all of the logout work runs on the UI thread
					// in onPostExecute.
					new LogoutTask().execute();

				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any key press shows the exit confirmation. The back key is consumed here; other keys are
	 * still passed to super.onKeyDown, so their default key handling also runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 确认后停止服务并结束所有Activity
		AlertDialog alert = new AlertDialog(this).builder();
		alert.setTitle(getResources().getString(R.string.tips));
		alert.setMessage(getResources().getString(R.string.confirm_exit));
		alert.setPositiveButton(getResources().getString(R.string.ok_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						((ShApplication) getApplication()).shStop_service();
						// Stops the service in every case; all activities are popped and this one
						// finishes only when no logout is in progress.
						if (!isLogout) {
						
							ShActivityManager.getScreenManager()
									.popAllActivity();
							finish();

						}
						isLogout = false;

					}
				});
		alert.setCancelable(true);
		alert.setNegativeButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		alert.show();

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			((ShApplication) getApplication()).shStop_service();
			if (mService != null) {
				mService.closeSocket();
			}
			if (!isLogout) {
				((ShApplication) getApplication()).ClearToMainLoginActivity();

			}
			isLogout = false;
			finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMainNameList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMainNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Temp temp;

			// Each row view is inflated once and its child views are cached in a Temp held as the
			// default tag; recycled views reuse that holder.
			if (convertView == null) {
				temp = new Temp();
				View view = mInflater.inflate(R.layout.myhome_list_item, null);
				temp.icon = (ImageView) view.findViewById(R.id.myhome_list_item_iv);
				temp.label = (TextView) view.findViewById(R.id.myhome_list_item_tv);
				view.setTag(temp);
				convertView = view;
			} else {
				temp = (Temp) convertView.getTag();
			}

			// The string id is stored under key -1 on every bind, so a recycled view always
			// carries the id of the row it now shows; position 2, for example, gives
			// mainmenu_myhome.
			convertView.setTag(-1, mMainNameArr[position]);
			temp.icon.setImageResource(mMainIconArr[position]);
			temp.label.setText(mMainNameArr[position]);

			return convertView;
		}

	}

	/**
	 * Holder for one row's icon and label, so getView finds each child view once.
	 */
	static final class Temp {

		ImageView icon;
		TextView label;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Dispatches on the id tagged in getView rather than on position; mainmenu_myhome, for
		// example, opens RoomListActivity, and an unmatched id does nothing.
		int index = (Integer) view.getTag(-1);
		switch (index) {
		case R.string.mainmenu_favorite:
			startActivity(new Intent(this, FavoriteList.class));
			break;
		case R.string.mainmenu_setting:
			startActivity(new Intent(this, ShSettings.class));
			break;
		case R.string.mainmenu_time:
			startActivity(new Intent(this, TimerList.class));
			break;
		case R.string.mainmenu_scene:
			startActivity(new Intent(this, SceneListSimpleActivity.class));
			break;
		case R.string.mainmenu_myhome:
			startActivity(new Intent(this, RoomListActivity.class));
			break;
		default:
			break;
		}
	}

}
