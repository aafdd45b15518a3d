/*
 * Base view that holds drawing state shared by device controls. Every constructor stores the
 * context and creates the Paint; some also keep the owning SeekBarActivity and a device type.
 * Subclasses call setFrameRect before computing positions from that rect. They load bitmaps into
 * the protected fields, centre them with mDrawLeft and mDrawTop, and keep a device value through
 * setDeviceData and getDeviceData.
 */
package com.britera.main.device.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.britera.main.activity.device.SeekBarActivity;
import com.britera.main.datas.DeviceInfo;

public class BaseDeviceView extends View {
	
	protected String tag;
	
	protected SeekBarActivity mSeekBarActivity;
	protected boolean startMove = false;
	protected boolean isOn = false;
	protected int deviceType;
	protected int deviceData = 0;
	protected Paint paint ;
	protected Context mContext;
	
	protected int mBitmapWidth = 0;
	protected int mBitmapHeight = 0;
	
	/**
	 * The area that subclasses centre their drawing in; it stays null until setFrameRect is
	 * called, so any size calculation must come after that call.
	 */
	protected Rect mFrameRect;
	
	protected float dataPosX;
	protected float dataPosY = 0;
	protected int dataWidth = 0;
	
	protected int mDataPercent = 0;
	
	//绘图相关的起始坐标
	protected float mDrawLeft,mDrawTop,mDrawRight;
	
    protected Bitmap mBitmapLight;
    protected Bitmap mBitmapCurtain ;
    protected Bitmap mBitmapCurtainTop ;
    protected Bitmap mBitmapCurtainBg ;
    protected Bitmap mBitmapCurtainLeft ;
    protected Bitmap mBitmapCurtainRight ;
    
    protected Bitmap mBitmapDataLabel;

    protected float mCurtainLeft,mCurtainTop;
    protected float mDistanceRate;		//比特数值x  与  窗帘百分比使用的 x 比例
    protected float mCurtainMoveY;		//窗帘垂直方向上的拉动距离
    protected float mLeftRightDistance,mUpDownDistance;	//左右窗帘距离，上下窗帘距离

    protected float mCurtainLeftMoveX,mCurtainRightMoveX;		//左窗帘（推拉移动距离），右窗帘（推拉移动距离）;
    protected float mCurtainRightLeft;		//右窗帘x开始位置
    protected float mLeftRightMoveDistance;	//左右窗帘移动距离
    protected float mUpDownMoveDistance;		//上下窗帘移动距离
    
    protected DeviceInfo mDeviceInfo;
	
	public BaseDeviceView(Context context,SeekBarActivity seekBarActivity){
		super(context);
		mContext = context;
		mSeekBarActivity = seekBarActivity;
		paint = new Paint();
	}
	
	public BaseDeviceView(Context context,SeekBarActivity seekBarActivity,int deviceType){
		super(context);
		mContext = context;
		mSeekBarActivity = seekBarActivity;
		this.deviceType = deviceType;
		paint = new Paint();
	}
	
	public BaseDeviceView(Context context){
		super(context);
		mContext = context;
		paint = new Paint();
	}
	
	public BaseDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		paint = new Paint();
	}

	public BaseDeviceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		paint = new Paint();
	}
	
	/**
	 * Sums each character's advance width rounded up, so the total can be a little larger than the
	 * exact width; widths 5.2 and 3.1 give 6 + 4 = 10, and null or empty text gives 0.
	 */
	protected int getTextWidth(Paint paint, String str) {
	    int iRet = 0;
	    if (str != null && str.length() > 0) {
	      int len = str.length();
	      float[] widths = new float[len];
	      paint.getTextWidths(str, widths);
	      for (int j = 0; j < len; j++) {
	        iRet += (int) Math.ceil(widths[j]);
	      }
	    }
	    return iRet;
	  }
	
	protected void setDeviceData(int deviceData){
		this.deviceData = deviceData;
	}
	
	protected void setPaintColor(int color){
		paint.setColor(color);
	}
	
	protected void setFrameRect(Rect rect){
		mFrameRect = rect;
	}
	
	protected Rect getFrameRect(){
		return mFrameRect;
	}
	
	protected int getDeviceData(){
		return deviceData;
	}
}
