/*
 * Lets the user manage the scenes held by the shared service. Each row has a delete button,
 * tapping a row opens SceneAddActivity to edit that scene, and the title bar's right button starts
 * SceneAddActivity to create a new one. Adds and deletes are sent to the service. The list reloads
 * when the service reports a change through message 30, 31 or 32 on the handler, which is
 * registered only between onResume and onPause. isOwer marks a delete started here so its result
 * message differs from a change made elsewhere, and editPosition carries the last resting scroll
 * position across reloads.
 */
package com.obmetra.main.scene;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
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
import com.obmetra.main.datas.Utils;

import java.util.LinkedList;
import java.util.List;

public class SceneListEditActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;
	private ListView m_listview;
	LayoutInflater mInflater;
	private MyAdapter adapter;
	private List<ScreenZg> scenelist = new LinkedList<ScreenZg>();
	ShService m_service;
	/**
	 * Set when a row's delete button is pressed; cleared when the next delete report (32) arrives.
	 */
	boolean isOwer;
	/**
	 * When true, the next restart jumps past the last row instead of restoring editPosition, then
	 * clears itself.
	 */
	boolean isAdd = false;
	int editPosition = -1;
	int firstItem = -1;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30:
				showMessage(R.string.scene_add_other);
				restart();
				break;
			case 31:
				showMessage(R.string.scene_edit_other);
				restart();
				break;
			case 32:
				// A delete report for a scene removed from this screen gets the success text; any
				// other report is shown as a change made elsewhere.
				if (isOwer) {// 删除由本界面发起
					showMessage(R.string.scene_delete_succ);
					isOwer = false;
				} else {
					showMessage(R.string.scene_delete_other);
				}
				restart();
				break;

			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication()).getShService();

		mInflater = LayoutInflater.from(this);
		// requestWindowFeature must run before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_list_edit);
		initTitleBar();
		initListView();
	}

	@Override
	protected void onResume() {
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
			restart();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Detach the handler so service messages no longer reach this screen while it is in the
		// background.
		if (m_service != null) {
			// 禁止处理数据包消息
			m_service.set_activity_handler(null);
		}
	}

	private void initListView() {
		m_listview = (ListView) findViewById(R.id.scenelist_edit);
		adapter = new MyAdapter();
		m_listview.setAdapter(adapter);
		m_listview.setOnItemClickListener(this);
		m_listview.setOnScrollListener(this);

	}

	public void restart() {
		scenelist.clear();

		for (ScreenZg zg : m_service.myScreenzglist) {
			scenelist.add(zg);
		}
		adapter.notifyDataSetChanged();
		// After an add, select by the list size (for 4 scenes that is position 4, one past the
		// last index 3); otherwise return to where scrolling last stopped.
		if (isAdd) {
			m_listview.setSelection(scenelist.size());
			isAdd = false;
		} else {
			m_listview.setSelection(editPosition);
		}

	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_right:
			// Caps the list at 10 scenes: with 10 already listed, the add screen is not opened and
			// a limit message is shown.
			if (scenelist.size() >= 10) {
				showMessage(R.string.scence_limit);
			} else {
				isAdd=true;
				Intent i = new Intent(this, SceneAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "new");
				i.putExtras(bundle);
				startActivity(i);
				// The add screen replaces this one, which finishes right away.
				finish();
			}

			break;
		case R.id.scenelist_edit_item_arrow_delete:
			// Set before the device check, so it stays true on a refused delete until the next 32
			// report clears it.
			isOwer = true;

			// The row's scene comes from the tag that getView bound to this button.
			ScreenZg zg = (ScreenZg) arg0.getTag();

			// Only a scene with no devices can be deleted; a devicenum above 0 blocks the request.
			if (zg.devicenum > 0) {
				showMessage(R.string.scene_device_not_empty);

			} else {
				m_service.sceneDelete(zg);
			}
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

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup arg2) {
			Temp temp = null;

			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(
						R.layout.scene_list_edit_item, null);
				temp.iv = (ImageView) convertView
						.findViewById(R.id.scenelist_edit_item_iv);
				temp.btn = (TextView) convertView
						.findViewById(R.id.scenelist_edit_item_tv);
				temp.btn_arrow_delete = (Button) convertView
						.findViewById(R.id.scenelist_edit_item_arrow_delete);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			ScreenZg one = getItem(position);
			temp.iv.setBackgroundResource(Utils.getSceneBigIconId1(one.sceneAttr));
			temp.btn.setText(one.zgname);

			// Rebound on every call because recycled rows still carry the tag of the scene they
			// showed before; onClick reads the scene back from this tag.
			temp.btn_arrow_delete.setTag(one);
			temp.btn_arrow_delete.setOnClickListener(SceneListEditActivity.this);

			return convertView;
		}

	}

	static final class Temp {
		ImageView iv;
		TextView btn;
		Button btn_arrow_delete;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is the idle scroll state; the firstItem from the last onScroll becomes the saved
		// position.
		if (scrollState == 0) {
			editPosition = firstItem;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItem = firstVisibleItem;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		ScreenZg zg =scenelist.get(arg2);

		// Same screen the add button opens, but with startby "edit" instead of "new", plus the
		// scene id as a char extra.
		Intent i = new Intent(this, SceneAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("startby", "edit");
		bundle.putChar("sceneid", zg.sceneId);
		i.putExtras(bundle);
		startActivity(i);

	}
}
