/*
 * Shows the scenes held by the shared service in a list, and works in one of two modes. When
 * started with frowWhere set to "scenceSW", tapping a scene sends an add or edit request for the
 * device named by the mac extra, shows a progress dialog, and waits for message 33 or 34 from the
 * service, which closes the screen with result 1. Otherwise tapping a scene opens
 * SceneDeviceAddActivity for that scene, and the title bar's right button opens
 * SceneListEditActivity. The handler receives service messages only between onResume and onPause;
 * each reload copies the service's list into scenelist and returns to the last resting scroll
 * position.
 */
package com.obmetra.main.scene;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

public class SceneListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;
	private ListView m_listview;
	LayoutInflater mInflater;
	private MyAdapter adapter;
	private List<ScreenZg> scenelist = new LinkedList<ScreenZg>();
	private ShService m_service;
	/**
	 * Row index that restart scrolls back to; it is set from firstItem whenever scrolling comes to
	 * rest and stays -1 until the first scroll ends.
	 */
	int editPosition = -1;
	int firstItem = -1;
	/**
	 * Read from the "new" extra, defaulting to true; in scenceSW mode it picks deviceScenceAdd
	 * over deviceScenceEdit.
	 */
	boolean isNew = false;
	String frowWhere=null;
	String mac =null;
	
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 30 to 32 report that a scene was added, edited or deleted, and each one
			// reloads the list; 33 and 34 end a pending scenceSW request by closing the dialog and
			// finishing with result 1.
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
				showMessage(R.string.scene_delete_other);
				restart();
				break;
			case 33:
				dissProDialog();
				setResult(1);
				finish();
				break;
				
			case 34:
				dissProDialog();
				setResult(1);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		if (m_service != null) {
			// Route service messages to this screen and reload, because the service list may have
			// changed while the screen was paused.
			m_service.set_activity_handler(mhandler);
			restart();
		}
		super.onResume();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		isNew = getIntent().getBooleanExtra("new", true);
		frowWhere=getIntent().getStringExtra("frowWhere");
		mac=getIntent().getStringExtra("mac");
		m_service = ((ShApplication) getApplication()).getShService();
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.scene_list);
		initTitleBar();
		initListView();
	}

	private void initListView() {
		m_listview = (ListView) findViewById(R.id.scenelist);
		adapter = new MyAdapter();
		m_listview.setAdapter(adapter);
		m_listview.setOnItemClickListener(this);
		m_listview.setOnScrollListener(this);

	}

	public void restart() {
		scenelist.clear();
		// The service list is copied rather than aliased, so the adapter sees its content change
		// only here, right before notifyDataSetChanged.
		for (ScreenZg zg : m_service.myScreenzglist) {
			scenelist.add(zg);
		}
		adapter.notifyDataSetChanged();
		m_listview.setSelection(editPosition);
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);

		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.settings_scene_manage);
		
		
		// In scenceSW mode the right button is never made visible or given a listener here.
		if(frowWhere == null || !frowWhere.equals("scenceSW")){

			mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
			mBtnRight.setVisibility(View.VISIBLE);
			mBtnRight.setText(R.string.edit);
			mBtnRight.setOnClickListener(this);
		}

	}

	@Override
	protected void onPause() {
		if (m_service != null) {
			// 禁止处理数据包消息
			m_service.set_activity_handler(null);
		}
		super.onPause();
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_right:
			Intent i = new Intent(this, SceneListEditActivity.class);
			startActivity(i);
		}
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			Temp temp = null;

			// Recycled rows reuse the holder kept in the view tag; new rows inflate the layout and
			// look up their child views once.
			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.scene_list_item, null);
				temp.iv = (ImageView) convertView.findViewById(R.id.scenelist_item_iv);
				temp.tView = (TextView) convertView.findViewById(R.id.scenelist_item_tv_text);
				temp.startBtn= (Button) convertView.findViewById(R.id.btnstart);

				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			ScreenZg one = getItem(position);
			temp.iv.setBackgroundResource(Utils.getSceneBigIconId1(one.sceneAttr));
			temp.tView.setText(one.zgname);
			// The per-row start button is hidden on this screen.
			temp.startBtn.setVisibility(View.GONE);


			return convertView;
		}

	}

	static final class Temp {
		ImageView iv;
		Button startBtn;
		TextView tView;
	}
	
	ProgressDialog dialog;
	private void addProDialog(){
		
    	// Each call creates a new dialog and overwrites the field, so dissProDialog dismisses only
    	// the latest one.
    	dialog = new ProgressDialog(this);
		dialog.setMessage("loading....");
		dialog.show();
	}
	
	private void dissProDialog(){
		if(dialog!=null){
			dialog.dismiss();
			dialog =null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is the idle scroll state; recording only then keeps editPosition at the row where the
		// user stopped.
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
		// arg2 is the clicked row's position, which indexes scenelist directly.
		if(frowWhere!=null) {
			if(frowWhere.equals("scenceSW")){
				if(isNew){
					m_service.deviceScenceAdd(scenelist.get(arg2), mac);
				}else {
					m_service.deviceScenceEdit(scenelist.get(arg2), mac);
				}
				
				// The dialog is closed only by message 33 or 34 from the service, which also
				// finishes the screen.
				addProDialog();
				adapter.notifyDataSetChanged();
			}

	    }else{
	    	ScreenZg zg =scenelist.get(arg2);
	
			
			// Opens the scene's device editor in edit mode, passing the scene id as a char extra.
			Intent i = new Intent(this, SceneDeviceAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("startby", "edit");
			bundle.putChar("sceneid", zg.sceneId);
			i.putExtras(bundle);
			startActivity(i);
	    }	
	}

}
