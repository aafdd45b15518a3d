package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.britera.main.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceDvdActivity extends BaseActivity implements View.OnClickListener {

	/** 定义的变量 ***/
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	public static final int DEV_DEL = 2;
	private static final int LEARN_NUM = 1;
	private final int EXE_TIME = 8000;
	private LayoutInflater mInflater;
	private ArrayList<View> pageViews;
	private LinearLayout mLayoutDevOne;
	private LinearLayout mLayoutDevTwo;
	private ViewGroup main;
	private ViewPager viewPager;
	private ImageView imageView;
	private ImageView[] imageViews;
	private int mClictCounts = 24;
	private boolean mIsStats = false;

	private Button leftBtn;
	private TextView titleContent;
	private Button mDeviceDvdLearn;
	private ImageButton mDeviceDvdUp;
	private ImageButton mDeviceDvdDown;
	private Button mDeviceDvdOnOff;
	private ImageButton mDeviceDvdLeft;
	private ImageButton mDeviceDvdRight;
	private Button mDeviceDvdOk;
	private Button mDeviceDvdWarehouse;
	private ImageButton mDeviceDvdRevide;
	private ImageButton mDeviceDvdFast;
	private ImageButton mDeviceDvdStart;
	private ImageButton mDeviceDvdBack;
	private ImageButton mDeviceDvdNext;
	private ImageButton mDeviceDvdPause;
	private ImageButton mDeviceDvdStop;
	private ImageButton mDeviceDvdAdvance;
	private ImageButton mDeviceDvdRetread;
	private ImageButton mDeviceDvdSound;
	private ImageButton mDeviceDvdList;
	private ImageButton mDeviceDvdRepert;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉自带的标题

		mInflater = getLayoutInflater();

		pageViews = new ArrayList<View>();
		pageViews.add(mInflater.inflate(R.layout.device_dvd_one, null));
		pageViews.add(mInflater.inflate(R.layout.device_dvd_two, null));

		imageViews = new ImageView[pageViews.size()];

		main = (ViewGroup) mInflater.inflate(R.layout.device_main, null);

		mLayoutDevOne = (LinearLayout) pageViews.get(0);
		mLayoutDevTwo = (LinearLayout) pageViews.get(1);

		viewPager = (ViewPager) main.findViewById(R.id.guidePages);

		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}

		setContentView(main);

		initLayout();
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	private void initLayout() {

		mDeviceDvdLearn = (Button) mLayoutDevOne
				.findViewById(R.id.device_dvd_learn);
		mDeviceDvdLearn.setOnClickListener(this);
		mDeviceDvdUp = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_dvd_up);
		mDeviceDvdUp.setOnClickListener(this);
		mDeviceDvdDown = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_dvd_down);
		mDeviceDvdDown.setOnClickListener(this);
		mDeviceDvdOnOff = (Button) mLayoutDevOne
				.findViewById(R.id.device_dvd_on_off);
		mDeviceDvdOnOff.setOnClickListener(this);
		mDeviceDvdLeft = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_dvd_left);
		mDeviceDvdLeft.setOnClickListener(this);
		mDeviceDvdRight = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_dvd_right);
		mDeviceDvdRight.setOnClickListener(this);
		mDeviceDvdOk = (Button) mLayoutDevOne.findViewById(R.id.device_dvd_ok);
		mDeviceDvdOk.setOnClickListener(this);
		mDeviceDvdWarehouse = (Button) mLayoutDevOne
				.findViewById(R.id.device_dvd_warehouse);
		mDeviceDvdWarehouse.setOnClickListener(this);

		mDeviceDvdRevide = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_rewide);
		mDeviceDvdRevide.setOnClickListener(this);
		mDeviceDvdFast = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_fast);
		mDeviceDvdFast.setOnClickListener(this);
		mDeviceDvdStart = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_start);
		mDeviceDvdStart.setOnClickListener(this);
		mDeviceDvdBack = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_back);
		mDeviceDvdBack.setOnClickListener(this);
		mDeviceDvdPause = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_pause);
		mDeviceDvdPause.setOnClickListener(this);
		mDeviceDvdNext = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_next);
		mDeviceDvdNext.setOnClickListener(this);
		mDeviceDvdRetread = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_retreat);
		mDeviceDvdRetread.setOnClickListener(this);
		mDeviceDvdStop = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_stop);
		mDeviceDvdStop.setOnClickListener(this);
		mDeviceDvdAdvance = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_advance);
		mDeviceDvdAdvance.setOnClickListener(this);
		mDeviceDvdSound = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_sound);
		mDeviceDvdSound.setOnClickListener(this);
		mDeviceDvdList = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_list);
		mDeviceDvdList.setOnClickListener(this);
		mDeviceDvdRepert = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_dvd_repert);
		mDeviceDvdRepert.setOnClickListener(this);

		initTitle("Dvd");

		for (int i = 1; i < mClictCounts; i++) {
			changeBitmap(i, '\u0001');
		}
	}

	private void initTitle(String name) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(name);
		leftBtn.setOnClickListener(this);
	}

	/*****
	 * 定义监听事件
	 ****/
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.btn_left:
		case R.id.btn_close:
			finish();
			break;
		case R.id.device_dvd_learn:
			getDvdLearn();
			break;
		case R.id.device_dvd_up:
			getDvdChAdd();
			break;
		case R.id.device_dvd_down:
			getDvdChDel();
			break;
		case R.id.device_dvd_on_off:
			getDvdOnOff();
			break;
		case R.id.device_dvd_left:
			getDvdVolumeDel();
			break;
		case R.id.device_dvd_right:
			getDvdVolumeAdd();
			break;
		case R.id.device_dvd_ok:
			getDvdOK();
			break;
		case R.id.device_dvd_warehouse:
			getDvdWareHourse();
			break;
		case R.id.device_dvd_rewide:
			getDvdRewide();
			break;
		case R.id.device_dvd_fast:
			getDvdFast();
			break;
		case R.id.device_dvd_start:
			getDvdStart();
			break;
		case R.id.device_dvd_back:
			getDvdBack();
			break;
		case R.id.device_dvd_pause:
			getDvdPause();
			break;
		case R.id.device_dvd_next:
			getDvdNext();
			break;
		case R.id.device_dvd_retreat:
			getDvdRetret();
			break;
		case R.id.device_dvd_stop:
			getDvdStop();
			break;
		case R.id.device_dvd_advance:
			getDvdAdvance();
			break;
		case R.id.device_dvd_sound:
			getDvdSound();
			break;
		case R.id.device_dvd_list:
			getDvdList();
			break;
		case R.id.device_dvd_repert:
			getDvdRepert();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void StartLockWindowTimer() {

		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, EXE_TIME);
		}
	}

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = LEARN_NUM;
			mHandler.sendMessage(message);

		}
	}

	/***
	 * 定义点击更改图标
	 * 
	 * @param btnId
	 * @param devStatus
	 */
	public void changeBitmap(int btnId, char devStatus) {

		switch (btnId) {
		case 1:
			if (devStatus == '\u0001') {
				if (mIsStats) {
					mDeviceDvdOnOff
							.setBackgroundResource(R.drawable.device_dvd_on_off_selector);
				} else {
					mDeviceDvdOnOff
							.setBackgroundResource(R.drawable.device_tv_off_selector);
				}
			} else {
				mDeviceDvdOnOff
						.setBackgroundResource(R.drawable.device_dvd_no_on_off_selector);
			}
			break;

		case 2:
			if (devStatus == '\u0001') {
				mDeviceDvdSound
						.setBackgroundResource(R.drawable.device_dvd_sound_selector);
			} else {
				mDeviceDvdSound
						.setBackgroundResource(R.drawable.device_dvd_no_sound_selector);
			}
			break;

		case 4:
			System.out.println("CMD_DVD_OK_TYPE_devchar:" + devStatus);
			if (devStatus == '\u0001') {
				mDeviceDvdOk
						.setBackgroundResource(R.drawable.device_dvd_ok_selector);
			} else {
				mDeviceDvdOk
						.setBackgroundResource(R.drawable.device_dvd_no_ok_selector);
			}
			break;
		case 5:
			if (devStatus == '\u0001') {
				mDeviceDvdUp.setBackgroundResource(R.drawable.device_dvd_up_selector);
			} else {
				mDeviceDvdUp.setBackgroundResource(R.drawable.device_dvd_no_up_selector);
			}
			break;
		case 6:
			if (devStatus == '\u0001') {
				mDeviceDvdDown.setBackgroundResource(R.drawable.device_dvd_down_selector);
			} else {
				mDeviceDvdDown.setBackgroundResource(R.drawable.device_dvd_no_down_selector);
			}
			break;
		case 7:
			if (devStatus == '\u0001') {
				mDeviceDvdLeft.setBackgroundResource(R.drawable.device_dvd_left_selector);
			} else {
				mDeviceDvdLeft.setBackgroundResource(R.drawable.device_dvd_no_left_selector);
			}
			break;
		case 8:
			if (devStatus == '\u0001') {
				mDeviceDvdRight.setBackgroundResource(R.drawable.device_dvd_right_selector);
			} else {
				mDeviceDvdRight.setBackgroundResource(R.drawable.device_dvd_no_right_selector);
			}
			break;
		case 9:
			if (devStatus == '\u0001') {
				mDeviceDvdWarehouse
						.setBackgroundResource(R.drawable.device_dvd_warehouse_selector);
			} else {
				mDeviceDvdWarehouse
						.setBackgroundResource(R.drawable.device_dvd_no_warehouse_selector);
			}
			break;
		case 10:
			if (devStatus == '\u0001') {
				mDeviceDvdFast.setBackgroundResource(R.drawable.device_dvd_fast_selector);
			} else {
				mDeviceDvdFast.setBackgroundResource(R.drawable.device_dvd_no_fast_selector);
			}
			break;
		case 11:
			if (devStatus == '\u0001') {
				mDeviceDvdRevide
						.setBackgroundResource(R.drawable.device_dvd_rewide_selector);
			} else {
				mDeviceDvdRevide
						.setBackgroundResource(R.drawable.device_dvd_no_rewide_selector);
			}
			break;
		case 12:
			if (devStatus == '\u0001') {
				mDeviceDvdStart.setBackgroundResource(R.drawable.device_dvd_start_selector);
			} else {
				mDeviceDvdStart
						.setBackgroundResource(R.drawable.device_dvd_no_start_selector);
			}
			break;
		case 13:
			if (devStatus == '\u0001') {
				mDeviceDvdBack.setBackgroundResource(R.drawable.device_dvd_back_selector);
			} else {
				mDeviceDvdBack.setBackgroundResource(R.drawable.device_dvd_no_back_selector);
			}
			break;
		case 14:
			if (devStatus == '\u0001') {
				mDeviceDvdNext.setBackgroundResource(R.drawable.device_dvd_next_selector);
			} else {
				mDeviceDvdNext.setBackgroundResource(R.drawable.device_dvd_no_next_selector);
			}
			break;
		case 15:
			if (devStatus == '\u0001') {
				mDeviceDvdPause.setBackgroundResource(R.drawable.device_dvd_pause_selector);
			} else {
				mDeviceDvdPause.setBackgroundResource(R.drawable.device_dvd_no_pause_selector);
			}
			break;
		case 16:
			if (devStatus == '\u0001') {
				mDeviceDvdStop.setBackgroundResource(R.drawable.device_dvd_stop_selector);
			} else {
				mDeviceDvdStop.setBackgroundResource(R.drawable.device_dvd_no_stop_selector);
			}
			break;
		case 17:
			if (devStatus == '\u0001') {
				mDeviceDvdAdvance.setBackgroundResource(R.drawable.device_dvd_advance_selector);
			} else {
				mDeviceDvdAdvance.setBackgroundResource(R.drawable.device_dvd_no_advance_selector);
			}
			break;
		case 18:
			if (devStatus == '\u0001') {
				mDeviceDvdRetread.setBackgroundResource(R.drawable.device_dvd_retreat_selector);
			} else {
				mDeviceDvdRetread
						.setBackgroundResource(R.drawable.device_dvd_no_retreat_selector);
			}
			break;
		case 19:
			if (devStatus == '\u0001') {
				mDeviceDvdSound.setBackgroundResource(R.drawable.device_dvd_sound_selector);
			} else {
				mDeviceDvdSound.setBackgroundResource(R.drawable.device_dvd_no_sound_selector);
			}
			break;
		case 20:
			if (devStatus == '\u0001') {
				mDeviceDvdList.setBackgroundResource(R.drawable.device_dvd_list_selector);
			} else {
				mDeviceDvdList.setBackgroundResource(R.drawable.device_dvd_no_list_selector);
			}
			break;
		case 21:
			if (devStatus == '\u0001') {
				mDeviceDvdRepert.setBackgroundResource(R.drawable.device_dvd_repert_selector);
			} else {
				mDeviceDvdRepert.setBackgroundResource(R.drawable.device_dvd_no_repert_selector);
			}
			break;

		default:
			break;
		}

	}

	private void getDvdLearn() {
		mDeviceDvdLearn
				.setBackgroundResource(R.drawable.device_dvd_learn_selector);
		mDeviceDvdLearn.setTextColor(Color.WHITE);
		StartLockWindowTimer();
	}

	private void getDvdChAdd() {

	}

	private void getDvdChDel() {

	}

	private void getDvdVolumeAdd() {

	}

	private void getDvdVolumeDel() {

	}

	private void getDvdOnOff() {

	}

	private void getDvdOK() {

	}

	private void getDvdWareHourse() {

	}

	private void getDvdRewide() {

	}

	private void getDvdFast() {
	}

	private void getDvdStart() {

	}

	private void getDvdBack() {

	}

	private void getDvdPause() {

	}

	private void getDvdNext() {
	}

	private void getDvdRetret() {

	}

	private void getDvdStop() {

	}

	private void getDvdAdvance() {

	}

	private void getDvdSound() {

	}

	private void getDvdList() {

	}

	private void getDvdRepert() {

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
