/*
 * Shows a fixed grid of scene icons and returns the index of the tapped cell to the calling
 * activity. onCreate wires up the title bar and the grid, and the inner adapter binds each cell
 * from Utils.msceneIconArr. onItemClick puts the position into a result bundle and finishes. The
 * back button finishes without setting a result.
 */
package com.obmetra.main.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.Utils;

public class ScenePhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button mBtnLeft;
    private Button mBtnRight;
    private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private GridView mGvScenePhoto;
	private MyAdapter adapter;
	LayoutInflater mInflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or Android throws; the layout draws
        // its own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_photo);
		mInflater = LayoutInflater.from(this);
		initTitleBar();
		mGvScenePhoto = (GridView) findViewById(R.id.scenephoto_gridView);
		adapter = new MyAdapter();
		mGvScenePhoto.setAdapter(adapter);
		mGvScenePhoto.setOnItemClickListener(this);
	}
	
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void initTitleBar() {
   	 	mTitleBar = (RelativeLayout)findViewById(R.id.dooya_title_bar); 
        mBtnLeft = (Button)mTitleBar.findViewById(R.id.btn_left); 
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setText(R.string.back);
        mBtnLeft.setOnClickListener(this);
        mTitleTv = (TextView)mTitleBar.findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.scene_photo);
        mBtnRight = (Button)mTitleBar.findViewById(R.id.btn_right);
        mBtnRight.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * Adapter over the first nine entries of Utils.msceneIconArr, reusing recycled cells through
	 * the Temp holder.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is fixed at nine, so msceneIconArr needs at least nine entries or getItem
			// throws ArrayIndexOutOfBoundsException.
			return 9;
		}

		@Override
		public Integer getItem(int position) {
			return Utils.msceneIconArr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = convertView;
			Temp temp = null;
			// A cell is inflated only when no recycled view is offered; the holder kept in its tag
			// avoids findViewById on later binds.
			if (mView == null) {
				temp = new Temp();
				mView = mInflater.inflate(R.layout.scene_photo_item, null);
				temp.iv = (ImageView) mView.findViewById(R.id.iv_item);
				mView.setTag(temp);
			} else {
				temp = (Temp) mView.getTag();
			}
			
			temp.iv.setImageResource(getItem(position));
			return mView;
		}
		
	}
	
	static final class Temp {
		ImageView iv;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The index travels as a char, so position 4 arrives as character value 4 and the caller
		// must read it with getChar("sceneattr").
		bundle.putChar("sceneattr", (char) position);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
}
