/*
 * Draws a two-panel split blind whose halves slide apart from the middle, driven by taps, drags
 * and an opening fraction dx between 0 and 1. A pre-draw listener measures the background once and
 * takes half its width as both the panel size and the travel. On every pass it lays both panels
 * out from dx through setInitDxLayout. Callers change dx through setInitDx or
 * setInitDxPostDelayed, and the panels move on the next redraw. Dragging moves the panels
 * directly, and on release the view reports the fraction read back from the left panel. The
 * ShService update flag is cleared while a finger is down.
 */
package com.britera.main.device.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.britera.main.datas.ShService;
import com.britera.main.listener.ClickListener;
import com.britera.main.listener.OnSeekBarFinishedScroolListener;

import junit.framework.Assert;

@SuppressLint("ViewConstructor") 
public class KaiheBlindView extends LinearLayout {
    /**
     * Background edges and size in its parent's coordinates, filled once by the first pre-draw
     * pass; bgHeight is the height a drag gives both panels.
     */
    private int bgLeft;
    private int bgRight;
    private int bgWidth;
    private int bgHeight;
    /**
     * Cached edges of the two panels, set at measurement to the closed halves and refreshed after
     * a delayed placement or a release; rightview_x1 is where the next drag of the right panel
     * starts.
     */
    private int leftview_x1;
    private int leftview_x2;
    private int rightview_x1;
    private int rightview_x2;
    /**
     * Opening fraction: 0 leaves the panels meeting in the middle, and 1 slides each one out by
     * half the width less 20 px.
     */
    private double dx;
    private LinearLayout linearLayout;
    private LayoutInflater inflater;
    private OnSeekBarFinishedScroolListener scolllFinishedListener;
    private ClickListener clickListener;
    //键可移动的x轴最大距离
    private int dx_max = 0;
    //按下时的x坐标
    float mPressDownX;  
   private ShService mShService = null;
    /**
     * Only setInitDx changes this, and only for exactly 0 (true) or 1 (false); any value in
     * between leaves it as it was.
     */
    public boolean isImgClose = true;


    private TextView mStatusView;
    public  ImageView leftView;
    public ImageView rightView;

    /**
     * Inflates the layout into this view and finds the background, panels and status text; no
     * sizes are known yet, so placing the panels waits for the pre-draw listener.
     */
    public KaiheBlindView(Context context,ShService shservice)
    {
        super(context);
        mShService = shservice;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.device_blind_kaihe, this);
        linearLayout = (LinearLayout) view
                .findViewById(R.id.blind_bg);
        leftView = (ImageView) view.findViewById(R.id.blind_left);
        rightView = (ImageView) view.findViewById(R.id.blind_right);
        mStatusView = (TextView) view
				.findViewById(R.id.device_light_isStatus);

