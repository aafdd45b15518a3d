package com.britera.main.timer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.datas.TimerInfo;

public class TimerListOption extends BaseActivity implements OnClickListener, OnItemClickListener {

	final static private int RESULT_FOR_RENAME = 1;
	final static private int RESULT_FOR_SCENE = 2;
	final static private int RESULT_FOR_TIME = 3;
	final static private int RESULT_FOR_REPREAT = 4;

	private final static int[] mNameArr = { R.string.timer_list_option_name, R.string.timer_list_option_select_scene,
			R.string.timer_list_option_datetime, R.string.timer_list_option_repeat };

	private final static int[] mIconArr = { R.drawable.time_tips, R.drawable.ic_scene, R.drawable.ic_timer,
			R.drawable.time_repeat };

	private final static String[] weeks = { "1", "2", "3", "4", "5", "6", "7" };

	private ListView m_listview;
	private Resources m_resources;
	private ShService m_service;

	private boolean[] m_repeatMulFlags;
	private TimerInfo timerdata = null;
	private String m_startby;

	private MyAdapter mAdapter;
	LayoutInflater mInflater;

	private int m_saveErrorMessage = 0;
	private char m_sceneId = 0;
	private char mTimerId = 0;

	private boolean mIsNewDateTime;

	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;

	@Override
	protected void onPause() {
		if (m_service != null) {
			m_service.set_activity_handler(null);
		}
		System.gc();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
		}
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);

		m_service = ((ShApplication) getApplication()).getShService();
		m_resources = getResources();

		Intent i = getIntent();
		Bundle b = i.getExtras();
		m_startby = b.getString("startby");

		if (m_startby.equals("new")) {
			timerdata = new TimerInfo();
			timerdata.timerStatus = '\u0001';
			m_repeatMulFlags = new boolean[7];
			m_sceneId = 0;
		} else {
			mTimerId = (char) b.getInt("timermask");
			timerdata = m_service.get_timer(mTimerId);
			m_repeatMulFlags = TimerInfo.getRepeat(timerdata.timerWeekRepeat);
			m_sceneId = timerdata.sceneId;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timer_list_option);
		mInflater = LayoutInflater.from(this);
		initTitleBar();
		initData();
	}

	private void initData() {

		m_listview = (ListView) findViewById(R.id.timerlist_option);

		mAdapter = new MyAdapter();

		m_listview.setAdapter(mAdapter);
		m_listview.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_FOR_RENAME:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle bundle = data.getExtras();
				timerdata.timerName = bundle.getString("timername_ret");
				break;
			}
			break;
		case RESULT_FOR_SCENE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				m_sceneId = data.getExtras().getChar("sceneid");
				timerdata.sceneId = m_sceneId;
				break;
			}
			break;
		case RESULT_FOR_TIME:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle bundle = data.getExtras();
				timerdata.hour = (char) bundle.getInt("timerhour");
				timerdata.minute = (char) bundle.getInt("timerminute");
				mIsNewDateTime = true;
				break;
			}
			break;
		case RESULT_FOR_REPREAT:
			switch (resultCode) {
			case Activity.RESULT_OK:
				boolean[] array = data.getExtras().getBooleanArray("timername_ret");
				for (int i = 0; i < array.length; i++) {
					m_repeatMulFlags[i] = array[i];
				}
				timerdata.setRepeat(array);
				break;
			}
			break;
		}
		mAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			getAction();
			break;

		default:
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
		if (m_startby.equals("new")) {
			mTitleTv.setText(R.string.timer_add);
		} else {
			mTitleTv.setText(R.string.timer_edit);
		}
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.save);
		mBtnRight.setOnClickListener(this);
	}

	private void getAction() {
		if (m_startby.compareToIgnoreCase("edit") == 0) {

			TimerInfo one = new TimerInfo();
			one.timerID = timerdata.timerID;
			one.timerStatus = timerdata.timerStatus;
			one.timerWeekRepeat = timerdata.timerWeekRepeat;
			one.hour = timerdata.hour;
			one.minute = timerdata.minute;
			one.timerName = timerdata.timerName.trim();
			one.sceneId = timerdata.sceneId;
			m_service.timerUpdate(one);

		} else {

			if (timerdata.timerName != null && timerdata.timerName.length() > 0) {
				if (isNameExist()) {
					showMessage(R.string.timer_exist);
				} else {
					if (timerdata.sceneId > 0) {
						if (!m_startby.equals("new")) {
							TimerInfo one = new TimerInfo();
							one.timerID = '\0';
							one.timerStatus = timerdata.timerStatus;
							one.timerWeekRepeat = (char) (timerdata.timerWeekRepeat | 0x80);
							one.hour = timerdata.hour;
							one.minute = timerdata.minute;
							one.timerName = timerdata.timerName;
							one.sceneId = m_sceneId;
							m_saveErrorMessage = 1; // the host refuses a new timer for its name
							m_service.timerAdd(one);
						} else {
							if (mIsNewDateTime) {
								TimerInfo one = new TimerInfo();
								one.timerID = '\0';
								one.timerStatus = timerdata.timerStatus;
								one.timerWeekRepeat = (char) (timerdata.timerWeekRepeat | 0x80);
								one.hour = timerdata.hour;
								one.minute = timerdata.minute;
								one.timerName = timerdata.timerName;
								one.sceneId = m_sceneId;
								m_saveErrorMessage = 1;
								m_service.timerAdd(one);
							} else {
								showMessage(getResources().getString(R.string.edit) + m_resources.getText(mNameArr[2]));
							}
						}
					} else {
						showMessage(getResources().getString(R.string.edit) + m_resources.getText(mNameArr[1]));
					}
				}
			} else {
				showMessage(getResources().getString(R.string.edit) + m_resources.getText(mNameArr[0]));
			}

		}
	}

	private boolean isNameExist() {
		if (m_service != null)
			for (TimerInfo t : m_service.myTimerlist) {
				if (t.timerName.trim().equals(timerdata.timerName)) {
					return true;
				}
			}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0: {
			Intent intent = new Intent(TimerListOption.this, TimerOptionRename.class);
			Bundle b = new Bundle();
			b.putString("timername", timerdata.timerName);
			intent.putExtras(b);
			startActivityForResult(intent, RESULT_FOR_RENAME);
			break;
		}
		case 1: {
			Intent intent = new Intent(TimerListOption.this, TimerSceneActivity.class);
			Bundle b = new Bundle();
			b.putString("by", "timer");
			b.putChar("sceneid", m_sceneId);
			intent.putExtras(b);
			startActivityForResult(intent, RESULT_FOR_SCENE);
			break;
		}
		case 2: {
			Intent intent = new Intent(TimerListOption.this, TimerOptionRename1.class);
			Bundle b = new Bundle();
			b.putInt("timerhour", timerdata.hour);
			b.putInt("timerminute", timerdata.minute);
			intent.putExtras(b);
			startActivityForResult(intent, RESULT_FOR_TIME);
			break;
		}
		case 3: {
			Intent intent = new Intent(TimerListOption.this, DateActivity.class);
			Bundle b = new Bundle();
			b.putBooleanArray("timerarray", m_repeatMulFlags);
			b.putString("startby", m_startby);
			intent.putExtras(b);
			startActivityForResult(intent, RESULT_FOR_REPREAT);
			break;
		}
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNameArr.length;
		}

		@Override
		public Integer getItem(int position) {
			return position;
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
				convertView = mInflater.inflate(R.layout.timer_list_option_item, null);
				temp.iv = (ImageView) convertView.findViewById(R.id.timerlist_option_item_iv);
				temp.text1 = (TextView) convertView.findViewById(R.id.timerlist_option_item_tv);
				temp.text2_state = (TextView) convertView.findViewById(R.id.timerlist_option_item_tv_state);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			temp.iv.setBackgroundResource(mIconArr[position]);
			temp.text1.setText(mNameArr[position]);

			switch (position) {
			case 0:
				temp.text2_state.setText(timerdata.timerName);
				break;
			case 1:
				if (m_sceneId > 0) {
					ScreenZg scene = m_service.get_scene(m_sceneId);
					if (scene != null) {
						temp.text2_state.setText(scene.zgname);
					} else {
						temp.text2_state.setText("");
					}
				}
				break;
			case 2:
				temp.text2_state.setText(TimerInfo.getTimeStr(timerdata.hour, timerdata.minute));
				break;
			case 3:
				StringBuilder sb = new StringBuilder();
				sb.append(getResources().getString(R.string.weekly));
				boolean flag = false;
				for (int i = 0; i < m_repeatMulFlags.length; i++) {
					if (m_repeatMulFlags[i]) {
						sb.append(" ").append(weeks[i]);
						flag = true;
					}
				}
				if (flag) {
					temp.text2_state.setText(sb.toString());
				} else {
					temp.text2_state.setText(R.string.weekly_null);
				}
				break;
			}
			return convertView;
		}
	}

	static final class Temp {
		ImageView iv;
		TextView text1;
		TextView text2_state;
	}
	
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				showMessage(R.string.add_succ);
				finish();
				break;
			case 41:
				showMessage(R.string.edit_success);
				finish();
				break;
			case 43:
				showMessage(getResources().getString(R.string.edit) + m_resources.getText(mNameArr[m_saveErrorMessage - 1]));
				break;
			}
		}
	};
}
