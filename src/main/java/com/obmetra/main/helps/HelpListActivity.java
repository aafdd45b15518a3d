/*
 * A help screen that shows the app's version name and the host version held by the service. It
 * also offers factory reset and host update, and each of these runs only after a confirm dialog.
 * Both confirm actions end with backToLoginActivity. While the screen is resumed, mhandler
 * receives the service's messages, and a 99 message reporting a different host version also
 * returns to login.
 */
package com.obmetra.main.helps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iosdialog.widget.AlertDialog;
import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.util.AppManageUtil;

public class HelpListActivity extends BaseActivity implements View.OnClickListener{
	ShService m_service;
	TextView mVersionTitleTv;
	private Button mBtnLeft,mBtnRight;
	private Button mFactory;
	private TextView mTitleTv;
	private RelativeLayout mTitleBar;
	private Button mUpdateHostBt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		// The service is fetched before initTitleBar, which reads its host version.
		m_service = ((ShApplication)getApplication()).getShService();
		setContentView(R.layout.setting_helps);
		initTitleBar();
		
		mFactory = (Button) findViewById(R.id.factory);
		mFactory.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (m_service!=null){
			// Registered in onResume and cleared in onPause, so version-change messages arrive
			// only while the screen is visible.
			m_service.set_activity_handler(mhandler);
		}
	}

	@Override
	protected void onPause() {
		if (m_service!=null){
			m_service.set_activity_handler(null);
		}
		super.onPause();
	}


	private void initTitleBar() {
		mTitleBar = (RelativeLayout)findViewById(R.id.dooya_title_bar);
		mBtnLeft=(Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.settings_help);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.INVISIBLE);
		TextView text = (TextView)findViewById(R.id.setting_help_name);
		// If the version lookup fails, the trace is printed and the label keeps its layout text.
		try {
			text.setText(" "+AppManageUtil.getAppVersionName(this));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		mVersionTitleTv = (TextView)findViewById(R.id.host_version_content);
		// The version is cast to int and shown as a whole number after a leading space.
		mVersionTitleTv.setText(" "+(int)m_service.mHostVersion);
		mUpdateHostBt = (Button)findViewById(R.id.update_host);
		mUpdateHostBt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.factory:{
		AlertDialog dialog = new AlertDialog(this).builder();
		dialog.setTitle(getResources().getString(R.string.tips));
		dialog.setMessage(getResources().getString(R.string.settings_consumption));
		
		dialog.setPositiveButton(getResources().getString(R.string.ok_k), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The screen is closed first. The factory-reset command, the toast and the return to
			// login then follow in that order.
			finish();
			m_service.sysFT();
			showMessage(R.string.settings_consumption_succ);
			m_service.backToLoginActivity();
			}
		});
		dialog.setCancelable(true);
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
		}
		break;
		case R.id.update_host:{
		AlertDialog dialog = new AlertDialog(this).builder();
		dialog.setTitle(getResources().getString(R.string.tips));
		dialog.setMessage(getResources().getString(R.string.settings_update_host_confirm));
		
		dialog.setPositiveButton(getResources().getString(R.string.ok_k), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The host update is requested and the app returns to login, without waiting for any
			// result here.
			m_service.updateHost(false);
			showMessage(R.string.settings_update_host);
			m_service.backToLoginActivity();
			}
		});
		dialog.setCancelable(true);
		dialog.setNegativeButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
		}
		break;
	}
	}
	
	// 主机版本变化时返回登录界面
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		// arg1 carries the host version sent with the message. It is compared with the stored
		// version, and any difference leads back to login.
		int UiValue = msg.arg1;
		if (msg.what == 99&&m_service.mHostVersion !=UiValue){
			m_service.backToLoginActivity();
		}
		
	}
};
}
