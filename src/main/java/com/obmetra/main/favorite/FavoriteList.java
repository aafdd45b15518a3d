/*
 * Shows the user's favorites, each either a device (mFavoriteId 0) matched to the service's device
 * list by MAC, or a scene matched by the first character of mDeviceMac against a scene id.
 * onResume registers mHandle with the service and rebuilds the visible list from the service's
 * favorites, dropping any whose device or scene no longer exists; onPause unregisters it. The
 * handler adds or removes entries as the service reports favorites added, removed elsewhere, or
 * their device or scene deleted. Tapping a device row opens that device's screen, while a scene
 * row's start button executes the scene.
 */
package com.obmetra.main.favorite;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.IntentAndState;
import com.obmetra.main.datas.SaveFavoriteInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;

import java.util.LinkedList;
import java.util.List;

/**
 * 功能：查看收藏夹界面
 */
public class FavoriteList extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;
	private ListView m_listview;
	LayoutInflater mInflater;
	/**
	 * Displayed subset of the service's favorites; rebuilt by initData and changed in place by
	 * mHandle.
	 */
	private List<SaveFavoriteInfo> mFavoriteInfoList = new  LinkedList<SaveFavoriteInfo>();
	private ScreenZg mScreenZg;
	private FavoriteAdapter mAdapter;
	ShService m_service;

	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) this.getApplication()).getShService();
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_list);
		mInflater = LayoutInflater.from(FavoriteList.this);
		
		initTitleBar();
		if(m_service != null) {
			m_service.getAllFavorite();
		}
		m_listview = (ListView) findViewById(R.id.scenelist);
		m_listview.setOnItemClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 102: // 新增收藏
				if(msg.obj != null) {
					SaveFavoriteInfo favoriteInfo = (SaveFavoriteInfo)msg.obj;
					int strResid = 0;
					
					// Id 0 marks a device favorite; any other id gets the scene message.
					if(favoriteInfo.mFavoriteId == 0) {
						strResid = R.string.deviceAdd;
					}else {
						strResid = R.string.scenceAdd;
					}
					showMessage(strResid);
					// Appended as received, without the existence check initData applies.
					mFavoriteInfoList.add(favoriteInfo);
					mAdapter.notifyDataSetChanged();
				}
				
				break;
			case 103: // 收藏被其他端删除
				showMessage(R.string.otherDel);
				SaveFavoriteInfo favoriteInfo = (SaveFavoriteInfo)msg.obj;
				SaveFavoriteInfo favoriteInfo_my = null;
				// Removes only the first entry whose MAC equals the deleted one.
				for (SaveFavoriteInfo saveFavoriteInfo : mFavoriteInfoList) {
					if(saveFavoriteInfo.mDeviceMac.equals(favoriteInfo.mDeviceMac)) {
						favoriteInfo_my = saveFavoriteInfo;
						break;
					}
				}
				if(favoriteInfo_my != null) {
					mFavoriteInfoList.remove(favoriteInfo_my);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 32: // 场景被删除
				// The list is rebuilt from the service before looking for a favorite whose first
				// character equals the deleted scene's id and asking the service to delete it.
				initData();
				ScreenZg screenZg = (ScreenZg)msg.obj;
				SaveFavoriteInfo saveFavoriteInfo = null;
				for (SaveFavoriteInfo saveFavoriteInfo2 : mFavoriteInfoList) {
					if(saveFavoriteInfo2.mFavoriteId != 0 && saveFavoriteInfo2.mDeviceMac.charAt(0) == screenZg.sceneId){
						saveFavoriteInfo = saveFavoriteInfo2;
						break;
					}
				}
				if(saveFavoriteInfo != null) {
					m_service.deleteFavorite(saveFavoriteInfo);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 22: // 设备被删除
				// Same flow for a deleted device, matching the full MAC instead of its first
				// character.
				initData();
				String mac = (String)msg.obj;
				SaveFavoriteInfo favoriteInfo_1 = null;
				for (SaveFavoriteInfo saveFavoriteInfo2 : mFavoriteInfoList) {
					if(saveFavoriteInfo2.mDeviceMac.equals(mac)) {
						favoriteInfo_1 = saveFavoriteInfo2;
						break;
					}
				}
				if(favoriteInfo_1 != null) {
					m_service.deleteFavorite(favoriteInfo_1);
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Keeps a favorite only if its target is present: a device whose zdmac equals mDeviceMac, or a
	 * scene whose sceneId equals mDeviceMac's first character. A null device or scene list hides
	 * every favorite of that kind.
	 */
	public void initData() {
		if(m_service != null){
			mFavoriteInfoList.clear();
			
			for (SaveFavoriteInfo saveFavoriteInfo : m_service.mFavorites) {
				if(saveFavoriteInfo.mFavoriteId == 0) {
					boolean isHave = false;
					if(m_service.mydevicelist != null){
						for (DeviceInfo deviceInfo : m_service.mydevicelist) {
							if(saveFavoriteInfo.mDeviceMac.equals(deviceInfo.zdmac)) {
								isHave  = true;
								break;
							}
						}
					}
					if(isHave) {
						mFavoriteInfoList.add(saveFavoriteInfo);
					}
				}else {
					boolean isHave = false;
					if(m_service.myScreenzglist != null){
						for (ScreenZg screenZg : m_service.myScreenzglist) {
							if(saveFavoriteInfo.mDeviceMac.charAt(0) == screenZg.sceneId) {
								isHave = true;
								break;
							}
						}
					}
					
					if(isHave) {
						mFavoriteInfoList.add(saveFavoriteInfo);
					}
				}

			}
		}

	}

	@Override
	protected void onResume() {
		// The handler is registered before the list is rebuilt; the adapter is created once and
		// later resumes only notify it.
		if (m_service != null)
			m_service.set_activity_handler(mHandle);
		initData();
		if(mAdapter == null){
			mAdapter = new FavoriteAdapter();
			m_listview.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (m_service != null)
			m_service.set_activity_handler(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The list is released here, so the adapter must not be used after destruction.
		mFavoriteInfoList.clear();
		mFavoriteInfoList = null;
		System.gc();
		super.onDestroy();
	}
	
	private void startScene(View v) {
		// The scene comes from the button tag set in getView.
		ScreenZg screenzg = (ScreenZg)v.getTag();
		m_service.sceneExe(screenzg);
		showMessage(R.string.scene_open);
	}
	
	private void initTitleBar(){
		
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.homepage);
		mBtnLeft.setOnClickListener(this);
		
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.favorites);
		
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.edit);
		mBtnRight.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this,FavoriteListEdit.class);
			startActivity(intent);
			break;
		case R.id.btn_start_begin:
			startScene(v);
			break;
		}
	}
	
	  private void forward(DeviceInfo deviceinfo) {
			
			// Extras tell the device screen it was opened from a room with "roomDevice", the same
			// prefix setInitValues in SimpleScroolBlindView checks to hide the delay fields.
			Intent scr2Indo = IntentAndState.getIntent(this, deviceinfo.zdmac, '\uffff', 0);
			
			Bundle savebundle = new Bundle();
	    	savebundle.putString("startby" ,  "roomDevice");
	        savebundle.putString("devicemask",  deviceinfo.zdmac);
	        savebundle.putInt("status_data", deviceinfo.zdstatus);
			scr2Indo.putExtras(savebundle);
				
		    startActivity(scr2Indo);
			
		}

    /**
     * Rows are rendered straight from mFavoriteInfoList; scene rows also look up their scene in
     * the service on every getView call.
     */
    private class FavoriteAdapter extends BaseAdapter { 
        public int getCount() { 
            return mFavoriteInfoList.size(); 
        } 
        
        public SaveFavoriteInfo getItem(int position) { 
            return mFavoriteInfoList.get(position); 
        }
        
        @SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
        	
            Temp temp = null;
            
            // Recycled rows reuse the Temp holder stored as the view tag, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                temp = new Temp(); 
                convertView = mInflater.inflate(R.layout.favorite_list_item, null); 
                temp.iv = (ImageView) convertView.findViewById(R.id.favorite_list_item_iv); 
                temp.tv = (TextView) convertView.findViewById(R.id.favorite_list_item_tv);
                temp.startBtn = (Button)convertView.findViewById(R.id.btn_start_begin);
                convertView.setTag(temp); 
            } else { 
                temp =(Temp)convertView.getTag(); 
            }
            
            SaveFavoriteInfo favoriteInfo = getItem(position);
            
            // Device rows hide the start button; only scene rows with a found scene show it.
            if(favoriteInfo.mFavoriteId == 0){//设备
            	temp.startBtn.setVisibility(View.GONE);
            	DeviceInfo deviceInfo = null;
				
				if(m_service != null) {
					if((m_service.mydevicelist != null) && (!m_service.mydevicelist.isEmpty())) {
						for(int i=0; i < m_service.mydevicelist.size(); i++){
				  			DeviceInfo dinfo = m_service.mydevicelist.get(i);
				  			if(favoriteInfo.mDeviceMac.equals(dinfo.zdmac)) {
				  				deviceInfo = dinfo;
				  				break;
				  			}
				  		}
					}


				}
				
				if(deviceInfo != null) {
					// The icon type is the MAC's first character, or its second when the first is
					// '"' or '#': a MAC "#K..." uses 'K'.
					char devicetype = deviceInfo.zdmac.charAt(0);
					if (devicetype == '"' || devicetype == '#') {
						devicetype = deviceInfo.zdmac.charAt(1);
					}
					temp.iv.setImageResource(Utils.getResidByDeivceType(devicetype));
					temp.tv.setText(deviceInfo.zdname);
				}
				
				
            }else if(favoriteInfo.mFavoriteId == 1){//场景
            	// mScreenZg is shared scratch state, overwritten by each scene row.
            	mScreenZg = null;
            	
				if(m_service != null) {
					if((m_service.myScreenzglist != null) && (!m_service.myScreenzglist.isEmpty())) {
						for(int i=0; i < m_service.myScreenzglist.size(); i++){
							ScreenZg zg = m_service.myScreenzglist.get(i);
				  			if(zg.sceneId == favoriteInfo.mDeviceMac.charAt(0)) {
				  				mScreenZg = zg;
				  				break;
				  			}
				  		}
					}
				}
				
				if(mScreenZg != null){
	    			temp.startBtn.setVisibility(View.VISIBLE);
	    			temp.iv.setImageResource(Utils.getSenceIconByType(mScreenZg.sceneAttr));
		            temp.tv.setText(mScreenZg.zgname);
		            // Tagging the button with its scene lets the shared onClick handler know which
		            // scene to run.
		            temp.startBtn.setTag(mScreenZg);
		            temp.startBtn.setOnClickListener(FavoriteList.this);
	    		}
            }

            return convertView; 
        } 
      
        public long getItemId(int position) { 
            return position; 
        }

    }
	
    /**
     * Per-row view holder stored as the convertView tag.
     */
    static final class Temp { 
        public ImageView iv; 
        public TextView tv;
        public Button startBtn;
    } 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only device favorites navigate on a row tap; scenes are run from their start button
		// instead.
		SaveFavoriteInfo favoriteInfo = mFavoriteInfoList.get(position);
		
		if(favoriteInfo.mFavoriteId == 0){
			DeviceInfo deviceinfo = m_service.get_device(favoriteInfo.mDeviceMac);	
			forward(deviceinfo);
		}
	}

}
