/*
 * Cross-fades queued ImageViews one into the next, then tells the owning activity it is done.
 * showSplashFadeInOut builds the handler on the calling thread and starts a worker thread. Every
 * mDuration ms the worker advances the alphas with updateSplashViewAlpha and posts mSplashState as
 * a message. The handler applies the alphas on running messages; on the ending message it stops
 * the loop and calls splashFadeInOutEnding. Views and alphas share indexes.
 */
package com.obmetra.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.util.Vector;

public class SplashFadeInOut {

	private static final int ALPHA_NO_TRANSPRAENT = 255;
	private static final int ALPHA_TRANSPRAENT = 0;
	
	private static final byte DEFAULT_ALAPH_STEP = 5;
	private static final long DEFAULT_FADE_IN_OUT_DELAY = 70;
	
	private static final byte SPLASHVIEW_RUNNING_STATE = 0;
	private static final byte SPLASHVIEW_ENDING_STATE = 1;
	private static final byte SPLASHVIEW_NULL_STATE = -1;
	private volatile boolean isSpalshViewContinue = true;
	
	/**
	 * Null until the handler's constructor sets it to running. updateSplashViewAlpha ignores ticks
	 * while it is null and sets ending once no pair of views is left.
	 */
	private volatile byte mSplashState;
	
	/**
	 * With the default step of 5, one fade from 255 to 0 takes 51 ticks, about 3.6 s at the
	 * default 70 ms delay.
	 */
	private byte mAlaphStep;
	private long mDuration;
	/**
	 * Only the first added view starts fully opaque; every later one starts at 0.
	 */
	private byte mViewIndex;
	//判断当前是第几个imageView 
	private byte mSplashInitAlaphIndex;
	
	private Vector<ImageView> mSplashViewVector;
	private Vector<Integer> mSplashViewAlaphVector;
	
	private BaseActivity mBaseActivity;
	
	public SplashFadeInOut(byte alaphStep, long duration,BaseActivity baseActivity){
		this.mAlaphStep = alaphStep;
		this.mDuration = duration;		
		mSplashViewVector = new Vector<ImageView>();
		mSplashViewAlaphVector = new Vector<Integer>();
		mViewIndex = 0;
		mSplashInitAlaphIndex = 0;
		mSplashState = SPLASHVIEW_NULL_STATE;	
		this.mBaseActivity = baseActivity;
	}
	
	public SplashFadeInOut(byte alaphStep,BaseActivity baseActivity){
		this.mAlaphStep = alaphStep;
		this.mDuration = 70;
		mSplashViewVector = new Vector<ImageView>();
		mSplashViewAlaphVector = new Vector<Integer>();
		mViewIndex = 0;
		mSplashInitAlaphIndex = 0;
		mSplashState = SPLASHVIEW_NULL_STATE;
		this.mBaseActivity = baseActivity;
	}
	
	public SplashFadeInOut(long duration,BaseActivity baseActivity){
		this.mAlaphStep = 5;
		this.mDuration = duration;
		mSplashViewVector = new Vector<ImageView>();
		mSplashViewAlaphVector = new Vector<Integer>();
		mViewIndex = 0;
		mSplashInitAlaphIndex = 0;
		mSplashState = SPLASHVIEW_NULL_STATE;
		this.mBaseActivity = baseActivity;
	}
	
	public SplashFadeInOut(BaseActivity baseActivity){
		this.mAlaphStep = DEFAULT_ALAPH_STEP;
		this.mDuration = DEFAULT_FADE_IN_OUT_DELAY;
		mSplashViewVector = new Vector<ImageView>();
		mSplashViewAlaphVector = new Vector<Integer>();
		mViewIndex = 0;
		mSplashInitAlaphIndex = 0;
		mSplashState = SPLASHVIEW_NULL_STATE;
		this.mBaseActivity = baseActivity;
	}
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
	 * thread that has one, such as the UI thread.
	 */
	public void showSplashFadeInOut(){
		
		if(mSplashViewVector.size() > 0){
			mSplashViewHandler = new  SplashViewHandler();
			MySplashViewThread mySplashViewThread = new MySplashViewThread();
			new Thread(mySplashViewThread).start();
		}  
		
	}
	
