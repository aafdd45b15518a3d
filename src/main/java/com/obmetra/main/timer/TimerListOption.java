/*
 * Edits one timer through a fixed four-row list (name, scene, time, weekly repeat), starting from
 * a blank TimerInfo when started as "new" or from the service's copy of an existing timer
 * otherwise. Tapping a row opens a sub-screen for result, and onActivityResult writes each
 * returned value into the working timer and redraws the list. The Save title button either sends
 * an update built from the working copy or validates the fields and sends an add. The service
 * answers through mhandler, which is registered only between onResume and onPause, so replies
 * reach the screen only while it is in the foreground.
 */
package com.obmetra.main.timer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.TimerInfo;

import java.util.Iterator;

public class TimerListOption extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes passed to startActivityForResult in onItemClick and matched again in
	 * onActivityResult.
	 */
	private static final int RESULT_FOR_RENAME = 1, RESULT_FOR_SCENE = 2,
			RESULT_FOR_TIME = 3, RESULT_FOR_REPREAT = 4;
	/**
	 * Row labels indexed by list position; the save prompts reuse them, with index 0 for the name,
	 * 1 for the scene and 2 for the time.
	 */
	private static final int[] mNameArr = { R.string.timer_list_option_name,
			R.string.timer_list_option_select_scene,
			R.string.timer_list_option_datetime,
			R.string.timer_list_option_repeat };
	/**
	 * Row icons, kept parallel to mNameArr so the same position selects both.
	 */
	private static final int[] mIconArr = { R.drawable.time_tips,
			R.drawable.ic_scene, R.drawable.ic_timer, R.drawable.time_repeat };
	/**
	 * Day labels for the repeat summary, where weeks[i] pairs with m_repeatMulFlags[i].
	 */
	private static final String[] weeks = { "1", "2", "3", "4", "5", "6", "7" };
	private MyAdapter mAdapter;
	private RelativeLayout mTitleBar;
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	/**
	 * Working timer that every row reads and every sub-screen result writes.
	 */
	private TimerInfo timerdata = null;

	LayoutInflater mInflater;
	private ListView m_listview;
	private ShService m_service;
	/**
	 * Receives the service's replies while it is registered in onResume.
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {

			// 40: timer added, 41: timer updated, 43: save failed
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
				// m_saveErrorMessage is 1-based: 1 shows the edit prompt followed by the label
				// mNameArr[0], and 0 or any value past the array falls back to the bare prompt.
				if (m_saveErrorMessage > 0 && m_saveErrorMessage <= mNameArr.length) {
					showMessage(getResources().getString(R.string.edit)
							+ m_resources.getText(mNameArr[m_saveErrorMessage - 1]));
				} else {
					showMessage(R.string.edit);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// Unregistering stops service replies from calling showMessage or finish while the screen
		// is paused.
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
		// Redraws the rows in case the timer changed while another screen was on top.
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * 1-based index into mNameArr naming the field blamed when the service reports 43; 0 means
	 * none.
	 */
	private int m_saveErrorMessage = 0;
	private String m_startby;
	/**
	 * Chosen scene id; 0 means none, and the add path copies it into the new timer.
	 */
	private char m_sceneId = 0;
	private char mTimerId = 0;
	private Resources m_resources;
	/**
	 * Seven day flags shown in row 3 and handed to DateActivity.
	 */
	private boolean[] m_repeatMulFlags;
	/**
	 * Set only when the time screen returns OK; a new timer cannot be saved until this is true.
	 */
	private boolean mIsNewDateTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication()).getShService();
		m_resources = getResources();

		Bundle bundle = getIntent().getExtras();
		// The "startby" extra must be present; "new" builds a blank timer, and any other value
		// loads the timer whose id comes from the "timermask" extra.
		m_startby = bundle.getString("startby");
		if (m_startby.equals("new")) {
			timerdata = new TimerInfo();
			timerdata.timerStatus = 1;
			m_repeatMulFlags = new boolean[] { false, false, false, false,
					false, false, false };
			m_sceneId = 0;
		} else {
			mTimerId = (char) bundle.getInt("timermask");
			timerdata = m_service.get_timer(mTimerId);
			m_repeatMulFlags = TimerInfo.getRepeat(timerdata.timerWeekRepeat);
			m_sceneId = timerdata.sceneId;
		}

		// Android requires the window feature to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timer_list_option);
		mInflater = LayoutInflater.from(this);
		// Both calls need m_startby and timerdata, so they run after the extras are read.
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
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("timername_ret");
				timerdata.timerName = result;
			}
			break;
		case RESULT_FOR_SCENE:
			if (resultCode == Activity.RESULT_OK) {
				// Stored both in m_sceneId, for display and adding, and in timerdata.sceneId,
				// which the save check reads.
				char ret = data.getExtras().getChar("sceneid");
				m_sceneId = ret;
				timerdata.sceneId = ret;
			}
			break;
		case RESULT_FOR_TIME:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				char hour = (char) bundle.getInt("timerhour");
				char minute = (char) bundle.getInt("timerminute");
				timerdata.hour = hour;
				timerdata.minute = minute;
				// Marks the time as chosen, which unlocks saving a new timer.
				mIsNewDateTime = true;
			}
			break;
		case RESULT_FOR_REPREAT:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				boolean[] temp = bundle.getBooleanArray("timername_ret");
				// Copies the returned day flags one by one into m_repeatMulFlags; setRepeat then
				// encodes the same flags into the timer.
				for (int i = 0; i < temp.length; i++) {
					m_repeatMulFlags[i] = temp[i];
				}
				timerdata.setRepeat(temp);
			}
			break;
		}
		// Redraws after every result, including a cancelled one.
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

			// Builds a fresh TimerInfo from the working copy, trimming the name, and sends it as
			// an update.
			TimerInfo timerdata2 = new TimerInfo();

			timerdata2.timerID = timerdata.timerID;
			timerdata2.timerStatus = timerdata.timerStatus;
			timerdata2.timerWeekRepeat = timerdata.timerWeekRepeat;
			timerdata2.hour = timerdata.hour;
			timerdata2.minute = timerdata.minute;
			timerdata2.timerName = timerdata.timerName.trim();
			timerdata2.sceneId = (char) timerdata.sceneId;
			m_service.timerUpdate(timerdata2);

		} else {
			// Checks run in order: name set, name not already used, scene chosen, time picked. The
			// first one that fails shows the edit prompt plus that row's label and stops the save.
			if (timerdata.timerName == null || timerdata.timerName.length() <= 0) {
				showMessage(getResources().getString(R.string.edit)
						+ m_resources.getText(mNameArr[0]));
			} else {
				if (isNameExist()) {
					showMessage(R.string.timer_exist);
				} else {
					if (timerdata.sceneId <= 0) {
						showMessage(getResources().getString(R.string.edit)
								+ m_resources.getText(mNameArr[1]));
					} else {
						if (m_startby.equals("new") && !mIsNewDateTime) {
							showMessage(getResources().getString(R.string.edit)
									+ m_resources.getText(mNameArr[2]));
						} else {
							TimerInfo timerinfo = new TimerInfo();
							// An add always goes out with timer id 0.
							timerinfo.timerID = 0;
							timerinfo.timerStatus = timerdata.timerStatus;
							// Sets bit 0x80 on the repeat value, so a stored repeat of 0x05 is
							// sent as 0x85.
							timerinfo.timerWeekRepeat = (char) (0x80 | timerdata.timerWeekRepeat);
							timerinfo.hour = timerdata.hour;
							timerinfo.minute = timerdata.minute;
							timerinfo.timerName = timerdata.timerName;
							timerinfo.sceneId = m_sceneId;
							// A refused add (43) is reported against the name.
							m_saveErrorMessage = 1;
							m_service.timerAdd(timerinfo);
						}

					}
				}

			}

		}

	}

	private boolean isNameExist() {

		if (m_service != null) {

			// Walks the service's timer list and compares each trimmed stored name with the
			// current name, case-sensitively.
			Iterator<TimerInfo> iterator = m_service.myTimerlist.iterator();

			while (iterator.hasNext()) {

				TimerInfo info = (TimerInfo) iterator.next();
				if ((info.timerName.trim()).equals(timerdata.timerName))
					return true;
			}
		}
		return false;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow mNameArr order; each row opens its editor with the current value and
		// its own request code.
		switch (position) {
		case 0: {
			Intent intent = new Intent(this, TimerOptionRename.class);
			Bundle bundle = new Bundle();
			bundle.putString("timername", timerdata.timerName);
			intent.putExtras(bundle);
			startActivityForResult(intent, RESULT_FOR_RENAME);
		}
			break;
		case 1: {
			Intent intent = new Intent(this, TimerSceneActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("by", "timer");
			bundle.putChar("sceneid", m_sceneId);
			intent.putExtras(bundle);
			startActivityForResult(intent, RESULT_FOR_SCENE);
		}
			break;
		case 2: {
			Intent intent = new Intent(this, TimerOptionRename1.class);
			Bundle bundle = new Bundle();
			bundle.putInt("timerhour", (int) timerdata.hour);
			bundle.putInt("timerminute", (int) timerdata.minute);
			intent.putExtras(bundle);
			startActivityForResult(intent, RESULT_FOR_TIME);
		}
			break;
		case 3: {
			Intent intent = new Intent(this, DateActivity.class);
			Bundle bundle = new Bundle();
			// Sends the current day flags and the start mode to the repeat editor.
			bundle.putBooleanArray("timerarray", m_repeatMulFlags);
			bundle.putString("startby", m_startby);
			intent.putExtras(bundle);
			startActivityForResult(intent, RESULT_FOR_REPREAT);
		}
			break;
		}
	}

	/**
	 * Serves the four fixed rows; each item is just its position, and the values are read from the
	 * activity's fields.
	 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Caches each row's child views in a Temp stored as the view tag, so a recycled row
			// skips findViewById.
			final Temp temp;
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(
						R.layout.timer_list_option_item, null);
				temp.iv = (ImageView) convertView
						.findViewById(R.id.timerlist_option_item_iv);
				temp.text1 = (TextView) convertView
						.findViewById(R.id.timerlist_option_item_tv);
				temp.text2_state = (TextView) convertView
						.findViewById(R.id.timerlist_option_item_tv_state);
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
				// The scene name is looked up only when a scene is chosen; an id the service
				// cannot resolve shows an empty text.
				if (m_sceneId > 0) {
					ScreenZg sceneZg = m_service.get_scene(m_sceneId);
					if (sceneZg != null) {
						temp.text2_state.setText(sceneZg.zgname);
					} else {
						temp.text2_state.setText("");
					}

				}

				break;
			case 2:
				temp.text2_state.setText(TimerInfo.getTimeStr(timerdata.hour,
						timerdata.minute));
				break;
			case 3: {
				StringBuilder sb = new StringBuilder();
				sb.append(getResources().getString(R.string.weekly));
				// Despite its name, isEmpty becomes true once any day is set. For example, flags
				// set at indexes 0 and 2 display the weekly text followed by " 1 3".
				boolean isEmpty = false;
				for (int i = 0; i < m_repeatMulFlags.length; i++) {
					if (m_repeatMulFlags[i]) {
						isEmpty = true;
						sb.append(" ");
						sb.append(weeks[i]);
					}
				}
				if (isEmpty) {
					temp.text2_state.setText(sb.toString());
				} else {
					temp.text2_state.setText(R.string.weekly_null);
				}
			}
				break;
			}
			return convertView;
		}

	}

	/**
	 * View holder for one option row: icon, label and current-value text.
	 */
	static final class Temp {
		ImageView iv;
		TextView text1;
		TextView text2_state;
	}
}
