package com.britera.main.favorite;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.IntentAndState;
import com.britera.main.datas.SaveFavoriteInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.Utils;

import java.util.LinkedList;
import java.util.List;

public class FavoriteList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private TextView mTitleTv;
    private Button mBtnLeft;
    private Button mBtnRight;

    private RelativeLayout mTitleBar;


    private ListView m_listview;

    private FavoriteAdapter mAdapter;

    LayoutInflater mInflater;

    ShService m_service;

    private ScreenZg mScreenZg;

    private List<SaveFavoriteInfo> mFavoriteInfoList = new LinkedList<SaveFavoriteInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);

        m_service = ((ShApplication)FavoriteList.this.getApplication()).getShService();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scene_list);

        mInflater = LayoutInflater.from(this);

        initTitleBar();

        if(m_service!=null){
            m_service.getAllFavorite();
        }

        m_listview = (ListView) findViewById(R.id.scenelist);
        m_listview.setOnItemClickListener(this);
    }

    public void initData(){
        if(m_service!=null){
            mFavoriteInfoList.clear();
            for (SaveFavoriteInfo favoriteInfo : m_service.mFavorites) {
                if (favoriteInfo.mFavoriteId==0) {//家居
                    if(m_service.mydevicelist!=null){
                        for (DeviceInfo info : m_service.mydevicelist) {
                            if(favoriteInfo.mDeviceMac.equals(info.zdmac)){
                                mFavoriteInfoList.add(favoriteInfo);
                                break;
                            }
                        }

                    }
                } else {//场景
                    if(m_service.myScreenzglist!=null){
                        for (ScreenZg sz : m_service.myScreenzglist) {
                            if (favoriteInfo.mDeviceMac.charAt(0)==sz.sceneId) {
                                mFavoriteInfoList.add(favoriteInfo);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        if(m_service!=null){
            m_service.set_activity_handler(mHandle);
        }
        initData();
        if(mAdapter==null){
            mAdapter = new FavoriteAdapter();
            m_listview.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(m_service!=null){
            m_service.set_activity_handler(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mFavoriteInfoList.clear();mFavoriteInfoList=null;System.gc();
        super.onDestroy();
    }

    //启动场景
    private void startScene(View v) {
        ScreenZg one = (ScreenZg)v.getTag();
        m_service.sceneExe(one);
        showMessage(R.string.scene_open);
    }

    private void initTitleBar() {
        mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
        mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setText(com.britera.main.R.string.homepage);
        mBtnLeft.setOnClickListener(this);

        //标题
        mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.favorites);

        mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText(R.string.edit);
        mBtnRight.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_begin:
                startScene(v);
                break;
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                Intent intent = new Intent(this,FavoriteListEdit.class);
                startActivity(intent);
                break;
        }
    }

    private class FavoriteAdapter extends  BaseAdapter{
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
            Temp temp;
            if (convertView==null) {
                temp = new Temp();
                convertView = mInflater.inflate(R.layout.favorite_list_item, null);
                temp.iv = (ImageView) convertView.findViewById(R.id.favorite_list_item_iv);
                temp.tv = (TextView) convertView.findViewById(R.id.favorite_list_item_tv);
                temp.startBtn = (Button) convertView.findViewById(R.id.btn_start_begin);
                convertView.setTag(temp);
            } else {
                temp = (Temp)convertView.getTag();
            }

            SaveFavoriteInfo favoriteInfo = getItem(position);
            if (favoriteInfo.mFavoriteId==0) {//设备
                temp.startBtn.setVisibility(View.GONE);
                DeviceInfo deviceInfo = null;
                if(m_service!=null && (m_service.mydevicelist!=null && !m_service.mydevicelist.isEmpty())){
                    for (int i=0;i<m_service.mydevicelist.size();i++) {
                        DeviceInfo d = m_service.mydevicelist.get(i);
                        if (favoriteInfo.mDeviceMac.equals(d.zdmac)) {
                            deviceInfo=d;
                            break;
                        }
                    }
                }
                if (deviceInfo!=null) {
                    char type = deviceInfo.zdmac.charAt(0);
                    if (type=='\"'||type=='#') {
                        type = deviceInfo.zdmac.charAt(1);
                    }
                    temp.iv.setImageResource(DeviceInfo.getDeviceIcon(type));
                    temp.tv.setText(deviceInfo.zdname);
                }
            } else if (favoriteInfo.mFavoriteId==1) {//场景
                //每次清空
                mScreenZg=null;
                if(m_service!=null && (m_service.myScreenzglist!=null && !m_service.myScreenzglist.isEmpty())){
                    for (int i=0;i<m_service.myScreenzglist.size();i++) {
                        ScreenZg sz = m_service.myScreenzglist.get(i);
                        if (sz.sceneId==favoriteInfo.mDeviceMac.charAt(0)) {
                            mScreenZg = sz;
                            break;
                        }
                    }
                }
                if (mScreenZg!=null) {
                    temp.startBtn.setVisibility(View.VISIBLE);
                    temp.iv.setImageResource(Utils.getSenceIconByType(mScreenZg.sceneAttr));
                    temp.tv.setText(mScreenZg.zgname);
                    temp.startBtn.setTag(mScreenZg);
                    temp.startBtn.setOnClickListener(FavoriteList.this);
                }
            }
            return convertView;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandle =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 101:
                    initData();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 102://添加成功
                    if (msg.obj!=null) {
                        SaveFavoriteInfo addedFav = (SaveFavoriteInfo) msg.obj;
                        int str = addedFav.mFavoriteId == '\u0000' ? R.string.deviceAdd : R.string.scenceAdd;
                        showMessage(str);
                        mFavoriteInfoList.add(addedFav);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 103://删除成功
                    showMessage(R.string.otherDel);
                    SaveFavoriteInfo removedFav = (SaveFavoriteInfo) msg.obj;
                    SaveFavoriteInfo target = null;
                    for (SaveFavoriteInfo f : mFavoriteInfoList) {
                        if (f.mDeviceMac.equals(removedFav.mDeviceMac)) {
                            target = f;
                            break;
                        }
                    }
                    if (target!=null) {
                        mFavoriteInfoList.remove(target);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 22://增删改设备
                    initData();
                    String mac = (String) msg.obj;
                    SaveFavoriteInfo favoriteInfo = null;
                    for (SaveFavoriteInfo fa : mFavoriteInfoList) {
                        if (fa.mDeviceMac.equals(mac)) {
                            favoriteInfo = fa;
                            break;
                        }
                    }
                    if (favoriteInfo!=null) {
                        m_service.deleteFavorite(favoriteInfo);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 32://增删改场景
                    initData();
                    ScreenZg sz = (ScreenZg) msg.obj;
                    SaveFavoriteInfo sceneFav = null;
                    for (SaveFavoriteInfo f : mFavoriteInfoList) {
                        if(f.mFavoriteId!=0 && f.mDeviceMac.charAt(0)==sz.sceneId){
                            sceneFav = f;
                            break;
                        }
                    }
                    if (sceneFav!=null) {
                        m_service.deleteFavorite(sceneFav);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    static final class Temp{
        ImageView iv;
        TextView tv;
        Button startBtn;
    }

    private void forward(DeviceInfo deviceInfo)
    {
        Intent intent = IntentAndState.getIntent(FavoriteList.this, deviceInfo.zdmac,'\uffff',0);
        Bundle b = new Bundle();
        b.putString("startby", "roomDevice");
        b.putString("devicemask", deviceInfo.zdmac);
        b.putInt("status_data", deviceInfo.zdstatus);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SaveFavoriteInfo favoriteInfo = mFavoriteInfoList.get(position);
        if (favoriteInfo.mFavoriteId=='\u0000') {//设备
            DeviceInfo dInfo = m_service.get_device(favoriteInfo.mDeviceMac);
            forward(dInfo);
        }

    }
}
