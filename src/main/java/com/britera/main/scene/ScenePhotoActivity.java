/*
 * Shows a fixed grid of nine scene icons and returns the tapped position to the calling screen as
 * an activity result. onCreate sets up the title bar and attaches MyAdapter to the grid, with this
 * activity as the item-click listener. The adapter takes each icon's drawable id from
 * ScreenZg.msceneIconArr by position. A tap puts the position into the result extras and closes
 * the screen, while the back button closes it without setting any result.
 */
package com.britera.main.scene;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ScreenZg;

/**
 * 场景选择相片页面
 */

public class ScenePhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	private GridView mGvScenePhoto;
	private MyAdapter adapter;
	LayoutInflater mInflater;
	
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws if a
		// window feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_photo);
		mInflater = LayoutInflater.from(this);
		

		initTitleBar();
		mGvScenePhoto = (GridView)findViewById(R.id.scenephoto_gridView);
		adapter = new MyAdapter();
		mGvScenePhoto.setAdapter(adapter);
		mGvScenePhoto.setOnItemClickListener(this);
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.btn_left:
			// No setResult is called here, so the caller receives RESULT_CANCELED and no
			// "sceneattr" extra.
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private void initTitleBar()
	{
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.scene_photo);
		
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.INVISIBLE);
	}


	private class MyAdapter extends BaseAdapter {
		
		
		public int getCount() {
			// The count is fixed at 9 and getItem indexes msceneIconArr directly, so that array
			// must hold at least nine entries or getView throws ArrayIndexOutOfBoundsException.
			return 9;
		}

		public Integer getItem(int position) {
			return ScreenZg.msceneIconArr[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			Temp temp;
			// A recycled view already carries its Temp holder as its tag, so findViewById runs
			// only once for each inflated row.
			if (convertView == null) {
				temp = new Temp();
				v = mInflater.inflate(R.layout.scene_photo_item, null);
				temp.iv = (ImageView) v.findViewById(R.id.iv_item);
				v.setTag(temp);
			} else {
				v = convertView;
				temp = (Temp) v.getTag();
			}
			Integer imageId = getItem(position);
			temp.iv.setImageResource(imageId);
			
			return v;
		}
	}
	/**
	 * View holder stored in each grid cell's tag so the ImageView lookup is not repeated on every
	 * bind.
	 */
	static final class Temp {
		ImageView iv;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent mIntent = new Intent();
			Bundle b = new Bundle();
			// The position is stored as a char code, not a digit: position 4 becomes (char) 4, not
			// '4'. The caller must read it with getChar("sceneattr").
			b.putChar("sceneattr", (char) position);
			mIntent.putExtras(b);
			setResult(RESULT_OK, mIntent);
			finish();
	}
}
