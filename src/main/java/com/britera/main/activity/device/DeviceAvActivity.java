/*
 * Shows a two-page remote-control screen for an AV device: onCreate inflates both pages into a
 * ViewPager under a title bar with a back button, and initLayout wires every button on them to
 * onClick, which dispatches by view id to one handler per button. changeBitmap sets each button's
 * enabled or disabled look from a numeric slot and a flag char, and setup calls it for slots 1 to
 * 24 with the enabled flag. The learn button restarts a one-shot 8-second Timer whose task posts a
 * message to mHandler on the UI thread, and onDestroy cancels that Timer. A row of page-indicator
 * dot images gets its backgrounds switched to match the selected page.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.britera.main.BaseActivity;
import com.britera.main.datas.ShService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the lint warning raised by the anonymous Handler field, which holds an implicit
 * reference to this activity while messages are queued.
 */
@SuppressLint("HandlerLeak")
public class DeviceAvActivity extends BaseActivity implements OnClickListener {
	static final String DEFAULT_CMD = "tv-power";
	public static final int DEV_DEL = 2;
	private ViewGroup main;
	private ViewPager viewPager; // 引导图片控件
	private ArrayList<View> pageViews; // 引导图片列表
	private ImageView imageView;
	private ImageView[] imageViews; // 底部圆点图片数组
	private Button leftBtn;
	private TextView titleContent;
	private LayoutInflater mInflater;
	private LinearLayout mLayoutDevOne, mLayoutDevTwo;
	/**
	 * One Timer serves every learn-button countdown; it is cancelled in onDestroy, and a cancelled
	 * Timer rejects further schedule calls.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Holds the latest scheduled countdown so that StartLockWindowTimer can cancel it before
	 * scheduling a replacement.
	 */
	private TimerTask mTimerTask;
	/**
	 * Delay in milliseconds before MyTimerTask fires after the learn button is tapped.
	 */
	private final int EXE_TIME = 8000;
	/**
	 * Used as Message.what for the message MyTimerTask posts to mHandler.
	 */
	private static final int LEARN_NUM = 1;
	/**
	 * Exclusive upper bound of the setup loop in initLayout, so slots 1 through 24 are passed to
	 * changeBitmap.
	 */
	private int mClictCounts = 25;
	/**
	 * Chooses which drawable the power button gets in changeBitmap slot 1 when its flag is
	 * enabled: true gives the on/off style, false the off style.
	 */
	private boolean mIsStats = false;

	private Button mDeviceAvLearn;// 队列
	private ImageButton mDeviceAvOnOff;// 开关
	private ImageButton mDeviceAvUp;// 上
	private ImageButton mDeviceAvDown;// 下
	private Button mDeviceAvOk;// OK
	private ImageButton mDeviceAvLeft;// 左
	private ImageButton mDeviceAvRight;// 右
	private ImageButton mDeviceAvMenu;// 导航菜单
	private ImageButton mDeviceAvSound;// 声音
	private Button mDeviceAvSleep;// 睡眠
	private Button mDeviceAvDisplay;// 显示
	private Button mDeviceAvDvd;// DVD
	private Button mDeviceAvBd;// BD
	private Button mDeviceAvCd;// CD
	private Button mDeviceAvGame;// 游戏
	private Button mDeviceAvVcr;// VCR
	private Button mDeviceAvTuner;// 调节
	private ImageButton mDeviceAvTuningDel;// 调音左
	private ImageButton mDeviceAvTuningAdd;// 调音右
	private ImageButton mDeviceAvPlay;// 播放
	private ImageButton mDeviceAvPause;// 暂停
	private ImageButton mDeviceAvStop;// 停止

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mActivity belongs to BaseActivity and is assigned before super.onCreate runs.
		mActivity = this;
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		mInflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		// Both pages are inflated with no parent; the adapter attaches them to the ViewPager
		// later. The casts below require each layout's root to be a LinearLayout.
		pageViews.add(mInflater.inflate(R.layout.device_av_one, null));
		pageViews.add(mInflater.inflate(R.layout.device_av_two, null));
		// One indicator dot per page, so the array has two entries.
		imageViews = new ImageView[pageViews.size()];

