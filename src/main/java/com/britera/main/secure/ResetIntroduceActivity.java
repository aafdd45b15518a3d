/*
 * Shows a static device-reset instruction screen with a tip text and a titled bar. The back button
 * and the reset button both just close the screen; nothing else is triggered here.
 */
package com.britera.main.secure;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;

public class ResetIntroduceActivity extends BaseActivity{
    private RelativeLayout mTitleBar;
    private TextView mTitleTv;
    private Button mBtnLeft;
    private Button btnReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_wifi_reset_introduce);
        initTitleBar();
        btnReset=(Button)findViewById(R.id.btnReset);
        TextView tvTip=(TextView)findViewById(R.id.tvTip);
        // The tip text is set in code, replacing any text the layout gives the view.
        tvTip.setText(R.string.reset_10_sec_to_release);
        btnReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_left:
            case R.id.btnReset:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the included title bar, shows its left button as "back" and routes its clicks to
     * onClick.
     */
    private void initTitleBar(){
        mTitleBar=(RelativeLayout)findViewById(R.id.dooya_title_bar);
        mBtnLeft=(Button)mTitleBar.findViewById(R.id.btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setText(R.string.back);
        mBtnLeft.setOnClickListener(this);

        mTitleTv=(TextView)mTitleBar.findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.reset_device);
    }
}
