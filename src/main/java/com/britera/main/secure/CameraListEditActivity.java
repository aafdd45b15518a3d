/*
 * Edit-mode version of the camera list, used to delete cameras and to reach the add-camera screen.
 * Each onResume runs a LoadCameraTask that fills the shared cameras list. It creates a
 * CameraAdapter in edit mode with this activity as its DeleteListener. A delete request arrives
 * through onDelete and starts a DeleteDeviceTask, which calls deleteDevice with the camera's
 * device id behind a non-cancelable wait dialog. Only on success does that task remove the entry
 * from the same list and refresh the adapter. Both tasks change the list only in onPostExecute, so
 * every change happens on the UI thread.
 */
package com.britera.main.secure;

import android.app.Dialog;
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
import com.britera.main.listener.DeleteListener;
import com.britera.main.secure.adapter.CameraAdapter;
import com.britera.main.secure.ui.WaitDialog;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraListEditActivity extends BaseActivity implements AdapterView.OnItemClickListener, DeleteListener {
	
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	
	private ListView lvCamera;
	private CameraAdapter mAdapter;
	private Intent mIntent;

	private EzvizAPI ezvizAPI;
	/**
	 * Shared by both tasks and the adapter; it is refilled or shrunk in place so the adapter keeps
	 * pointing at the current contents.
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
		// Reloading here brings back any camera added through CameraAddSelectActivity once the
		// user returns to this screen.
		new LoadCameraTask().execute();
		super.onResume();
	}
	
	

	private void initTitleBar()
	{
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.secure_camera);
		
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.add);
		mBtnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			mIntent.setClass(getApplicationContext(), CameraAddSelectActivity.class);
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
	public void onDelete(CameraInfo info) {
		// This activity is handed to the adapter as its DeleteListener, and each call starts its
		// own task for the given camera.
		new DeleteDeviceTask().execute(info);
	}
	
	private class DeleteDeviceTask extends AsyncTask<CameraInfo, Void, Boolean> {

        /**
         * A new dialog is made per task in onPreExecute, so overlapping deletions each show and
         * dismiss their own dialog.
         */
        private Dialog mWaitDialog;
        private CameraInfo info;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mWaitDialog = new WaitDialog(CameraListEditActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            // The dialog cannot be dismissed by the user while the deletion request is still
            // running.
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
        }

        @Override
        protected Boolean doInBackground(CameraInfo... params) {
        	Boolean b = false;
        	// Only the first argument is used. It is kept in a field so that onPostExecute removes
        	// exactly the object that was passed to onDelete.
        	info = params[0];
        	try {
				b = ezvizAPI.deleteDevice(info.getDeviceId());
			} catch (BaseException e) {
				// A thrown BaseException is treated like a refused deletion. Both leave the list
				// unchanged and show no message.
				b = false;
			}
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mWaitDialog.dismiss();
            if(result) {
            	// The local list is updated only after the server call returns true, so a failed
            	// deletion never hides a camera that still exists.
            	cameras.remove(info);
            	showMessage(R.string.delSucc);
            	mAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }
	
	
	private class LoadCameraTask extends AsyncTask<Void, Void, List<CameraInfo>> {

		private BaseException mError;

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			List<CameraInfo> result = null;
			GetCameraInfoList getCameraInfoList = new GetCameraInfoList();
			// Same single request as in CameraListActivity: page 0 with size 10, with no further
			// pages loaded.
			getCameraInfoList.setPageSize(10);
			getCameraInfoList.setPageStart(0);
			
			try {
				result = ezvizAPI.getCameraInfoList(getCameraInfoList);
			} catch (BaseException e) {
				e.printStackTrace();
				mError = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			if(result != null) {
				cameras.clear();
				for (CameraInfo cameraInfo : result) {
					cameras.add(cameraInfo);
				}
				if(mAdapter == null) {
					// Edit mode is switched on and this activity is passed as the delete listener,
					// unlike the read-only list, which passes null and false.
					mAdapter = new CameraAdapter(getApplicationContext(), cameras, CameraListEditActivity.this, true);
				} else {
					mAdapter.notifyDataSetChanged(); 
				}
				// setAdapter runs after every successful load, even when the same adapter is
				// already attached.
				lvCamera.setAdapter(mAdapter);
			} else if (mError != null) {
				Toast.makeText(CameraListEditActivity.this, mError.toString(), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}


}
