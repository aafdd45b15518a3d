/*
 * Shows the cameras of the EZVIZ account and opens live view for the tapped one. Each onResume
 * starts a LoadCameraTask that asks the EzvizAPI singleton for the first page of cameras on a
 * background thread. Its onPostExecute then refills the activity's cameras list on the UI thread.
 * The CameraAdapter is created once, over that same list in non-edit mode with no delete listener,
 * and is only notified on later loads. Tapping a row passes that row's CameraInfo to
 * RealPlayActivity, and the right title button opens the edit screen.
 */
package com.britera.main.secure;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.secure.adapter.CameraAdapter;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	
	private ListView lvCamera;
	private CameraAdapter mAdapter;
	private Intent mIntent;

	private EzvizAPI ezvizAPI;
	/**
	 * The adapter is built over this exact list object, so loads clear and refill it in place.
	 * Assigning a new list would leave the adapter showing the old one.
	 */
	private List<CameraInfo> cameras = new ArrayList<CameraInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secure_list);
		
		initTitleBar();
		lvCamera = (ListView) findViewById(R.id.secure_list);
		lvCamera.setOnItemClickListener(this);
		ezvizAPI = EzvizAPI.getInstance();
		mIntent = new Intent();
		
	}
	

	@Override
	protected void onResume() {
		// Reloading on every resume makes changes made on another screen show up when the user
		// comes back, such as deletions in CameraListEditActivity.
		new LoadCameraTask().execute();
		super.onResume();
	}
	
	

	private void initTitleBar()
	{
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.homepage);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.secure_camera);
		
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.edit);
		mBtnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 回首页
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			mIntent.setClass(getApplicationContext(), CameraListEditActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mIntent.setClass(getApplicationContext(), RealPlayActivity.class);
		mIntent.putExtra("com.videogo.EXTRA_CAMERA_INFO",
				mAdapter.getItem(position));
		mIntent.putExtra("_BY", false);
		startActivity(mIntent);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
	private class LoadCameraTask extends AsyncTask<Void, Void, List<CameraInfo>> {

		/**
		 * Each task instance starts with a null error. It is written on the background thread and
		 * read in onPostExecute, and AsyncTask makes that write visible on the UI thread.
		 */
		private BaseException mError;

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			List<CameraInfo> result = null;
			GetCameraInfoList getCameraInfoList = new GetCameraInfoList();
			// Only page 0 with a page size of 10 is requested, so the list holds at most what that
			// first page returns and no further pages are fetched.
			getCameraInfoList.setPageSize(10);
			getCameraInfoList.setPageStart(0);
			
			try {
				result = ezvizAPI.getCameraInfoList(getCameraInfoList);
			} catch (BaseException e) {
				// On failure result stays null, and onPostExecute then leaves the current list and
				// adapter untouched and shows the error.
				e.printStackTrace();
				mError = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			// An empty but non-null result still clears the list, so the screen shows no cameras
			// rather than stale ones.
			if(result != null) {
				cameras.clear();
				for (CameraInfo cameraInfo : result) {
					cameras.add(cameraInfo);
				}
				if(mAdapter == null) {
					mAdapter = new CameraAdapter(getApplicationContext(), cameras, null, false);
				} else {
					mAdapter.notifyDataSetChanged(); 
				}
				// setAdapter runs after every successful load, even when the same adapter is
				// already attached.
				lvCamera.setAdapter(mAdapter);
			} else if (mError != null) {
				Toast.makeText(CameraListActivity.this, mError.toString(), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}

	
}
