/*
 * Shows the app's main menu as a six-row list of icon and label pairs and opens the matching
 * screen when a row is tapped. On creation it takes the shared ShService from the application and
 * points it at the cloud address when not in router mode. It then builds the row labels and wires
 * up the title bar and the list. Leaving always goes through LogoutTask. The logout button sets
 * isLogout, so only this screen finishes. Confirming the back-key dialog leaves isLogout false, so
 * the whole activity stack is popped. In both cases the service socket is closed first.
 */
package com.britera.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.britera.main.datas.ShActivityManager;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShConfig;
import com.britera.main.datas.ShService;
import com.britera.main.favorite.FavoriteList;
import com.britera.main.ic.room.RoomListActivity;
import com.britera.main.scene.SceneListSimpleActivity;
import com.britera.main.setting.ShSettings;
import com.britera.main.timer.TimerList;
import com.videogo.openapi.EzvizAPI;

import java.util.ArrayList;

public class MainListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Context mContext;
	private ArrayList<String> mMainNameList;
	/**
	 * Row labels, icons and the onItemClick cases share one order, index 0 favorite through 5
	 * settings, so all three must be reordered together.
	 */
	private int[] mMainNameArr = { R.string.mainmenu_favorite,
			R.string.mainmenu_scene, R.string.mainmenu_myhome,
			R.string.mainmenu_time, R.string.mainmenu_secure,
			R.string.mainmenu_setting };
	private int[] mMainIconArr = { R.drawable.ic_favorite, R.drawable.ic_scene,
			R.drawable.ic_room, R.drawable.ic_timer, R.drawable.secure_camera,
			R.drawable.ic_setting };
    private ShService mService;

	LayoutInflater mInflater;
	private RelativeLayout mTitleBar;
	private Button mBtnRight;

	private ListView mLvMain;
	private TextView mTitleTv;
	/**
	 * True only between a logout-button press and LogoutTask's onPostExecute; it decides whether
	 * every activity is popped or only this one finishes.
	 */
	private boolean isLogout = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		mContext = this;
		mService = ((ShApplication) getApplication()).getShService();
		if (mService != null) {
			// Outside router mode the service is pointed at the cloud IP and port before any menu
			// screen uses it.
			if (mService.isRouter != true) {
				mService.setRouterIPPort(ShService.mCloudIp,
						ShService.mCloudPort);
			}

		}
		if (mMainNameList == null) {
			mMainNameList = new ArrayList<String>();
		}
		// Resolves each label id to text; the resulting list size of 6 is what the adapter's
		// getCount reports.
		for (int i = 0; i < mMainNameArr.length; i++) {
			mMainNameList.add(mContext.getResources().getString(mMainNameArr[i])
					.toString());
		}
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainlist);
		mInflater = LayoutInflater.from(this);
		// Both look up views by id, so they can run only after setContentView.
		initTitleBar();
		initData();

	}

	private void initData() {
		mLvMain = (ListView) this.findViewById(R.id.lv_main);
		mLvMain.setAdapter(new MyAdapter());
		mLvMain.setOnItemClickListener(this);
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) this.findViewById(R.id.dooya_home_title_bar);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.logout);
		mBtnRight.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.title);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			if (mService != null) {
				// Demo mode skips LogoutTask and simply finishes this screen.
				if (mService.m_demo) {
					finish();
				} else {
					isLogout = true;
					new LogoutTask().execute();
				}
			}
			break;
		}
	}

	/**
	 * The confirm dialog is built only for the back key, which it consumes; other keys are handed
	 * to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.tips));
		builder.setMessage(getResources().getString(R.string.confirm_exit));
		builder.setPositiveButton(
				getResources().getString(R.string.ok_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new LogoutTask().execute();
					}
				});
		builder.setCancelable(true);
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		    mService.closeSocket();
            // A back-key exit, with isLogout false, clears the whole stack. A logout-button press
            // leaves the other activities in place and only finishes this one.
            if(!isLogout){
                ShActivityManager.getScreenManager().popAllActivity();
            }
            // Reset so that a later back-key exit pops the stack again.
            isLogout = false;
			finish();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			Intent intent = new Intent(this, FavoriteList.class);
			startActivity(intent);
			break;
		case 1:
			Intent sceneList = new Intent(this, SceneListSimpleActivity.class);
			startActivity(sceneList);
			break;
		case 2:
			Intent roomList = new Intent(this, RoomListActivity.class);
			startActivity(roomList);
			break;
		case 3:
			Intent timer = new Intent(this, TimerList.class);
			startActivity(timer);
			break;
		case 4:
			// The secure row opens the EzvizAPI login page instead of an activity, setting the
			// stored token first when one exists.
			EzvizAPI mEzvizAPI = EzvizAPI.getInstance();
			String token = ShConfig.getToken(this);
			if (token != null) {
				mEzvizAPI.setAccessToken(token);
			}
			mEzvizAPI.gotoLoginPage(false);
			break;
		case 5:
			Intent setting = new Intent(this, ShSettings.class);
			startActivity(setting);
			break;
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
			// Rows are recycled: a new row caches its ImageView and TextView in a Temp tag, and a
			// reused row reads them back instead of searching again.
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.myhome_list_item, null);
				temp.iv = (ImageView) convertView
						.findViewById(R.id.myhome_list_item_iv);
				temp.btn = (TextView) convertView
						.findViewById(R.id.myhome_list_item_tv);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			// Icon and label are taken from the arrays by position, so mMainIconArr and
			// mMainNameArr must be at least as long as mMainNameList.
			temp.iv.setImageResource(mMainIconArr[position]);
			temp.btn.setText(mMainNameArr[position]);
			return convertView;
		}
	}

	final static class Temp {
		ImageView iv;
		TextView btn;

	}
}
