/*
 * Edits the connection settings (host IP, port, host id and gateway) and hands them back to the
 * activity that started it as a result. The "startby" extra picks the mode: "login" shows an
 * auto-IP checkbox and hides the gateway, while any other value shows the gateway and locks the
 * host id field. Initial values come from the application's config, with defaults filled in here.
 * The OK button validates the fields before returning them with RESULT_OK. While auto-IP is on,
 * the IP field is filled from ShService and refreshed when the service signals a change through
 * the handler or the isChanger flag.
 */
package com.obmetra.main.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.Login;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;

import java.util.regex.Pattern;

public class SettingsIpEdit extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private Button mBtnLeft;
	private Button mBtnRight;
	private CheckBox mCb;
	protected TextView mGateText;

	ShService m_service;
	String m_startby;
	String m_ipaddress = null;
	String m_hostid = null;
	protected EditText mIpName;
	protected EditText mPortName;
	protected EditText mHostIdName;
	/**
	 * Mirrors the auto-IP checkbox in login mode; service updates overwrite the IP field only
	 * while it is true.
	 */
	boolean flag;

	int mPort;
	String m_gate;
	protected EditText mGateName;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 104 copies m_ipaddress into the field only in auto-IP mode; m_ipaddress is
			// not reread here, so the field shows whatever value was last stored.
			case 104:
				if (flag) {
					mIpName.setText(m_ipaddress);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Callers must pass a "startby" extra; both modes below compare against this string.
		m_startby = extras.getString("startby");
		m_service = ((ShApplication) getApplication()).getShService();
		if (((ShApplication) getApplication()).config != null) {
			m_ipaddress = ((ShApplication) getApplication()).config.host;
			m_hostid = ((ShApplication) getApplication()).config.hostid;
			mPort = ((ShApplication) getApplication()).config.port;
			m_gate = ((ShApplication) getApplication()).config.gate;
		}
		// A missing gateway, or the literal text "null" stored in config, falls back to a fixed
		// default; the host id likewise falls back to an empty string.
		if(m_gate==null || m_gate.equals("null"))
			m_gate=new String("192.168.1.1");
		if(m_hostid==null || m_hostid.equals("null"))
			m_hostid=new String("");
		setContentView(R.layout.setting_host);// ip输入画面
		initTitleBar();
		if (m_startby.equals("login")) {// 判断是否通过登陆界面进入
			mGateText.setVisibility(View.GONE);
			mGateName.setVisibility(View.GONE);
			mCb.setVisibility(View.VISIBLE);
		} else {
			mGateText.setVisibility(View.VISIBLE);
			mGateName.setVisibility(View.VISIBLE);
			mCb.setVisibility(View.GONE);
			// In setting mode the host id is shown but cannot take focus, so it cannot be typed
			// into.
			mHostIdName.setFocusable(false);
			mHostIdName.setFocusableInTouchMode(false);
		}

	}

	@Override
	protected void onResume() {
		if (m_service != null) {
			m_service.set_activity_handler(mHandler);
			// isChanger acts as a one-shot flag: when it is set while auto-IP is on, the IP is
			// fetched through getIDHostIp and the flag is cleared so the next resume does not
			// fetch again.
			if (m_service != null && m_service.isChanger && flag) {
				m_ipaddress = ShService.getIDHostIp();
				mIpName.setText(m_ipaddress);
				m_service.isChanger = false;
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (m_service != null) {
			// Unregisters so that messages arriving while paused are not delivered to this screen.
			m_service.set_activity_handler(null);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Drops any pending 104 message before the handler reference is released.
			mHandler.removeMessages(104);
			mHandler = null;
		}
	}

	@Override
	public void onClick(View v) {
		String ip;
		Intent j;
		switch (v.getId()) {
		case R.id.btn_left:
			onHidden(v);
			finish();
			break;
		case R.id.btn_right:
			onHidden(v);
			ip = mIpName.getText().toString();
			String port = mPortName.getText().toString();
			String hostid = mHostIdName.getText().toString();
			String gate = mGateName.getText().toString();
			// OK is refused only when both the IP and the host id are blank or the text "null";
			// either one alone is enough to continue.
			if((ip==null || ip.equals("") || ip.equals("null")) &&
					(hostid==null || hostid.equals("") || hostid.equals("null"))) {
				showMessage(R.string.loginEmpty);
				break;
			}
			if (m_startby.equals("login")) {// 判断是否通过登陆界面进入
				// An empty IP is allowed and sent as an empty string; a non-empty one must pass
				// isIp.
				if (ip == null || ip.equals("")) {
					ip = "";
				} else if (!isIp(ip)) {
					showMessage(R.string.errorIP);
					mIpName.requestFocus();
					break;
				}

				// The host id must be empty or 12 hex digits, as checked by checkDeviceIdValid.
				if (!checkDeviceIdValid(hostid)) {
					showMessage(R.string.errorHostId);
					break;
				}
				// This intent only carries extras back through setResult, and its class is not
				// started; the caller reads ipaddress_ret, port and hostid from it.
				j = new Intent();
				j.setClass(SettingsIpEdit.this, Login.class);
				Bundle bd = new Bundle();
				bd.putString("ipaddress_ret", ip);
				bd.putString("port", port);
				bd.putString("hostid", hostid);
				j.putExtras(bd);
				setResult(Activity.RESULT_OK, j);
				finish();
			} else {
				if (m_startby.equals("setting")) {
					if (ip == null || ip.equals("")) {
						ip = "";
					} else if (!isIp(ip) || !isIp(gate)) {
						showMessage(R.string.errorIP);
						break;
					}

					if (!checkDeviceIdValid(hostid)) {
						showMessage(R.string.ip_host);
						break;
					}
					// Besides the login fields, the result here also carries "gate".
					j = new Intent(SettingsIpEdit.this, ShSettings.class);
					Bundle bd = new Bundle();
					bd.putString("ipaddress_ret", ip);
					bd.putString("port", port);
					bd.putString("gate", gate);
					bd.putString("hostid", hostid);
					j.putExtras(bd);
					setResult(Activity.RESULT_OK, j);
					finish();
				}
			}
			break;
		case R.id.setting_cb:
			CheckBox cb = (CheckBox) v;
			// The checkbox is wired with a click listener, so its toggles reach onCheckedChanged
			// through this call.
			onCheckedChanged(cb, cb.isChecked());
			break;
		default:
			break;
		}
	}

	/**
	 * Matches exactly four dot-separated numbers from 0 to 255. A number may have one or two
	 * digits with a leading zero, such as 07, but three digits below 100 such as 007 fail, and 256
	 * fails because no alternative covers it.
	 */
	public boolean isIp(String addr) {
		String ip = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
				+ "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
				+ "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
				+ "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
		return Pattern.compile(ip).matcher(addr).matches();
	}

	private boolean checkDeviceIdValid(String hostid) {
		// Accepts an empty id or exactly 12 characters from 0-9, A-F or a-f; 11 hex digits fail on
		// length, and a 12-character id containing 'G' fails in the loop.
		int len = hostid.length();
		if (len == 0 || len == 12) {
			for (int i = 0; i < hostid.length(); i++) {
				char ch = hostid.charAt(i);
				if (!((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f'))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void initTitleBar() {
		mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.back);
		mBtnLeft.setOnClickListener(this);
		mTitleTv = (TextView) mTitleBar.findViewById(R.id.tv_title_name);
		mTitleTv.setText(R.string.settings_ipaddress);
		mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.ok);
		mBtnRight.setOnClickListener(this);

		TextView hostidTextView = (TextView) findViewById(R.id.setting_deviceid_title);
		mIpName = (EditText) findViewById(R.id.setting_ip_name);
		mPortName = (EditText) findViewById(R.id.setting_port_name);
		mHostIdName = (EditText) findViewById(R.id.setting_deviceid);
		mGateName = (EditText) findViewById(R.id.setting_gate_name);
		mGateText = (TextView) findViewById(R.id.setting_gate_text);
		mCb = (CheckBox) findViewById(R.id.setting_cb);
		mCb.setOnClickListener(this);
		// Restores the saved auto-IP choice. When it is on, onCheckedChanged locks the fields and
		// sets m_ipaddress from ShService.formatIP before the values below are written, so the IP
		// shown is the automatic one.
		mCb.setChecked(((ShApplication) getApplication()).config.autoIP);
		if (mCb.isChecked()) {
			onCheckedChanged(mCb, true);
		}

		// 焦点改变监听
		mIpName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Runs on both gaining and losing focus; an invalid non-empty IP only produces a
			// message and does not stop focus from leaving the field.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 得到输入框的内容
				String value = mIpName.getText().toString();
				if (!(value == null || value.equals(""))) {
					if (!isIp(value)) {
						showMessage(R.string.errorIP);
						mIpName.setFocusable(true);

					}
				}
			}
		});
		// With no configured host, the IP field starts from ShService.formatIP.
		if (TextUtils.isEmpty(m_ipaddress)) {
			m_ipaddress = ShService.formatIP();
		}
		mIpName.setText(m_ipaddress);
		mPortName.setText(Integer.toString(mPort));
		if(m_hostid!=null)
			mHostIdName.setText(m_hostid);
		if(m_gate!=null)
			mGateName.setText(m_gate);
		// Outside router mode the host id row is hidden, but its text is still read and validated
		// on OK.
		if(!ShService.IS_ROUTER) {
			hostidTextView.setVisibility(View.INVISIBLE);
			mHostIdName.setVisibility(View.INVISIBLE);
		}
		mIpName.requestFocus();
	}

	/**
	 * Hides the soft keyboard from whichever of the four fields has it open before leaving or
	 * validating.
	 */
	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(mIpName.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(mPortName.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(mHostIdName.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(mGateName.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Only login mode reacts; in setting mode the checkbox is hidden and a toggle changes
		// nothing.
		if (m_startby.equals("login")) {
			((ShApplication) getApplication()).config.autoIP = isChecked;
			flag = isChecked;
			// Unchecked makes IP, port and host id typeable again. Checked sets TYPE_NULL so the
			// soft keyboard cannot edit them, stores the choice in config.autoIP and refills them
			// from the service and config.
			if (!isChecked) {
				// 设置viewe可输入
				mIpName.setInputType(InputType.TYPE_CLASS_TEXT);
				mPortName.setInputType(InputType.TYPE_CLASS_TEXT);
				mHostIdName.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				// 设置viewe不可输入
				mIpName.setInputType(InputType.TYPE_NULL);
				mPortName.setInputType(InputType.TYPE_NULL);
				mHostIdName.setInputType(InputType.TYPE_NULL);
				// The refill needs a service; without one the fields keep their current text.
				if (m_service != null) {
                    m_ipaddress = ShService.formatIP();
                    mIpName.setText(m_ipaddress);
                    mPortName.setText("" + ((ShApplication) getApplication()).config.port);
                    mHostIdName.setText(((ShApplication) getApplication()).config.hostid);
				}
			}
		}
	}

}
