/*
 * Shows the service's saved favorites as a list whose rows each carry a delete button, and keeps
 * that list in step with messages the service posts. On each resume it rebuilds mFavoriteInfoList
 * from m_service.mFavorites, keeping only favorites whose device or scene is still listed by the
 * service, then binds or refreshes FavEditAdapter. A delete button holds its SaveFavoriteInfo as
 * its tag, so clicking it sends the delete to the service and sets isDel. When the 103 reply
 * arrives, isDel tells a deletion made from this screen apart from one made elsewhere. mHandle is
 * registered with the service only between onResume and onPause.
 */
package com.obmetra.main.favorite;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.SaveFavoriteInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;

import java.util.LinkedList;
import java.util.List;

public class FavoriteListEdit extends BaseActivity implements View.OnClickListener{

	private ListView m_listview;
	LayoutInflater mInflater;
	
	/**
	 * Rows shown by the adapter. initData rebuilds this list, and the handler also adds and
	 * removes entries in place.
	 */
	private List<SaveFavoriteInfo> mFavoriteInfoList = new LinkedList<SaveFavoriteInfo>();
	ShService m_service;
	RelativeLayout mTitleBar;
	Button mBtnLeft,mBtnRight;
	TextView mTitleTv;
	@Override
	public void onCreate(Bundle savedInstanceState){
		mActivity = this;
		super.onCreate(savedInstanceState);
		// The service may be null, which is why onResume and onPause check it before registering
		// the handler.
		m_service = ((ShApplication)getApplication()).getShService();
		// Android requires requestWindowFeature to run before setContentView, so this order must
		// stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timer_list_edit);
		mInflater = LayoutInflater.from(this);
		m_listview = (ListView)findViewById(R.id.timerlist_edit);
		initTitleBar();
	}
	

	/**
	 * 只保留设备或场景仍然存在的收藏.
	 */
	public void initData() {

		// With no service the previous contents are kept, because the clear only runs inside this
		// check.
		if (m_service!=null){
			mFavoriteInfoList.clear();
			for (SaveFavoriteInfo sf :m_service.mFavorites){
				// A favorite with id 0 matches a device when its mac equals zdmac. Any other id
				// matches a scene when the first char of mDeviceMac equals sceneId. If the
				// relevant service list is null, every favorite of that kind is dropped.
				if (sf.mFavoriteId==0){//主机收藏
					if (m_service.mydevicelist!=null){
						for (DeviceInfo di : m_service.mydevicelist){
							if (sf.mDeviceMac.equals(di.zdmac)){
								mFavoriteInfoList.add(sf);
								// The break adds each favorite at most once, even if several
								// devices share the same mac.
								break;
							}
						}
					}
				}else{//反控收藏
					if (m_service.myScreenzglist!=null){
						for (ScreenZg sz :m_service.myScreenzglist){
							if (sf.mDeviceMac.charAt(0)==sz.sceneId){
								mFavoriteInfoList.add(sf);
								break;
							}
						}
					}
				}
				
			}
		}
	}

	/**
	 * 删除收藏的操作.
	 * 
	 * @param view 带有收藏信息的删除按钮
	 */
	BaseAdapter mAdapter;
	private SaveFavoriteInfo delFav;
	void deleteFavorite(View view) {
		// Kept in a field so that the later 103 reply can remove this same object from the list.
		delFav = (SaveFavoriteInfo)view.getTag();
		m_service.deleteFavorite(delFav);
	}
	
	private void initTitleBar(){
		mTitleBar = (RelativeLayout)findViewById(R.id.dooya_title_bar);
		mBtnLeft=(Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.favorites);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		// The right button stays hidden, so onClick only ever receives the back button and the row
		// delete buttons.
		mBtnRight.setVisibility(View.INVISIBLE);
		mBtnRight.setText(R.string.edit);
		mBtnRight.setOnClickListener(this);
		
	}

	/**
	 * Row view holder, stored in the row's tag so that recycled rows skip the findViewById calls.
	 */
	static final class Temp {
		TextView text;
		ImageView iv;
		Button btn_arrow_delete;
	}

