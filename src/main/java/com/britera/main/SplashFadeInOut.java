/*
 * Cross-fades a sequence of ImageViews: each view fades out while the next fades in, until the
 * last one is fully shown. Views are registered with addSplashViewContent, with the first starting
 * opaque and the rest transparent. showSplashFadeInOut then starts a worker thread. Every
 * mDuration ms the thread steps the alpha values and posts the state to a Handler, which applies
 * them on the handler's thread. When no next view remains, the handler stops the loop, resets the
 * state and calls the activity's splashFadeInOutEnding. The alpha vector and the state fields are
 * shared between the worker and the handler.
 */
package com.britera.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.util.Vector;

/**
 * 实现启动动画图片的渐变渐现功能
 */
public class SplashFadeInOut {
	/** 动画设置handler, 图像透明度变化处理 */
	private SplashViewHandler mSplashViewHandler;
	/** 包含显示布局的容器—Vector. */
	private Vector<ImageView> mSplashViewVector;
	/** 包含显示布局的容器—Vector 的透明度设置. */
	private Vector<Integer> mSplashViewAlaphVector;
	/** Splash View state */
	private byte mSplashState ;
	/** 透明度每次变化的步长值，变化步长值影响渐变速率 */
	private byte mAlaphStep;
	/** Splash State */
	private static final byte SPLASHVIEW_NULL_STATE = -1;
	/**
	 * These state values also serve as the Message.what codes the worker posts.
	 */
	private static final byte SPLASHVIEW_RUNNING_STATE = 0;
	private static final byte SPLASHVIEW_ENDING_STATE = 1;
	/** 显示不透明最高的透明度值 */
	private static final int ALPHA_NO_TRANSPRAENT = 255;
	/** 显示完全透明的值 */
	private static final int ALPHA_TRANSPRAENT = 0;

	/** 渐变去渐现速度延时， 数字越小速度越快，反之越慢 */
	private long mDuration;
	/** 动画默认效果值 */
	private static final byte DEFAULT_ALAPH_STEP = 5;// 透明度设置的步长
	/** 动画默认效果值 */
	private static final long DEFAULT_FADE_IN_OUT_DELAY = 70;
	/** 取得TRUE or FALSE 启动动画循环的条件 */
	private boolean isSpalshViewContinue = true;
	/** View 计数 */
	private byte mViewIndex ;
	/** View 透明度数组循环计数 */
	private byte mSplashInitAlaphIndex;
	
	/** 动画结束时回调的Activity */
	private BaseActivity mBaseActivity;
	
	/**
	 * The four constructors differ only in whether the alpha step and the tick delay come from
	 * arguments or from the defaults of 5 and 70 ms.
	 */
	public SplashFadeInOut(byte alphaStep, long duration, BaseActivity mActivity) {
		mAlaphStep = alphaStep;
		mDuration = duration;
		mSplashViewVector = new Vector<ImageView>();
		mSplashViewAlaphVector = new Vector<Integer>();
		mViewIndex = 0;
		mSplashInitAlaphIndex = 0;
		// The null state keeps updateSplashViewAlpha idle until SplashViewHandler's constructor
		// switches it to running.
		mSplashState = SPLASHVIEW_NULL_STATE;
		mBaseActivity=mActivity;
	}

	public SplashFadeInOut(byte alphaStep, BaseActivity mActivity) {
		mAlaphStep = alphaStep;
		mDuration = DEFAULT_FADE_IN_OUT_DELAY;
		mSplashViewVector = new Vector<ImageView>();
		mSplashViewAlaphVector = new Vector<Integer>();
		mViewIndex = 0;
		mSplashInitAlaphIndex = 0;
		mSplashState = SPLASHVIEW_NULL_STATE;
		mBaseActivity=mActivity;
	}

	public SplashFadeInOut(long duration, BaseActivity mActivity) {
		mAlaphStep = DEFAULT_ALAPH_STEP;
		mDuration = duration;
		mSplashViewVector = new Vector<ImageView>();
		mSplashViewAlaphVector = new Vector<Integer>();
		mViewIndex = 0;
		mSplashInitAlaphIndex = 0;
		mSplashState = SPLASHVIEW_NULL_STATE;
		mBaseActivity=mActivity;
	}

	public SplashFadeInOut(BaseActivity mActivity) {
		mAlaphStep = DEFAULT_ALAPH_STEP;
		mDuration = DEFAULT_FADE_IN_OUT_DELAY;
		mSplashViewVector = new Vector<ImageView>();
		mSplashViewAlaphVector = new Vector<Integer>();
		mViewIndex = 0;
		mSplashInitAlaphIndex = 0;
		mSplashState = SPLASHVIEW_NULL_STATE;
		mBaseActivity=mActivity;
	}

	/*
	 * method: showSplashFadeInOut Splash 显示图片渐现渐隐效果处理
	 */
	public void showSplashFadeInOut() {
		// With no views added, nothing starts and the activity callback never fires.
		if (mSplashViewVector.size() > 0) {
			// The handler is built without a Looper argument, so it binds to the calling thread's
			// Looper; this must be called on a thread that has one, such as the UI thread.
			mSplashViewHandler = new SplashViewHandler();
			MySplashViewThread m = new MySplashViewThread();
			new Thread(m).start();
		}
	}

