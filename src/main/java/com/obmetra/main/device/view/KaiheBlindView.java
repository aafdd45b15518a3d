/*
 * Shows a two-panel blind whose left and right images slide outward from the centre of a
 * background layout as an opening fraction dx goes from 0 to 1. A pre-draw listener measures the
 * background once and then, on every frame, lays both panels out from dx, so setInitDx only has to
 * store the value and request a redraw. Dragging the background moves the panels directly, updates
 * dx, stores the panel bounds on release and reports the final position to the scroll-finished
 * listener. A tap switches between fully closed and fully open. The listener is removed on detach
 * and re-added on the next attach.
 */
package com.obmetra.main.device.view;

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
import com.obmetra.main.datas.ShService;
import com.obmetra.main.listener.ClickListener;
import com.obmetra.main.listener.OnSeekBarFinishedScroolListener;

import junit.framework.Assert;

@SuppressLint("ViewConstructor")
public class KaiheBlindView extends LinearLayout {

    /**
     * Current horizontal bounds of the left and right panels. They start at first measurement as
     * the two halves of the background and are refreshed after each release; the drag handler
     * measures its offset from rightview_x1.
     */
    private int leftview_x1;
    private int leftview_x2;
    private int rightview_x1;
    private int rightview_x2;

    /**
     * Guards the one-time capture of background geometry, so later pre-draw passes only lay the
     * panels out again.
     */
    private boolean hasMeasured = false;
    private int bgWidth;
    private int bgHeight;
    /**
     * Half the background width, which is the width of each panel and the basis of the drag range;
     * it stays 0 until the first pre-draw.
     */
    private int dx_max = 0;

    private ShService mShService = null;
    public boolean isImgClose = true;

    private LinearLayout linearLayout;
    private LayoutInflater inflater;
    public ImageView leftView;
    public ImageView rightView;
    private TextView mStatusView;
    /**
     * Opening fraction: 0 is closed, with the panels meeting in the middle, and 1 is open.
     * setInitDxLayout turns it into an outward shift of up to w - 20 pixels per panel.
     */
    private double dx;

    private int bgRight;
    private int bgLeft;
    private ClickListener clickListener;
    private OnSeekBarFinishedScroolListener scolllFinishedListener;

    /**
     * Raw screen x of the finger at ACTION_DOWN; each move is measured as an offset from it.
     */
    float mPressDownX;

    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;
    private boolean mPreDrawRemoved = false;

    public KaiheBlindView(Context context, ShService mShService) {
        super(context);
        this.mShService = mShService;

        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.device_blind_kaihe, this);
        linearLayout = (LinearLayout) view.findViewById(R.id.blind_bg);

        leftView = (ImageView) view.findViewById(R.id.blind_left);
        rightView = (ImageView) view.findViewById(R.id.blind_right);
        mStatusView = (TextView) view.findViewById(R.id.device_light_isStatus);

        mPreDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        // Geometry is read on the first frame because widths are still 0 before
                        // layout. dx_max uses integer division, so an odd width of 401 gives 200.
                        if (!hasMeasured) {
                            bgLeft = linearLayout.getLeft();
                            bgRight = linearLayout.getRight();
                            bgWidth = linearLayout.getWidth();
                            bgHeight = linearLayout.getHeight();

                            dx_max = (int) (bgWidth / 2);
                            leftview_x1 = bgLeft;
                            leftview_x2 = bgLeft + dx_max;

                            rightview_x1 = bgLeft + dx_max;
                            rightview_x2 = bgRight;
                            hasMeasured = true;
                        }

