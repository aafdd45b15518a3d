/*
 * A blind or curtain control whose image slides vertically to show how far it is drawn, as a
 * fraction `dy` from 0 (mostly hidden) to 1 (fully shown). Two pre-draw listeners lay out the
 * image and a percent bubble from `dy` on every frame, after first caching their sizes and bounds.
 * Dragging on the frame updates `dy` and the bubble text. Releasing the touch hides the bubble and
 * passes the value to the registered listener.
 */
package com.britera.main.device.view;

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
import com.britera.main.listener.OnSeekBarFinishedScroolListener;

@SuppressLint("ViewConstructor")
public class SimpleScroolBlindView extends LinearLayout{

    /**
     * Set only by setInitValues; its prefix decides whether the delay fields are shown.
     */
    public String mStartby = null;
    public int    mDelayTime = 0;

    private TextView  mTextDelay;
    public  EditText   mEditDelay;

    private ImageView imageView;
    private Button mBtnText;
    private FrameLayout frameLayout;
    private float mPressDownY = 0;
    protected int mBtnH;
    private boolean IsMeasured = false;
    private boolean hasMeasured=false;//没有测量过
    /**
     * Fraction snapshot taken at touch-down; drag offsets are added to it.
     */
    private double mPercent =0;
    /**
     * Current blind fraction in [0,1], read by both pre-draw listeners to place the image and the
     * bubble.
     */
    public double dy = 0;
    private int mLeft = 0;
    private int mTop = 0;
    private int mRight = 0;
    private int mBottom = 0;
    /**
     * Image height captured on first pre-draw; divides drag distances, so it is zero until the
     * first layout pass.
     */
    private int mCurtainHeight = 0;
    private OnSeekBarFinishedScroolListener finished_listener;

    @SuppressLint("ClickableViewAccessibility")
    public SimpleScroolBlindView(Context context, double aHeight) {
        super(context);
        View   view = LayoutInflater.from(context).inflate( R.layout.device_simplescrool_blind, this);

        mPercent = aHeight;
        dy = aHeight;

        mTextDelay = (TextView) findViewById(R.id.delay_name);
        mEditDelay = (EditText) findViewById(R.id.delaytime_edit);

        imageView = (ImageView) view.findViewById(R.id.blind_img);
        mBtnText = (Button) view.findViewById(R.id.device_baiye_curtain_percent);
        frameLayout = (FrameLayout) view.findViewById(R.id.blind_frameLayout);

        mBtnText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The bubble height is read once, after layout gives it a real size.
                if(!IsMeasured){
                    mBtnH = mBtnText.getHeight();
                    IsMeasured = true;
                }
                setBubbleDxLayout(dy);
                return true;
            }
        });
        // The bubble stays hidden until a drag starts.
        mBtnText.setVisibility(INVISIBLE);

        frameLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The image bounds are cached once, before setInitDxLayout starts moving the
                // image, so later moves do not change the reference position.
                if(!hasMeasured){
                    mLeft = imageView.getLeft();
                    mTop  = imageView.getTop();
                    mRight = imageView.getRight();
                    mBottom = imageView.getBottom();
                    mCurtainHeight = mBottom - mTop;
                    hasMeasured = true;
                }
                setInitDxLayout();
                return true;
            }
        });


        frameLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        mPressDownY = event.getRawY();
                        mBtnText.setVisibility(VISIBLE);
                        mPressDownY = event.getRawY();
                        mPercent = dy;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dely = event.getRawY() - mPressDownY;

                        // Converts drag pixels to a fraction, e.g. mPercent 0.3, curtain 200px,
                        // finger down 50px gives 0.55 and "55%"; this local shadows the field,
                        // which setInitHeight then sets.
                        double dy = mPercent + dely/mCurtainHeight;
                        // Snaps near-edge values so the ends 0 and 100% are reachable.
                        if(dy > 0.99) dy=1.0;
                        else if(dy < 0.01) dy=0.0;
                        setInitHeight(dy);

                        mBtnText.setVisibility(VISIBLE);
                        mBtnText.setText((int)(dy*100) +"%");
                        mBtnText.postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:

                        mBtnText.setVisibility(INVISIBLE);

                        if(finished_listener!=null){
                            finished_listener.onSeekBarFinishedScrool(getImageViewHeight());
                        }
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the frame receiving MOVE and UP after DOWN.
                return true;
            }
        });

    }

    public void  setOnFinishedScroolListener(OnSeekBarFinishedScroolListener listener) {
        this.finished_listener = listener;
    }

    /**
     * Returns the field dy; the mPercent computed here is replaced from dy on the next touch-down.
     */
    public double getImageViewHeight()
    {
        int height = imageView.getHeight();
        int view_height = imageView.getBottom();
        mPercent = (double)(height - view_height)/height;
        return dy;
    }

    /**
     * startby must be non-null; delaytime is widened, so the edit shows its numeric value.
     */
    public void setInitValues(String startby, char delaytime)
    {
        mStartby = startby;
        mDelayTime = delaytime;
        if(mStartby.startsWith("roomDevice"))
        {
            mEditDelay.setVisibility(GONE);
            mTextDelay.setVisibility(GONE);
        } else
        {
            mEditDelay.setText(mDelayTime + "");
        }

    }

    public void setInitDxLayout()
    {
        // Shifts the image up by (1-dy) of its height, e.g. mTop 0, height 200, dy 0.5 gives y1
        // -100, half visible.
        int y1 = (int) (mTop + (dy - 1)*mCurtainHeight);
        // At dy 0, y1 equals mTop minus the height and is raised by 5px so a sliver stays visible.
        if(y1 <= (mTop - mCurtainHeight)) y1 = mTop - mCurtainHeight + 5;
        imageView.layout(mLeft, y1, mRight, mCurtainHeight +y1);
    }

    public void setBubbleDxLayout(double dy)
    {
        int y1 = (int) (mTop + (dy - 1)*mCurtainHeight);
        // Aligns the bubble's bottom with the image's current bottom edge.
        mBtnText.layout(mBtnText.getLeft(), mCurtainHeight + y1 - mBtnH, mBtnText.getRight(), mCurtainHeight + y1);
    }

    public void setInitHeight(double aHeight)
    {
        // Out-of-range values are ignored and keep the previous dy.
        if(aHeight <0 || aHeight>1) return;
        dy = aHeight;
        // Invalidation triggers the pre-draw listeners, which re-lay out the image and bubble.
        frameLayout.postInvalidate();
    }

}
