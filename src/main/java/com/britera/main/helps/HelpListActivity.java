/*
 * Shows the help screen with the app and host versions and offers two confirmed actions, a factory
 * reset and a host update, each of which ends by sending the user back to login. onCreate fetches
 * the service once and initTitleBar reads its version values, so the service must exist before the
 * title bar is built. While resumed, the screen's handler is registered with the service and
 * reacts to host version reports; onPause removes it.
 */
package com.britera.main.helps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;

public class HelpListActivity extends BaseActivity implements View.OnClickListener {
    private Button mFactory;

    private RelativeLayout mTitleBar;
    private Button mBtnLeft;
    private TextView mTitleTv;
    private Button mBtnRight;

    private TextView mVersionTitleTv;
    private Button mUpdateHostBt;

    ShService m_service;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set while the base class's
        // onCreate runs.
        mActivity = this;
        super.onCreate(savedInstanceState);
        m_service = ((ShApplication) this.getApplication()).getShService();

        setContentView(R.layout.setting_helps);
        initTitleBar();

        mFactory = (Button) findViewById(R.id.factory);
        mFactory.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_service != null) {
            m_service.set_activity_handler(mhandler);
        }

    }

    @Override
    protected void onPause() {
        if (m_service != null) {
            m_service.set_activity_handler(null);
        }
        super.onPause();
    }

    /**
     * Besides the title bar this fills both version texts, dereferencing m_service without a null
     * check.
     */
    private void initTitleBar() {
        mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
        mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setText(R.string.back);
        mBtnLeft.setOnClickListener(this);
        mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.settings_help);
        mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
        mBtnRight.setVisibility(View.INVISIBLE);

        TextView version = (TextView) findViewById(R.id.setting_help_name);
        version.setText(" " + m_service.appVersion);

        mVersionTitleTv = (TextView) findViewById(R.id.host_version_content);
        // The int cast makes the concatenation print the host version as a number whatever
        // narrower type the field has.
        mVersionTitleTv.setText(" " + (int) m_service.mHostVersion);

        mUpdateHostBt = (Button)findViewById(R.id.update_host);
        mUpdateHostBt.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // arg1 carries the reported host version, compared against the version the service
            // holds.
            int arg1 = msg.arg1;
            switch (msg.what) {
                // host version report: a different version sends the user back to login
                case 99:
                    if(m_service.mHostVersion != arg1){
                        m_service.backToLoginActivity();
                    }
                    break;
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.factory:
            // Confirmation dialog: only the positive button acts, closing this screen, calling
            // sysFT, toasting success and returning to login, in that order; the negative button
            // does nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.tips));
            builder.setMessage(getResources().getString(R.string.settings_consumption));
            builder.setPositiveButton(getResources().getString(R.string.ok_k),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        m_service.sysFT();
                        showMessage(R.string.settings_consumption_succ);
                        // 重启返回登陆
                        m_service.backToLoginActivity();
                    }
                });
            // Cancelable, so back or an outside tap dismisses the dialog with no action.
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            builder.show();
            break;
        case R.id.update_host:
            // Host update runs updateHost(false), toasts and returns to login; unlike the factory
            // path, this screen is not finished first.
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setTitle(getResources().getString(R.string.tips));
            builder2.setMessage(getResources().getString(R.string.settings_update_host_confirm));
            builder2.setPositiveButton(getResources().getString(R.string.ok_k),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            m_service.updateHost(false);

                            showMessage(R.string.settings_update_host);
                            // 重启返回登陆
                            m_service.backToLoginActivity();
                        }
                    });
            builder2.setCancelable(true);
            builder2.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder2.show();
            break;
        default:
            break;
        }
    }

}
