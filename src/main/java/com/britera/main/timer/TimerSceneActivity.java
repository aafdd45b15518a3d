/*
 * Shows the scenes from the service's myScreenzglist as a single-choice list and hands the chosen
 * one back to the caller as an activity result. onCreate reads the caller's extras and builds the
 * title bar and list. onResume registers a handler with the service and reloads the rows, and
 * onPause removes it. Row clicks and radio buttons both lead into onCheckedChanged, which updates
 * mChoiceState, choiceZg and m_sceneId. The OK button returns either the scene object or its id,
 * depending on the "by" extra.
 */
package com.britera.main.timer;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.Utils;
import com.britera.main.tag.TagEditActivity;

import java.util.LinkedList;
import java.util.List;

public class TimerSceneActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	/**
	 * Kept index-aligned with mChoiceState: entry i of each describes row i, and getView reads
	 * both by the same position.
	 */
	private List<ScreenZg> mSceneList = new LinkedList<ScreenZg>();
	private List<Boolean> mChoiceState = new LinkedList<Boolean>();
	private ListView mListView;
	private MyAdapter mAdapter;
	private ShService mShService;
	private CompoundButton mSelectbutton;
	LayoutInflater mInflater;
	/**
	 * choiceZg and m_sceneId hold the current pick; m_sceneId starts from the "sceneid" extra, so
	 * the caller's scene is preselected when the list loads.
	 */
	private ScreenZg choiceZg;
	private String by;
	private char m_sceneId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) getApplication()).getShService();
		Intent intent = getIntent();
		Bundle args = intent.getExtras();
		by = args.getString("by");
		m_sceneId = args.getChar("sceneid");
		setContentView(R.layout.time_scene);
		
		mInflater = LayoutInflater.from(this);
		initTitleBar();
		initData();
	}
	
	
	@Override
	protected void onResume() {
		if (mShService != null) {
			// The handler is attached only while the screen is visible; onPause clears it, so
			// messages 31 and 32 reload the list only in the foreground.
			mShService.set_activity_handler(mhandler);
		}
		refrech();
		super.onResume();
	}
	
	
	
	/**
	 * Rebuilds both lists from the service and marks rows whose sceneId equals m_sceneId; three
	 * scenes with the second matching give [false, true, false] and set choiceZg to that scene. It
	 * uses mAdapter, so initData must run first, which onCreate does before onResume.
	 */
	private void refrech(){
		mSceneList.clear();
		mChoiceState.clear();
		if(mShService != null){
			for (ScreenZg sz : mShService.myScreenzglist) {
				mSceneList.add(sz);
				if(m_sceneId == sz.sceneId) {
					mChoiceState.add(true);
					choiceZg = sz;
				} else
					mChoiceState.add(false);
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void initData() {
		mSceneList = new LinkedList<ScreenZg>();
		mChoiceState = new LinkedList<Boolean>();
		mListView = (ListView) findViewById(R.id.time_scene_list);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent();		Bundle bundle = new Bundle();
			// With no true entry, either no scene matched the incoming id or the user has not
			// picked a row yet.
			if(!mChoiceState.contains(true)){
				showMessage(R.string.pls_select_scene_type);
			}else{
				// "tag" callers get the whole scene serialized under "scence"; any other caller
				// gets only its id under "sceneid". The class set on the intent starts nothing
				// here, because the intent is only passed back through setResult.
				if (by.equals("tag")) {
					intent.setClass(this, TagEditActivity.class);	
					bundle.putSerializable("scence", choiceZg);
				}else{
					intent.setClass(this, TimerListOption.class);
					bundle.putChar("sceneid", m_sceneId);
				}
				
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				TimerSceneActivity.this.finish();
			}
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
		mTitleTv.setText(R.string.timer_list_option_select_scene);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setText(R.string.ok);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		if (mShService != null) {
			mShService.set_activity_handler(null);
		}
		super.onPause();
	}
	
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Both codes just reload the list; other codes are ignored.
				case 31:
				case 32:
					refrech();
					break;
			}
		}
	};


	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mSceneList.size();
		}

		@Override
		public ScreenZg getItem(int position) {
			return mSceneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Temp temp = null;
			if(convertView == null){
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.time_scene_item, null);
				temp.iv = (ImageView) convertView.findViewById(R.id.time_scene_photo);
				temp.tView = (TextView) convertView.findViewById(R.id.time_scene_name);
				temp.startBtn = (RadioButton) convertView.findViewById(R.id.btn_time_scene_selecte);
				convertView.setTag(temp);
			}else{
				temp = (Temp) convertView.getTag();
			}
			ScreenZg sz = getItem(position);
			temp.iv.setImageResource(Utils.getSenceIconByType(sz.sceneAttr));
			temp.tView.setText(sz.zgname);
			// the row position is read back from the tag in onCheckedChanged
			temp.startBtn.setTag(position + "");
			if(mChoiceState.get(position))
				temp.startBtn.setChecked(true);
			else
				temp.startBtn.setChecked(false);
			temp.startBtn.setOnCheckedChangeListener(TimerSceneActivity.this);
			return convertView;
		}
		
	}
	@Override
	protected void onDestroy() {
		if(mSceneList != null)
			mSceneList = null;
		if(mChoiceState != null)
			mChoiceState = null;
		System.gc();
		super.onDestroy();
	}
	
	static final class Temp{
		ImageView iv;
		TextView tView;
		RadioButton startBtn;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String tag = (String) buttonView.getTag();
		tag = tag.trim();
		int position = Integer.parseInt(tag);
		if(isChecked){
			if(mSelectbutton != null){
				mSelectbutton.setChecked(false);
			}
			buttonView.setChecked(true);
			mSelectbutton = buttonView;
			choiceZg = mSceneList.get(position);
			m_sceneId = choiceZg.sceneId;
			int size = mChoiceState.size();
			mChoiceState.clear();
			for(int i = 0; i< size; i++){
				if(i == position){
					mChoiceState.add(i, true);
				}else{
					mChoiceState.add(i, false);
				}
			}
		}
		mAdapter.notifyDataSetChanged(); 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RadioButton startBtn = (RadioButton) view.findViewById(R.id.btn_time_scene_selecte);
		if(mSelectbutton != null){
			mSelectbutton.setChecked(false);
		}
		startBtn.setChecked(true);
	}
}
