/*
 * Uses the reset-introduction layout as the first step of camera Wi-Fi setup. The tip text opens
 * the reset guide on top of this screen, Next hands over to the add-device page and closes, and
 * any other click closes.
 */
package com.britera.main.secure;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.videogo.openapi.EzvizAPI;

/**
 * Sets up a new camera's Wi-Fi: the camera is reset (ResetIntroduceActivity tells how), then added
 * through the camera cloud's add-device page.
 */
public class AutoWifiNetConfigActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is in place while the base class creates.
		mActivity = this;
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects a feature request once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_wifi_reset_introduce);
		Button back = (Button) findViewById(R.id.btn_left);
		back.setVisibility(View.VISIBLE);
		back.setText(R.string.back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_name)).setText(R.string.wifi_add);
		TextView tip = (TextView) findViewById(R.id.tvTip);
		tip.setText(R.string.reset_10_sec_to_release);
		tip.setOnClickListener(this);
		Button next = (Button) findViewById(R.id.btnReset);
		next.setText(R.string.next);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTip:
			// This screen stays open, so going back from the guide returns here.
			startActivity(new android.content.Intent(this, ResetIntroduceActivity.class));
			break;
		case R.id.btnReset:
			EzvizAPI.getInstance().gotoAddDevicePage();
			finish();
			break;
		default:
			finish();
			break;
		}
	}
}
