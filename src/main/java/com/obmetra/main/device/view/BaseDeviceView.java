/*
 * Shared base for the device views: it holds the context, the activity, one Paint that every
 * constructor creates, the bitmaps, and the positions that subclasses fill in and draw with. The
 * constructors differ only in whether they take layout attributes, a SeekBarActivity or a device
 * type. Small helpers measure text and set or read the device value, paint colour and frame
 * rectangle.
 */
package com.obmetra.main.device.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obmetra.main.activity.device.SeekBarActivity;
import com.obmetra.main.datas.DeviceInfo;

public class BaseDeviceView extends View {

	protected Context mContext;
	protected String tag;
	/**
	 * Set only by the constructors that take an activity; otherwise null.
	 */
	protected SeekBarActivity mSeekBarActivity;
	protected Paint paint;
	protected Bitmap mBitmapLight;
	protected Bitmap mBitmapDataLabel;
	protected Bitmap mBitmapCurtainTop;
	protected Bitmap mBitmapCurtainLeft;
	protected Bitmap mBitmapCurtainRight;
	protected Bitmap mBitmapCurtainBg;
	protected Bitmap mBitmapCurtain;
	/**
	 * Subclasses centre their bitmap inside this rectangle, so it must be set before positions are
	 * worked out.
	 */
	protected Rect mFrameRect;		//窗帘背景矩形
	protected float mDrawLeft;		//开关背景顶部距离canvas左边距
	protected float mDrawTop;		//开关背景顶部与canvas上边距 
	protected float mDrawRight;
	protected float mCurtainLeft;	//窗帘左侧位置
	protected float mCurtainTop;	//窗帘顶部位置
	protected float mUpDownDistance;//窗帘的移动距离
	protected float mLeftRightDistance;//窗帘的左右移动距离
	
	protected int mBitmapWidth; 	//图片文件宽度
	protected int mBitmapHeight;	//图片文件高度
	protected int dataWidth;		//数据文字宽度
	protected float dataPosX;		//数据X轴中心坐标
	protected float dataPosY;		//数据Y轴中心坐标
	/**
	 * Percent from 0 to 100.
	 */
	protected int mDataPercent = 0;	//调光比例
	
	protected DeviceInfo mDeviceInfo;
	
	/**
	 * Set only by the constructor that takes a type; otherwise 0.
	 */
	protected int deviceType;		//设备类型（窗户、窗帘等）
	protected int deviceData;		//设备数值
	
	protected boolean startMove;
	protected float mUpDownMoveDistance;
	protected float mLeftRightMoveDistance;
	protected float mCurtainRightLeft;
	protected float mCurtainMoveY;
	protected float mCurtainLeftMoveX;
	protected float mCurtainRightMoveX;
	protected float mDistanceRate;
	protected boolean isOn;			//设备是否已开
	
	public BaseDeviceView(Context context) {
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

	public BaseDeviceView(Context context, SeekBarActivity seekBarActivity) {
		super(context);
		mContext = context;
		mSeekBarActivity = seekBarActivity;
		paint = new Paint();
	}
	
	public BaseDeviceView(Context context, SeekBarActivity seekBarActivity, int type) {
		super(context);
		mContext = context;
		mSeekBarActivity = seekBarActivity;
		deviceType = type;
		paint = new Paint();
	}
	
	/**
	 * Adds up each character's width, rounded up on its own, so the total can be a little larger
	 * than the string's measured width: glyph widths 5.2 and 6.1 give 6 + 7 = 13. A null or empty
	 * string gives 0.
	 */
	protected int getTextWidth(Paint textPaint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			textPaint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
	
	protected void setDeviceData(int data) {
		deviceData = data;
	}
	
	protected int getDeviceData() {
		return deviceData;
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
	
	
}