        //获得根目录视图
        linearLayout.getViewTreeObserver().addOnPreDrawListener(
                //Android UI绘制过程对外留的接口，用于回调
                new ViewTreeObserver.OnPreDrawListener() 
                {
                    public boolean onPreDraw() 
                    {
                        // Measurement runs once, after layout has given the background a width;
                        // dx_max, half the width, is each panel's width and its travel, so a 400
                        // px background gives 200.
                        if (!hasMeasured) 
                        {
                            bgLeft = linearLayout.getLeft();
                            bgRight = linearLayout.getRight();
                            bgWidth = linearLayout.getWidth();
                            bgHeight = linearLayout.getHeight();
                            dx_max = bgWidth / 2;
                            
                            leftview_x1 = bgLeft;
                            leftview_x2 = bgLeft+dx_max;
                            rightview_x1 = bgLeft+dx_max;
                            rightview_x2 = bgRight;
                            hasMeasured = true;
                        }

                        // Runs on every pre-draw, so any change to dx followed by an invalidate
                        // shows up as moved panels on the next frame.
                        setInitDxLayout();
                        return true;//这里必须return true.否则无法显示！
                    }
                });
    }

    public void setClickListener(ClickListener clickListener) {
          this.clickListener = clickListener;
    }
    
    //根据_dx的值来设置键的位置
    public void setInitDxPostDelayed(double _dx) 
    {
        Log.v("fanfan", "KaiheBlindView setInitDxPostDelayed _dx=" + _dx);
        Assert.assertTrue(dx >= 0 && dx <= 1);
        
        // The 100 ms delay gives linearLayout time to have a width. The panels are placed from _dx,
        // which dx keeps for the next pre-draw; isImgClose is left as it is.
        postDelayed(new Runnable() 
        {
            public void run() 
            {
                dx = _dx;
            	int half = linearLayout.getWidth()/2;
                // Here the travel is the full half width: _dx 0.5 on a 400 px background moves
                // each panel 100 px out, the left one to [-100,100] and the right one to
                // [300,500].
                int change_dx = (int)(_dx* (half));
 
                leftView.layout(-change_dx, 0, -change_dx + half, linearLayout.getHeight());
                rightView.layout(linearLayout.getWidth() + change_dx - half, 0,
                                 linearLayout.getWidth() + change_dx, linearLayout.getHeight());
                leftView.postInvalidate();
                rightView.postInvalidate();
                
                // Store the new edges so a following drag starts from where the panels now sit.
                leftview_x1 = leftView.getLeft();
                leftview_x2 = leftView.getRight();
                rightview_x1 = rightView.getLeft();
                rightview_x2 = rightView.getRight();
                Log.v("fanfan", "setInitDxPostDelayed("+leftview_x1+","+leftview_x2+","+rightview_x1+","+rightview_x2);
            }
        }, 100);
    }
    public void setTextName(String text)
	{
		mStatusView.setText(text);
	}
       
	public void setOnClick()
	{
		linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
    			Log.v("fanfan", "blindview setOnClick onClick isImgClose="+isImgClose);
    			// A closed blind opens fully and an open one closes; setInitDx also flips
    			// isImgClose, and its invalidates trigger the pre-draw that moves the panels.
    			if(isImgClose){
    				setInitDx(1);
    			}else{
    				setInitDx(0);
    			}
                if (clickListener != null)
                {
                	//目前来说只要做0和1之间的切换
                	clickListener.doClick(1);//更新状态
                }
            }
        });
	}

    public boolean isClose()
    {
       return this.isImgClose;
    }

   
    public void setOnScroolFinishedListener(OnSeekBarFinishedScroolListener _listener)
    {
        this.scolllFinishedListener = _listener;
    }

    public void setOnTouch(){
    	
    	linearLayout.setOnTouchListener(new OnTouchListener() {
            float view_right;

            public boolean onTouch(View arg0, MotionEvent arg1) {
               
                int action = arg1.getAction();
                switch (action){
                case MotionEvent.ACTION_DOWN:  
                	mShService.mIsUpdateHadDev = false;
                    mPressDownX = arg1.getRawX();  
                    break;
                case MotionEvent.ACTION_MOVE:
                	mShService.mIsUpdateHadDev = false;
                    view_right = leftview_x2 + (arg1.getRawX() - mPressDownX);
                    if (view_right < 0) 
                    {    
                    	view_right = 0;  
                    }     
                    
                    if (view_right > dx_max) 
                    {
                    	view_right = dx_max;  
                    }
                    leftView.layout((int)(view_right -dx_max), 0, (int)view_right,bgHeight);
                    
                    leftView.postInvalidate();
                    int rightValue = (int) (bgWidth-view_right);
                    rightView.layout(rightValue, 0, rightValue+dx_max,bgHeight);
                    rightView.postInvalidate();
                    
                    break;
                case MotionEvent.ACTION_UP:
                	mShService.mIsUpdateHadDev = true;
                	if (scolllFinishedListener != null)
                    {                     
                        scolllFinishedListener.onSeekBarFinishedScrool(getImgDx());
                    } 
                	
                    leftview_x1 = leftView.getLeft();
                    leftview_x2 = leftView.getRight();
                    rightview_x1 = rightView.getLeft();
                    rightview_x2 = rightView.getRight();
                    Log.v("fanfan", "ACTION_UP("+leftview_x1+","+leftview_x2+","+rightview_x1+","+rightview_x2);
                    break;
                  }
            	return true;
            }
        });                  
    	
    	// The drag follows the right panel and mirrors the left one about the centre, so both
    	// halves move apart by the same amount.
    	linearLayout.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View arg0, MotionEvent arg1) {
               
                int action = arg1.getAction();
                switch (action){
                case MotionEvent.ACTION_DOWN:  
                    // The flag stays false from press to release.
                    mShService.mIsUpdateHadDev = false;
                    mPressDownX = arg1.getRawX();  
                    
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Finger travel is a difference of raw screen positions, added to the right
                    // panel's left edge as cached at the last release.
                    float view_left = rightview_x1 + (arg1.getRawX() - mPressDownX);
                    // Clamp so the right panel's left edge stays between the centre and the far
                    // edge.
                    if (view_left < dx_max) 
                    {    
                    	view_left = dx_max;  
                    }     
                    
                    if (view_left > bgWidth) 
                    {
                    	view_left = bgWidth;  
                    }
                    rightView.layout((int)view_left, 0, (int)(view_left+dx_max), bgHeight);
                    
                    rightView.postInvalidate();
                    // Mirror: with width 400 and view_left 290, the right panel sits at [290,490]
                    // and the left one at [-90,110].
                    int rightValue = (int) (bgWidth-view_left);
                    leftView.layout(rightValue  - dx_max,  0, rightValue ,bgHeight);
                    leftView.postInvalidate();
                    // Fraction of travel with the same 20 px margin as setInitDxLayout:
                    // (290-200)/(200-20) = 0.5; capped at 1 because view_left can reach bgWidth,
                    // beyond the margin, giving 200/180.
                    dx = Math.min(1.0, (view_left - dx_max) / (double) (dx_max - 20));
                    
                    break;
                case MotionEvent.ACTION_UP:
                	mShService.mIsUpdateHadDev = true;
                	if (scolllFinishedListener != null)
                    {                     
                        scolllFinishedListener.onSeekBarFinishedScrool(getImgDx());
                    } 
                	
                    // Refresh the cached edges so the next drag continues from the released
                    // position.
                    leftview_x1 = leftView.getLeft();
                    leftview_x2 = leftView.getRight();
                    rightview_x1 = rightView.getLeft();
                    rightview_x2 = rightView.getRight();
                    Log.v("fanfan", "ACTION_UP("+leftview_x1+","+leftview_x2+","+rightview_x1+","+rightview_x2);
                    break;
                  }
            	return true;
            }
        });                  
    	
    
    }
    /**
     * Fraction read from the left panel's right edge as 1 - right/dx_max: an edge at 110 with
     * dx_max 200 gives 0.45, and closed panels with the edge at dx_max give 0.
     */
    public double getImgDx() 
    {
    	Log.v("fanfan", "getImgDx leftView.getRight()="+leftView.getRight()+";dx_max="+dx_max);
        double dx = leftView.getRight()/(double)dx_max;
        return 1-dx;
    }
    
	
	/**
	 * Places both panels from dx and keeps 20 px of each in view at full opening: width 400 and dx
	 * 1 give change_dx 180, the left panel at [-180,20] and the right one at [380,580].
	 */
	public void setInitDxLayout()
	{
        int half = linearLayout.getWidth()/2;
        int change_dx = (int)(dx* (half-20));
        
        leftView.layout(-change_dx, 0, -change_dx + half, linearLayout.getHeight());
        rightView.layout(linearLayout.getWidth() + change_dx - half, 0,
                         linearLayout.getWidth() + change_dx, linearLayout.getHeight());
	}
    //根据_dx的值来设置键的位置
    public void setInitDx(double _dx) 
    {
        Log.v("fanfan", "KaiheBlindView setInitDx _dx=" + _dx);
        Assert.assertTrue(dx >= 0 && dx <= 1);
        // Only stores the fraction and asks for a redraw; the panels move in the next pre-draw
        // pass through setInitDxLayout.
        this.dx = _dx;
        if(_dx == 0){
        	isImgClose = true;
        }else if(_dx == 1){
        	isImgClose = false;
        }
        leftView.postInvalidate();
        rightView.postInvalidate();
    }
    
    /**
     * 是否测量过
     */
    private boolean hasMeasured = false;
}