	public boolean addSplashViewContent(ImageView splashView){
		if(splashView != null){
			mSplashViewVector.add(splashView);
			if(mViewIndex == 0){
				mSplashViewAlaphVector.add(ALPHA_NO_TRANSPRAENT);
			}else{
				mSplashViewAlaphVector.add(ALPHA_TRANSPRAENT);
			}
			mViewIndex ++;
			return true;
		}
		return false;
	}
	
	private SplashViewHandler mSplashViewHandler;
	private class SplashViewHandler extends Handler{

		public SplashViewHandler(Looper looper) {
			super(looper);
		}
		
		public SplashViewHandler(){
			mSplashState = SPLASHVIEW_RUNNING_STATE;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// The views are changed only here, on the handler's thread; the worker only changes
			// the numbers.
			case SPLASHVIEW_RUNNING_STATE:
				for(int i = 0; i < mSplashViewVector.size(); i++){
					ImageView splashView = mSplashViewVector.get(i);
					splashView.setAlpha(mSplashViewAlaphVector.get(i));
					splashView.invalidate();
				}
				break;
			
			case SPLASHVIEW_ENDING_STATE:
				//clear source.
				mViewIndex  = 0;
				// Stops the worker loop once its current iteration finishes. The worker stops by
				// itself after sending the ending message.
				isSpalshViewContinue = false;
				mSplashState = SPLASHVIEW_NULL_STATE;
				mBaseActivity.splashFadeInOutEnding(isSpalshViewContinue);
				break;
			}
		}
		
	}
	
	private class MySplashViewThread implements Runnable{

		@Override
		public void run() {
			
			
			while(isSpalshViewContinue){
				try {
					Thread.sleep(mDuration);
					updateSplashViewAlpha();
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
				// An interrupted sleep skips that tick's alpha update but still sends the current
				// state.
				Message message = new Message();
				message.what = mSplashState;
				//send message.
				mSplashViewHandler.sendMessage(message);
				if(message.what == SPLASHVIEW_ENDING_STATE){
					break;
				}
			}
		
		}
		
	}
	
	/**
	 * Each call fades the view at mSplashInitAlaphIndex out and the next one in by mAlaphStep.
	 * With three views and step 5, pair 0–1 takes 51 calls and pair 1–2 the next 51. Call 103
	 * finds no next view and sets ending.
	 */
	private void updateSplashViewAlpha(){
		
		if(mSplashState != SPLASHVIEW_NULL_STATE){
			if((mSplashInitAlaphIndex+1) < mSplashViewVector.size()){
				int tempAlaph = mSplashViewAlaphVector.get(mSplashInitAlaphIndex);
				tempAlaph -= mAlaphStep;
				mSplashViewAlaphVector.setElementAt(tempAlaph, mSplashInitAlaphIndex);
				
				tempAlaph = mSplashViewAlaphVector.get(mSplashInitAlaphIndex+1);
				tempAlaph += mAlaphStep;
				mSplashViewAlaphVector.setElementAt(tempAlaph, mSplashInitAlaphIndex+1);
				
				// Clamping keeps the equality check below exact when the step does not divide 255:
				// with step 10 the alpha goes 5, then -5, which becomes 0.
				if(mSplashViewAlaphVector.get(mSplashInitAlaphIndex) < ALPHA_TRANSPRAENT){
					mSplashViewAlaphVector.setElementAt(ALPHA_TRANSPRAENT, mSplashInitAlaphIndex);
				}
				
				if(mSplashViewAlaphVector.get(mSplashInitAlaphIndex+1) > ALPHA_NO_TRANSPRAENT){
					mSplashViewAlaphVector.setElementAt(ALPHA_NO_TRANSPRAENT, mSplashInitAlaphIndex+1);
				}
				
				if(mSplashViewAlaphVector.get(mSplashInitAlaphIndex) == ALPHA_TRANSPRAENT){
					mSplashInitAlaphIndex++;
				}
				
				mSplashState = SPLASHVIEW_RUNNING_STATE;
			}else{
				mSplashState = SPLASHVIEW_ENDING_STATE;
			}
		}
		
	}
	
}
