/*
 * Lets the user edit a timer name. The field starts with the "timername" extra. The right title
 * button returns the trimmed text as "timername_ret" with RESULT_OK, and the left button finishes
 * with no result, so the caller keeps its old name. afterTextChanged caps the text as it is typed,
 * using the length that ShService reports.
 */
package com.britera.main.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;

public class TimerOptionRename extends BaseActivity implements OnClickListener, TextWatcher {
	protected Button mCancelButton;
	protected Button mOkButton;
	protected EditText mRename;
	String m_name = null;
	ShService m_service;

	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;

	@Override
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		m_service = ((ShApplication) getApplication()).getShService();

		Intent i = getIntent();
		Bundle b = i.getExtras();
		// Null when the caller passes no "timername" extra; initData then leaves the field empty.
		m_name = b.getString("timername");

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
		mRename.requestFocus();
		// The listener is added after setText, so the prefilled name is not run through the length
		// cap.
		mRename.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Trimming first means a name of only spaces counts as empty: it is refused with a
			// message, and no result is set.
			String s_ret = mRename.getText().toString().trim();
			if (s_ret == null || s_ret.length() == 0) {
				showMessage(R.string.name_empty);
				return;
			}
			Intent intent = new Intent(TimerOptionRename.this, TimerListOption.class);
			Bundle b = new Bundle();
			b.putString("timername_ret", s_ret);
			intent.putExtras(b);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(mRename.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Deleting from the Editable inside afterTextChanged fires this callback again, so
		// characters come off the end one per pass until the reported length is 16 or less. For
		// example, text that measures 18 loses its last characters until it fits.
		if (m_service.get_Stringutf8_lenth(s.toString()) > 16) {
			int pos = s.length() - 1;
			s.delete(pos, pos + 1);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
