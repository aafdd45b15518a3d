/*
 * A vertical drag control whose slide image moves up and down inside a frame, keeping the covered
 * fraction in dx from 0 (slid up out of view) to 1 (fully down). Two pre-draw listeners read the
 * image bounds and button height once, then lay out the image and the percent button from dx on
 * every draw pass. The frame's touch listener turns finger movement into a new dx, shows it on the
 * button while the finger is down, and reports dx to the registered listener on release. Other
 * code can read the value with getImageViewHeight.
 */
package com.obmetra.main.device.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.britera.main.R;
import com.obmetra.main.listener.OnSeekBarFinishedScroolListener;

@SuppressLint("ViewConstructor")
public class BaiYeCurtainView extends LinearLayout {
	
	private Button mBtnText;
	private ImageView mImageView;
	private FrameLayout mRrameLayout; 
	
	/**
	 * Raw screen Y at ACTION_DOWN, so each move is measured from where the drag began.
	 */
	private float mPressDownY = 0f;
	private OnSeekBarFinishedScroolListener finished_listener;
	public  String mStartby =null;
	public  int mDelayTime =0;
	private int mBtnH;
	private boolean IsMeasured = false;
	private boolean hasMeasured = false;
	/**
	 * Value of dx captured at ACTION_DOWN; each move adds its offset to this, not to the running
	 * dx, so offsets do not pile up.
	 */
	private double mPercent=0;
	public double dx=0;
	 int mLeft = 0;
	 int mTop = 0;
	 int mRight = 0;
	 int mBottom = 0;
	 int mViewHeight=0;
	 
	/**
	 * mper is the starting fraction, stored as both the drag base and the shown value.
	 */
	public BaiYeCurtainView(Context context,double mper) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.device_baiye_curtain, this);
		Log.v("fanfan", "BaiYeCurtainView ="+mper);
		mPercent=mper;
		dx=mper;
		initDataOne(v);
		mBtnText.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The button height is read only once, on the first draw pass after
						// layout.
						if (IsMeasured == false) {
							mBtnH = mBtnText.getHeight();
							IsMeasured = true;
						}
						setBubbleDxLayout(dx);
						return true;
					}
				});
		
		mBtnText.setVisibility(View.INVISIBLE);
		mRrameLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The image's laid-out bounds are kept from the first pass only, because
						// setInitDxLayout moves the image and later reads would return the shifted
						// position.
						if (hasMeasured == false) {
							mLeft = mImageView.getLeft();
							mTop = mImageView.getTop();
							mRight = mImageView.getRight();					
							mBottom = mImageView.getBottom();
							mViewHeight=mBottom - mTop;
							Log.v("fanfan", "mLeft=" + mLeft + ";" + "mTop=" + mTop
									+ ";" + "mRight=" + mRight + ";" + "mBottom="
									+ mBottom);
							hasMeasured = true;
						}
						setInitDxLayout();
						return true;
					}
				});
		mRrameLayout
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mBtnText.setVisibility(View.VISIBLE);
							mPressDownY = event.getRawY();
							// Moves are measured against the value at press time.
							mPercent=dx;
							break;

						case MotionEvent.ACTION_MOVE:
							float dy = event.getRawY() - mPressDownY;
							Log.v("fanfan", "  dy="+dy+"  mPercent="+mPercent);
							double
							 d1 = mPercent+dy/(double)mViewHeight;
							// Values within 0.01 of either end snap to it, and anything past the
							// ends is pulled back in, so setInitHeight always accepts the result.
							if (d1 > 0.99) {
								d1 = 1d;
							} else if (d1 < 0.01) {
								d1 = 0d;
							}
							setInitHeight(d1);
							mBtnText.setVisibility(View.VISIBLE);
							double show =100*d1;
							mBtnText.setText((int)show+"%");
							mBtnText.postInvalidate();
							break;

						case MotionEvent.ACTION_UP:
							mBtnText.setVisibility(View.INVISIBLE);
							
							if(finished_listener!=null){
								finished_listener.onSeekBarFinishedScrool(getImageViewHeight());
							}
							break;

						default:
							break;
						}
						return true;
					}
				});
	}
	public void setOnFinishedScroolListener(
			OnSeekBarFinishedScroolListener listener) {
		this.finished_listener = listener;
	}
	/**
	 * Returns the current fraction dx, not a pixel height.
	 */
	public double getImageViewHeight() {
		return dx;
	}
	
	/**
	 * Shifts the image up by (1 - dx) of its height: with mTop 0, height 400 and dx 0.75 it spans
	 * -100 to 300.
	 */
	public void setInitDxLayout() {
		double yy =  (mTop + (dx-1) * mViewHeight);
		int topo = (int) yy;
		mImageView.layout(mLeft, topo, mRight, topo + mViewHeight);
	}
	
	public void setBubbleDxLayout(double dd) {
		// Puts the button's bottom on the image's bottom edge so it follows the slide.
		int top = (int) ( mTop + (dd-1) * mViewHeight );
		mBtnText.layout(mBtnText.getLeft(), top + mViewHeight-mBtnH, mBtnText.getRight(),top + mViewHeight );
	}
	
	/**
	 * Values outside 0..1 are ignored; the image moves on the next pre-draw pass, when the
	 * listeners read the new dx.
	 */
	public  void setInitHeight(double dx1) {
		if(dx1<0){
			return;
		}
		if(dx1>1){
			return;
		}
		dx=dx1;
		mImageView.postInvalidate();
	}
	
	private void initDataOne(View view) {
		mBtnText = (Button)view.findViewById(R.id.device_baiye_curtain_percent);
		mImageView = (ImageView)view.findViewById(R.id.device_baiye_curtain_slide);
		mRrameLayout = (FrameLayout)view.findViewById(R.id.device_baiye_curtain_background);
	}
}
