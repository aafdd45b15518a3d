/*
 * Presents a two-page TV remote control screen. onCreate inflates both pages into a ViewPager with
 * one indicator dot per page, and initLayout binds every key on those pages to the activity's
 * single onClick dispatcher. changeBitmap sets each key's enabled or disabled look from a numeric
 * key type and a flag byte, and setup calls it for types 1 to 20 with 0x01. Pressing the learn key
 * restyles it and restarts an 8-second one-shot Timer whose task posts a LEARN_NUM message back
 * through mHandler. The pageViews list is shared by onCreate, GuidePageAdapter and the dot logic,
 * so list order fixes both pager positions and dot indices.
 */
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
import com.britera.main.datas.ShService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every remote key and for the title back button, so all taps meet
 * in one onClick switch on view id.
 */
public class DeviceTvActivity extends BaseActivity implements View.OnClickListener{
	 
	/**
	 * One Timer serves the whole activity and is cancelled in onDestroy; each learn press
	 * schedules a fresh task on it.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Holds the most recently scheduled task so that a later learn press can cancel it before
	 * scheduling another.
	 */
	private TimerTask mTimerTask;
	/**
	 * Serves both as the Message.what code sent by MyTimerTask and as the first key type that
	 * initLayout passes to changeBitmap.
	 */
	private final static int LEARN_NUM = 1 ;
	public static final int DEV_DEL = 2;
	/**
	 * Delay in milliseconds between a learn press and the LEARN_NUM message.
	 */
	private final int EXE_TIME = 8000;
	/**
	 * Chooses between the two enabled drawables for the power key in changeBitmap case 1; starts
	 * false.
	 */
	private boolean mIsStats = false;
	
	private ViewPager viewPager; //pager holding the remote pages
    private ArrayList<View> pageViews;  //pages of the remote
    private ImageView imageView;    //page indicator dot
    /**
     * Indexed like pageViews; onPageSelected marks entry i focused when page i is shown.
     */
    private ImageView[] imageViews; //page indicator dots
    private ViewGroup main;   //root layout
    
    private ImageButton mDeviceTvOnOff;
    private ImageButton mDeviceTvPic;
    private ImageButton mDeviceTvUp;
    private ImageButton mDeviceTvLeft;
    private ImageButton mDeviceTvRight;
    private ImageButton mDeviceTvDown;
    private ImageButton mDeviceTvSound;
    private ImageButton mDeviceTvSetting;
    
    private ImageButton mDeviceTvMinus;
    private ImageButton mDeviceTvUpdate;
    private ImageButton mDeviceTvMusic;
	
    private Button mDeviceTvOk;
    private Button mDeviceTvLearn;
    private Button mDeviceTvLabelLift;
    private Button mDeviceTvLabelRight;
    private Button mDeviceTvZero;
    private Button mDeviceTvOne;
    private Button mDeviceTvTwo;
    private Button mDeviceTvThree;
    private Button mDeviceTvFour;
    private Button mDeviceTvFive;
    private Button mDeviceTvSix;
    private Button mDeviceTvSeven;
    private Button mDeviceTvEight;
    private Button mDeviceTvNine;
    
    private LayoutInflater mInflater; 
    private LinearLayout mLayoutDevOne;
    private LinearLayout mLayoutDevTwo;
    private Button leftBtn;
	private TextView titleContent;  	
	
