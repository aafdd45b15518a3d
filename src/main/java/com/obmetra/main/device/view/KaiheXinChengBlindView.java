/*
 * Shows a two-panel blind driven by a closing fraction dx: at 1 each panel covers its half of the
 * background, and at 0 each panel sits a full half width further out. A pre-draw listener measures
 * the background once and then, on every frame, lays out the panels and a percentage label from
 * dx, so setInitDx only stores the value and invalidates. A drag on either half changes dx
 * relative to its value at the press, shows the percentage beside the dragged panel's inner edge,
 * and reports dx when the finger lifts or the gesture is cancelled. A tap flips isClose and
 * notifies the click listener. setScreenWidthHeight supplies the screen width that drags need to
 * find the pressed half.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.listener.ClickListener;
import com.obmetra.main.listener.OnSeekBarFinishedScroolListener;

@SuppressLint("ViewConstructor")
public class KaiheXinChengBlindView extends LinearLayout {

    /**
     * Bounds of the two halves of the background, set only at first measurement. They are the
     * panels' closed positions and the reference both for layout and for deciding which half a
     * press lands on.
     */
    private int leftview_x1;
    private int leftview_x2;
    private int rightview_x1;
    private int rightview_x2;

    private boolean hasMeasured = false;
    private int bgWidth;
    private int dx_max = 0;

    /**
     * dx at the start of the current press. Each move computes the new value from it, so the
     * result depends only on total finger travel.
     */
    private double mPercent = 0;
    public boolean isClose = true;
    private ShService mShService = null;
    public String mStartby = null;
    public int mDelayTime = 0;

    private LinearLayout linearLayout;
    private LayoutInflater inflater;
    public ImageView leftView;
    public ImageView rightView;
    private TextView mStatusView, mTextDelay;
    /**
     * Closing fraction in 0..1; setInitDx rejects values outside that range.
     */
    private double dx;

    private int bgRight;
    private int bgLeft;
    private ClickListener clickListener;
    private OnSeekBarFinishedScroolListener scolllFinishedListener;

    private Button mBtnText;
    /**
     * Which half the last effective drag was in; it decides which panel edge the percentage label
     * follows.
     */
    private boolean isLeft;
    /**
     * Screen width in pixels; it stays 0 until setScreenWidthHeight is called.
     */
    private int mScreenWidth = 0;

    public EditText mEditDelay;

    float mPressDownX;
    float mPressDownY;

    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;
    private boolean mPreDrawRemoved = false;

    public KaiheXinChengBlindView(Context context, double initPercent, ShService shService) {
        super(context);
        this.mShService = shService;

        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.device_blind_kaihe, this);
        linearLayout = (LinearLayout) view.findViewById(R.id.blind_bg);
        mBtnText = (Button) view.findViewById(R.id.seek_bar_count);

        leftView = (ImageView) view.findViewById(R.id.blind_left);
        rightView = (ImageView) view.findViewById(R.id.blind_right);
        mStatusView = (TextView) view.findViewById(R.id.device_light_isStatus);
        mTextDelay = (TextView) findViewById(R.id.delay_name);
        mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
        // Set before the pre-draw listener exists, so the first frame lays the panels out from it.
        // If initPercent is outside 0..1, setInitDx ignores it and dx stays 0, while mPercent
        // keeps the given value until the first press overwrites it.
        setInitDx(initPercent);
        mPercent = initPercent;

        mPreDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        Log.v("fanfan", "onPreDraw _dx=" + dx);
                        if (!hasMeasured) {
                            bgLeft = linearLayout.getLeft();
                            bgRight = linearLayout.getRight();
                            bgWidth = linearLayout.getWidth();

                            dx_max = (int) (bgWidth / 2);
                            leftview_x1 = bgLeft;
                            leftview_x2 = bgLeft + dx_max;

                            rightview_x1 = bgLeft + dx_max;
                            rightview_x2 = bgRight;
                            hasMeasured = true;
                        }
                        setInitDxLayout();
                        return true;
                    }
                };
        linearLayout.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);

    }

    /**
     * Same as the three-argument constructor, then swaps the panel images and shows the
     * rotate_cnt_lay section.
     */
    public KaiheXinChengBlindView(Context context, double initPercent, ShService shService, boolean isCurtain) {
        this(context, initPercent, shService);
        leftView.setBackgroundResource(R.drawable.ic_curtain_baiye_open_left);
        rightView.setBackgroundResource(R.drawable.ic_curtain_baiye_open_right);
        findViewById(R.id.rotate_cnt_lay).setVisibility(View.VISIBLE);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTextName(String szName) {
        mStatusView.setText(szName);
    }

    /**
     * The status text reflects initValue here only. The click handler flips isClose and notifies
     * the listener but changes neither the text nor dx.
     */
    public void setOnClick(boolean initValue) {
        Log.v("fanfan", "blindview setOnClick initValue=" + initValue);
        isClose = initValue;
        linearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("fanfan", "blindview setOnClick onClick isClose=" + isClose);
                isClose = !isClose;
                if (clickListener != null) {
                    clickListener.doClick(1);
                }
            }
        });
        if (isClose) {
            mStatusView.setText(com.dooya.idsdk.R.string.btn_close);
        } else {
            mStatusView.setText(com.dooya.idsdk.R.string.btn_open);
        }
    }

    public boolean isClose() {
        return isClose;
    }

    public void setOnScroolFinishedListener(OnSeekBarFinishedScroolListener listener) {
        this.scolllFinishedListener = listener;
    }

    public void setOnTouch() {
        linearLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Shows the percentage label and takes a snapshot of dx, so each move adds
                    // total finger travel to the value at the press.
                    case MotionEvent.ACTION_DOWN:
                        mShService.mIsUpdateHadDev = false;
                        mBtnText.setVisibility(View.VISIBLE);
                        mPressDownX = event.getRawX();
                        mPercent = dx;
                        break;

                    case MotionEvent.ACTION_MOVE:
                    {
                        mShService.mIsUpdateHadDev = false;
                        Log.v("fanfan","ACTION_MOVE x="+event.getRawX()+";y="+event.getRawY());
                        // panel bounds are shifted by the centering offset to compare with raw screen x
                        if (mPressDownX > leftview_x1 + (mScreenWidth - bgWidth)/2 && mPressDownX < leftview_x2 + (mScreenWidth - bgWidth)/2) {
                            // Finger travel in panel widths, truncated to whole pixels; on the
                            // left half, rightward travel raises dx. With dx_max 200, mPercent 0.5
                            // and +60 pixels, dd = 0.3 + 0.5 = 0.8.
                            double dd = (int) (event.getRawX() - mPressDownX) / (double) dx_max;
                            dd = dd + mPercent;
                            // Values within 0.01 of either end snap to that end. This also clamps
                            // overshoot, such as 1.3 becoming 1.0, before setInitDx's range check.
                            if(dd > 0.99) dd = 1.0;
                            else if(dd < 0.01) dd = 0.0;
                            setInitDx(dd);

                            isLeft = true;
                        } else if (mPressDownX > rightview_x1 + (mScreenWidth - bgWidth)/2 && mPressDownX < rightview_x2 + (mScreenWidth - bgWidth)/2){
                            double dd = (int) (event.getRawX() - mPressDownX) / (double) dx_max;
                            // On the right half the sign flips, so leftward travel toward the
                            // centre raises dx.
                            dd = mPercent - dd;
                            if(dd > 0.99) dd = 1.0;
                            else if(dd < 0.01) dd = 0.0;
                            setInitDx(dd);

                            isLeft = false;
                        }
                        // The label shows whole percent, truncated, so 0.805 shows 80%. A press
                        // outside both halves leaves dx unchanged but still shows the label.
                        mBtnText.setVisibility(View.VISIBLE);
                        mBtnText.setText((int) (dx * 100) + "%");
                    }
                        break;

                    case MotionEvent.ACTION_UP:
                    // Cancel is handled like a release, so the label is hidden and the service
                    // flag restored even when the gesture is taken away.
                    case MotionEvent.ACTION_CANCEL:
                        mShService.mIsUpdateHadDev = true;
                        mBtnText.setVisibility(View.INVISIBLE);
                        if (scolllFinishedListener != null) {
                            scolllFinishedListener.onSeekBarFinishedScrool(getImgDx());
                        }
                        break;
                }
                return true;
            }
        });
    }

    public void setScreenWidthHeight(int w,int h) {
        Log.v("fanfan", "setScreenWidthHeight w="+w+";h="+h);
        this.mScreenWidth = w;
    }

    /**
     * delayTime is a char widened to int, so the field shows its numeric value. startby must be
     * non-null, and values starting with roomDevice hide both delay widgets.
     */
    public void setInitValues(String startby, char delayTime) {
        this.mStartby = startby;
        this.mDelayTime = delayTime;

        if (mStartby.startsWith("roomDevice")) {
            mEditDelay.setVisibility(View.GONE);
            mTextDelay.setVisibility(View.GONE);
        } else {
            mEditDelay.setText("" + mDelayTime);
        }
    }

    public double getImgDx() {
        return dx;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the listener is still in linearLayout's floating observer, which is
        // merged after this runs; re-add it only after a detach removed it.
        if (mPreDrawRemoved) {
            getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
            mPreDrawRemoved = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing on detach and setting the flag lets onAttachedToWindow restore exactly one
        // registration.
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        mPreDrawRemoved = true;
        super.onDetachedFromWindow();
    }

    private void setInitDxLayout() {
        int w = linearLayout.getWidth() / 2;
        int btnlen = mBtnText.getWidth()/2;

        // With width 400 (w 200) and leftview_x1 0, dx 0.25 puts the left panel at -150..50 and
        // the right at 350..550; at dx 1 both panels sit on their closed halves.
        int left_left = (int) (leftview_x1 + (-1.0 + dx) * w);
        int left_right = left_left + w;
        leftView.layout(left_left,
                        0, left_right, linearLayout.getHeight());
        int right_left = (int) (rightview_x1 + (1.0 - dx) * w);
        rightView.layout(right_left,
                        0, right_left+w, linearLayout.getHeight());
        // The label is centred on the inner edge of the dragged panel and keeps its vertical
        // bounds; btnlen is half its width.
        if (isLeft) {
            mBtnText.layout(left_right-btnlen, mBtnText.getTop(), left_right+btnlen, mBtnText.getBottom());
        } else {
            mBtnText.layout(right_left-btnlen, mBtnText.getTop(), right_left+btnlen, mBtnText.getBottom());
        }
    }

    public void setInitDx(double _dx) {
        // Out-of-range values are dropped without changing dx. Invalidating the three views
        // triggers the pre-draw layout that moves the panels.
        if (_dx < 0 || _dx > 1) {
            return;
        }
        dx = _dx;
        leftView.postInvalidate();
        rightView.postInvalidate();
        linearLayout.postInvalidate();
    }

}