	/**
	 * Reused by getView for each scene row it binds.
	 */
	ScreenZg mScreenZg;
	private class FavEditAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mFavoriteInfoList.size();
		}

		@Override
		public SaveFavoriteInfo getItem(int position) {

			return mFavoriteInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Temp holder;
			// A row is inflated only when the ListView has no recycled view to hand back.
			if (convertView == null) {
				holder = new Temp();
				convertView = mInflater.inflate(R.layout.favorite_list_edit_item, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.favorite_list_iv);
				holder.text = (TextView) convertView.findViewById(R.id.favorite_list_tv);
				holder.btn_arrow_delete = (Button) convertView.findViewById(R.id.favorite_list_btn);
				convertView.setTag(holder);
			} else {
				holder = (Temp) convertView.getTag();
			}
			SaveFavoriteInfo sf = getItem(position);
			// The tag and listener are reset on every bind, because a recycled button may last
			// have shown a different favorite.
			holder.btn_arrow_delete.setTag(sf);
			holder.btn_arrow_delete.setOnClickListener(FavoriteListEdit.this);
			if (sf.mFavoriteId == 0){// 主机收藏
				
				
				DeviceInfo di = null;
				if (m_service!=null){
				    if (m_service.mydevicelist!=null &&!m_service.mydevicelist.isEmpty()){
				    	for (int i = 0; i < m_service.mydevicelist.size();i ++){
							DeviceInfo d = m_service.mydevicelist.get(i);
							if (sf.mDeviceMac.equals(d.zdmac)){
								di = d;
								break;
							}
						}
					}
				}
				if (di != null){
				// The type char is the first char of zdmac, or the second when the first is '"' or
				// '#'. For example, a zdmac of "#K…" looks up the icon for 'K'.
				char devtype = di.zdmac.charAt(0);
				if (devtype == '\"'|| devtype=='#'){
					devtype = di.zdmac.charAt(1);
				}
				int icon_resId = Utils.getResidByDeivceType(devtype);
				holder.iv.setImageResource(icon_resId);
				holder.text.setText(di.zdname);
				}else{
					// The row is cleared so that a recycled view does not keep the previous row's
					// icon and name.
					holder.iv.setImageDrawable(null);
					holder.text.setText("");
				}
			}else{
				mScreenZg = null;
				if (m_service!=null){
				    if (m_service.myScreenzglist!=null &&!m_service.myScreenzglist.isEmpty()){
				    	for (int i = 0; i < m_service.myScreenzglist.size();i ++){
							mScreenZg = m_service.myScreenzglist.get(i);
							// A scene row is found by comparing sceneId with the first char of the
							// favorite's mac, the same rule initData uses.
							if (mScreenZg.sceneId==sf.mDeviceMac.charAt(0)){
								break;
							}
						}
					}
				}	
				if (mScreenZg!=null){
					int iconId = Utils.getSenceIconByType(mScreenZg.sceneAttr);// 设置图标
					holder.iv.setImageResource(iconId);
					holder.text.setText(mScreenZg.zgname);// 设置文字
				}
			}
			
			
			return convertView;
		}

	}

	@Override
	protected void onResume() {
		if (m_service != null) {
			// The handler is registered before the data is rebuilt, so service messages reach this
			// screen from here on.
			m_service.set_activity_handler(mHandle);
		}
		initData();
		// The first resume creates and attaches the adapter, and later resumes only refresh it.
		if (mAdapter == null) {
			mAdapter = new FavEditAdapter();
			m_listview.setAdapter(mAdapter);
		} else{
			mAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		if (m_service != null) {
			// Unregistering stops the service from delivering messages to a paused screen.
			m_service.set_activity_handler(null);
		}
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mFavoriteInfoList.clear();
		mFavoriteInfoList = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.favorite_list_btn:
			deleteFavorite(v);
			// Set after the delete request is sent, so the 103 reply can treat the result as this
			// screen's own deletion.
			isDel = true;
			break;
		case R.id.btn_left:
			finish();
			break;
		}

	}

	boolean isDel;
	@SuppressLint("HandlerLeak")
	Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {

			// msg.obj is a device mac. The list is rebuilt first, and then a favorite still
			// holding that mac is sent to the service for deletion.
			case 22: {// 按设备MAC删除收藏
				initData();
				String mac = (String) msg.obj;
				SaveFavoriteInfo sf = null;
				for (SaveFavoriteInfo sf2 : mFavoriteInfoList) {
					if (sf2.mDeviceMac.equals(mac)) {
						sf = sf2;
						break;
					}
				}
				if (sf != null) {
					m_service.deleteFavorite(sf);
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
			case 103:// 收到删除收藏的结果
				// A non-null obj reports a deletion. A null obj is shown as a failure only when
				// this screen asked for the delete.
				if (msg.obj!=null){//服务器通知要求删除
					SaveFavoriteInfo savFav = (SaveFavoriteInfo)msg.obj;
					if (!isDel){
						showMessage(R.string.otherDel);
						SaveFavoriteInfo sf2=null;
						for (SaveFavoriteInfo sf : mFavoriteInfoList){
							if (sf.mDeviceMac.equals(savFav.mDeviceMac)){
								sf2 = sf;
								break;
							}
						}
						if (sf2!=null){
							mFavoriteInfoList.remove(sf2);
							mAdapter.notifyDataSetChanged();
						}
						
					}else{//主动删除
						showMessage(R.string.favDelSucc);
						// This removes the object saved in deleteFavorite, not the one carried in
						// the message.
						mFavoriteInfoList.remove(delFav);
						mAdapter.notifyDataSetChanged();
						
					}
				}else{
					if (isDel){
						showMessage(R.string.favDelFail);
					}
				}
				// Cleared after every 103 reply, so the next reply is taken as remote unless
				// another click sets it again.
				isDel = false;
				break;
			case 102:// 收到其他终端的添加收藏
				if (msg.obj!=null){//服务器通知要求添加
					SaveFavoriteInfo savFav = (SaveFavoriteInfo)msg.obj;
					int resId = 0;
					if (savFav.mFavoriteId==0){
						resId = R.string.deviceAdd;
					}else{
						resId = R.string.scenceAdd;
					}
					showMessage(resId);
						// The favorite from another terminal is appended as received, without the
						// device or scene filter that initData applies.
						mFavoriteInfoList.add(savFav);
						mAdapter.notifyDataSetChanged();
				}
				break;
			/*
			 * 反控
			 */
			case 32: {// 反控删除
				initData();
				ScreenZg z2 = (ScreenZg) msg.obj;
				SaveFavoriteInfo sf = null;
				for (SaveFavoriteInfo sf2 : mFavoriteInfoList) {
					// msg.obj is a ScreenZg, and its favorite is found by the first char of the
					// mac, as in initData.
					if (sf2.mDeviceMac.charAt(0) == z2.sceneId) {
						sf = sf2;
						break;
					}
				}
				if (sf != null) {
					m_service.deleteFavorite(sf);
				}
				mAdapter.notifyDataSetChanged();
				break;
			}

			default:
				break;
			}
		}
	};

}
