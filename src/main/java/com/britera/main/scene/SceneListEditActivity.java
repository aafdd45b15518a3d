/*
 * Editable scene list: each row has a delete button, a row tap opens SceneAddActivity to edit that
 * scene, and the right title button starts a new one. restart refills the list from
 * ShService.myScreenzglist; onResume calls it after registering mhandler, and it runs again
 * whenever the service sends message 30, 31 or 32. Two flags carry state from a user action to a
 * later refresh or message: isAdd makes the next restart scroll to the end, and isOwer marks the
 * next deletion message as this screen's own. onPause unregisters the handler.
 */
package com.britera.main.scene;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

import java.util.LinkedList;
import java.util.List;

public class SceneListEditActivity extends BaseActivity implements
		OnClickListener, OnScrollListener, OnItemClickListener {
	private List<ScreenZg> scenelist = new LinkedList<ScreenZg>();
	private Button mBtnLeft;
	private Button mBtnRight;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	LayoutInflater mInflater;
	private MyAdapter adapter;
	ShService m_service;
	/**
	 * Set when the add screen is launched; the next restart scrolls to the end of the list and
	 * clears it.
	 */
	boolean isAdd = false;
	/**
	 * Set when this screen sends a delete, so the next message 32 is reported as a success and not
	 * as a change made elsewhere; only that message clears it.
	 */
	boolean isOwer;
	int editPosition = -1;
	int firstItem = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication())
				.getShService();
		mInflater = LayoutInflater.from(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_list_edit);
		initTitleBar();
		initListView();
	}

	@Override
	protected void onResume() {
		if (m_service != null) {
			// The handler is registered before the reload so that service change messages reach
			// this screen while it is visible.
			m_service.set_activity_handler(mhandler);
			restart();

		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_service != null) {
			m_service.set_activity_handler(null);
		}
	}

	private ListView m_listview;

	private void initListView() {
		m_listview = ((ListView) findViewById(R.id.scenelist_edit));
		adapter = new MyAdapter();
		m_listview.setAdapter(adapter);
		m_listview.setOnItemClickListener(this);
		m_listview.setOnScrollListener(this);
	}

	/**
	 * Replaces scenelist with the service's current scenes and redraws, then scrolls either to the
	 * end after an add or to the last resting position; with 7 scenes and isAdd set, setSelection
	 * receives 7, one past the last index of 6.
	 */
	public void restart() {
		scenelist.clear();
		for (ScreenZg sz : m_service.myScreenzglist) {
			scenelist.add(sz);
		}
		adapter.notifyDataSetChanged();
		if (isAdd) {
			m_listview.setSelection(scenelist.size());
			isAdd = false;
		} else {
			m_listview.setSelection(editPosition);
		}
	};

	/**
	 * Uses the list position as the item id, so ids shift after a deletion.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return scenelist.size();
		}

		@Override
		public ScreenZg getItem(int position) {
			return scenelist.get(position);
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
				convertView = mInflater.inflate(R.layout.scene_list_edit_item, null);
				temp.iv = (ImageView) convertView
						.findViewById(R.id.scenelist_edit_item_iv);
				temp.btn_arrow_delete = (Button) convertView
						.findViewById(R.id.scenelist_edit_item_arrow_delete);
				temp.btn = (TextView) convertView
						.findViewById(R.id.scenelist_edit_item_tv);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			ScreenZg one = getItem(position);
			temp.iv.setBackgroundResource(one.getSceneBigIconId1());
			temp.btn.setText(one.zgname);
			// The delete button carries its scene in the tag, so onClick knows which scene to
			// delete without a position; tag and listener are set again on every bind because rows
			// are recycled.
			temp.btn_arrow_delete.setTag(one);
			temp.btn_arrow_delete.setOnClickListener(SceneListEditActivity.this);
			return convertView;
		}

	}

	/**
	 * View holder for one row; btn is the TextView that shows the scene name.
	 */
	static final class Temp {
		ImageView iv;
		TextView btn;
		Button btn_arrow_delete;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// New scenes are refused once the list holds 10 or more; at 9 the add screen still
			// opens.
			if (scenelist.size() >= 10) {
				showMessage(R.string.scence_limit);
			} else {

				isAdd = true;
				Intent intent = new Intent(this, SceneAddActivity.class);
				Bundle b = new Bundle();
				b.putString("startby", "new");
				intent.putExtras(b);
				startActivity(intent);
				// This screen closes after starting the add screen, so no later onResume runs here
				// for this instance.
				finish();
			}
			break;
		case R.id.scenelist_edit_item_arrow_delete:
			isOwer = true;
			ScreenZg one = (ScreenZg) v.getTag();
			// A scene that still holds devices (devicenum above 0) is not deleted; only an empty
			// one goes to sceneDelete, and the list changes only when message 32 triggers restart.
			if (one.devicenum > 0) {
				showMessage(R.string.scene_device_not_empty);
			} else {
				m_service.sceneDelete(one);
			}
			break;
		default:
			break;
		}
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.ok_o);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.scene_edit);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.add);
		mBtnRight.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 31:
				showMessage(R.string.scene_edit_other);
				restart();
				break;
			case 30:
				showMessage(R.string.scene_add_other);// 提示型msg
				restart();
				break;
			case 32:
				// Message 32 also arrives for deletions made elsewhere; isOwer tells the two cases
				// apart.
				if (isOwer) {
					showMessage(R.string.scene_delete_succ);
					isOwer = false;
				} else {
					showMessage(R.string.scene_delete_other);
				}
				restart();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: {
			 // Saved only when scrolling stops, so restart restores the last resting position.
			 editPosition = firstItem;
		}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Editing reuses SceneAddActivity with "startby" set to "edit" and the sceneId, while
		// adding passes "new" and no id.
		ScreenZg one = scenelist.get(position);
		Intent intent = new Intent(this, SceneAddActivity.class);
		Bundle b = new Bundle();
		b.putString("startby", "edit");
		b.putChar("sceneid", one.sceneId);
		intent.putExtras(b);
		startActivity(intent);
	}
}