                        // Runs on every frame, so the panels are drawn where dx puts them.
                        // Returning true lets the frame proceed.
                        setInitDxLayout();
                        return true;
                    }
                };
        // Registered on the background's observer before the view is attached. A detached view's
        // observer is merged into the window's on attach, so onAttachedToWindow must not add the
        // listener a second time.
        linearLayout.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adds only after onDetachedFromWindow has removed it, so a view that is attached,
        // detached and attached again keeps exactly one registration.
        if (mPreDrawRemoved) {
            getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
            mPreDrawRemoved = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing from the window's observer stops frame callbacks while detached; the flag tells
        // the next attach to restore the listener.
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        mPreDrawRemoved = true;
        super.onDetachedFromWindow();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTextName(String szName) {
        mStatusView.setText(szName);
    }

    /**
     * A tap from closed opens fully; otherwise it closes fully. isImgClose changes only at exactly
     * 0 or 1, so a blind dragged to a partial position keeps the state of its last full open or
     * close.
     */
    public void setOnClick() {
        linearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("fanfan", "blindview setOnClick onClick isImgClose=" + isImgClose);
                if (isImgClose) {
                    setInitDx(1);
                } else {
                    setInitDx(0);
                }
                if (clickListener != null) {
                    clickListener.doClick(1);
                }
            }
        });
    }

    public boolean isClose() {
        return isImgClose;
    }

    public void setOnScroolFinishedListener(OnSeekBarFinishedScroolListener listener) {
        this.scolllFinishedListener = listener;
    }

    public void setOnTouch() {
        linearLayout.setOnTouchListener(new OnTouchListener() {

            float view_right;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mShService.mIsUpdateHadDev = false;
                        mPressDownX = event.getRawX();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        mShService.mIsUpdateHadDev = false;
                        view_right = leftview_x2 + (event.getRawX() - mPressDownX);
                        if (view_right < 0) {
                            view_right = 0;
                        }

                        if (view_right > dx_max) {
                            view_right = dx_max;
                        }

                        leftView.layout((int) (view_right - dx_max), 0, (int) (view_right),
                                bgHeight);
                        leftView.postInvalidate();
                        int viewRightLeft = (int) (bgWidth - view_right);
                        rightView.layout(viewRightLeft, 0, viewRightLeft + dx_max, bgHeight);
                        rightView.postInvalidate();

                        break;

                    case MotionEvent.ACTION_UP:
                        mShService.mIsUpdateHadDev = true;
                        if (scolllFinishedListener != null) {
                            scolllFinishedListener.onSeekBarFinishedScrool(getImgDx());
                        }
                        leftview_x1 = leftView.getLeft();
                        leftview_x2 = leftView.getRight();

                        rightview_x1 = rightView.getLeft();
                        rightview_x2 = rightView.getRight();
                        Log.v("fanfan", "ACTION_UP(" + leftview_x1 + "," + leftview_x2 + ","
                                + rightview_x1 + "," + rightview_x2);
                        break;
                }
                return true;
            }
        });

        linearLayout.setOnTouchListener(new OnTouchListener() {

            float view_left;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mShService.mIsUpdateHadDev = false;
                        mPressDownX = event.getRawX();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The drag follows the right panel's left edge: its position at the end of
                        // the last drag plus finger travel, clamped to dx_max..bgWidth so the
                        // right panel never moves left of the centre.
                        view_left = rightview_x1 + (event.getRawX() - mPressDownX);
                        if (view_left < dx_max) {
                            view_left = dx_max;
                        }
                        if (view_left > bgWidth) {
                            view_left = bgWidth;
                        }

                        rightView.layout((int) (view_left), 0, (int) (view_left + dx_max), bgHeight);
                        rightView.postInvalidate();

                        // The left panel mirrors the right one across the background, so both gaps
                        // stay equal.
                        int viewLeftLeft = (int) (bgWidth - view_left);
                        leftView.layout((viewLeftLeft - dx_max), 0, viewLeftLeft, bgHeight);
                        leftView.postInvalidate();
                        // Converts the edge back to dx with the same 20-pixel margin as
                        // setInitDxLayout. With bgWidth 400, dx_max 200 and an edge at 290, dx =
                        // 90 / 180 = 0.5, which setInitDxLayout reproduces as layout_x 90; edges
                        // past 380 cap at 1.
                        dx = Math.min(1.0, (view_left - dx_max) / (double) (dx_max - 20));

                        break;

                    case MotionEvent.ACTION_UP:
                        // The shared service flag is cleared from the press onward and set again
                        // here on release.
                        mShService.mIsUpdateHadDev = true;
                        if (scolllFinishedListener != null) {
                            scolllFinishedListener.onSeekBarFinishedScrool(getImgDx());
                        }
                        // Stores the released bounds so the next drag continues from here and not
                        // from this drag's starting point.
                        leftview_x1 = leftView.getLeft();
                        leftview_x2 = leftView.getRight();

                        rightview_x1 = rightView.getLeft();
                        rightview_x2 = rightView.getRight();
                        Log.v("fanfan", "ACTION_UP(" + leftview_x1 + "," + leftview_x2 + ","
                                + rightview_x1 + "," + rightview_x2);
                        break;
                }
                return true;
            }
        });
    }

    public double getImgDx() {
        Log.v("fanfan", "getImgDx leftView.getRight()=" + leftView.getRight() + ";dx_max=" + dx_max);
        // Derived from the left panel's right edge, not from dx. With dx_max 200: closed gives 1 -
        // 200/200 = 0, layout_x 90 gives 1 - 110/200 = 0.45, and fully open gives 1 - 20/200 =
        // 0.9.
        return 1 - leftView.getRight() / (double) dx_max;
    }

    /**
     * 设置图片在进度条的初始位置
     * 
     * @param _dx 进度条初始值
     */
    public void setInitDxPostDelayed(final double _dx) {
        Log.v("fanfan", "KaiheBlindView setInitDxPostDelayed _dx=" + _dx);
        Assert.assertTrue(dx >= 0.0 && dx <= 1.0);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 100 ms, lays the panels out directly, scaling by the full half width with
                // no 20-pixel margin, and records the resulting bounds as the start of the next
                // drag.
                dx = _dx;
                int w = linearLayout.getWidth() / 2;
                int layout_x = (int) (_dx * w);
                leftView.layout(-layout_x, 0, -layout_x + w, linearLayout.getHeight());
                rightView.layout(linearLayout.getWidth() + layout_x - w, 0, linearLayout.getWidth()
                        + layout_x, linearLayout.getHeight());
                leftView.postInvalidate();
                rightView.postInvalidate();

                leftview_x1 = leftView.getLeft();
                leftview_x2 = leftView.getRight();

                rightview_x1 = rightView.getLeft();
                rightview_x2 = rightView.getRight();
                Log.v("fanfan", "setInitDxPostDelayed(" + leftview_x1 + "," + leftview_x2 + ","
                        + rightview_x1 + "," + rightview_x2);
            }
        }, 100);
    }

    public void setInitDxLayout() {
        int w = linearLayout.getWidth() / 2;
        // Each panel shifts outward by dx times (w - 20), so at dx 1 a 20-pixel strip of each
        // stays visible. With width 400 and dx 0.5, layout_x is 90, the left panel spans -90..110
        // and the right spans 290..490.
        int layout_x = (int) (dx * (double) (w - 20));
        leftView.layout(-layout_x, 0, -layout_x + w, linearLayout.getHeight());
        rightView.layout(linearLayout.getWidth() + layout_x - w, 0,
                linearLayout.getWidth() + layout_x, linearLayout.getHeight());
    }

    public void setInitDx(double _dx) {
        Log.v("fanfan", "KaiheBlindView setInitDx _dx=" + _dx);
        Assert.assertTrue(dx >= 0.0 && dx <= 1.0);
        dx = _dx;
        // Exact comparisons: only 0 and 1 change isImgClose, and any value in between leaves it as
        // it was.
        if (dx == 0.0) {
            isImgClose = true;
        } else if (dx == 1.0) {
            isImgClose = false;
        }
        // Invalidation schedules a redraw whose pre-draw pass applies the new dx through
        // setInitDxLayout.
        leftView.postInvalidate();
        rightView.postInvalidate();
    }
}
