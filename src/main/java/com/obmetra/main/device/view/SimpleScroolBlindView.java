/*
 * Draws a draggable blind: vertical drags on the frame set a fraction dy between 0 and 1, and the
 * curtain image and a percentage bubble are laid out from that fraction. The touch listener only
 * updates dy and asks for a redraw. Two pre-draw listeners measure the image and bubble once, then
 * on every draw reposition both from dy. When the finger lifts, the registered listener receives
 * the current fraction. setInitValues separately configures the delay widgets.
 */
package com.obmetra.main.device.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.listener.OnSeekBarFinishedScroolListener;

@SuppressLint("ViewConstructor")
public class SimpleScroolBlindView extends LinearLayout{

	
	private FrameLayout frameLayout;
	private ImageView imageView;
	private Button  mBtnText;
	public	EditText mEditDelay;
	private TextView mTextDelay;
	
	private float    	mPressDownY = 0; // 按下时的Y坐标
	protected int       mBtnH;           // 气泡的高度
	public	String    	mStartby  = null;
	public	int			mDelayTime= 0;

	private boolean	IsMeasured = false;
	private boolean	hasMeasured = false;
	/**
	 * Fraction captured at ACTION_DOWN; each move adds the total drag distance to this base rather
	 * than to dy, so repeated MOVE events do not compound.
	 */
	private double	mPercent = 0;
	
	/**
	 * Current position read by both layout methods: 1 keeps the image at its measured place, 0
	 * shifts it up by its full height.
	 */
	public double dy = 0;
	/**
	 * Image bounds recorded by the frame's first pre-draw; until then they and mCurtainHeight stay
	 * zero.
	 */
	private int mLeft = 0;
	private int mTop = 0;
	private int mRight = 0;
	private int mBottom = 0;
	private int mCurtainHeight = 0;
	
    //拉动滚动条结束后的回调
	private OnSeekBarFinishedScroolListener	finished_listener;
        

	@SuppressLint("ClickableViewAccessibility")
	public SimpleScroolBlindView(Context context,double y) {
		super(context);
		
		View view=LayoutInflater.from(context).inflate(R.layout.device_simplescrool_blind, this);
		mPercent = y;
		dy 		 = y;
		mTextDelay =(TextView) findViewById(R.id.delay_name);
		mEditDelay=(EditText)findViewById(R.id.delaytime_edit);
		imageView = (ImageView) view.findViewById(R.id.blind_img);
		mBtnText = (Button) view.findViewById(R.id.device_baiye_curtain_percent);
		frameLayout = (FrameLayout) view.findViewById(R.id.blind_frameLayout);
		
		// 获取气泡的高度
		mBtnText.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener()
                {
                    // Runs before every frame, not once: the bubble height is cached on the first
                    // pass, but the bubble is re-laid from dy each time, which is how drag changes
                    // reach the screen.
                    public boolean onPreDraw()
                    {
                        if (!IsMeasured)
                        {
                        	mBtnH = mBtnText.getHeight();
                            IsMeasured = true;
                        }
                        setBubbleDxLayout(dy);
                        return true;
                    }
                });
		
		mBtnText.setVisibility(View.INVISIBLE);
		
