/*
 * Shows the same reset-introduction layout, retitled for adding a camera. Every click closes the
 * screen, and a click on Add first opens the add-device page.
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
 * Adds a camera: the Add button opens the camera cloud's add-device page.
 */
public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is shared with the Wi-Fi setup step; only its texts differ here.
		setContentView(R.layout.auto_wifi_reset_introduce);
		Button back = (Button) findViewById(R.id.btn_left);
		back.setVisibility(View.VISIBLE);
		back.setText(R.string.back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_name)).setText(R.string.secure_add);
		((TextView) findViewById(R.id.tvTip)).setText(R.string.scan_add);
		Button add = (Button) findViewById(R.id.btnReset);
		add.setText(R.string.add);
		add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The page is opened before finish, so a click on back only closes this screen.
		if (v.getId() == R.id.btnReset) {
			EzvizAPI.getInstance().gotoAddDevicePage();
		}
		finish();
	}
}