	/*
	 * Method : addSplashViewContent 将需要处理的视图控件(View)添加放到容器Vector,
	 * Vector<ImageView> 内 Return : Boolean
	 */
	public boolean addSplashViewContent(ImageView imageView) {
		boolean isAddSuccess = false;
		if (imageView != null) {
			mSplashViewVector.add(imageView);
			// mViewIndex counts the views added, so only the first gets full opacity. These
			// starting alphas reach the views only with the first running message.
			if (mViewIndex == 0) {
				mSplashViewAlaphVector.add(ALPHA_NO_TRANSPRAENT); // 第一个视图控件不透明
			} else {
				mSplashViewAlaphVector.add(ALPHA_TRANSPRAENT); // 除该外其它视图控件均为为完全透明
			}
			isAddSuccess = true;
			mViewIndex ++;
		}
		return isAddSuccess;
	}

	/*
	 * method: updateSplashViewAlpha 手动更新每个View显示的透明度;
	 */
	private void updateSplashViewAlpha() {
		if (mSplashState != SPLASHVIEW_NULL_STATE) {
			// While a next view exists, alpha moves by mAlaphStep from the current view to the
			// next. With step 5, 255 takes 51 ticks to reach 0, about 3.6 s at 70 ms, while the
			// next view climbs to 255.
			if (mSplashInitAlaphIndex + 1 < mSplashViewVector.size()) {
				// View Alpha Fade out effect
				int currentSplashViewAlpha = mSplashViewAlaphVector
						.get(mSplashInitAlaphIndex);
				currentSplashViewAlpha -= mAlaphStep; // Lower the alpha of the current view
				mSplashViewAlaphVector.setElementAt(currentSplashViewAlpha,
						mSplashInitAlaphIndex);
				// View Alpha Fade in effect
				int nextSplashViewAlpha = mSplashViewAlaphVector
						.get(mSplashInitAlaphIndex + 1);
				nextSplashViewAlpha += mAlaphStep; // Raise the alpha of the next view
				mSplashViewAlaphVector.setElementAt(nextSplashViewAlpha,
						mSplashInitAlaphIndex + 1);
				// Check if the alpha is less than 0
				if (mSplashViewAlaphVector.get(mSplashInitAlaphIndex) < ALPHA_TRANSPRAENT) {
					mSplashViewAlaphVector.setElementAt(ALPHA_TRANSPRAENT, mSplashInitAlaphIndex);
				}
				// Check if the alpha value is greater than 255
				if (mSplashViewAlaphVector.get(mSplashInitAlaphIndex + 1) > ALPHA_NO_TRANSPRAENT) {
					mSplashViewAlaphVector.setElementAt(ALPHA_NO_TRANSPRAENT,
							mSplashInitAlaphIndex + 1);
				}
				// Check if the alpha value is 0
				if (mSplashViewAlaphVector.get(mSplashInitAlaphIndex) == ALPHA_TRANSPRAENT) {
					mSplashInitAlaphIndex++;
				}
				mSplashState = SPLASHVIEW_RUNNING_STATE;

			} else {
				// Reached on the tick after the last view becomes current. With two views at step
				// 5, this is tick 52.
				mSplashState = SPLASHVIEW_ENDING_STATE;
			}
		}
	}

	/*
	 * Class : MySplashViewThread
	 * 
	 * Explain : periodically updates the alphas and posts the current state to the handler
	 */
	private class MySplashViewThread implements Runnable {
		@Override
		public void run() {
			while (isSpalshViewContinue) {
				try {
					// If the sleep is interrupted, this tick skips the update but still posts the
					// current state.
					Thread.sleep(mDuration);
					updateSplashViewAlpha();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = mSplashState;
				mSplashViewHandler.sendMessage(msg);
				// The worker stops itself after posting the ending message; the handler also
				// clears isSpalshViewContinue.
				if (msg.what == SPLASHVIEW_ENDING_STATE) {
					break;
				}
			}
		}
	}

	/*
	 * Class : SplashViewHandler extends Handler
	 * 
	 * Explain : update all view background transplant
	 */
	private class SplashViewHandler extends Handler {
		public SplashViewHandler() {
			super();
			// Leaving the null state here is what lets updateSplashViewAlpha start changing
			// alphas.
			mSplashState = SPLASHVIEW_RUNNING_STATE;
		}

		public SplashViewHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SPLASHVIEW_RUNNING_STATE:
				for (int i = 0; i < mSplashViewVector.size(); i++) {

					ImageView imageView = mSplashViewVector.get(i);
					// ImageView.setAlpha(int) takes values from 0 to 255, the range the vector is
					// clamped to.
					imageView.setAlpha(mSplashViewAlaphVector.get(i));
					imageView.invalidate();
				}
				break;
			case SPLASHVIEW_ENDING_STATE:
				// Resets the counter and the state, then reports the end to the activity with
				// false, the value isSpalshViewContinue now holds.
				mViewIndex = 0;
				isSpalshViewContinue = false;
				mSplashState = SPLASHVIEW_NULL_STATE;
				mBaseActivity.splashFadeInOutEnding(isSpalshViewContinue);
				break;
			}
		}
	}

}
