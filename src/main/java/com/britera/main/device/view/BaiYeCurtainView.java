/*
 * A draggable blind control in which a fraction dx from 0 to 1 sets how far an image slides
 * vertically inside a frame. On their first pass, pre-draw listeners record the image bounds and
 * the label height, and on every pass they re-lay out the image and the percent label from dx.
 * Touches on the frame change dx while dragging. On release the label is hidden and dx goes to the
 * registered listener, so the listener should be set before the user drags.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.britera.main.R;
import com.britera.main.listener.OnSeekBarFinishedScroolListener;

@SuppressLint("ViewConstructor")
public class BaiYeCurtainView extends LinearLayout {

	private Button mBtnText;
	private ImageView mImageView;
	private FrameLayout mRrameLayout;
	private int mBtnH;

	private float mPressDownY = 0;
	public String mStartby = null;
	public int mDelayTime = 0;

	private OnSeekBarFinishedScroolListener finished_listener;

	private boolean IsMeasured = false;
	private boolean hasMeasured = false;
	private double mPercent = 0.0;
	public double dx = 0.0;
	/**
	 * mViewHeight is the image's laid-out height and is the divisor that turns drag pixels into a
	 * fraction of dx.
	 */
	int mLeft = 0, mTop = 0, mRight = 0, mBottom = 0, mViewHeight = 0;

	/**
	 * @param context
	 * @param aHeight
	 */
	public BaiYeCurtainView(final Context context, final double aHeight) {
		super(context);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View viewOne = mLayoutInflater.inflate(R.layout.device_baiye_curtain,
				this);
		Log.v("fanfan", "BaiYeCurtainView =" + aHeight);
		mPercent = aHeight;
		dx = aHeight;
		initDataOne(viewOne);

		// Each frame moves the label to follow dx; its height is read only once because it is
		// needed to put the label's bottom on the image's bottom edge.
		mBtnText.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!IsMeasured) {
							mBtnH = mBtnText.getHeight();
							IsMeasured = true;
						}
						setBubbleDxLayout(dx);
						return true;
					}
				});
		mBtnText.setVisibility(View.INVISIBLE);
		// The first pass captures the image's bounds as the fully extended position; every later
		// pass repositions the image from dx.
		mRrameLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (!hasMeasured) {
							mLeft = mImageView.getLeft();
							mTop = mImageView.getTop();
							mRight = mImageView.getRight();
							mBottom = mImageView.getBottom();
							mViewHeight = mBottom - mTop;
							Log.v("fanfan", "mLeft=" + mLeft + ";mTop=" + mTop
									+ ";mRight=" + mRight + ";mBottom="
									+ mBottom);
							hasMeasured = true;
						}
						setInitDxLayout();
						return true;
					}
				});

		mRrameLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mBtnText.setVisibility(View.VISIBLE);
					mPressDownY = event.getRawY();
					// Snapshots dx at the press, so the drag moves relative to the starting value
					// rather than jumping to the finger.
					mPercent = dx;

					break;
				case MotionEvent.ACTION_MOVE:
					float dy = event.getRawY() - mPressDownY;
					Log.v("fanfan", "  dy=" + dy + "  mPercent=" + mPercent);

					// For example, dx 0.5 at the press and a 50 px drag down in a 200 px view
					// gives 0.75; results above 0.99 snap to 1 and results below 0.01 snap to 0.
					double movedy = mPercent + (double) dy / (double) mViewHeight;
					if (movedy > 0.99) {
						movedy = 1;
					} else if (movedy < 0.01) {
						movedy = 0;
					}
					setInitHeight(movedy);
					mBtnText.setVisibility(View.VISIBLE);
					mBtnText.setText((int) (movedy * 100) + "%");
					mBtnText.postInvalidate();
					break;
				case MotionEvent.ACTION_UP:
					mBtnText.setVisibility(View.INVISIBLE);
					if (null != finished_listener)
						finished_listener
								.onSeekBarFinishedScrool(getImageViewHeight());
					break;
			
			}
				return true;
			}
		});

	}

	public void setOnFinishedScroolListener(
			OnSeekBarFinishedScroolListener listener) {
		finished_listener = listener;
	}

	public double getImageViewHeight() {
		return dx;
	}

	public void setInitDxLayout() {
		// dx 1 keeps the image at its captured top, while dx 0 shifts it up by its full height;
		// with mTop 0, height 200 and dx 0.25, y1 is -150.
		int y1 = (int) (mTop + (dx - 1) * mViewHeight);
		mImageView.layout(mLeft, y1, mRight, y1 + mViewHeight);
	}

	public void setBubbleDxLayout(double dy) {
		int y1 = (int) (mTop + (dy - 1) * mViewHeight);
		// Uses the same offset as the image and places the label's bottom on the image's bottom
		// edge.
		mBtnText.layout(mBtnText.getLeft(), y1 + mViewHeight - mBtnH, mBtnText.getRight(),
				 y1 + mViewHeight);
	}

	public void setInitHeight(double aHeight) {
		// Out-of-range values leave dx unchanged; the invalidate triggers the pre-draw listeners,
		// which re-lay out both the image and the label.
		if (aHeight<0 ||aHeight>1) {
			return;
		}
		dx = aHeight;
	    mImageView.postInvalidate();
	}

	private void initDataOne(View view) {
		mBtnText = (Button) view.findViewById(R.id.device_baiye_curtain_percent);
		mImageView = (ImageView) view.findViewById(R.id.device_baiye_curtain_slide);
		mRrameLayout = (FrameLayout) view.findViewById(R.id.device_baiye_curtain_background);
	}


}