		main = (ViewGroup) mInflater.inflate(R.layout.device_main, null);
		mLayoutDevOne = (LinearLayout) pageViews.get(0);
		mLayoutDevTwo = (LinearLayout) pageViews.get(1);
		// 绑定ViewPager
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);

		// The first dot starts focused because the ViewPager opens on page 0.
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			// ViewGroup.LayoutParams takes raw pixels, so each dot is 20 by 20 pixels with 20
			// pixels of horizontal padding.
			imageView.setLayoutParams(new LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator);
			}
		}

		setContentView(main);
		// Runs after setContentView because initTitle looks up the title views through the
		// activity's content; the page buttons are found directly on the inflated page views.
		initLayout();
		// 实例化ViewPager适配器
		GuidePageAdapter adapter = new GuidePageAdapter();

		// 绑定实例化的ViewPager适配器
		viewPager.setAdapter(adapter);

		// 绑定ViewPager页面切换事件
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private void initLayout() {
		mDeviceAvLearn = (Button) mLayoutDevOne.findViewById(R.id.device_av_list);
		mDeviceAvLearn.setOnClickListener(this);

		mDeviceAvOnOff = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_av_on_off);
		mDeviceAvOnOff.setOnClickListener(this);
		mDeviceAvUp = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_av_up);
		mDeviceAvUp.setOnClickListener(this);
		mDeviceAvDown= (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_av_down);
		mDeviceAvDown.setOnClickListener(this);
		mDeviceAvOk = (Button) mLayoutDevOne.findViewById(R.id.device_av_ok);
		mDeviceAvOk.setOnClickListener(this);
		mDeviceAvLeft = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_av_left);
		mDeviceAvLeft.setOnClickListener(this);
		mDeviceAvRight = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_av_right);
		mDeviceAvRight.setOnClickListener(this);
		mDeviceAvMenu = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_av_menu);
		mDeviceAvMenu.setOnClickListener(this);
		mDeviceAvSound = (ImageButton) mLayoutDevOne
				.findViewById(R.id.device_av_sound);
		mDeviceAvSound.setOnClickListener(this);

		mDeviceAvSleep = (Button) mLayoutDevTwo
				.findViewById(R.id.device_av_sleep);
		mDeviceAvSleep.setOnClickListener(this);
		mDeviceAvDisplay = (Button) mLayoutDevTwo
				.findViewById(R.id.device_av_display);
		mDeviceAvDisplay.setOnClickListener(this);
		mDeviceAvDvd= (Button) mLayoutDevTwo
				.findViewById(R.id.device_av_dvd);
		mDeviceAvDvd.setOnClickListener(this);
		mDeviceAvBd = (Button) mLayoutDevTwo.findViewById(R.id.device_av_bd);
		mDeviceAvBd.setOnClickListener(this);
		mDeviceAvCd = (Button) mLayoutDevTwo.findViewById(R.id.device_av_cd);
		mDeviceAvCd.setOnClickListener(this);
		mDeviceAvGame = (Button) mLayoutDevTwo
				.findViewById(R.id.device_av_game);
		mDeviceAvGame.setOnClickListener(this);
		mDeviceAvVcr = (Button) mLayoutDevTwo.findViewById(R.id.device_av_vcr);
		mDeviceAvVcr.setOnClickListener(this);
		mDeviceAvTuner= (Button) mLayoutDevTwo
				.findViewById(R.id.device_av_tuner);
		mDeviceAvTuner.setOnClickListener(this);
		mDeviceAvTuningDel = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_av_listening_mode_left);
		mDeviceAvTuningDel.setOnClickListener(this);
		mDeviceAvTuningAdd = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_av_listening_mode_right);
		mDeviceAvTuningAdd.setOnClickListener(this);
		mDeviceAvPlay = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_av_play);
		mDeviceAvPlay.setOnClickListener(this);
		mDeviceAvPause = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_av_pause);
		mDeviceAvPause.setOnClickListener(this);
		mDeviceAvStop = (ImageButton) mLayoutDevTwo
				.findViewById(R.id.device_av_stop);
		mDeviceAvStop.setOnClickListener(this);
		initTitle("Av");
		// Marks every slot as enabled at startup; for example i = 1 with mIsStats false gives the
		// power button the off-style drawable, while 9, 10 and 24 match no case and change
		// nothing.
		for (int i = 1; i < mClictCounts; i++) {
			changeBitmap(i, (char) (1));
		}

	}

	// 标题栏初始化
	private void initTitle(String title) {
		// left button
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every id matched below belongs to a view that initLayout or initTitle registered with
		// this listener; any other id falls to default and is ignored.
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.device_av_list:
			getAvLearn();
			break;
		case R.id.device_av_on_off:
			getAvOnOff();
			break;
		case R.id.device_av_up:
			getAvChAdd();
			break;
		case R.id.device_av_down:
			getAvChDel();
			break;
		case R.id.device_av_ok:
			getAvOk();
			break;
		case R.id.device_av_left:
				getAvVolDel();
			break;
		case R.id.device_av_right:
				getAvVolAdd();
			break;
		case R.id.device_av_menu:
			getAvMenu();
			break;
		case R.id.device_av_sound:
			getAvSound();
			break;
		case R.id.device_av_sleep:
			getAvSleep();
			break;
		case R.id.device_av_display:
			getAvDisplay();
			break;
		case R.id.device_av_dvd:
			getAvDvd();
			break;
		case R.id.device_av_bd:
			getAvBd();
			break;
		case R.id.device_av_cd:
			getAvCd();
			break;
		case R.id.device_av_game:
			getAvGame();
			break;
		case R.id.device_av_vcr:
			getAvVrc();
			break;
		case R.id.device_av_tuner:
			getAvTuner();
			break;
		case R.id.device_av_listening_mode_left:
			getAvTunerDel();
			break;
		case R.id.device_av_listening_mode_right:
			getAvTunerAdd();
			break;
		case R.id.device_av_play:
			getAvPlay();
			break;
		case R.id.device_av_pause:
			getAvPause();
			break;
		case R.id.device_av_stop:
			getAvStop();
			break;
		default:
			break;
		}

	}

	/**
	 * Switches the learn button to its learn style with white text, then restarts the 8-second
	 * countdown; tapping again before it fires cancels the pending task and starts the wait over.
	 */
	private void getAvLearn() {
		mDeviceAvLearn.setBackgroundResource(R.drawable.device_tv_learn_selector);
		mDeviceAvLearn.setTextColor(0xffffffff);
		StartLockWindowTimer();
	}

	
	/**
	 * This handler and every one below it through getAvStop have empty bodies, so a tap on their
	 * buttons reaches onClick and returns without further effect.
	 */
	private void getAvOnOff() {

	}

	
	private void getAvChAdd() {

	}

	
	private void getAvChDel() {

	}

	
	private void getAvOk() {

	}

	
	private void getAvVolDel() {

	}

	
	private void getAvVolAdd() {

	}

	private void getAvMenu() {

	}

	private void getAvSound() {

	}

	private void getAvSleep() {

	}

	private void getAvDisplay() {

	}

	private void getAvDvd() {

	}

	private void getAvBd() {

	}

	private void getAvCd() {

	}

	private void getAvGame() {

	}

	private void getAvVrc() {

	}

	private void getAvTuner() {

	}

	private void getAvTunerDel() {

	}

	private void getAvTunerAdd() {

	}

	private void getAvPlay() {

	}

	private void getAvPause() {

	}

	private void getAvStop() {

	}

	/**
	 * Serves the two fixed views in pageViews; the page count never changes, so pages are only
	 * attached and detached, never rebuilt.
	 */
	class GuidePageAdapter extends PagerAdapter {

		// 销毁position位置的界面
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		// 获取当前窗体界面数
		@Override
		public int getCount() {
			// Always two, matching the pages added in onCreate.
			return pageViews.size();
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View view, int position) {

			((ViewPager) view).addView(pageViews.get(position));

			// Returns the page view itself as the key object, which is what lets isViewFromObject
			// compare by identity.
			return pageViews.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// True only when the key object is this exact page view, since instantiateItem uses
			// the view as its own key.
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it receives, so the adapter
			// keeps nothing across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
		
		@Override
		public int getItemPosition(Object object) {
			// The base class reports every item as unchanged, so notifyDataSetChanged would not
			// re-create either page.
			return super.getItemPosition(object);
		}

	}

	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// For every i the selected dot is set focused again, and each other index is set
			// unfocused; for arg0 = 1, i = 0 leaves dot 1 focused and dot 0 plain, then i = 1 only
			// refocuses dot 1.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}

	}

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * messages sent from the Timer thread are handled on the UI thread; handleMessage only calls
	 * the base implementation.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}

	};

	/**
	 * Runs on the Timer's background thread, so it touches no views and only hands a LEARN_NUM
	 * message to mHandler.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			System.out.println("MyTimerTask run...");
			Message message = new Message();
			message.what = LEARN_NUM;
			mHandler.sendMessage(message);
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
		// Cancelling before super.onDestroy discards any pending countdown so no message is posted
		// after the activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Schedules a one-shot task EXE_TIME ms ahead; because any earlier task is cancelled first, at
	 * most one countdown is pending at a time.
	 */
	public void StartLockWindowTimer() {
		System.out.println("StartLockWindowTimer mTimer=" + mTimer.toString());
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, EXE_TIME);
		}
	}

	/**
	 * Maps a slot number to one control and applies its enabled look when devChar is (char) 1, or
	 * its disabled look for any other char, including (char) 0. Slots 1 to 8 and 19 to 23 swap
	 * background drawables, 11 to 18 swap text color between white and grey, and the learn button
	 * has no slot.
	 */
	public void changeBitmap(int devType, char devChar) {
		System.out.println("devType:"+devType);
		System.out.println("devchar:"+ShService.String2HexString(String.valueOf(devChar)));
		switch (devType) {
		case 1:
			// Only this slot has a second condition: the enabled look depends on mIsStats, while
			// the disabled look is the same either way.
			if (devChar == (char) (1)) {
				if (mIsStats) {
					mDeviceAvOnOff.setBackgroundResource(R.drawable.device_tv_on_off_selector);
				} else {
					mDeviceAvOnOff.setBackgroundResource(R.drawable.device_tv_off_selector);
				}
				 
			} else {
				mDeviceAvOnOff.setBackgroundResource(R.drawable.device_tv_on_off_un_selector);
			}
			break;
		case 2:
			if (devChar == (char) (1)) {
				mDeviceAvOk.setBackgroundResource(R.drawable.device_tv_ok_selector);
			} else {
				mDeviceAvOk.setBackgroundResource(R.drawable.device_tv_ok_un_un_selector);
			}
			break;
		case 3:
			if (devChar == (char) (1)) {
				mDeviceAvUp.setBackgroundResource(R.drawable.device_tv_up_selector);
			} else {
				mDeviceAvUp.setBackgroundResource(R.drawable.device_tv_up_un_selector);
			}
			break;

		case 4:
			if (devChar == (char) (1)) {
				mDeviceAvDown.setBackgroundResource(R.drawable.device_tv_down_selector);
			} else {
				mDeviceAvDown.setBackgroundResource(R.drawable.device_tv_down_un_selector);
			}
			break;
		case 5:
			if (devChar == (char) (1)) {
				mDeviceAvLeft.setBackgroundResource(R.drawable.device_tv_left_selector);
			} else {
				mDeviceAvLeft.setBackgroundResource(R.drawable.device_tv_left_un_selector);
			}
			break;
		case 6:
			if (devChar == (char) (1)) {
				mDeviceAvRight.setBackgroundResource(R.drawable.device_tv_right_selector);
			} else {
				mDeviceAvRight.setBackgroundResource(R.drawable.device_tv_right_un_selector);
			}
			break;
		case 7:
			if (devChar == (char) (1)) {
				mDeviceAvMenu.setBackgroundResource(R.drawable.device_av_menu_selector);
			} else {
				mDeviceAvMenu.setBackgroundResource(R.drawable.device_av_menu_un_selector);
			}
			break;
		case 8:
			if (devChar == (char) (1)) {
				mDeviceAvSound.setBackgroundResource(R.drawable.device_av_sound_selector);
			} else {
				mDeviceAvSound.setBackgroundResource(R.drawable.device_av_sound_un_selector);
			}
			break;
		case 11:
			if (devChar == (char) (1)) {
				// Text-only buttons show enabled as opaque white 0xffffffff and disabled as opaque
				// grey 0xff888888.
				mDeviceAvSleep.setTextColor(0xffffffff);
			} else {
				mDeviceAvSleep.setTextColor(0xff888888);
			}
			break;
		case 12:
			if (devChar == (char) (1)) {
				mDeviceAvDisplay.setTextColor(0xffffffff);
			} else {
				mDeviceAvDisplay.setTextColor(0xff888888);
			}
			break;
		case 13:
			if (devChar == (char) (1)) {
				mDeviceAvDvd.setTextColor(0xffffffff);
			} else {
				mDeviceAvDvd.setTextColor(0xff888888);
			}
			break;
		case 14:
			if (devChar == (char) (1)) {
				mDeviceAvBd.setTextColor(0xffffffff);
			} else {
				mDeviceAvBd.setTextColor(0xff888888);
			}
			break;
		case 15:
			if (devChar == (char) (1)) {
				mDeviceAvCd.setTextColor(0xffffffff);
			} else {
				mDeviceAvCd.setTextColor(0xff888888);
			}
			break;
		case 16:
			if (devChar == (char) (1)) {
				mDeviceAvGame.setTextColor(0xffffffff);
			} else {
				mDeviceAvGame.setTextColor(0xff888888);
			}
			break;
		case 17:
			if (devChar == (char) (1)) {
				mDeviceAvVcr.setTextColor(0xffffffff);
			} else {
				mDeviceAvVcr.setTextColor(0xff888888);
			}
			break;
		case 18:
			if (devChar == (char) (1)) {
				mDeviceAvTuner.setTextColor(0xffffffff);
			} else {
				mDeviceAvTuner.setTextColor(0xff888888);
			}
			break;
		case 19:
			if (devChar == (char) (1)) {
				mDeviceAvTuningDel.setBackgroundResource(R.drawable.device_av_listening_mode_left_selector);
			} else {
				mDeviceAvTuningDel.setBackgroundResource(R.drawable.device_av_no_listening_mode_left_selector);
			}
			break;
		case 20:
			if (devChar == (char) (1)) {
				mDeviceAvTuningAdd.setBackgroundResource(R.drawable.device_av_listening_mode_right_selector);
			} else {
				mDeviceAvTuningAdd.setBackgroundResource(R.drawable.device_av_no_listening_mode_right_selector);
			}
			break;
		case 21:
			if (devChar == (char) (1)) {
				mDeviceAvPlay.setBackgroundResource(R.drawable.device_av_play_selector);
			} else {
				mDeviceAvPlay.setBackgroundResource(R.drawable.device_av_no_play_selector);
			}
			break;
		case 22:
			if (devChar == (char) (1)) {
				mDeviceAvPause.setBackgroundResource(R.drawable.device_av_pause_selector);
			} else {
				mDeviceAvPause.setBackgroundResource(R.drawable.device_av_no_pause_selector);
			}
			break;
		case 23:
			if (devChar == (char) (1)) {
				mDeviceAvStop.setBackgroundResource(R.drawable.device_av_stop_selector);
			} else {
				mDeviceAvStop.setBackgroundResource(R.drawable.device_av_no_stop_selector);
			}
			break;
		// Slots 9, 10 and any number outside 1 to 23 reach here and leave every view unchanged.
		default:
			break;
		}

	}

}
