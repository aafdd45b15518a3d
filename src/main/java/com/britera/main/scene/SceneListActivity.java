/*
 * Shows the service's scene list and, depending on the launch extras, either opens a tapped scene
 * for editing or assigns it to a device. onCreate reads the "new", "frowWhere" and "mac" extras,
 * then builds the title bar and the list. onResume registers mhandler with the shared ShService
 * and copies its myScreenzglist into the local list through restart, and onPause unregisters the
 * handler. The scroll callbacks remember the top row once scrolling stops, so each refresh returns
 * there. Service messages either refresh the list with a notice or, for codes 33 and 34, close the
 * progress dialog and finish with result 1.
 */
package com.britera.main.scene;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

public class SceneListActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnScrollListener {
	/**
	 * Local snapshot that restart refills from m_service.myScreenzglist; the adapter reads only
	 * this list.
	 */
	private List<ScreenZg> scenelist = new LinkedList<ScreenZg>();
	private Button mBtnLeft;
	private Button mBtnRight;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	LayoutInflater mInflater;
	private MyAdapter adapter;
	private ShService m_service;
	ProgressDialog dialog;
	/**
	 * Row to scroll back to on each refresh; it stays -1 until the first scroll comes to rest.
	 */
	int editPosition = -1;
	/**
	 * First visible row from the latest onScroll call, copied into editPosition only when
	 * scrolling goes idle.
	 */
	int firstItem = -1;
	/**
	 * Read from the "new" extra with a default of true; decides whether a tapped scene is added
	 * to, or edited on, the device given by mac.
	 */
	boolean isNew = false;
	/**
	 * When this equals "scenceSW", a tap assigns the scene to a device and the edit button is not
	 * set up; when it is null, a tap opens the scene editor.
	 */
	String frowWhere = null;
	String mac = null;

	@Override
	protected void onResume() {
		// The handler is attached and the list refreshed only when the application supplied a
		// service; otherwise the list stays empty.
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
			restart();
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		isNew = getIntent().getBooleanExtra("new", true);
		frowWhere = getIntent().getStringExtra("frowWhere");
		mac =  getIntent().getStringExtra("mac");
		// restart needs both the service and the adapter and list view; all three are set in
		// onCreate, which runs before onResume.
		m_service = ((ShApplication) getApplication())
				.getShService();
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.scene_list);
		initTitleBar();
		initListView();
	}

	private ListView m_listview;

	private void initListView() {
		m_listview = ((ListView) findViewById(R.id.scenelist));
		adapter = new MyAdapter();
		m_listview.setAdapter(adapter);
		m_listview.setOnItemClickListener(this);
		m_listview.setOnScrollListener(this);

	}

	/**
	 * Copies every scene from the service into scenelist in order, redraws, then scrolls to the
	 * row saved by the scroll listener; if scrolling last stopped with row 4 at the top, the list
	 * reopens at row 4.
	 */
	public void restart() {
		scenelist.clear();
		for (ScreenZg sz : m_service.myScreenzglist) {
			scenelist.add(sz);
		}
		adapter.notifyDataSetChanged();
		m_listview.setSelection(editPosition);
	};

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.settings_scene_manage);

		// The edit button is set up for a null origin or any origin other than "scenceSW"; in
		// device assignment mode it keeps its layout state and gets no click listener.
		if (frowWhere == null || !frowWhere.equals("scenceSW")) {
			mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
			mBtnRight.setVisibility(View.VISIBLE);
			mBtnRight.setText(R.string.edit);
			mBtnRight.setOnClickListener(this);
		}
	}

	@Override
	protected void onPause() {
		if (m_service != null) {
			m_service.set_activity_handler(null);
		}
		super.onPause();

	}

	/**
	 * Uses the list position as the item id, so ids shift when scenes are added or removed.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Temp temp;
			// Row views are inflated once and then reused; the Temp holder in the tag saves a
			// findViewById on each recycled row.
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.scene_list_item, null);
				temp.iv = (ImageView) convertView.findViewById(R.id.scenelist_item_iv);
				temp.tView = (TextView) convertView
						.findViewById(R.id.scenelist_item_tv_text);
				temp.startBtn= (Button) convertView.findViewById(R.id.btnstart);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			ScreenZg sz = getItem(position);
			temp.iv.setBackgroundResource(sz.getSceneBigIconId1());
			temp.tView.setText(sz.zgname);
			 // This list never shows the per-row start button; it is hidden on every bind, so
			 // recycled rows stay consistent.
			 temp.startBtn.setVisibility(View.GONE);
			return convertView;
		}

	}

	/**
	 * View holder for one row, kept in the row's tag.
	 */
	static final class Temp {
		ImageView iv;
		TextView tView;
		Button startBtn;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// The edit screen starts with no extras and this activity stays open, so onResume
			// refreshes the list when the user comes back.
			Intent intent = new Intent(this, SceneListEditActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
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
				showMessage(R.string.scene_delete_other);
				restart();
				break;
			case 33:
				// Closes the dialog opened in onItemClick and passes result 1 to the caller before
				// closing.
				dissProDialog();
				setResult(1);
				finish();
				break;
			case 34:
				dissProDialog();
				setResult(1);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A new dialog is made each time; dissProDialog dismisses it and clears the field, so dialog
	 * is null whenever none is showing.
	 */
	private void addProDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("loading....");
		dialog.show();
	}

	private void dissProDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: {
			// Only the idle state records the position, so a refresh during a fling uses the
			// position from the last completed scroll.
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
		
		// In device assignment mode a tap sends the scene and mac to the service and waits behind
		// a progress dialog for message 33 or 34; any other non-null origin ignores taps.
		if(frowWhere!=null){
			if (frowWhere.equals("scenceSW")) {
				if(isNew){
					m_service.deviceScenceAdd(scenelist.get(position), mac);	
				}else{
					m_service.deviceScenceEdit(scenelist.get(position), mac);
				}
				addProDialog();
				adapter.notifyDataSetChanged();
			
			}
		}else{
			ScreenZg one = scenelist.get(position);
			Intent intent = new Intent(this, SceneDeviceAddActivity.class);
			Bundle b = new Bundle();
			b.putString("startby", "edit");
			// The editor finds the scene by its char sceneId under "sceneid", with "startby" set
			// to "edit".
			b.putChar("sceneid", one.sceneId);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
}
