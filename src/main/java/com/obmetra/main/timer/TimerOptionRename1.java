/*
 * Hour and minute picker for a timer. It reads "timerhour" and "timerminute", shows two
 * NumberPickers limited to 0–23 and 0–59 with two-digit labels, and on save returns the picked
 * values under the same keys with RESULT_OK. TimerListOption handles this as its time result. Back
 * closes the screen without a result, so the caller's time stays unchanged.
 */
package com.obmetra.main.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;

public class TimerOptionRename1 extends BaseActivity implements
		View.OnClickListener, NumberPicker.OnValueChangeListener, NumberPicker.Formatter {

	private RelativeLayout mTitleBar;
	private Button mBtnLeft, mBtnRight;
	private TextView mTitleTv;
	private NumberPicker npHour;
	private NumberPicker npMinute;
	private int hour;
	private int minute;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timer_list_option_rename1);
		Bundle bundle = getIntent().getExtras();
		hour = bundle.getInt("timerhour");
		minute = bundle.getInt("timerminute");

		initTitleBar();

		initDate();
	}

	private void initDate() {
		npHour = (NumberPicker) findViewById(R.id.npHour);
		// Stops the picker's first child view from taking focus.
		npHour.getChildAt(0).setFocusable(false);
		// The range is set before the starting value, so the value is placed within 0–23; the
		// minute picker follows the same order with 0–59.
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

		// Clearing focus commits any value typed into a picker before getValue reads it.
		npHour.clearFocus();
		npMinute.clearFocus();
		// Reads the pickers directly, so the result does not depend on onValueChange having run.
		this.hour = npHour.getValue();
		this.minute = npMinute.getValue();

		Intent intent = new Intent(this, TimerListOption.class);
		Bundle bundle = new Bundle();
		bundle.putInt("timerhour", this.hour);
		bundle.putInt("timerminute", this.minute);
		intent.putExtras(bundle);
		TimerOptionRename1.this.setResult(Activity.RESULT_OK, intent);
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
			sb.append(0).append(value);
		} else {
			sb.append(value);
		}
		return sb.toString();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.npHour:
			this.hour = newVal;
			break;
		case R.id.npMinute:
			this.minute = newVal;
			break;
		default:
			break;
		}

	}
}
