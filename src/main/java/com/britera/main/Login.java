/*
 * Login screen that drives the login exchange of the application's ShService. onCreate starts the
 * service, registers mhandler, loads the shared ShConfig and runs GetHostIP to fill in host, port
 * and host id. initView then prefills the fields and may flag an automatic login, which onResume
 * performs once the progress dialog exists. login() chooses a demo, cloud or direct-server login,
 * and the service answers with numeric codes on mhandler: 1 leads to the authentication request,
 * 71 to fetching all data and 64 to opening MainListActivity, while the error codes dismiss the
 * dialog with a message. onPause saves the credentials according to the save box and detaches the
 * handler.
 */
package com.britera.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShConfig;
import com.britera.main.datas.ShService;
import com.britera.main.setting.SettingsIpEdit;
import com.britera.main.util.AppManageUtil;

public class Login extends BaseActivity {

	private static final String TAG = Login.class.getSimpleName();
	/**
	 * Request code for the address settings screen, matched in onActivityResult.
	 */
	static final private int RESULT_FOR_LOGIN_ADDR = 1;
	protected EditText m_edituser;
	protected EditText m_editpassword;
	protected CheckBox m_saveCb;
	protected CheckBox m_autologinCb;
	private ShConfig m_config;
	private GetHostIP getIPTask;
	private String m_ipaddress;
	private String m_port;
	private String m_hostid;
	/**
	 * Set on code 64; onDestroy stops the service only when it is true.
	 */
	private boolean m_loginSuccess = false;
	protected Button mLoginButton;
	protected Button mSettingButton;
	private TextView mTView;
	private RelativeLayout mRelativeLayout;
	/**
	 * Set from the saved autologin flag in initView and consumed by the next onResume; login() and
	 * onPause clear it, so an automatic login fires at most once per pass.
	 */
	private boolean isAutoLoad = false;
	Context m_context;
	boolean isWrong = false;
	private boolean isDateTimeout = false;
	boolean isTest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because BaseActivity asserts that it is non-null.
		mActivity = this;

		super.onCreate(savedInstanceState);

