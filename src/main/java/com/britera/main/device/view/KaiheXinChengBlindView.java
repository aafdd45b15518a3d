/*
 * Draws the same two-panel blind as a percentage control: dx 1 has the panels meeting in the
 * middle, and dx 0 has each pushed out by half the width. A pre-draw listener measures the
 * background once, and on every pass it lays out both panels and a floating percentage button from
 * dx. Dragging turns finger travel into a change of dx through setInitDx and shows the value as a
 * percentage while the finger is down. On release or cancel the view reports dx. Tapping only
 * toggles isClose and notifies the click listener, and setInitValues decides whether the delay
 * field is shown.
 */
package com.britera.main.device.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.britera.main.datas.ShService;
import com.britera.main.listener.ClickListener;
import com.britera.main.listener.OnSeekBarFinishedScroolListener;

@SuppressLint("ViewConstructor") 
public class KaiheXinChengBlindView extends LinearLayout {
    private int bgLeft;
    private int bgRight;
    private int bgWidth;
    private int leftview_x1;
    private int leftview_x2;
    private int rightview_x1;
    private int rightview_x2;
    private double dx;
    private LinearLayout linearLayout;
    private LayoutInflater inflater;
    private OnSeekBarFinishedScroolListener scolllFinishedListener;
    private ClickListener clickListener;
    private Button mBtnText; 
    //键可移动的x轴最大距离
    private int dx_max = 0;
    //按下时的x、y坐标
    float mPressDownX; 
    float mPressDownY; 
    /**
     * Value of dx when the finger went down; each move adds the drag offset to this rather than to
     * the current dx.
     */
    private double mPercent = 0;
    /**
     * Set by setOnClick and flipped on each tap; dx and the panels do not follow it.
     */
    public boolean isClose = true;
    private TextView mTextDelay;
    public EditText mEditDelay;
    private ShService mShService = null;
    public String mStartby = null;
    public int mDelayTime = 0;
    /**
     * Screen width from setScreenWidthHeight, used to turn background positions into raw screen
     * positions; it is 0 until that method is called.
     */
    private int mScreenWidth = 0;
    
    private TextView mStatusView;
    public  ImageView leftView;
    public ImageView rightView;

    public KaiheXinChengBlindView(Context context,double _dx,ShService shService)
    {
        super(context);
        mShService = shService;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.device_blind_kaihe, this);
        linearLayout = (LinearLayout) view
                .findViewById(R.id.blind_bg);
        mBtnText = (Button) view
        		.findViewById(R.id.seek_bar_count);
        leftView = (ImageView) view.findViewById(R.id.blind_left);
        rightView = (ImageView) view.findViewById(R.id.blind_right);
        mStatusView = (TextView) view
				.findViewById(R.id.device_light_isStatus);
        mTextDelay = (TextView)findViewById(R.id.delay_name);
        mEditDelay = (EditText)findViewById(R.id.delaytime_edit);
        
        
        // Ignored when _dx is outside [0,1], which leaves dx at 0, while mPercent still takes _dx.
        setInitDx(_dx);
        