	/**
	 * Built while the activity is constructed, so it is bound to that thread's looper. Messages
	 * sent from the Timer's background thread are therefore handled on the thread that owns the
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// LEARN_NUM is the only code this class sends here.
			switch(msg.what)
			{
			case LEARN_NUM:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			mActivity=this;
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because Android rejects window features requested
			// after content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	
			mInflater = getLayoutInflater();
			
			pageViews = new ArrayList<View>();
			// Inflated with no parent so the ViewPager can attach them later. List order makes
			// device_tv_one page 0 and device_tv_two page 1.
			pageViews.add(mInflater.inflate(R.layout.device_tv_one, null));
			pageViews.add(mInflater.inflate(R.layout.device_tv_two, null));
					
	        // One dot per page, so with two pages the array has length 2.
	        imageViews = new ImageView[pageViews.size()];
	
	        main = (ViewGroup) mInflater.inflate(R.layout.device_main, null);
	        
	        // The casts require each page layout's root to be a LinearLayout; initLayout searches
	        // these roots for the key views.
	        mLayoutDevOne = (LinearLayout)pageViews.get(0);
	        mLayoutDevTwo = (LinearLayout)pageViews.get(1);
	        
	
	        // The pager is found in device_main, the root layout later set as content.
	        viewPager = (ViewPager) main.findViewById(R.id.guidePages);
	
	        // Builds 20x20 pixel dots with 20 pixels of padding left and right. Only index 0
	        // starts focused because the pager opens on page 0.
	        for(int i=0;i<pageViews.size();i++){
	            imageView = new ImageView(this);
	            imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
	            imageView.setPadding(20, 0, 20, 0);
	            imageViews[i] = imageView;
	
	            if(i==0){
	                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
	            }else{
	                imageViews[i].setBackgroundResource(R.drawable.page_indicator);
	            }
	        }
	        
	        // setContentView must precede initLayout, whose initTitle looks up the title views
	        // through the activity window rather than through a page.
	        setContentView(main);
	        initLayout();
	        // Adapter and listener are attached after initLayout, once every key already has its
	        // listener.
	        viewPager.setAdapter(new GuidePageAdapter());
	        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		}
	
		/**
		 * Page-one keys (labels, learn, power, arrows, ok, input, setting) are found in
		 * mLayoutDevOne, and the digits, minus, update, music and sound keys in mLayoutDevTwo. A
		 * key looked up in the wrong page comes back null, and its setOnClickListener call then
		 * throws.
		 */
		private void initLayout() {
			mDeviceTvLabelLift = (Button)mLayoutDevOne.findViewById(R.id.device_tv_label_left);
			mDeviceTvLabelLift.setOnClickListener(this);
			
			mDeviceTvLabelRight = (Button)mLayoutDevOne.findViewById(R.id.device_tv_label_right);
			mDeviceTvLabelRight.setOnClickListener(this);
			
			mDeviceTvLearn = (Button)mLayoutDevOne.findViewById(R.id.device_tv_list);
			mDeviceTvLearn.setOnClickListener(this);
			
			mDeviceTvOnOff = (ImageButton)mLayoutDevOne.findViewById(R.id.device_tv_on_off);
			mDeviceTvOnOff.setOnClickListener(this);
	        
	        mDeviceTvUp = (ImageButton)mLayoutDevOne.findViewById(R.id.device_tv_up);
	        mDeviceTvUp.setOnClickListener(this);
	        
	        mDeviceTvDown = (ImageButton)mLayoutDevOne.findViewById(R.id.device_tv_down);
	        mDeviceTvDown.setOnClickListener(this);
	        
	        mDeviceTvOk = (Button)mLayoutDevOne.findViewById(R.id.device_tv_ok);
	        mDeviceTvOk.setOnClickListener(this);
	        
	        mDeviceTvLeft = (ImageButton)mLayoutDevOne.findViewById(R.id.device_tv_left);
	        mDeviceTvLeft.setOnClickListener(this);
	        
	        mDeviceTvRight = (ImageButton)mLayoutDevOne.findViewById(R.id.device_tv_right);
	        mDeviceTvRight.setOnClickListener(this);
	        
	        mDeviceTvPic = (ImageButton)mLayoutDevOne.findViewById(R.id.device_tv_input);
	        mDeviceTvPic.setOnClickListener(this);
	        
	        mDeviceTvSetting = (ImageButton)mLayoutDevOne.findViewById(R.id.device_tv_setting);
	        mDeviceTvSetting.setOnClickListener(this);
	        
	        mDeviceTvOne = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_one);
			mDeviceTvOne.setOnClickListener(this);
			