		// isTest is false as written; when set, network use on the main thread is logged and
		// leaked SQLite objects end the process.
		if (isTest) {
			StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder())
					.detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder())
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}

		((ShApplication) getApplication()).shStart_service(this);
		((ShApplication) getApplication()).set_activity_handler(mhandler);
		// May still be null here; code 10 on mhandler fetches it again, and onResume and the login
		// button check for null.
		m_service = ((ShApplication) getApplication()).getShService();
		ShService.m_context = this;
		m_context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dooya_login);
		// The same config object is stored in the application, so every change made through
		// m_config is visible through config as well.
		m_config = ((ShApplication) getApplication()).config = ShConfig.getShConfig(this);

		ShService.getLocalHostIp();
		serviceIP = ShService.localIP;
		// A null local IP means no network; serviceIP stays null and the login and settings
		// buttons then refuse to proceed.
		if (serviceIP == null) {
			showMessage(R.string.emptyWorkNet);
		} else {
			iddefaultgateway = ShService.getIDDefaultGateWay();
			// With autoIP the flag comes from ShService.HOST_DYNAMIC_IP; false makes GetHostIP
			// simply return the stored host.
			if (((ShApplication) getApplication()).config.autoIP) {

				getIPTask = new GetHostIP();
				getIPTask.execute(ShService.HOST_DYNAMIC_IP);
			} else {
				getIPTask = new GetHostIP();
				getIPTask.execute(false);
			}

		}
		initView();

	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		// As written, 1 sends the authentication request, 71 updates the host and requests all
		// data, and 64 completes the login, while 72, 73, 74, 9 and -1 end a failed attempt with a
		// message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				m_service = ((ShApplication) getApplication()).getShService();
				if (m_service != null) {

					ShService.m_context = m_context;
					if (m_config == null) {

					} else {
						// This automatic login goes straight to login_server, skipping the
						// progress dialog and the demo and cloud branches of login().
						if (m_config.autologin) {
							m_service.set_LoginInfo(m_config.host,
									m_config.port, m_config.hostid,
									m_config.superuser, m_config.superpassword);
							m_service.login_server();
						}
					}
				}
				break;
			case 11:
				createProgress(R.string.host_connect_location_fail);
				break;
			case 72:
				// Marks the user field in addition to the toast, and closes the socket so the next
				// attempt reconnects.
				m_edituser.setError(getResources().getString(R.string.uname_wrong));
				mPgd.dismiss();
				showMessage(R.string.uname_wrong);
				m_service.closeSocket();
				break;
			case 73:
				mPgd.dismiss();
				showMessage(R.string.psd_wrong);
				m_service.closeSocket();
				break;
			case 9:
				mPgd.dismiss();
				// Switches the service into router mode and sets isDateTimeout, so a following
				// code 3 or 5 adds no second toast.
				m_service.isRouter = true;
				showMessage(R.string.connect_clod_success_fail);
				isDateTimeout = true;
				m_service.closeSocket();
				break;
			case -1:
				showMessage(R.string.hostIdEmpty);
				mPgd.dismiss();
				// Detaches this handler, so later service messages are ignored until onResume or
				// the login button registers it again.
				m_service.set_activity_handler(null);
				break;
			case 74:
				isWrong = true;
				mPgd.dismiss();
				showMessage(R.string.psd_wrong);
				m_service.closeSocket();
				break;
			case 1000:
				showMessage(R.string.unline);
				break;
			// Code 3 has no body and shares the handling of code 5.
			case 3:

			case 5:
				// Skipped after code 74 or 9, which already showed their own message. login()
				// clears these flags.
				if (!isWrong && !isDateTimeout) {
					// The failure toast appears only while the service still reports online.
					if (m_service.online) {
						mPgd.dismiss();
						showMessage(R.string.connection_fails);
					}
				}
				break;
			case 1:
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// In router mode a missing host id stops here with no request sent; otherwise
				// declare/subscribe is sent before the authentication request.
				if (m_service.isRouter) {
					if (m_config.hostid == null) {
						break;
					}
					m_service.sendDeclareAndSubscribe();
				}
				m_service.get_Dooyashcp1_Authentic_Req();

				break;
			case 71:
				createProgress(R.string.request);

				try {
					// Blocks the main thread for 500 ms after updating the host; any exception is
					// only printed, and getAllMsg still runs.
					m_service.updateHost(true);
					m_service.appVersion = AppManageUtil
							.getAppVersionName(Login.this);
					Thread.sleep(500);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				m_service.getAllMsg();
				break;
			case 64:
				mPgd.dismiss();
				showMessage(R.string.updated_succ);
				m_loginSuccess = true;
				// Stops the login timeout and starts the heartbeat; the flag set above makes
				// onDestroy stop the service, and this screen stays on the stack.
				m_service.cancelMyLoginRequestTimer();
				Intent intent = new Intent(Login.this, MainListActivity.class);

				startActivity(intent);
				m_service.startHeartHeat(m_service.m_Login);
				break;
			case 104:
				// Refreshes the cached local IP from the value the service now holds.
				serviceIP = ShService.localIP;
				break;
			default:
				break;
			}
		};
	};

	private ProgressDialog mPgd;

	@Override
	protected void onResume() {
		super.onResume();
		// Created once per activity; its cancel button aborts the attempt by closing the socket,
		// clearing the login state and detaching mhandler.
		if (null == mPgd) {
			mPgd = new ProgressDialog(this);
			mPgd.setCanceledOnTouchOutside(false);
			String str = getResources().getString(R.string.cancel);

			mPgd.setButton(DialogInterface.BUTTON_NEGATIVE, str,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {

							m_service
									.closeSocket();
							m_service.m_Login = false;
							ShService.m_icstate = 0;
							m_service.set_activity_handler(null);
							mPgd.dismiss();
						}
					});

		}
		// Reattaches mhandler, which onPause removed, and re-reads the local IP in case the
		// network changed while paused.
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
			ShService.getLocalHostIp();
			serviceIP = ShService.localIP;
		}
		// The pending automatic login runs only when both an IP and the service exist; otherwise a
		// toast says which one is missing.
		if (isAutoLoad) {
			if (serviceIP == null) {
				showMessage(R.string.emptyWorkNet);
			} else if (m_service == null) {
				showMessage(R.string.initializ);
			} else {
				login();

			}
		}
	}

	/**
	 * Sends the saved config to the service, then chooses a route: the demo account uses
	 * login_demo, an empty host goes to the cloud server, and any other host connects directly,
	 * through reCreateSocketandLoginServer when m_Login is already true. content stays -1 for the
	 * demo account, so no progress dialog is shown.
	 */
	private void login() {
		isAutoLoad = false;
		isWrong = false;
		isDateTimeout = false;
		Log.i(TAG, m_config.toString());
		Log.i(TAG, serviceIP);
		int content = -1;
		m_service.set_LoginInfo(m_config.host, m_config.port, m_config.hostid,
				m_config.superuser, m_config.superpassword);
		if (m_config.superuser.equals("demo")
				&& m_config.superpassword.equals("130130")) {
			m_service.login_demo();

		} else {
			if (m_service.m_Login == true) {

				if (m_config.host.equals("") || m_config == null) {

					m_service.switch2_login_cloudserver();
					content = R.string.connect_irouter;
				} else {

					m_service.reCreateSocketandLoginServer();
					content = R.string.dlg_msg_get_device;
				}
			} else {

				if (m_config.host.equals("") || m_config == null) {

					m_service.switch2_login_cloudserver();
					content = R.string.connect_irouter;
				} else {

					m_service.login_server();
					content = R.string.dlg_msg_get_device;
				}
			}
		}

		if (mPgd != null && content != -1) {
			createProgress(content);
		}
	}

	private void initView() {
		mRelativeLayout = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mTView = (TextView) mRelativeLayout.findViewById(R.id.tv_title_name);
		mTView.setText(R.string.login);

		m_edituser = (EditText) findViewById(R.id.user_edit);
		m_edituser.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The byte length comes from the service, so nothing is trimmed before it exists;
				// deleting from s fires this watcher again, so trailing characters are removed one
				// at a time until the name fits.
				if (m_service != null)
					if (m_service.get_Stringutf8_lenth(s.toString()) > 16) {
						// keep the user name within 16 UTF-8 bytes
						int pos = s.length() - 1;
						s.delete(pos, pos + 1);
					}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		m_editpassword = (EditText) findViewById(R.id.password_edit);
		m_saveCb = (CheckBox) findViewById(R.id.CheckBox_saveuserinfo);
		m_autologinCb = (CheckBox) findViewById(R.id.CheckBox_autologin);

		String name = m_config.superuser.trim();
		String pwd = m_config.superpassword.trim();
		boolean flag = m_config.first;

		// On first run the fields are prefilled with default credentials and saving is switched
		// on.
		if (flag) {
			name = "admin";
			pwd = "123456";
			m_config.saveuser = true;
		}
		m_saveCb.setChecked(m_config.saveuser);

		// With no saved name, auto login is disabled; a name without a password fills only the
		// user field and leaves isAutoLoad false.
		if (name == null || name.equals("") || name.equals("null")) {
			m_config.autologin = false;
		} else {
			m_edituser.setText(name);
			if (pwd == null || pwd.equals("") || pwd.equals("null")) {

			} else {
				m_editpassword.setText(pwd);
				m_autologinCb.setChecked(m_config.autologin);
				isAutoLoad = m_config.autologin;

			}
		}
		mLoginButton = (Button) findViewById(R.id.btnlogin);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Re-registers mhandler, because a -1 result or the cancel button may have
				// detached it.
				if (m_service != null) {
					m_service.set_activity_handler(null);
					m_service.set_activity_handler(mhandler);
				}
				if (serviceIP == null) {
					showMessage(R.string.emptyWorkNet);
				} else {
					// The typed values go into m_config before validation, so login() uses exactly
					// what is on screen.
					m_config.superuser = new String(m_edituser.getText()
							.toString());
					m_config.superpassword = new String(m_editpassword
							.getText().toString());
					if (m_service == null) {
						showMessage(R.string.initializ);
					} else if (!m_edituser.getText().toString().equals("")
							&& m_edituser.getText().toString() != null) {
						if (!m_editpassword.getText().toString().equals("")
								&& m_editpassword.getText().toString() != null) {
							login();

						} else {
							m_editpassword
									.setError(getResources().getString(R.string.inputPwd));
						}

					} else {
						m_edituser.setError(getResources().getString(R.string.inputName));
					}
					// The keyboard is hidden whatever the validation outcome.
					onHidden(null);
				}
			}
		});
		mSettingButton = (Button) findViewById(R.id.btnsetting);
		mSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (serviceIP == null) {
					showMessage(R.string.emptyWorkNet);
				} else {
					onHidden(null);
					Intent intent = new Intent(Login.this,
							SettingsIpEdit.class);
					Bundle b = new Bundle();
					// startby tells the settings screen that it was opened from login.
					b.putString("startby", "login");
					intent.putExtras(b);
					startActivityForResult(intent, RESULT_FOR_LOGIN_ADDR);
				}
			}
		});

		m_saveCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_config.saveuser = isChecked;
			}
		});

		m_autologinCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						m_config.autologin = isChecked;
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_FOR_LOGIN_ADDR: {
			// Config changes only when the returned IP or port differs from the last loaded one,
			// or when a known host id differs; a null returned host id keeps the stored one.
			if (RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				String ip = bundle.getString("ipaddress_ret");
				String port = bundle.getString("port");
				String hostid = bundle.getString("hostid");
				if (ip.equals(m_ipaddress) && port.equals(m_port)
						&& ((m_hostid == null) || (m_hostid.equals(hostid)))) {
				} else {
					m_ipaddress = ip;
					m_port = port;
					if (hostid == null) {
					} else {
						m_hostid = hostid;
						m_config.hostid = null;
						m_config.hostid = new String(m_hostid);
					}
					m_config.host = null;
					m_config.host = new String(m_ipaddress);
					// A missing or empty port becomes 0; a non-numeric one makes Integer.valueOf
					// throw NumberFormatException.
					m_config.port = port == null || port.isEmpty() ? 0 : Integer
							.valueOf(port);
				}
			}
		}
		}
	}

	/**
	 * Updates the message of a dialog already showing, or shows it and restyles its cancel button;
	 * mPgd is created in onResume, so this must not run before it.
	 */
	private void createProgress(int content) {
		String str = getResources().getString(content);

		if (str != null)
			if (mPgd.isShowing()) {
				mPgd.setMessage(str);
			} else {
				mPgd.setMessage(getResources().getString(content));

				mPgd.show();
				int color = getResources().getColor(R.color.transparent);
				mPgd.getButton(DialogInterface.BUTTON_NEGATIVE)
						.setBackgroundColor(color);
				mPgd.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(
						17.0f);
			}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops any pending automatic login, clears the first-run flag and detaches mhandler, then
		// stores the user name in every case and the password only when saveuser is set; otherwise
		// autologin is also turned off and the password is blanked.
		isAutoLoad = false;
		m_config.first = false;
		if (m_service != null)
			m_service.set_activity_handler(null);
		m_config.superuser = new String(m_edituser.getText().toString());
		if (m_config.saveuser == true) {
			m_config.superpassword = new String(m_editpassword.getText()
					.toString());
		} else {
			m_config.autologin = false;
			m_config.superpassword = "";
		}
		ShConfig.editShConfig(m_config, this);

		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a late result no
		// longer overwrites m_config.
		if (getIPTask != null) {
			getIPTask.cancel(true);
			getIPTask = null;
		}
		System.gc();
	}

	@Override
	protected void onDestroy() {

		// Resets the service login state; the service itself is stopped only after a successful
		// login.
		if (m_service != null)
			m_service.m_Login = false;
		ShService.m_icstate = 0;
		if (m_loginSuccess) {
			ShService.m_context = this;
			((ShApplication) getApplication()).shStop_service();
		}
		super.onDestroy();
	}

	private class GetHostIP extends AsyncTask<Boolean, Void, String> {

		@Override
		protected String doInBackground(Boolean... params) {
			if (!isCancelled()) {
				boolean flag = params[0];
				if (flag) {
					return ShService.getIDHostIp();
				} else {
					return m_config.host;
				}
			}
			return m_config.host;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// After a UDP discovery, the host, port and host id reported by ShService replace the
			// config, and IS_UDP is cleared so they are taken only once. Otherwise only a non-null
			// result replaces the host, and port and host id are re-read from config;
			// iddefaultgateway was set in onCreate before this task started.
			if (result != null && ShService.IS_UDP) {
				m_config.host = new String(result);
				m_config.gate = new String(iddefaultgateway);
				m_ipaddress = ((ShApplication) getApplication()).config.host;

				((ShApplication) getApplication()).config.port = Integer
						.valueOf(ShService.servicePort);

				m_port = ((ShApplication) getApplication()).config.port + "";
				m_hostid = ((ShApplication) getApplication()).config.hostid = ShService.HostId;

				ShService.IS_UDP = false;
			} else {

				if (result != null)
					m_config.host = new String(result);
				m_config.gate = new String(iddefaultgateway);
				m_ipaddress = ((ShApplication) getApplication()).config.host;
				m_port = ((ShApplication) getApplication()).config.port + "";
				m_hostid = ((ShApplication) getApplication()).config.hostid;
			}
			return;
		}
	}

	ShService m_service;
	String serviceIP;

	String iddefaultgateway;

	/**
	 * Hides the keyboard for both fields; HIDE_NOT_ALWAYS leaves it open if the user opened it
	 * explicitly.
	 */
	public void onHidden(View v) {
		inputManager.hideSoftInputFromWindow(m_edituser.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(m_editpassword.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