        this.mPercent = _dx;
        //获得根目录视图
        linearLayout.getViewTreeObserver().addOnPreDrawListener(
                //Android UI绘制过程对外留的接口，用于回调
                new ViewTreeObserver.OnPreDrawListener() 
                {
                    public boolean onPreDraw() 
                    {
                    	 Log.v("fanfan", "onPreDraw _dx="+dx);
                        // Measured once; the cached edges keep these closed-half positions
                        // afterwards, because nothing else in this class updates them.
                        if (!hasMeasured) 
                        {
                            bgLeft = linearLayout.getLeft();
                            bgRight = linearLayout.getRight();
                            bgWidth = linearLayout.getWidth();
                            dx_max = bgWidth / 2;
                            
                            leftview_x1 = bgLeft;
                            leftview_x2 = bgLeft+dx_max;
                            rightview_x1 = bgLeft+dx_max;
                            rightview_x2 = bgRight;
                            hasMeasured = true;
                        }
                        setInitDxLayout();
                        return true;//这里必须return true.否则无法显示！
                    }
                });
    }

    public void setClickListener(ClickListener clickListener) {
          this.clickListener = clickListener;
    }
    
    public void setTextName(String text)
	{
		mStatusView.setText(text);
	}
       
	/**
	 * The status text is chosen from initValue here, and later taps do not change it.
	 */
	public void setOnClick(boolean initValue)
	{
		Log.v("fanfan", "blindview setOnClick initValue="+initValue);
		this.isClose = initValue;
		linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Log.v("fanfan", "blindview setOnClick onClick isClose="+isClose);
            	isClose = !isClose;
                if (clickListener != null)
                {
                	clickListener.doClick(1);//更新状态
                }
            }
        });
		
		 if(isClose){
            mStatusView.setText(R.string.btn_close);
		 }else{
            mStatusView.setText(R.string.btn_open);
		 }
	}
    
    public boolean isClose()
    {
       return this.isClose;
    }

   
    public void setOnScroolFinishedListener(OnSeekBarFinishedScroolListener _listener)
    {
        this.scolllFinishedListener = _listener;
    }
    /**
     * Records which panel the last drag moved, which picks the edge the percentage button follows.
     */
    private boolean isLeft;
    public void setOnTouch(){
    	
    	linearLayout.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View arg0, MotionEvent arg1) {
               
                int action = arg1.getAction();
                switch (action){
                case MotionEvent.ACTION_DOWN:  
                    mShService.mIsUpdateHadDev = false;
                    mBtnText.setVisibility(View.VISIBLE);
                	
                	mPressDownX = arg1.getRawX();  
                    mPercent = dx;
                    break;
                case MotionEvent.ACTION_MOVE:
                	 mShService.mIsUpdateHadDev = false;
                	 Log.v("fanfan", "ACTION_MOVE x="+arg1.getRawX()+";y="+arg1.getRawY());
                	// Hit test in screen coordinates that treats the background as centred: with a
                	// screen of 1080 and a background of 400 the offset is 340, so a press at raw
                	// x 400 falls in the left half, (340,540).
                	if(mPressDownX>(leftview_x1+(mScreenWidth-bgWidth)/2)&&mPressDownX<(leftview_x2+(mScreenWidth-bgWidth)/2)){
                		int delx = (int) (arg1.getRawX() - mPressDownX);
                		// Offset as a fraction of the half width: mPercent 0.5, dx_max 200 and a
                		// 60 px drag give 0.8 here, and 0.2 in the right-half branch, where
                		// dragging outward lowers dx.
                		double delx2 = (double) delx / dx_max;
                		
                		double movedx = mPercent + delx2;
                		// Values within 0.01 of either end snap to that end, and every result
                		// lands in [0,1], so setInitDx never rejects it.
                		if(movedx > 0.99){
                			movedx = 1;
                		}else if(movedx < 0.01){
                			movedx = 0;
                		}
                		setInitDx(movedx);
                		
                		isLeft = true;
                	}else if(mPressDownX>(rightview_x1+(mScreenWidth-bgWidth)/2)&&mPressDownX<(rightview_x2+(mScreenWidth-bgWidth)/2)){
                		int delx = (int) (arg1.getRawX() - mPressDownX);
                		double delx2 = (double) delx / dx_max;
                		double movedx = mPercent - delx2;   
                		if(movedx > 0.99){
                			movedx = 1;
                		}else if(movedx < 0.01){
                			movedx = 0;
                		}
                		setInitDx(movedx);
                		
                		isLeft = false;
                	}
                	
                	// A press outside both halves moves nothing, but the button still shows the
                	// current dx.
                	mBtnText.setVisibility(View.VISIBLE);
                	mBtnText.setText(((int)(dx*100))+"%");
                    
                    break;
                // A cancel ends the drag like a release: the button is hidden, the update flag is
                // restored and dx is reported.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                	mShService.mIsUpdateHadDev = true;
                	mBtnText.setVisibility(View.INVISIBLE);
                	if (scolllFinishedListener != null)
                    {                     
                        scolllFinishedListener.onSeekBarFinishedScrool(getImgDx());
                    } 
                	
                    break;
                  }
            	return true;
            }
        });                  
    
    }
    public void setScreenWidthHeight(int w,int h){
    	Log.v("fanfan", "setScreenWidthHeight w="+w+";h="+h);
    	mScreenWidth = w;
    }
    
    /**
     * delaytime is stored as its char code; startby must be non-null, and a value starting with
     * roomDevice hides both delay views instead of filling the field.
     */
    public void setInitValues(String startby,char delaytime){
    	mStartby = startby;
    	mDelayTime = delaytime;
    
    	if(mStartby.startsWith("roomDevice")){
    		mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
		}else{
			mEditDelay.setText(""+mDelayTime);
		}
    }
    /**
     * Returns the stored fraction directly, so it matches the percentage shown while dragging.
     */
    public double getImgDx() 
    {
        return dx;
    }
	
	/**
	 * For dx 0.25 on a 400 px background at bgLeft 0: half is 200, the left panel spans [-150,50]
	 * and the right one [350,550]. The button is centred on the inner edge of the panel dragged
	 * last, at 50 or 350.
	 */
	private void setInitDxLayout()
	{
        int half = linearLayout.getWidth()/2;
        Log.v("fanfan", "setInitDxLayout leftview_x1=" + leftview_x1 + ";dx=" + dx + ";half=" + half);
        int btnW = mBtnText.getWidth()/2;
    	int left_x1 = (int) (leftview_x1 + (dx-1)*half);
    	int left_x2 = (left_x1 + half);
        leftView.layout(left_x1, 0, left_x2, linearLayout.getHeight());
        
        int right_x1 = (int)(rightview_x1 + (1-dx)*half);
        int right_x2 = right_x1 + half;
        rightView.layout(right_x1, 0,
        		right_x2, linearLayout.getHeight());
        if(isLeft){
        	mBtnText.layout(left_x1+half-btnW,mBtnText.getTop(),left_x1+half+btnW,mBtnText.getBottom());
        }else{
        	mBtnText.layout(right_x1-btnW, mBtnText.getTop(),right_x1+btnW,mBtnText.getBottom());
        }
	}
    //根据_dx的值来设置键的位置
    public void setInitDx(double _dx) 
    {
    	// Out-of-range values are dropped with no change; accepted ones only store dx and
    	// invalidate, and the pre-draw listener then moves the panels.
    	if(_dx<0||_dx>1){
    		return;
    	}
        this.dx = _dx;
        leftView.postInvalidate();
        rightView.postInvalidate();
        
        linearLayout.postInvalidate();
    }
    
    /**
     * 是否测量过
     */
    private boolean hasMeasured = false;
}