			mDeviceTvTwo = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_two);
			mDeviceTvTwo.setOnClickListener(this);
			
			mDeviceTvThree = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_three);
			mDeviceTvThree.setOnClickListener(this);
			
			mDeviceTvFour = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_four);
			mDeviceTvFour.setOnClickListener(this);
			
			mDeviceTvFive = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_five);
			mDeviceTvFive.setOnClickListener(this);
			
			mDeviceTvSix = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_six);
			mDeviceTvSix.setOnClickListener(this);
			
			mDeviceTvSeven = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_seven);
			mDeviceTvSeven.setOnClickListener(this);
			
			mDeviceTvEight = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_eight);
			mDeviceTvEight.setOnClickListener(this);
			
			mDeviceTvNine = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_nine);
			mDeviceTvNine.setOnClickListener(this);
			
			mDeviceTvZero = (Button)mLayoutDevTwo.findViewById(R.id.device_tv_zero);
			mDeviceTvZero.setOnClickListener(this);
			
			mDeviceTvMinus = (ImageButton)mLayoutDevTwo.findViewById(R.id.device_tv_minus);
			mDeviceTvMinus.setOnClickListener(this);
			
			mDeviceTvUpdate = (ImageButton)mLayoutDevTwo.findViewById(R.id.device_tv_update);
			mDeviceTvUpdate.setOnClickListener(this);
			
			mDeviceTvMusic = (ImageButton)mLayoutDevTwo.findViewById(R.id.device_tv_music);
			mDeviceTvMusic.setOnClickListener(this);
			
			mDeviceTvSound = (ImageButton)mLayoutDevTwo.findViewById(R.id.device_tv_sound);
			mDeviceTvSound.setOnClickListener(this);
			
			initTitle("Tv");
			// Passes key types 1 through 20 with flag 0x01, putting every key that changeBitmap
			// handles into its enabled look. Type 20 matches no case and leaves every view as it
			// is.
			for(int i = LEARN_NUM; i < 21; i++)
			{
				changeBitmap(i, (char)0x01);
			} 
		}
		
		/**
		 * Shows the back button, sets its label and the title text, and routes its clicks to
		 * onClick, which finishes the activity.
		 */
		private void initTitle(String strContent){
			leftBtn = (Button)findViewById(R.id.btn_left);
			titleContent = (TextView)findViewById(R.id.tv_title_name);
			
			leftBtn.setVisibility(View.VISIBLE);
			
			leftBtn.setText(R.string.back);
			titleContent.setText(strContent);
			leftBtn.setOnClickListener(this);
		}

		/**
		 * Dispatches on view id. Both btn_close and btn_left end the activity with finish(), and
		 * an unknown id does nothing.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.device_tv_list:
				getTvLearn();
				break;
			case R.id.device_tv_on_off:
				getTvOnOff();
				break;
			case R.id.device_tv_one:
				getTvOne();
				break;
			case R.id.device_tv_two:
				getTvTwo();
				break;
			case R.id.device_tv_three:
				getTvThree();
				break;
			case R.id.device_tv_four:
				getTvFour();
				break;
			case R.id.device_tv_five:
				getTvFive();
				break;
			case R.id.device_tv_six:
				getTvSix();
				break;
			case R.id.device_tv_seven:
				getTvSeven();
				break;
			case R.id.device_tv_eight:
				getTvEight();
				break;
			case R.id.device_tv_nine:
				getTvNine();
				break;
			case R.id.device_tv_zero:
				getTvZero();
				break;
			case R.id.device_tv_minus:
				getTvMulti();
				break;
			case R.id.device_tv_update:
				getTvUpdata();
				break;
			case R.id.device_tv_music:
				getTvMusic();
				break;
			case R.id.device_tv_sound:
				getTvSound();
				break;
			case R.id.device_tv_up:
				getChannelAdd();
				break;
			case R.id.device_tv_down:
				getChannelDel();
				break;
			case R.id.device_tv_ok:
				getTvOk();
				break;
			case R.id.device_tv_left:
				getVolumeDel();
				break;
			case R.id.device_tv_right:
				getVolumeAdd();
				break;
			case R.id.device_tv_input:
				getTVPic();
				break;
			case R.id.device_tv_setting:
				getTVSetting();
				break;
			case R.id.btn_close:
				finish();
				break;
			case R.id.btn_left:
				finish();
				break;
			default:
				break;
			}
		}

		/**
		 * Runs on the Timer's own thread, so it only posts a LEARN_NUM message and leaves any view
		 * work to mHandler.
		 */
		class MyTimerTask extends TimerTask 
		{
			public void run() 
			{
				System.out.println("MyTimerTask run...");
				Message LockCloseMessage = new Message();
				LockCloseMessage.what = LEARN_NUM;
				mHandler.sendMessage(LockCloseMessage);
			}
		}
		
		/**
		 * Gives the learn key its learn background with white text, then restarts the 8-second
		 * countdown.
		 */
		private void getTvLearn() 
		{
			mDeviceTvLearn.setBackgroundResource(R.drawable.device_tv_learn_selector);
			mDeviceTvLearn.setTextColor(Color.WHITE);
			StartLockWindowTimer();
		}

		@Override
		protected void onPause()
		{
			super.onPause();
		}

		@Override
		protected void onResume() 
		{
			super.onResume();
		}

		/**
		 * Cancelling the Timer discards any task still waiting and ends its thread, so a pending
		 * learn countdown cannot post to mHandler after the activity is torn down.
		 */
		@Override
		protected void onDestroy()
		{
			mTimer.cancel();
			super.onDestroy();
		}
		
		/**
		 * A java.util.TimerTask cannot be scheduled again once it has been cancelled or has run,
		 * so each call cancels the previous task and creates a new one. Pressing learn at 0 s and
		 * again at 5 s cancels the first task, and the only message arrives at 13 s.
		 */
		public void StartLockWindowTimer() {
			System.out.println("StartLockWindowTimer mTimer="+mTimer.toString());
			if(mTimer!= null)
			{
				if(mTimerTask != null)
				{
					mTimerTask.cancel();
				}
				
				mTimerTask = new MyTimerTask();
				mTimer.schedule(mTimerTask, EXE_TIME);
			}
		}
			
		/**
		 * ch selects the key and data selects its look. A data value of 0x01 gives the normal
		 * selector drawable or white text; any other value gives the un_selector drawable or gray
		 * text. Types 1 to 8 and 19 change backgrounds, types 9 to 18 change digit text colour,
		 * and any other type changes nothing.
		 */
		public void changeBitmap(int ch, char data)
		{
			 System.out.println("devType:" +ch);
			 System.out.println("devchar:" + ShService.String2HexString(String.valueOf(data)));
			 switch (ch) 
			 {
			 		case 1:
			 			if(data == 0x01)
				        {
			 				// With data 0x01 the power key shows device_tv_on_off_selector only
			 				// while mIsStats is true; otherwise it shows device_tv_off_selector.
			 				if(mIsStats)
			 				{
			 					mDeviceTvOnOff.setBackgroundResource(R.drawable.device_tv_on_off_selector);
			 				}
			 				else
			 				{
			 					mDeviceTvOnOff.setBackgroundResource(R.drawable.device_tv_off_selector);
			 				}	
				        }	
						else
						{
							mDeviceTvOnOff.setBackgroundResource(R.drawable.device_tv_on_off_un_selector);
						}
						break;
					case 2:
						if(data == 0x01 )
				        {
							mDeviceTvSound.setBackgroundResource(R.drawable.device_tv_t_s_selector);
						}	
						else
							mDeviceTvSound.setBackgroundResource(R.drawable.device_tv_t_s_un_selector);
						
						break;
					case 3:
						if(data == 0x01 )
				        {
							mDeviceTvSetting.setBackgroundResource(R.drawable.device_tv_setting_selector);
						}	
						else
							mDeviceTvSetting.setBackgroundResource(R.drawable.device_tv_setting_un_selector);
						
						break;
					case 4:
						if(data == 0x01 )
				        {
							mDeviceTvUp.setBackgroundResource(R.drawable.device_tv_up_selector);
						}	
						else
							mDeviceTvUp.setBackgroundResource(R.drawable.device_tv_up_un_selector);
						
						break;
					case 5:
						if(data == 0x01 )
				        {
							mDeviceTvDown.setBackgroundResource(R.drawable.device_tv_down_selector);
						}	
						else
							mDeviceTvDown.setBackgroundResource(R.drawable.device_tv_down_un_selector);
						
						break;
					case 6:
						if(data == 0x01 )
				        {
							mDeviceTvRight.setBackgroundResource(R.drawable.device_tv_right_selector);
						}	
						else
							mDeviceTvRight.setBackgroundResource(R.drawable.device_tv_right_un_selector);
						
						break;
					case 7:
						if(data == 0x01)
				        {
							mDeviceTvLeft.setBackgroundResource(R.drawable.device_tv_left_selector);
						}	
						else
							mDeviceTvLeft.setBackgroundResource(R.drawable.device_tv_left_un_selector);
				
						break;
					case 8:
						if(data == 0x01)
				        {
							mDeviceTvMinus.setBackgroundResource(R.drawable.device_tv_minus_selector);
						}	
						else
							mDeviceTvMinus.setBackgroundResource(R.drawable.device_tv_minus_un_selector);
						
						break;
					// Digit keys use type = digit + 9. Type 9 is zero, type 13 is four (13 - 9 =
					// 4), and type 18 is nine.
					case 9:
						if(data == 0x01)
				        {
							mDeviceTvZero.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvZero.setTextColor(Color.GRAY);
						
						break;
					case 10:
						if(data == 0x01)
				        {
							mDeviceTvOne.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvOne.setTextColor(Color.GRAY);
						
						break;
					case 11:
						if(data == 0x01)
				        {
							mDeviceTvTwo.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvTwo.setTextColor(Color.GRAY);
						
						break;
					case 12:
						if(data == 0x01)
				        {
							mDeviceTvThree.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvThree.setTextColor(Color.GRAY);
						
						break;
					case 13:
						if(data == 0x01)
				        {
							mDeviceTvFour.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvFour.setTextColor(Color.GRAY);
						
						break;
					case 14:
						if(data == 0x01)
				        {
							mDeviceTvFive.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvFive.setTextColor(Color.GRAY);
						
						break;
					case 15:
						if(data == 0x01)
				        {
							mDeviceTvSix.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvSix.setTextColor(Color.GRAY);
						
						break;
					case 16:
						if(data == 0x01)
				        {
							mDeviceTvSeven.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvSeven.setTextColor(Color.GRAY);
						
						break;
					case 17:
						if(data == 0x01)
				        {
							mDeviceTvEight.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvEight.setTextColor(Color.GRAY);
						
						break;
					case 18:
						if(data == 0x01)
				        {
							mDeviceTvNine.setTextColor(Color.WHITE);
						}	
						else
							mDeviceTvNine.setTextColor(Color.GRAY);
						
						break;
					case 19:
						if(data == 0x01)
				        {
							mDeviceTvOk.setBackgroundResource(R.drawable.device_tv_ok_selector);
						}	
						else
							mDeviceTvOk.setBackgroundResource(R.drawable.device_tv_ok_un_un_selector);
						
						break;
			 }
		}
		
		private void getChannelDel() {
			
		}

		private void getTVPic() {
			
		}

		private void getVolumeAdd() {
			
		}

		private void getVolumeDel() {
			
		}

		private void getTvOnOff() {
			
		}

		private void getChannelAdd() {
			
		}

		private void getTvOk() {
			
		}

		private void getTvSound() {
			
		}

		private void getTvMusic() {
			
		}

		private void getTvUpdata() {
			
		}

		private void getTvMulti() {
			
		}

		private void getTvZero() {
			
		}

		private void getTvNine() {
			
		}

		private void getTvEight() {
			
		}

		private void getTvSeven() {
			
		}

		private void getTvSix() {
			
		}

		private void getTvFive() {
			
		}

		private void getTvFour() {
			
		}

		private void getTvThree() {
			
		}

		private void getTvTwo() {
			
		}

		private void getTvOne() {
			
		}
		private void getTVSetting() {
			
		}
		
		/**
		 * Serves the prebuilt views in pageViews rather than inflating new ones. Each page's key
		 * object is the View itself, which is why isViewFromObject compares by identity.
		 */
		class GuidePageAdapter extends PagerAdapter {
			//number of pages
			@Override
			public int getCount() {
				// The page count follows pageViews, the same list that sizes imageViews, so pages
				// and dots stay one-to-one.
				return pageViews.size();
			}
	        @Override
	        public int getItemPosition(Object object) {
	            return super.getItemPosition(object);
	        } 
	        /**
	         * Detaches the page from the pager but keeps it in pageViews. A later instantiateItem
	         * then re-adds the same View with its listeners and colours intact.
	         */
	        @Override
	        public void destroyItem(View v, int position, Object arg2) {
	                ((ViewPager) v).removeView(pageViews.get(position));
	        }
	
	        /**
	         * Adds the page to the pager and returns it as the key object that isViewFromObject
	         * later matches.
	         */
	        @Override
	        public Object instantiateItem(View v, int position) {
	               ((ViewPager)v).addView((pageViews.get(position)));
	              return pageViews.get(position);
	        }
	
	        @Override
	        public void finishUpdate(View arg0) {
	        }
	
	        @Override
	        public boolean isViewFromObject(View arg0, Object arg1) {
	                  return arg0 == arg1;
	        }
	        @Override
	        public void restoreState(Parcelable arg0, ClassLoader arg1) {
	        }
	        /**
	         * No adapter state is saved, and restoreState ignores what it is given.
	         */
	        @Override
	        public Parcelable saveState() {
	            return null;
	        }
	        @Override
	        public void startUpdate(View arg0) {
	        }
		}
		
		/**
		 * Only page selection is acted on; scroll events are ignored.
		 */
		class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
	
	        @Override
	        public void onPageScrollStateChanged(int arg0) {
	        }
	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	        }
	        /**
	         * Focuses the dot at the selected index and resets every other dot. For page 1 of 2, i
	         * = 0 focuses dot 1 and resets dot 0, then i = 1 focuses dot 1 again, leaving dot 1
	         * focused and dot 0 plain.
	         */
	        @Override
	        public void onPageSelected(int arg0) {
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
					if (arg0 != i) {
						imageViews[i].setBackgroundResource(R.drawable.page_indicator);
					}
				}
			}
		}
}
