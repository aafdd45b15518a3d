/*
 * Name entry screen for a timer. It prefills the field from the "timername" extra. OK trims the
 * text, rejects an empty result with a message, and otherwise returns it under "timername_ret"
 * with RESULT_OK, which TimerListOption handles as its rename result. A text watcher keeps the
 * name's UTF-8 length, as measured by the service, at 16 or less.
 */
package com.obmetra.main.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;

public class TimerOptionRename extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	private RelativeLayout mTitleBar;
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	protected Button mOkButton;
	protected Button mCancelButton;
	protected EditText mRename;
	ShService m_service;
	/**
	 * Name passed in by the caller; null leaves the field empty.
	 */
	String m_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication()).getShService();
		Bundle bundle = getIntent().getExtras();
		m_name = bundle.getString("timername");
		setContentView(R.layout.timer_list_option_rename);
		setTitle(R.string.timer_list_option_name);
		initData();
	}

	private void initData() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.timer_list_option_name);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.ok);
		mBtnRight.setOnClickListener(this);

		mRename = (EditText) findViewById(R.id.name);
		if (m_name != null) {
			mRename.setText(m_name);
		}
		// Focus goes to the name field so typing can start at once.
		mRename.requestFocus();

		mRename.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			String result = mRename.getText().toString().trim();
			if (result == null || result.length() == 0) {
				showMessage(R.string.name_empty);
			} else {
				// The intent only carries extras back to the caller through setResult; it is not
				// started.
				Intent intent = new Intent(this, TimerListOption.class);
				Bundle bundle = new Bundle();
				bundle.putString("timername_ret", result);
				intent.putExtras(bundle);
				TimerOptionRename.this.setResult(Activity.RESULT_OK, intent);

				finish();
			}
			break;
		}
	}

	/**
	 * Hides the soft keyboard that is attached to the name field's window.
	 */
	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(mRename.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Drop the last character once the name's UTF-8 length exceeds 16
		if (m_service.get_Stringutf8_lenth((s.toString())) > 16) {
			// Removes only the final character, wherever the edit was made. Changing the Editable
			// here fires afterTextChanged again, so an overlong paste is cut one character at a
			// time until it fits.
			int newPos = s.length() - 1;
			s.delete(newPos, newPos + 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
