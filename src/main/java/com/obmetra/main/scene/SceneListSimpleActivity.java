package com.obmetra.main.scene;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.SaveFavoriteInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneListSimpleActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private ListView m_listview;
	LayoutInflater mInflater;
	private SecenceAdapter mAdapter;
	private ArrayList<ScreenZg> scenelist = new ArrayList<ScreenZg>();
	private ShService m_service;
	private List<SaveFavoriteInfo> mFavoriteList = new ArrayList<SaveFavoriteInfo>();
	private static final String SAVE_FAV="love";
	private static final String SAVE_NOT_FAV="refuse";
	Map<String, String> hm =new HashMap<String, String>();
	boolean isFav =false;
	int editPostiont = -1;
	int firstItem = -1;
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 102:
				if (msg.obj != null) {
					
					if(isFav){
						showMessage(R.string.favSucc);
					}else {
						showMessage(R.string.scenceAdd);//其他场景增加，收藏列表更新
					}
					refech();
					
				}else{
					showMessage(R.string.favDelFail);
				}
				isFav =false;
				break;
			case 103:
				if (msg.obj != null) {
					if(isFav){
						showMessage(R.string.favDelSucc);
					}else{
						showMessage(R.string.otherDel);
					}
					refech();
					
				}else{
					showMessage(R.string.favDelFail);
				}
				isFav =false;
				break;
				
			case 32:
				if (msg.obj != null) {
					showMessage(R.string.otherSecenDel);
					refech();
				}
				break;
				
			case 30:
				
				if (msg.obj != null) {
					
					showMessage(R.string.otherSecenAdd);//其他场景增加，收藏列表更新
					refech();
					
				}
				break;

			}

		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication()).getShService();
		if (m_service != null) {
			((ShApplication) getApplication()).set_activity_handler(null);
			initData();
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_list);
		mInflater = LayoutInflater.from(this);
		initTitleBar();
		initListView();
	}
	
	private void initListView() {
		m_listview = (ListView) findViewById(R.id.scenelist);
		mAdapter = new SecenceAdapter();
		m_listview.setAdapter(mAdapter);
		m_listview.setOnScrollListener(this);

	}
	private void initData() {
		mFavoriteList.clear();
		hm.clear();
		m_service.getAllFavorite();
		scenelist=	m_service.myScreenzglist;
		for (SaveFavoriteInfo info : m_service.mFavorites) {
			if (info.mFavoriteId == '\u0001') {
				mFavoriteList.add(info);
			}
		}
		for (ScreenZg zg: scenelist) {
			boolean isSame =false;
			for (SaveFavoriteInfo info : mFavoriteList) {
				if (zg.sceneId ==info.mDeviceMac.charAt(0)) {
					isSame =true;
					break;
				}
			}
			if (isSame) {//重复，表示已经加入收藏
				hm.put(zg.zgname, SAVE_FAV);
			}else{
				hm.put(zg.zgname, SAVE_NOT_FAV);
			}
		}
	}
	
	@Override
	protected void onResume() {
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (m_service != null) {
			// 禁止处理数据包消息
			m_service.set_activity_handler(null);
		}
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			Temp temp = null;

			if (convertView == null) {
				temp = new Temp();
				convertView = mInflater.inflate(R.layout.scene_list_item_fav, null);
				temp.iv = (ImageView) convertView.findViewById(R.id.scenelist_item_iv);
				temp.mStrarIv = (ImageView) convertView.findViewById(R.id.scenelist_item_star);
				temp.tView = (TextView) convertView.findViewById(R.id.scenelist_item_tv_text);
				temp.startBtn= (Button) convertView.findViewById(R.id.btnstart);
				convertView.setTag(temp);
			} else {
				temp = (Temp) convertView.getTag();
			}
			ScreenZg one = getItem(position);
			temp.iv.setBackgroundResource(Utils.getSceneBigIconId1(one.sceneAttr));
			temp.tView.setText(one.zgname);
			
			//添加收藏
			temp.mStrarIv.setVisibility(0);
			if (hm.get(one.zgname).equals(SAVE_FAV)) {//收藏
				temp.mStrarIv.setBackgroundResource(R.drawable.dooya_star_fource);
			}else{
				temp.mStrarIv.setBackgroundResource(R.drawable.dooya_star_unfource);
			}
			
			
			temp.startBtn.setTag(one);
			temp.mStrarIv.setTag(one);
			temp.mStrarIv.setOnClickListener(SceneListSimpleActivity.this);
			temp.startBtn.setOnClickListener(SceneListSimpleActivity.this);
			return convertView;
		}

	}

	static final class Temp {
		ImageView iv;
		ImageView mStrarIv;
		Button startBtn;
		TextView tView;
	}
	
	private void refech() {
		initData();
		mAdapter.notifyDataSetChanged();
		m_listview.setSelection(editPostiont);
	}

	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.btn_left:
			this.finish();
			break;
				
				case R.id.btnstart:
				ScreenZg one1=(ScreenZg)arg0.getTag();
				m_service.sceneExe(one1);
				showMessage(R.string.scene_open);
				break;
				case R.id.scenelist_item_star://添加收藏和取消收藏
					isFav =true;
					ScreenZg one=(ScreenZg)arg0.getTag();
					SaveFavoriteInfo info = new SaveFavoriteInfo();
					info.mFavoriteId ='\u0001';
					// 收藏记录以场景 id 作为首字符
					char[] array = {one.sceneId};
					info.mDeviceMac = new String(array, 0, array.length);
					if(hm.get(one.zgname).equals(SAVE_FAV)){//收藏-取消收藏
						m_service.deleteFavorite(info);
					}else{
						m_service.addFavorite(info);
					}
				
			break;
		}
	}
	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 0) {
			editPostiont = firstItem;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItem = firstVisibleItem;

	}

}
