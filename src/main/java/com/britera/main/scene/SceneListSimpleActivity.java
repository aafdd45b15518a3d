/*
 * Shows the scenes with a favourite star and a start button, so the user can run a scene or toggle
 * it as a favourite. initData points scenelist at the service's myScreenzglist, collects
 * favourites whose mFavoriteId is 1, and fills hm by mapping each scene name to SAVE_FAV or
 * SAVE_NOT_FAV. A scene counts as a favourite when its sceneId matches the first character of a
 * favourite's mDeviceMac. A star tap builds a matching SaveFavoriteInfo and calls addFavorite or
 * deleteFavorite; the service's replies arrive in mhandler, where refech rebuilds the map, redraws
 * and restores the scroll position. onResume registers the handler and requests all favourites,
 * and onPause unregisters it.
 */
package com.britera.main.scene;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.SaveFavoriteInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneListSimpleActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {
	/**
	 * Marker values stored in hm for each scene name; getView and the star click compare against
	 * SAVE_FAV.
	 */
	private static final String SAVE_NOT_FAV = "refuse";
	private static final String SAVE_FAV = "love";
	private ArrayList<ScreenZg> scenelist = new ArrayList<ScreenZg>();
	private List<SaveFavoriteInfo> mFavoriteList = new ArrayList<SaveFavoriteInfo>();
	private Button mBtnLeft;
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	LayoutInflater mInflater;
	private SecenceAdapter mAdapter;
	private ShService m_service;
	/**
	 * Keyed by scene name, not by sceneId, so two scenes with the same name share one entry.
	 */
	Map<String, String> hm = new HashMap<String, String>();
	/**
	 * Set by a star tap so the next message 102 or 103 is reported as this screen's own action;
	 * either message clears it.
	 */
	boolean isFav = false;
	int  editPostiont = -1;
	int  firstItem = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication())
				.getShService();
		// The favourite map is built only when a service exists; the application's handler is
		// cleared before the data loads.
		if (m_service != null) {
			((ShApplication) getApplication()).set_activity_handler(null);
			initData();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_list);
		mInflater = LayoutInflater.from(this);
		initTitleBar();
		initListView();
	}

	private ListView m_listview;

	private void initListView() {
		m_listview = ((ListView) findViewById(R.id.scenelist));
		mAdapter = new SecenceAdapter();
		m_listview.setAdapter(mAdapter);
		m_listview.setOnScrollListener(this);
	}

	private void initData() {
		mFavoriteList.clear();
		hm.clear();
		// scenelist becomes the service's own list object, not a copy, so the adapter reads
		// whatever that list holds at redraw time.
		scenelist = m_service.myScreenzglist;
		for (SaveFavoriteInfo fav : m_service.mFavorites) {
			// Only favourites with mFavoriteId 1 are treated as scene favourites here.
			if (fav.mFavoriteId == 1) {
				mFavoriteList.add(fav);
			}
		}
		for (ScreenZg sz : scenelist) {
			boolean flag = false;
			for (SaveFavoriteInfo sf : mFavoriteList) {
				// Compares the scene's char id with the first char of the favourite key; a scene
				// whose sceneId is 5 matches a key built from {5, 0, 0, 0}. The inner loop stops
				// at the first match.
				if (sz.sceneId == sf.mDeviceMac.charAt(0)) {
					flag = true;
					break;
				}
			}
			if (flag) {
				hm.put(sz.zgname, SAVE_FAV);
			} else {
				hm.put(sz.zgname, SAVE_NOT_FAV);
			}
		}
	}

	@Override
	protected void onResume() {
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
			// Favourites are requested on each resume; the reply, message 101, runs refech.
			m_service.getAllFavorite();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (m_service != null)
			m_service.set_activity_handler(null);
		super.onPause();
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.homepage);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.mainmenu_scene);
	}

	private class SecenceAdapter extends BaseAdapter {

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
				convertView = mInflater.inflate(R.layout.scene_list_item_fav, null);
				temp.iv = (ImageView) convertView.findViewById(R.id.scenelist_item_iv);
				temp.mStrarIv = (ImageView) convertView
						.findViewById(R.id.scenelist_item_star);
				temp.tView = (TextView) convertView
						.findViewById(R.id.scenelist_item_tv_text);
				temp.startBtn = (Button) convertView
						.findViewById(R.id.btnstart);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			ScreenZg mScreenZg = getItem(position);
			temp.iv.setBackgroundResource(mScreenZg.getSceneBigIconId1());
			temp.tView.setText(mScreenZg.zgname);
			temp.mStrarIv.setVisibility(View.VISIBLE);
			// Reads the entry initData wrote for this name; anything other than SAVE_FAV shows the
			// unfilled star.
			if (hm.get(mScreenZg.zgname).equals(SAVE_FAV)) {
				temp.mStrarIv.setBackgroundResource(R.drawable.dooya_star_fource);
			} else {
				temp.mStrarIv.setBackgroundResource(R.drawable.dooya_star_unfource);
			}
			// Both buttons carry the scene in the tag so onClick can act without a row position;
			// they are set again on every bind because rows are recycled.
			temp.startBtn.setTag(mScreenZg);
			temp.mStrarIv.setTag(mScreenZg);
			temp.mStrarIv.setOnClickListener(SceneListSimpleActivity.this);
			temp.startBtn.setOnClickListener(SceneListSimpleActivity.this);
			return convertView;
		}

	}

	static final class Temp {
		ImageView iv;
		ImageView mStrarIv;
		TextView tView;
		Button startBtn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.scenelist_item_star:
			isFav = true;
			ScreenZg scene = (ScreenZg) v.getTag();
			SaveFavoriteInfo fav = new SaveFavoriteInfo();
			fav.mFavoriteId = 1;
			// The favourite key is four chars: the scene's sceneId followed by three zero chars,
			// the same layout initData reads back through charAt(0).
			char[] c = { scene.sceneId, 0, 0, 0 };
			fav.mDeviceMac = new String(c, 0, c.length);
			// The current map state sets the direction: a starred scene is removed, and any other
			// scene is added.
			if (hm.get(scene.zgname).equals(SAVE_FAV)) {
				m_service.deleteFavorite(fav);
			} else {
				m_service.addFavorite(fav);
			}
			break;
		case R.id.btnstart:
			ScreenZg one = (ScreenZg) v.getTag();
			// The notice shows at once, without waiting for a reply from the service.
			m_service.sceneExe(one);
			showMessage(R.string.scene_open);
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
			// 102 follows an add and 103 follows a delete; isFav tells whether this screen's tap
			// caused it, and a null obj shows favDelFail in both cases.
			case 102:
				if (msg.obj != null) {
					if (isFav) {
						showMessage(R.string.favSucc);
					} else {
						showMessage(R.string.scenceAdd);
					}
					refech();
				} else {
					showMessage(R.string.favDelFail);
				}
				isFav = false;
				break;
			case 103:
				SaveFavoriteInfo favfavoriteInfo = (SaveFavoriteInfo) msg.obj;
				if (favfavoriteInfo != null) {
					if (isFav) {
						showMessage(R.string.favDelSucc);
					}else{
						showMessage(R.string.otherDel);
					}
					refech();
				} else {
					showMessage(R.string.favDelFail);
				}
				isFav = false;
				break;
			// For 30 and 32 the list reloads only when the message carries an object; with a null
			// obj nothing changes.
			case 30:
				if (msg.obj != null) {
					showMessage(R.string.otherSecenAdd);
					refech();
				}
				break;
			case 32:
				if (msg.obj != null) {
					showMessage(R.string.otherSecenDel);
					refech();
				}
				break;
			case 101:
				refech();
				break;
			default:
				break;
			}
		}

	
	};

	/**
	 * Rebuilds the favourite map from the service, redraws, and scrolls back to the row saved when
	 * scrolling last stopped.
	 */
	private void refech() {
		initData();
		mAdapter.notifyDataSetChanged();
		m_listview.setSelection(editPostiont);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: {
			// Saved only when scrolling stops, so refech restores the last resting position.
			editPostiont = firstItem;
		}
			break;
		}
	}

	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
	}

}
