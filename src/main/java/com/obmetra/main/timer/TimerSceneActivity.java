/*
 * Lets the user pick one scene from the service's scene list and hands the choice back to the
 * caller through setResult. onCreate reads the "by" mode and a preselected scene id, then builds
 * the title bar and the list. onResume copies the service's scenes into mSceneList and marks the
 * preselected one in the parallel mChoiceState list. Radio-button and row callbacks reset the
 * flags so only the checked row is true, and the right title button returns either the chosen
 * ScreenZg or its id, depending on "by". The service handler is set while the screen is resumed
 * and cleared on pause, and messages 31 and 32 reload the list.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.tag.TagEditActivity;

import java.util.LinkedList;
import java.util.List;

public class TimerSceneActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {

	/**
	 * Parallel to mChoiceState: index i of both lists refers to the same row, so both are cleared
	 * and refilled together.
	 */
	private List<ScreenZg> mSceneList = new LinkedList<ScreenZg>();
	private List<Boolean> mChoiceState = new LinkedList<Boolean>();
	private MyAdapter mAdapter;
	private ListView mListView;
	private ShService mShService;
	LayoutInflater mInflater;

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft, mBtnRight;
	private CompoundButton mSelectbutton;
	/**
	 * Scene object for the current selection; it stays null until a row matches m_sceneId or a row
	 * is checked.
	 */
	private ScreenZg choiceZg;
	private String by;
	/**
	 * Id of the selected scene; it starts as the extra passed by the caller and is overwritten
	 * whenever a radio button is checked.
	 */
	private char m_sceneId = '\0';

	@Override
	protected void onCreate(Bundle icicle) {
		mActivity = this;
		super.onCreate(icicle);
		mShService = ((ShApplication) this.getApplication()).getShService();
		Bundle bundle = getIntent().getExtras();
		by = bundle.getString("by");
		m_sceneId = bundle.getChar("sceneid");
		setContentView(R.layout.time_scene);
		mInflater = LayoutInflater.from(this);
		initTitleBar();
		initData();
	}

	@Override
	protected void onResume() {
		if (mShService != null)
			mShService.set_activity_handler(mhandler);
		refrech();
		super.onResume();
	}

	/**
	 * Rebuilds both lists from the service's scene list. A scene whose sceneId equals m_sceneId is
	 * flagged true and becomes choiceZg; if several match, each is flagged and choiceZg ends on
	 * the last. It needs mAdapter, so initData must run first, which onCreate does before
	 * onResume.
	 */
	private void refrech() {
		mSceneList.clear();
		mChoiceState.clear();
		if (mShService != null) {
			for (ScreenZg zg : mShService.myScreenzglist) {
				mSceneList.add(zg);
				if (m_sceneId == zg.sceneId) {
					choiceZg = zg;
					mChoiceState.add(true);
				} else {
					mChoiceState.add(false);
				}
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	private void initData() {
		mSceneList = new LinkedList<ScreenZg>();
		mChoiceState = new LinkedList<Boolean>();
		mListView = (ListView) this.findViewById(R.id.time_scene_list);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		case R.id.btn_right:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// An empty list, or one with no checked row, shows a prompt and keeps the screen open.
			if (mChoiceState.contains(true)) {
				// In tag mode the caller gets the whole ScreenZg under "scence"; otherwise it gets
				// only the scene id under "sceneid". The class set on the intent only travels in
				// the result, and nothing is started here.
				if (by.equals("tag")) {
					intent.setClass(this, TagEditActivity.class);
					bundle.putSerializable("scence", choiceZg);
				} else {
					intent.setClass(this, TimerListOption.class);
					bundle.putChar("sceneid", m_sceneId);
				}
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				this.showMessage(R.string.pls_select_scene_type);
			}
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mSceneList.size();
		}

		@Override
		public ScreenZg getItem(int index) {
			return mSceneList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View buffer, ViewGroup parent) {
			View v = buffer;
			Temp temp = null;
			if (v == null) {
				temp = new Temp();
				v = mInflater.inflate(R.layout.time_scene_item, null);
				temp.iv = (ImageView) v.findViewById(R.id.time_scene_photo);
				temp.tView = (TextView) v.findViewById(R.id.time_scene_name);
				temp.startBtn = (RadioButton) v
						.findViewById(R.id.btn_time_scene_selecte);
				v.setTag(temp);
			} else {
				temp = (Temp) v.getTag();
			}
			ScreenZg bean = getItem(position);
			temp.iv.setImageResource(Utils.getSenceIconByType(bean.sceneAttr));

			temp.tView.setText(bean.zgname);

			// The row position is stored as a string on the button so onCheckedChanged can find
			// the row. It is set before setChecked, so a recycled button whose listener is still
			// attached reports this row.
			temp.startBtn.setTag("" + position);

			if (mChoiceState.get(position)) {
				temp.startBtn.setChecked(true);
			} else {
				temp.startBtn.setChecked(false);
			}
			temp.startBtn.setOnCheckedChangeListener(TimerSceneActivity.this);
			return v;
		}
	}

	static final class Temp {
		ImageView iv;
		TextView tView;
		RadioButton startBtn;
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) this.findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.timer_list_option_select_scene);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setText(R.string.ok);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		if (mShService != null)
			mShService.set_activity_handler(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (null != mSceneList) {
			mSceneList = null;
		}
		if (null != mChoiceState) {
			mChoiceState = null;
		}
		System.gc();
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Both message codes lead to reloading the rows from the service's scene list.
			case 31:
			case 32:
				refrech();
				break;

			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a row unchecks the previous button, which re-enters this method with isChecked
		// false and only refreshes the list.
		int tag = Integer.parseInt(((String) buttonView.getTag()).trim());
		if (isChecked) {
			if (mSelectbutton != null) {
				mSelectbutton.setChecked(false);
			}
			buttonView.setChecked(true);
			mSelectbutton = buttonView;
			choiceZg = mSceneList.get(tag);
			m_sceneId = choiceZg.sceneId;
			int count = mChoiceState.size();
			mChoiceState.clear();
			// Rebuilds the flags with the same size and only the checked row true; for example,
			// three rows and tag 1 give false, true, false.
			for (int i = 0; i < count; i++) {
				if (i == tag) {
					mChoiceState.add(i, true);
				} else {
					mChoiceState.add(i, false);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RadioButton rb = (RadioButton) view.findViewById(R.id.btn_time_scene_selecte);
		// A row tap unchecks the earlier button, if any, and checks this row's radio button,
		// going through onCheckedChanged.
		if(mSelectbutton != null){
			mSelectbutton.setChecked(false);
		}
		rb.setChecked(true);
	}
}
