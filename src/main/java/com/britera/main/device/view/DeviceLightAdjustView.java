/*
 * Shows a light as one of eleven brightness images chosen from the device's zdcmddata and toggles
 * it when tapped. The constructor stores the frame rect before loading the image, because loading
 * centres the bitmap in that rect. Releasing a tap inside the image switches the brightness
 * between 0 and 100, writes the new value back to the DeviceInfo, and reloads the image.
 */
package com.britera.main.device.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.britera.main.R;
import com.britera.main.activity.device.SeekBarActivity;
import com.britera.main.datas.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("ViewConstructor")
public class DeviceLightAdjustView extends BaseDeviceView {
	
	private int mlightData = 0;
	private int mBitmapResID = 0;

	private static int[] mLightAdjustRes = {
		R.drawable.lights0,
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

	public DeviceLightAdjustView(Context context, SeekBarActivity seekBarActivity,DeviceInfo deviceInfo,Rect areaRect) {
		super(context, seekBarActivity);	
		mDeviceInfo = deviceInfo;
		tag = this.getClass().getSimpleName();
		setFrameRect(areaRect);
		initLightBitmapImage(mDeviceInfo.zdcmddata);
	}
	
	/**
	 * @param lightData 亮度（每 10 对应一张图片）
	 */
	public void initLightBitmapImage(int lightData) {
		mlightData = lightData;
		// Integer division picks the image, so 0 to 9 gives lights0, 55 gives lights5 and 100
		// gives lights10; valid inputs are 0 to 109.
		mBitmapResID = lightData/10;
		 //定义BitmapFactory 的参数   
        BitmapFactory.Options opt=new BitmapFactory.Options();               
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;   
        opt.inPurgeable = true;
        opt.inInputShareable = true;
		InputStream is = mContext.getResources().openRawResource(mLightAdjustRes[mBitmapResID ]);
		mBitmapLight = null;
		mBitmapLight = BitmapFactory.decodeStream(is,null,opt);
		try {
			is.close();
		} catch (IOException e) {
			Log.w(tag, "close failed", e);
		}

		mBitmapWidth = mBitmapLight.getWidth();
		mBitmapHeight = mBitmapLight.getHeight();
		
		// Centres the bitmap in the frame; a 300 px frame and a 200 px bitmap give a left edge of
		// 50.
		mDrawLeft = (mFrameRect.width() - mBitmapWidth)/2;
		mDrawTop = (mFrameRect.height() - mBitmapHeight)/2;
	}
	
	public void refreshLightDegree(int degree) {
		mlightData = degree;
		initLightBitmapImage(degree);
		// Redraws only the area the freshly loaded bitmap covers.
		Rect lightRect = new Rect();
		lightRect.left = (int)mDrawLeft;
		lightRect.top = (int)(mDrawTop);
		lightRect.right = (int)(mDrawLeft + mBitmapWidth);
		lightRect.bottom = (int)(mDrawTop + mBitmapHeight);
		invalidate(lightRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawBitmap(mBitmapLight, mDrawLeft, mDrawTop, paint);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Log.v(tag,"touchX = "+touchX);
			// The hit test ignores the bottom 10 px of the image.
			if((touchX > mDrawLeft && touchX < (mDrawLeft+mBitmapWidth) )  && (touchY > mDrawTop && touchY < (mDrawTop+mBitmapHeight-10))){
				// Any nonzero brightness counts as on and is switched to 0; a brightness of 0
				// jumps to full 100.
				if(mlightData == 0){
					mlightData = 100;
				}else{
					mlightData = 0;
				}

				mDeviceInfo.zdcmddata = mlightData;
				refreshLightDegree(mlightData);
			}
			break;
		default:;
		}
		
		return true;
	}

}
