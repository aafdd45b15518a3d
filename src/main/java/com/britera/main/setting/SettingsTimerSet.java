/*
 * Lets the user pick a date and time on five NumberPickers and sends it to the host through
 * ShService.setSystemTime. onCreate asks the service for the host time, builds the pickers in
 * initView and fills them in initData. The values come from the service's hostDateTime string, or
 * from the phone clock when that string is null. While resumed, mHandle refills the pickers when
 * the service replies, and onValueChange keeps the day range and the stored fields in step for
 * onClick to send.
 */
package com.britera.main.setting;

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

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.util.MarkDate;

import java.util.Calendar;

public class SettingsTimerSet extends BaseActivity implements View.OnClickListener,NumberPicker.OnValueChangeListener,NumberPicker.Formatter{	
	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	private NumberPicker npYear;
	private NumberPicker npMonth;
	private NumberPicker npDay;
	private NumberPicker npHour;
	private NumberPicker npMinute;
	ShService m_service;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	Button btnsave = null;
	Button btncancel = null;
	private String hostDate;

    /**
     * Message codes 90 and 91 both take the latest hostDateTime from the service and redraw the
     * pickers; the handler is only registered between onResume and onPause.
     */
    @SuppressLint("HandlerLeak")
	Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
    		super.handleMessage(msg);
            int what = msg.what;
            switch(what){
            case 90:
            case 91:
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
		m_service = ((ShApplication)getApplication()).getShService();
    	setContentView(R.layout.timer_list_option_datatime);
    	
    	// Asks for the host time and reads whatever hostDateTime holds right now; later replies
    	// arrive through the handler.
    	if(m_service != null){
    		m_service.realTime = true;
    		m_service.getHostTime();
    		hostDate = m_service.hostDateTime;
    	}

    	initTitleBar();	 
    	// The pickers exist only after initView; initData fills them now and again from the handler.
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
        if (m_service != null)
        	m_service.set_activity_handler(null);
        super.onPause();
    }
    
    /**
     * The first five characters of hostDate are taken as numeric values, not as digit text, with
     * the year stored as an offset from 2000; e.g. a first char of value 24 gives 2024. The string
     * needs at least six characters or getChars throws.
     */
    private void initData(){
      if(hostDate != null){
    	char[] recvTime = new char[6];
		hostDate.getChars(0, recvTime.length, recvTime, 0);
		year = recvTime[0]+2000;    			
		month = recvTime[1];
		day = recvTime[2];
		hour = recvTime[3];
		minute = recvTime[4];
        
    	}else{
        	Calendar c = Calendar.getInstance(); 
        	year = c.get(Calendar.YEAR); 
        	// Calendar months start at 0, hence the +1 to match the 1-12 picker.
        	month = c.get(Calendar.MONTH) + 1; 
        	day = c.get(Calendar.DAY_OF_MONTH);
	        hour = c.get(Calendar.HOUR_OF_DAY);
	        minute = c.get(Calendar.MINUTE);
    	}  
         
        npYear.setValue(year);
        npMonth.setValue(month);
        // The day maximum is set before the day value, so the day is clamped against this month's
        // length rather than the earlier range.
        npDay.setMaxValue(MarkDate.getMaxDay(year, month));
        npDay.setValue(day);
        npHour.setValue(hour);
        npMinute.setValue(minute);
    }
    
    private void initView(){    
        npYear=(NumberPicker)this.findViewById(R.id.npYear);
        npYear.getChildAt(0).setFocusable(false);
        // The year range is 2010-2100, which onClick sends as an offset of 10-100.
        npYear.setMaxValue(2100);
        npYear.setMinValue(2010);
        npYear.setOnValueChangedListener(this);
        npMonth=(NumberPicker)this.findViewById(R.id.npMonth);
        npMonth.getChildAt(0).setFocusable(false);
        npMonth.setMaxValue(12);
        npMonth.setMinValue(1);
        npMonth.setOnValueChangedListener(this);
        
        npDay=(NumberPicker)this.findViewById(R.id.npDay);
        npDay.getChildAt(0).setFocusable(false);
        // On the first call from onCreate, year and month are still 0 because initData runs
        // afterwards and resets this maximum.
        npDay.setMaxValue(MarkDate.getMaxDay(year, month));
        npDay.setMinValue(1);
        npDay.setOnValueChangedListener(this);
        
        npHour=(NumberPicker)this.findViewById(R.id.npHour);
        npHour.getChildAt(0).setFocusable(false);
        npHour.setMaxValue(23);
        npHour.setMinValue(0);
        // Only hour and minute get the formatter, so they show two digits.
        npHour.setFormatter(this);
        npHour.setOnValueChangedListener(this);
        
        npMinute=(NumberPicker)this.findViewById(R.id.npMinute);
        npMinute.getChildAt(0).setFocusable(false);
        npMinute.setMaxValue(59);
        npMinute.setMinValue(0);
        npMinute.setFormatter(this);
        npMinute.setOnValueChangedListener(this);
    }
    
    private void initTitleBar(){
    	mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
    	mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
    	mBtnLeft.setVisibility(View.VISIBLE);
    	mBtnLeft.setText(R.string.cancel);
    	mBtnLeft.setOnClickListener(this);
    	mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
    	mBtnRight.setVisibility(View.VISIBLE);
    	mBtnRight.setText(R.string.ok);
    	mBtnRight.setOnClickListener(this);   	
    	mTitleTv =(TextView) mTitleBar.findViewById(R.id.tv_title_name);
    	mTitleTv.setText(R.string.settings_hosttime);   
    }
     
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
        case R.id.btn_left:
        	finish();
        	break;
        case R.id.btn_right:      	
            // Converts the year to the offset from 2000 that initData reads back, e.g. 2024
            // becomes 24; seconds are always sent as 0.
            year -= 2000;
			if (m_service != null) {
				m_service.setSystemTime(year, month, day, hour, minute, 0);
			}
	
			finish();
        	break;
        }
	}

	/**
	 * Zero-pads values below 10, e.g. 5 gives "05" and 12 stays "12".
	 */
	public String format(int value) {
        StringBuilder sb = new StringBuilder();
        if (value < 10) {
           sb.append(0).append(value);//对于小于 10 的小时和分钟进行 数字格式化处理
        } else {
           sb.append(value);// 大于或等于 10 直接进行拼接
        }
         return sb.toString();
	}

	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Runs for every picker: it recomputes the day maximum from the current year and month,
        // then rereads day because that may have clamped it, and then stores the changed picker's
        // new value.
        npDay.setMaxValue(MarkDate.getMaxDay(npYear.getValue(),npMonth.getValue()));
        day = npDay.getValue();

        switch(picker.getId()){
        case R.id.npYear:
        	year = newVal;
        	break;
        case R.id.npMonth:
        	month = newVal;
        	break;
        case R.id.npDay:
        	day = newVal;
        	break;
        case R.id.npHour:
        	hour = newVal;
        	break;
        case R.id.npMinute:
        	minute = newVal;
        	break;
        }

	}
}
