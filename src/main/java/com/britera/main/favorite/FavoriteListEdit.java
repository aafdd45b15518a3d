/*
 * Shows the service's favorites as an editable list in which each row carries a delete button.
 * initData copies into mFavoriteInfoList only those favorites whose device or scene still exists
 * in the service's lists, and FavEditAdapter draws rows from that filtered list, looking the
 * device or scene up again for icon and name. While the screen is resumed its handler is
 * registered with the service, which reports added or deleted favorites and removed scenes or
 * devices. A delete started here sets isDel, so the next delete reply is shown as this screen's
 * success or failure rather than as a removal made elsewhere.
 */
package com.britera.main.favorite;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.SaveFavoriteInfo;
import com.britera.main.datas.ScreenZg;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.Utils;

import java.util.LinkedList;
import java.util.List;

public class FavoriteListEdit extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mTitleBar;
    private Button mBtnLeft;
    private TextView mTitleTv;
    private Button mBtnRight;

    /**
     * True from a delete tap until the next delete-result message, which always resets it; it
     * picks which toast that message shows and which entry is removed.
     */
    private boolean isDel;

    LayoutInflater mInflater;

    private ListView m_listview;
    /**
     * Backing list of the adapter: rebuilt by initData and also changed in place by the handler,
     * so every change must be followed by notifyDataSetChanged.
     */
    private List<SaveFavoriteInfo> mFavoriteInfoList = new LinkedList<SaveFavoriteInfo>();
    /**
     * Favorite whose deletion was last requested here; it is removed from the list only when the
     * service's result arrives with isDel set.
     */
    private SaveFavoriteInfo delFav;

    private FavEditAdapter mAdapter;

    /**
     * Scratch value used only by getView for the scene lookup, reset to null for each scene row.
     */
    private ScreenZg mScreenZg;

    ShService m_service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set while the base class's
        // onCreate runs.
        mActivity = this;
        super.onCreate(savedInstanceState);
        m_service = ((ShApplication) this.getApplication()).getShService();

        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timer_list_edit);

        mInflater = LayoutInflater.from(this);

        m_listview = (ListView) findViewById(R.id.timerlist_edit);

        initTitleBar();
    }

    /**
     * A favorite with mFavoriteId zero is a device favorite, kept only if some device's zdmac
     * equals its mDeviceMac; any other id marks a scene favorite, kept if the first char of its
     * mDeviceMac equals a scene's sceneId, e.g. first char 5 is kept when a scene with sceneId 5
     * exists. A missing device or scene list drops all favorites of that kind.
     */
    public void initData() {
        // Without a service the previous list contents are left untouched.
        if (m_service == null) {return;}
        mFavoriteInfoList.clear();

        for (SaveFavoriteInfo fav : m_service.mFavorites) {
            int id = fav.mFavoriteId;
            if (id == (byte) 0x00) {
                if (m_service.mydevicelist != null) {
                    for (DeviceInfo dev : m_service.mydevicelist) {
                        if (fav.mDeviceMac.equals(dev.zdmac)) {
                            mFavoriteInfoList.add(fav);
                            break;
                        }
                    }
                }
            } else {
                if (m_service.myScreenzglist != null) {
                    for (ScreenZg sz : m_service.myScreenzglist) {
                        if (fav.mDeviceMac.charAt(0) == sz.sceneId) {
                            mFavoriteInfoList.add(fav);
                            break;
                        }
                    }
                }

            }
        }

    }

    /**
     * The row's favorite comes from the tag set in getView; the list is not changed here but in
     * the handler once the service answers.
     */
    void deleteFavorite(View v) {
        delFav = (SaveFavoriteInfo)v.getTag();
        m_service.deleteFavorite(delFav);
    }

    private void initTitleBar() {
        mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
        mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setText(R.string.back);
        mBtnLeft.setOnClickListener(this);
        mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.favorites);
        mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
        mBtnRight.setVisibility(View.INVISIBLE);
        mBtnRight.setText(R.string.edit);
        mBtnRight.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Registering the handler only while resumed means service messages reach this screen only
        // when it is in front; onPause unregisters it.
        if (m_service != null) {
            m_service.set_activity_handler(mHandle);
        }
        initData();

        // The adapter is created once; later resumes only rebuild the list and notify.
        if (mAdapter == null) {
            mAdapter = new FavEditAdapter();
            m_listview.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (m_service != null) {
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
        // 删除
        case R.id.favorite_list_btn:
            // The handler runs on the same main thread as this click, so the service's reply
            // cannot be handled before isDel is set here.
            deleteFavorite(v);
            isDel = true;
            break;
        case R.id.btn_left:
            finish();
            break;
        default:
            break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // A newly added favorite: the toast depends on whether its id marks a device (zero) or
            // a scene, and it is appended without the existence filter of initData.
            case 102:
                if (msg.obj != null) {
                    SaveFavoriteInfo fav = (SaveFavoriteInfo) msg.obj;
                    char type = fav.mFavoriteId;
                    int i = (type == (byte) 0x00) ? R.string.deviceAdd
                            : R.string.scenceAdd;
                    showMessage(i);
                    mFavoriteInfoList.add(fav);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // With a favorite and isDel false, someone else deleted it, so the local entry with
            // the same mDeviceMac is removed; with isDel true, delFav is removed. A null payload
            // is reported as a failure only if this screen asked for the delete.
            case 103:
                if (msg.obj != null) {
                    if (!isDel) {
                        showMessage(R.string.otherDel);
                        SaveFavoriteInfo fav = (SaveFavoriteInfo) msg.obj;
                        SaveFavoriteInfo f = null;
                        for (SaveFavoriteInfo sf : mFavoriteInfoList) {
                            if (sf.mDeviceMac.equals(fav.mDeviceMac)) {
                                f = sf;
                                break;
                            }
                        }
                        if (f != null) {
                            mFavoriteInfoList.remove(f);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showMessage(R.string.favDelSucc);
                        mFavoriteInfoList.remove(delFav);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (isDel) {
                        showMessage(R.string.favDelFail);
                    }
                }
                isDel = false;
                break;
            // The payload is a ScreenZg; after rebuilding the list, the matching scene favorite
            // (nonzero id, first MAC char equal to sceneId) is only asked to be deleted, and its
            // list entry goes when the delete reply arrives.
            case 32:
                initData();
                ScreenZg sz = (ScreenZg) msg.obj;
                SaveFavoriteInfo sc = null;
                for (SaveFavoriteInfo sf : mFavoriteInfoList) {
                    if (sf.mFavoriteId != 0 && sf.mDeviceMac.charAt(0) == sz.sceneId) {
                        sc = sf;
                        break;
                    }
                }
                if (sc != null) {
                    m_service.deleteFavorite(sc);
                }
                mAdapter.notifyDataSetChanged();
                break;

            // Same flow for a device: the payload is a MAC string and the favorite whose
            // mDeviceMac equals it is passed to the service for deletion.
            case 22:
                initData();
                String mac = (String) msg.obj;
                SaveFavoriteInfo dev = null;
                for (SaveFavoriteInfo sf : mFavoriteInfoList) {
                    if (sf.mDeviceMac.equals(mac)) {
                        dev = sf;
                        break;
                    }
                }
                if (dev != null) {
                    m_service.deleteFavorite(dev);
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        };
    };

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
            // The position doubles as the item id, since rows have no other stable key.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = null;
            TextView text = null;
            Button btn_arrow_delete = null;
            Temp temp = null;
            // Temp caches the row's child views in the view's tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                temp = new Temp();
                convertView = mInflater.inflate(R.layout.favorite_list_edit_item, null);
                iv = (ImageView) convertView.findViewById(R.id.favorite_list_iv);
                text = (TextView) convertView.findViewById(R.id.favorite_list_tv);
                btn_arrow_delete = (Button) convertView.findViewById(R.id.favorite_list_btn);
                temp.iv = iv;
                temp.text = text;
                temp.btn_arrow_delete = btn_arrow_delete;
                convertView.setTag(temp);
            } else {
                temp = (Temp) convertView.getTag();
                iv = temp.iv;
                text = temp.text;
                btn_arrow_delete = temp.btn_arrow_delete;
            }
            SaveFavoriteInfo favoriteInfo = getItem(position);
            // Recycled rows move between positions, so the delete button's tag must be reset on
            // every bind for deleteFavorite to get the right favorite.
            btn_arrow_delete.setTag(favoriteInfo);
            btn_arrow_delete.setOnClickListener(FavoriteListEdit.this);
            if (favoriteInfo.mFavoriteId == (byte) 0x00) {
                DeviceInfo deviceInfo = null;
                if (m_service != null && (m_service.mydevicelist != null && !m_service.mydevicelist.isEmpty())) {
                    for (int i = 0; i < m_service.mydevicelist.size(); i++) {
                        DeviceInfo d = m_service.mydevicelist.get(i);
                        if (favoriteInfo.mDeviceMac.equals(d.zdmac)) {
                            deviceInfo = d;
                            break;
                        }
                    }
                }
                if (deviceInfo != null) {
                    // The icon type is the first char of zdmac, or the second when the first is
                    // '"' or '#'; e.g. a MAC beginning with '#' then 'A' gives type 'A'.
                    char type = deviceInfo.zdmac.charAt(0);
                    if (type == '"' || type == '#') {
                        type = deviceInfo.zdmac.charAt(1);
                    }
                    iv.setImageResource(DeviceInfo.getDeviceIcon(type));
                    text.setText(deviceInfo.zdname);
                }
            } else {
                // Scene rows match sceneId against the first char of mDeviceMac, as initData does,
                // and take icon from sceneAttr and text from zgname.
                mScreenZg = null;
                if (m_service != null && (m_service.myScreenzglist != null && !m_service.myScreenzglist.isEmpty())) {
                    for (int i = 0; i < m_service.myScreenzglist.size(); i++) {
                        ScreenZg sz = m_service.myScreenzglist.get(i);
                        if (sz.sceneId == favoriteInfo.mDeviceMac.charAt(0)) {
                            mScreenZg = sz;
                            break;
                        }
                    }
                }
                if (mScreenZg != null) {
                    iv.setImageResource(Utils.getSenceIconByType(mScreenZg.sceneAttr));
                    text.setText(mScreenZg.zgname);
                }
            }
            return convertView;
        }

    }

    static final class Temp {
        ImageView iv = null;
        TextView text = null;
        Button btn_arrow_delete = null;
    }
}
