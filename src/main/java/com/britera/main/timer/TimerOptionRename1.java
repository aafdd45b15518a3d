/*
 * Picks a timer's hour and minute with two number pickers seeded from the "timerhour" and
 * "timerminute" extras. onValueChange copies each picker's new value into the hour or minute
 * field. saveDateTime sends both fields back under the same keys with RESULT_OK and then finishes.
 * The left button finishes without a result, so the caller keeps its old time, and format
 * zero-pads the numbers the pickers show.
 */
package com.britera.main.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;

public class TimerOptionRename1 extends BaseActivity implements OnClickListener, OnValueChangeListener,
		Formatter {


	private NumberPicker npHour;
	private NumberPicker npMinute;
	/**
	 * The current selection. These change only through onValueChange, so pickers the user never
	 * moves send back the incoming values unchanged.
	 */
	private int hour;
	private int minute;

	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private TextView mTitleTv;
	private Button mBtnRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timer_list_option_rename1);

		Intent i = getIntent();
		Bundle b = i.getExtras();
		// Bundle.getInt returns 0 for a missing key, so absent extras start the pickers at 00:00.
		hour = b.getInt("timerhour");
		minute = b.getInt("timerminute");

		initTitleBar();
		initDate();
	}

	private void initDate() {

		npHour = (NumberPicker) findViewById(R.id.npHour);
		npHour.getChildAt(0).setFocusable(false);
		// The range is set before setValue, so the incoming hour is placed against 0..23 rather
		// than the picker's default range.
		npHour.setMaxValue(23);
		npHour.setMinValue(0);
		npHour.setValue(hour);
		npHour.setFormatter(this);
		npHour.setOnValueChangedListener(this);

		npMinute = (NumberPicker) findViewById(R.id.npMinute);
		npMinute.getChildAt(0).setFocusable(false);
		npMinute.setMaxValue(59);
		npMinute.setMinValue(0);
		npMinute.setValue(minute);
		npMinute.setFormatter(this);
		npMinute.setOnValueChangedListener(this);
	}

	public void saveDateTime() {
		Intent intent = new Intent(TimerOptionRename1.this, TimerListOption.class);
		Bundle b = new Bundle();
		b.putInt("timerhour", hour);
		b.putInt("timerminute", minute);
		intent.putExtras(b);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			saveDateTime();
			finish();
			break;
		default:
			break;
		}
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.timer_list_option_datetime);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.save);
		mBtnRight.setOnClickListener(this);
	}

	@Override
	public String format(int value) {
		StringBuilder sb = new StringBuilder();
		if (value < 10) {
			// Values below 10 get a leading zero: 7 shows as "07", and 12 stays "12".
			sb.append(0).append(value);
		} else {
			sb.append(value);
		}
		return sb.toString();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Both pickers share this listener, so the picker's view id decides which field takes the
		// new value.
		switch (picker.getId()) {
		case R.id.npHour:
			hour = newVal;
			break;
		case R.id.npMinute:
			minute = newVal;
			break;
		default:
			break;
		}
	}

}
