/*
 * Reads a CameraInfo from the intent and shows its name as the title and its device id below it;
 * only the back button acts, closing the screen.
 */
package com.britera.main.secure;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.videogo.openapi.bean.resp.CameraInfo;

/**
 * The camera in the "com.videogo.EXTRA_CAMERA_INFO" extra: its name and id, with no picture.
 */
public class RealPlayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.real_play);
		CameraInfo camera = (CameraInfo) getIntent().getSerializableExtra(
				"com.videogo.EXTRA_CAMERA_INFO");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setVisibility(View.VISIBLE);
		back.setText(R.string.back);
		// Back is the only view this screen wires to onClick.
		back.setOnClickListener(this);
		// Without the extra, both views keep the layout's own text.
		if (camera != null) {
			((TextView) findViewById(R.id.tv_title_name)).setText(camera.getCameraName());
			((TextView) findViewById(R.id.real_play_info)).setText(camera.getDeviceId());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