		// 获取布帘在背景中的左, 上, 右, 下位置
		frameLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener()
                {
                    public boolean onPreDraw()
                    {
                        // Bounds are taken only on the first pass, before setInitDxLayout has
                        // moved the image, so later layouts are offsets from the original
                        // position.
                        if (!hasMeasured)
                        {
                            mLeft   = imageView.getLeft();
                            mTop    = imageView.getTop();
                            mRight  = imageView.getRight();
                            mBottom = imageView.getBottom();
                            mCurtainHeight = mBottom - mTop;
                            hasMeasured = true;
                        }
                        setInitDxLayout();
                        return true;
                    }
                });
		
		frameLayout.setOnTouchListener(new OnTouchListener() {
			
			// Returns true for every event so the frame keeps receiving MOVE and UP after DOWN.
			public boolean onTouch(View v, MotionEvent event) {
			
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mPressDownY = event.getRawY();
						// 显示气泡
						mBtnText.setVisibility(View.VISIBLE);
						mPressDownY = event.getRawY();
						mPercent = dy;
						break;
	
					case MotionEvent.ACTION_MOVE:
						
						float endY = event.getRawY();
						float dY = endY - mPressDownY;
						// Example: mCurtainHeight 200, base 0.5, finger moved 40 px down gives 0.5
						// + 40/200 = 0.7.
						double percent = mPercent + dY / mCurtainHeight;
						
						// Snaps values within 1% of either end to the end, so a full drag reaches
						// exactly 0 or 1.
						if (percent > 0.99)
                            percent = 1;
                        else if (percent < 0.01)
                            percent = 0;
						
						setInitHeight(percent);

						mBtnText.setVisibility(View.VISIBLE);
						// Truncates, not rounds: 0.678 shows as "67%".
						String text = (int)(percent * 100) + "%";
						mBtnText.setText(text);
						mBtnText.postInvalidate();
						break;
						
					case MotionEvent.ACTION_UP:
						mBtnText.setVisibility(View.INVISIBLE);
						if(null!=finished_listener){
							finished_listener.onSeekBarFinishedScrool(getImageViewHeight());
					    }
						break;
				}
	
				return true;
			}
		});
	}
	
	public void setOnFinishedScroolListener
	(OnSeekBarFinishedScroolListener func){
		finished_listener = func;
	}

	/**
	 * Returns dy, the last accepted fraction; the mPercent it overwrites is reset from dy on the
	 * next ACTION_DOWN.
	 */
	public double  getImageViewHeight()
	{
		
		int height = imageView.getHeight();
		int top = imageView.getTop();
		int bottom = imageView.getBottom();
		double dH = top , dW = bottom;
		dH = height - dW;
		dW = height;
		mPercent = dH / dW;

		return dy;
	}
	
			/**
			 * The char delay is widened to its numeric value; a start source beginning with
			 * "roomDevice" hides the delay field and label instead of filling them.
			 */
			public void setInitValues(String startBy,char delayTime) {
				this.mStartby   = startBy;
				this.mDelayTime = delayTime;
				
				if (mStartby.startsWith("roomDevice")) {
					mEditDelay.setVisibility(View.GONE);
					mTextDelay.setVisibility(View.GONE);
				}else {
					mEditDelay.setText(mDelayTime+"");
				}
			}
			
	/**
	 * Moves the image up by (1 - dy) of its height: with mTop 10, height 200 and dy 0.5, top is
	 * -90 and bottom 110.
	 */
	public void setInitDxLayout() {

		double dY;
		dY = 1;
		dY = dy - dY;
		dY = mCurtainHeight * dY;

		int top = (int) (mTop + dY);
		int bottom;
		
		// At dy 0 the top would equal mTop - mCurtainHeight; it is pushed 5 px lower so a strip of
		// the curtain stays visible.
		if (top <= mTop - mCurtainHeight)
            top = mTop - mCurtainHeight + 5;
        bottom = top + mCurtainHeight;
		// 移动窗帘背景
		imageView.layout(mLeft, top, mRight, bottom);

	}
		
	/**
	 * Aligns the bubble's bottom with the curtain's bottom edge, mTop + dy * height, keeping its
	 * measured height mBtnH; unlike setInitDxLayout it has no 5 px adjustment.
	 */
	public void setBubbleDxLayout(double dy) {
		
		double dH = mCurtainHeight;
		double dY = dy - 1;
		int top = (int) (mTop + dY * dH);

		int bottom = top + mCurtainHeight;
		// 移动气泡
		mBtnText.layout(mBtnText.getLeft(), bottom - mBtnH, mBtnText.getRight(), bottom);
	
	}
	
	
	/**
	 * Values outside 0..1 are ignored; the image and bubble only move on the next pre-draw
	 * triggered by the invalidate.
	 */
	public void setInitHeight(double dy) {
		if (dy < 0 || dy > 1)
			return;

		// 设置拖动百分比
		this.dy = dy;	
		// 重绘窗帘
		frameLayout.postInvalidate();

	}
	
	
}
