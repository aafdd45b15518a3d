/*
 * Lets the user pick a date and time on five NumberPickers and sends it to the host through
 * ShService.setSystemTime. onCreate asks the service for the host's time, then builds the title
 * bar and pickers and loads initial values. If no host time is available yet, the pickers start
 * from the phone's clock and are reloaded when the service posts message 90 or 91 to the handler
 * registered in onResume. The day picker's upper bound is recomputed from the chosen year and
 * month through MarkDate.getMaxDay.
 */
package com.obmetra.main.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.util.MarkDate;

import java.util.Calendar;

public class SettingsTimerSet extends BaseActivity implements
		View.OnClickListener, NumberPicker.OnValueChangeListener, NumberPicker.Formatter {

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft;
	private Button mBtnRight;

	ShService m_service;
	private NumberPicker npYear;
	private NumberPicker npMonth;
	private NumberPicker npDay;
	private NumberPicker npHour;
	private NumberPicker npMinute;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
    /**
     * Host time taken from the service; its first five chars hold the year offset, month, day,
     * hour and minute as raw char values.
     */
    private String hostDate;

	Button btnsave = null; // 保存按钮
	Button btncancel = null; // 取消按钮

	@SuppressLint("HandlerLeak")
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 90:
			case 91:
                // Both codes reread the service's latest host time and reload every picker,
                // overwriting any values the user has already changed.
                hostDate = m_service.hostDateTime;
                initData();
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_service = ((ShApplication) getApplication()).getShService();
		setContentView(R.layout.timer_list_option_datatime);
		if (m_service != null) {
			m_service.realTime = true;
			m_service.getHostTime();
			// hostDateTime is read at once; if it is null, initData falls back to the local clock
			// and the handler reloads later.
			hostDate = m_service.hostDateTime;
		}
		initTitleBar();
		// initView must run before initData, which sets values on the pickers that initView looks
		// up.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		if (m_service != null) {
			m_service.set_activity_handler(mHandle);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (m_service != null) {
			m_service.set_activity_handler(null);
		}
		super.onPause();
	}

    private void initData() {
        if (hostDate != null) {
            char[] dateChar = new char[6];
            // getChars needs at least six chars in hostDate. Only the first five are used, each
            // char's numeric value taken as the field, with the year stored as an offset from
            // 2000.
            hostDate.getChars(0, dateChar.length, dateChar, 0);
            year = dateChar[0] + 2000;
            month = dateChar[1];
            day = dateChar[2];
            hour = dateChar[3];
            minute = dateChar[4];
            
        } else {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            // Calendar months start at 0, so 1 is added to match the picker's 1-12 range.
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        npYear.setValue(year);
        npMonth.setValue(month);
        // The day range is set after the month and before the day, because setValue clamps to the
        // current range; a day of 31 would be cut down if an older, smaller maximum were still in
        // place.
        npDay.setMaxValue(MarkDate.getMaxDay(year, month));
        npDay.setValue(day);
        npHour.setValue(hour);
        npMinute.setValue(minute);
    }

	private void initView() {
		npYear = (NumberPicker) findViewById(R.id.npYear);
		npYear.getChildAt(0).setFocusable(false);
		npYear.setMaxValue(2100);
		npYear.setMinValue(2010);
		npYear.setOnValueChangedListener(this);

		npMonth = (NumberPicker) findViewById(R.id.npMonth);
		npMonth.getChildAt(0).setFocusable(false);
		npMonth.setMaxValue(12);
		npMonth.setMinValue(1);
		npMonth.setOnValueChangedListener(this);

		npDay = (NumberPicker) findViewById(R.id.npDay);
		npDay.getChildAt(0).setFocusable(false);
		// year and month are still zero at this point, so this bound is provisional until initData
		// replaces it.
		npDay.setMaxValue(MarkDate.getMaxDay(year, month));
		npDay.setMinValue(1);
		npDay.setOnValueChangedListener(this);

		npHour = (NumberPicker) findViewById(R.id.npHour);
		npHour.getChildAt(0).setFocusable(false);
		npHour.setMaxValue(23);
		npHour.setMinValue(0);
		// Hour and minute use format() so that values below 10 show a leading zero.
		npHour.setFormatter(this);
		npHour.setOnValueChangedListener(this);

		npMinute = (NumberPicker) findViewById(R.id.npMinute);
		npMinute.getChildAt(0).setFocusable(false);
		npMinute.setMaxValue(59);
		npMinute.setMinValue(0);
		npMinute.setFormatter(this);
		npMinute.setOnValueChangedListener(this);
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnLeft.setOnClickListener(this);
		mBtnRight  = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.ok);
		mBtnRight.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.settings_hosttime);
	}

	private void getTime() {
		// Clearing focus makes each picker commit any typed text before its value is read.
		npYear.clearFocus();
		npMonth.clearFocus();
		npDay.clearFocus();
		npHour.clearFocus();
		npMinute.clearFocus();
		year = npYear.getValue();
		month = npMonth.getValue();
		day = npDay.getValue();
		hour = npHour.getValue();
		minute = npMinute.getValue();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			getTime();
			// Undoes the +2000 from initData so the service gets the same offset form; the picker
			// minimum of 2010 is sent as 10.
			year -= 2000;
			if (m_service != null) {
				// Seconds are always sent as 0.
				m_service.setSystemTime(year, month, day, hour, minute, 0);
			}
			finish();
			break;
		default:
			break;
		}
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
		// Any change, even to hour or minute, recomputes the day bound from the pickers' current
		// year and month, so switching to a shorter month pulls an out-of-range day down to the
		// new maximum.
		npDay.setMaxValue(MarkDate.getMaxDay(npYear.getValue(),
				npMonth.getValue()));
		// The fields track the pickers, though getTime rereads every picker before saving.
		switch (picker.getId()) {
		case R.id.npDay:
			day = newVal;
			break;
		case R.id.npHour:
			hour = newVal;
			break;
		case R.id.npMinute:
			minute = newVal;
			break;
		case R.id.npMonth:
			month = newVal;
			break;
		case R.id.npYear:
			year = newVal;
			break;
		default:
			break;
		}
	}
}
