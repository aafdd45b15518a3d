/*
 * Menu screen offering three ways to add a camera: scanning, finding over Wi-Fi configuration, and
 * manual entry. The title bar's back button and the three option rows all route to onClick. That
 * works only because BaseActivity supplies the View.OnClickListener that @Override refers to. Scan
 * and find start local activities. Manual input is handed to the EzvizAPI singleton, which opens
 * its own add-device page.
 */
package com.britera.main.secure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.videogo.openapi.EzvizAPI;

public class CameraAddSelectActivity extends BaseActivity{

	private Button mBtnLeft;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	private RelativeLayout rlScan, rlInput, rlFind;
	/**
	 * Created in onCreate and reused for every scan launch; each time only its target class is
	 * reset.
	 */
	private Intent mIntent;

	private EzvizAPI mEzvizAPI = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secure_add_select);
		//实例化openapi
		mEzvizAPI = EzvizAPI.getInstance();
		
		initTitleBar();
		initView();		
		// mIntent is created after the click listeners are registered, but clicks cannot arrive
		// before onCreate returns, so onClick never sees it null.
		mIntent = new Intent();
	}
	
	private void initView() {
		rlScan = (RelativeLayout)findViewById(R.id.secure_scan_add);
		rlFind = (RelativeLayout)findViewById(R.id.secure_find_add);
		rlInput = (RelativeLayout)findViewById(R.id.secure_input_add);
		rlScan.setOnClickListener(this);
		rlFind.setOnClickListener(this);
		rlInput.setOnClickListener(this);
		
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.secure_add);

		mBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回
		case R.id.btn_left:
			finish();
			break;
		case R.id.secure_scan_add:
			mIntent.setClass(getApplicationContext(), CaptureActivity.class);
			startActivity(mIntent);
			break;
		case R.id.secure_find_add:
			// The find option builds a fresh Intent instead of reusing mIntent, so nothing set for
			// a scan launch carries over to it.
			Intent intent = new Intent(getApplicationContext(), AutoWifiNetConfigActivity.class);
			startActivity(intent);
			break;
		case R.id.secure_input_add:
			// Manual entry stays in the SDK's own add-device flow rather than in an activity of
			// this app.
			mEzvizAPI.gotoAddDevicePage();
			break;
		default:
			break;
		}

	}

}
