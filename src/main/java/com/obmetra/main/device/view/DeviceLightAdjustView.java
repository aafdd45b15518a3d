/*
 * Draws one of eleven light images picked by a 0–100 dim level and switches the light fully on or
 * off when tapped. The constructor loads the image for the device's current zdcmddata and centres
 * it in the frame rectangle. A tap on the image flips the level between 0 and 100, writes it back
 * to the DeviceInfo, reloads the bitmap and redraws only the image area.
 */
package com.obmetra.main.device.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.britera.main.R;
import com.obmetra.main.activity.device.SeekBarActivity;
import com.obmetra.main.datas.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("ViewConstructor")
public class DeviceLightAdjustView extends BaseDeviceView{
	
	private int mlightData;
	private int mBitmapResID;
	
	/**
	 * Index i shows levels 10·i to 10·i+9, with index 10 for 100.
	 */
	private static int[] mLightAdjustRes = new int[]{R.drawable.lights0,		//调光资源类
        					R.drawable.lights1,
                            R.drawable.lights2,
                            R.drawable.lights3,
                            R.drawable.lights4,
                            R.drawable.lights5,
                            R.drawable.lights6,
                            R.drawable.lights7,
                            R.drawable.lights8,
                            R.drawable.lights9,
                            R.drawable.lights10
    };
	
	public DeviceLightAdjustView(Context context, SeekBarActivity seekBarActivity, DeviceInfo deviceinfo, Rect myFrameRect){
		super(context, seekBarActivity);
		mDeviceInfo = deviceinfo;
		tag = this.getClass().getSimpleName();
		setFrameRect(myFrameRect);
		// setFrameRect must run before this, because the image is centred using the frame.
		initLightBitmapImage(mDeviceInfo.zdcmddata);
	}
	
	//初始化开关图片
	public void initLightBitmapImage(int data)
	{
		mlightData = data;
		// Integer division picks the image: 57 selects lights5. Any level above 109 would run past
		// the end of the array.
		mBitmapResID = data / 10;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig=Bitmap.Config.RGB_565;
	    o.inPurgeable = true; 
	    o.inInputShareable=true;
	    InputStream is = mContext.getResources().openRawResource(mLightAdjustRes[mBitmapResID]);
	    mBitmapLight = null;
	    try {
	    	mBitmapLight = BitmapFactory.decodeStream(is, null, o); 
	    } finally {
	    	try {
	    		is.close();
	    	} catch (IOException e) {
	    		Log.w(tag, "close failed", e);
	    	}
	    }
	    mBitmapWidth = mBitmapLight.getWidth();
	    mBitmapHeight = mBitmapLight.getHeight();
	    // Centres the bitmap in the frame using integer division: a frame 300 wide and a bitmap
	    // 100 wide give a left edge of 100.
	    mDrawLeft = (mFrameRect.width()-mBitmapWidth) / 2;
	    mDrawTop = (mFrameRect.height()-mBitmapHeight) / 2;
	}
	
	public void refreshLightDegree(int data){
		mlightData = data;
		initLightBitmapImage(data);
		// Only the image's own area is invalidated, because size and place come from the reload
		// just done.
		Rect rect = new Rect();
		rect.left = (int) mDrawLeft;
		rect.top = (int) mDrawTop;
		rect.right = (int) (mDrawLeft + mBitmapWidth);
		rect.bottom = (int) (mDrawTop + mBitmapHeight);
		invalidate(rect);
	}
	
	@Override 
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);

		//绘制开关图片
	    canvas.drawBitmap(mBitmapLight, mDrawLeft, mDrawTop, paint); 
	}
	
	@SuppressLint("ClickableViewAccessibility") 
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        // Only the release is acted on; returning true for every event keeps the view receiving
        // the gesture until ACTION_UP arrives.
        if(event.getAction() == MotionEvent.ACTION_UP){
        	 Log.v(tag, "touchX = " + touchX);
        	// The bottom 10 pixels of the image do not count as a tap.
        	if( touchX > mDrawLeft && touchX < mDrawLeft+mBitmapWidth &&
        			touchY > mDrawTop && touchY < mDrawTop+mBitmapHeight - 10){
        		
        		// Any non-zero level counts as on and turns the light off; 0 turns it fully on.
        		if(mlightData == 0){
        			mlightData = 100;
        		}else{
        			mlightData = 0;
        		}
    			mDeviceInfo.zdcmddata = mlightData;
        		refreshLightDegree(mlightData);
        	}
        }
		return true;
	}

}
