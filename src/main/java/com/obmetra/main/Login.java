/*
 * Runs the login screen: saved credentials from ShConfig fill the fields, the settings button
 * edits the server address, and the login button starts GetHostIP in the background and then calls
 * login() to choose a connection path on ShService. ShService reports each step through mhandler,
 * which updates the single progress dialog mPgd and opens MainListActivity on code 64. mhandler is
 * attached to the service in onCreate, onResume and on the login button, and detached in onPause,
 * on dialog cancel and on code -1, so messages stop reaching this screen once it pauses. onPause
 * writes the edited credentials back to ShConfig.
 */
package com.obmetra.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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

import com.iosdialog.widget.ProgressDialog;
import com.britera.main.R;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShConfig;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.setting.SettingsIpEdit;
import com.obmetra.main.util.AppManageUtil;
import com.obmetra.main.util.LogUtils;

public class Login extends BaseActivity {
	private static final String TAG = "Login";
	/**
	 * Request code for SettingsIpEdit; onActivityResult ignores results that carry any other code.
	 */
	private static final int RESULT_FOR_LOGIN_ADDR = 1;

	protected EditText m_edituser;
	protected EditText m_editpassword;
	protected Button mLoginButton;
	protected Button mSettingButton;
	protected CheckBox m_saveCb;
	protected CheckBox m_autologinCb;
	private ShConfig m_config;
	private boolean m_loginSuccess = false;
	/**
	 * True only when initView found a saved user, a saved password and auto-login enabled;
	 * onResume then starts login() once, and both login() and onPause clear it.
	 */
	private boolean isAutoLoad = false;
	/**
	 * m_ipaddress, m_port and m_hostid hold the last address taken from settings or discovery;
	 * onActivityResult compares new results against them to skip unchanged values.
	 */
	private String m_ipaddress;
	private String m_port;
	private String m_hostid;
	ShService m_service;
	Context m_context;
	private GetHostIP getIPTask;
	String serviceIP;
	String iddefaultgateway;
	boolean isWrong = false;
	private boolean isDateTimeout = false;
	boolean isTest = false;
	/**
	 * One dialog reused for every login step; it is built on the first onResume, and afterwards
	 * only its message changes.
	 */
	private ProgressDialog mPgd;
	private RelativeLayout mRelativeLayout;
	private TextView mTView;
	// 处理ShService发来的登录状态消息
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Host id is missing: the handler is detached, so further messages from this attempt
			// no longer reach the screen.
			case -1:

				showMessage(R.string.hostIdEmpty);
				mPgd.dismiss();
				m_service.set_activity_handler(null);

				break;
			case 3:
			case 5:

				// A connection failure is shown only when no auth error (74) or cloud timeout (9)
				// was flagged. Both flags are cleared when login() starts a new attempt, so codes 3
				// and 5 stay silent only for the attempt that set them.
				if (!isWrong && !isDateTimeout && m_service.online) {

					mPgd.dismiss();
					showMessage(R.string.connection_fails);
					
					if (m_service != null) {
						m_service.UploadLogFile();
					}
				}
				break;
			case 10:
				// Refetches the service from the application and, if auto-login is saved, logs in
				// straight from the saved config without the GetHostIP step.
				m_service = ((ShApplication) getApplication()).getShService();
				if (null != m_service && null != m_config
						&& m_config.autologin) {
					m_service.set_LoginInfo(m_config.host, m_config.port,
							m_config.hostid, m_config.superuser,
							m_config.superpassword);
					m_service.login_server();
				}
				break;
			case 9:
				mPgd.dismiss();
				// Besides the message, marks the service as routed and sets isDateTimeout, so a
				// following code 3 or 5 shows no second error.
				m_service.isRouter = true;
				showMessage(R.string.connect_clod_success_fail);
				LogUtils.LogToFile(getString(R.string.connect_clod_success_fail));
				isDateTimeout = true;
				if (m_service != null) {
					m_service.UploadLogFile();
				}
				
				break;
			case 64: // 全部数据获取成功，进入主界面
				mPgd.dismiss();
				showMessage(R.string.updated_succ);
				m_loginSuccess = true;
				// The login request timer is cancelled before the main list opens, and the
				// heartbeat starts using the service's current m_Login flag.
				m_service.cancelMyLoginRequestTimer();
				Intent intent = new Intent(Login.this, MainListActivity.class);
				startActivity(intent);
				m_service.startHeartHeat(m_service.m_Login);
				LogUtils.LogToFile("数据请求成功，所有数据已近获取到");
				break;
			case 11:
				// Keeps the dialog open and only changes its text, unlike the failure codes, which
				// dismiss it.
				createProgress(R.string.host_connect_location_fail);
				break;
			case 71:

				createProgress(R.string.request);
				 // Records the app version name on the service as the request starts.
				 m_service.appVersion = AppManageUtil.getAppVersionName(Login.this);
				break;
			case 72:
				// A wrong user name is also flagged on the user field; code 73 only shows a
				// message, and 74 is the only authentication code that sets isWrong.
				m_edituser.setError(getResources().getString(
						R.string.uname_wrong));
				mPgd.dismiss();
				showMessage(R.string.uname_wrong);
				LogUtils.LogToFile("认证失败，用户名错误");
				break;
			case 73:
				mPgd.dismiss();
				showMessage(R.string.psd_wrong);
				LogUtils.LogToFile("认证失败，用户密码错误");
				break;
			case 74:
				isWrong = true;
				mPgd.dismiss();
				showMessage(R.string.psd_wrong);
				LogUtils.LogToFile("认证失败，用户不存在");
				break;
			case 104:
				// Refreshes serviceIP from the service's static local address.
				serviceIP = ShService.localIP;
				break;
			case 1000:

				showMessage(com.dooya.idsdk.R.string.unline);

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 全局变量
		mActivity = this;

		super.onCreate(savedInstanceState);
		((ShApplication) getApplication()).set_activity_handler(mhandler);
		m_service = ((ShApplication) getApplication()).getShService();

		m_context = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dooya_login);

		// The same ShConfig object is stored on the application, so GetHostIP's writes through
		// getApplication().config and through m_config change one object.
		m_config = ((ShApplication) getApplication()).config = ShConfig
				.getShConfig(this);

		// getLocalHostIp refreshes the static localIP; null means no network, and then the gateway
		// lookup is skipped and m_config.gate keeps its old value.
		ShService.getLocalHostIp();
		serviceIP = ShService.localIP;
		if (null == serviceIP) {
			showMessage(R.string.emptyWorkNet);
		} else {
			iddefaultgateway = ShService.getIDDefaultGateWay();
			m_config.gate = new String(iddefaultgateway);
		}

		initView();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (mPgd == null) {
			// Built only once; later resumes reuse it.
			mPgd = new ProgressDialog(this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(false).setTitle("  ")
					.setMessage(getString(R.string.dlg_msg_get_device))
					.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mPgd.cancel();
						}

					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							// Cancelling aborts the attempt: the socket is closed, the login state
							// is reset and the handler is detached, so late messages cannot reopen
							// the dialog or open the main list.
							m_service.closeSocket();
							m_service.m_Login = false;
							ShService.m_icstate = 0;
							m_service.set_activity_handler(null);

						}
					});

		}

		if (null != m_service) {
			// Re-attached on every resume because onPause detaches it.
			m_service.set_activity_handler(mhandler);
			ShService.getLocalHostIp();
			serviceIP = ShService.localIP;
		}
		if (isAutoLoad) {

			// Without a network or a service the auto-login is skipped; onPause later clears
			// isAutoLoad, so it is not retried.
			if (null == serviceIP) {
				showMessage(R.string.emptyWorkNet);

				return;
			}
			if (null == m_service) {
				showMessage(R.string.initializ);
			} else {
				login();
			}
		}

	}

	private void searchIdHostLogin() {
		// Passing true makes doInBackground query ShService.getIDHostIp; login() runs only from
		// onPostExecute, after the lookup finishes.
		getIPTask = new GetHostIP();
		getIPTask.execute(true);
		createProgress(R.string.dlg_msg_get_device);
	}

	/**
	 * Clears the flags of the last attempt, hands the credentials to the service and picks one
	 * path: the fixed demo pair goes to login_demo with no dialog (connectLabel -1); a saved host
	 * reconnects if the service is already logged in, or calls login_server; an empty or null host
	 * goes to the cloud server. For example, with m_Login false and host "",
	 * switch2_login_cloudserver runs and the dialog shows connect_irouter.
	 */
	private void login() {
		isAutoLoad = false;
		isWrong = false;
		isDateTimeout = false;
		Log.i(TAG, m_config.toString());
		Log.i(TAG, serviceIP);
		m_service.set_LoginInfo(m_config.host, m_config.port, m_config.hostid,
				m_config.superuser, m_config.superpassword);
		int connectLabel = R.string.dlg_msg_get_device;
		if (m_config.superuser.equals("demo")
				&& m_config.superpassword.equals("130130")) {
			m_service.login_demo();
			connectLabel = -1;
		} else {
			if (m_service.m_Login) {
				if (m_config.host != null && !m_config.host.equals("")
						&& null != m_config) {

					m_service.reCreateSocketandLoginServer();
				} else {
					m_service.switch2_login_cloudserver();
					connectLabel = R.string.connect_irouter;
				}
			} else {
				if (m_config.host != null && !m_config.host.equals("")
						&& null != m_config) {
					m_service.login_server();
				} else {
					m_service.switch2_login_cloudserver();
					connectLabel = R.string.connect_irouter;
				}
			}
		}

		// mPgd is null if login() runs before the first onResume has built it; then no dialog is
		// shown.
		if (mPgd != null && connectLabel != -1) {
			createProgress(connectLabel);
		}
	}

	private void initView() {

		mRelativeLayout = (RelativeLayout) findViewById(R.id.dooya_title_bar);
		mTView = (TextView) mRelativeLayout.findViewById(R.id.tv_title_name);
		mTView.setText(R.string.login);
		m_edituser = (EditText) findViewById(R.id.user_edit);

		m_edituser.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable text) {
				if (null != m_service) {

					// 用户名超过16字节时删去最后一个字符
					if (m_service.get_Stringutf8_lenth(text.toString()) > 16) {
						// Editing the text inside afterTextChanged calls the watcher again, so the
						// text is trimmed one character per pass until it fits: six 3-byte UTF-8
						// characters make 18 bytes, one deletion leaves 15.
						int lastIndex = text.length() - 1;
						text.delete(lastIndex, lastIndex + 1);

					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		m_editpassword = (EditText) findViewById(R.id.password_edit);
		m_saveCb = (CheckBox) findViewById(R.id.CheckBox_saveuserinfo);
		m_autologinCb = (CheckBox) findViewById(R.id.CheckBox_autologin);
		String user = m_config.superuser.trim();
		String pass = m_config.superpassword.trim();
		// On first run a fixed default user and password fill the fields and saving is turned on.
		if (m_config.first) {
			user = "admin";// 用户配置
			pass = "123456";
			m_config.saveuser = true;
		}
		m_saveCb.setChecked(m_config.saveuser);
		// An empty user, or the literal text "null", turns auto-login off; auto-login is used only
		// when a password is also present.
		if (user == null || user.equals("") || user.equals("null")) {
			m_config.autologin = false;
		} else {
			m_edituser.setText(user);
			if (pass == null || pass.equals("") || pass.equals("null")) {
			} else {
				m_editpassword.setText(pass);
				m_autologinCb.setChecked(m_config.autologin);
				isAutoLoad = m_config.autologin;
			}
		}
		// 登陆
		mLoginButton = (Button) findViewById(R.id.btnlogin);
		mLoginButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (null != m_service) {
					m_service.set_activity_handler(null);
					m_service.set_activity_handler(mhandler);
				}
				ShService.getLocalHostIp();
				serviceIP = ShService.localIP;
				if (null == serviceIP) {
					showMessage(R.string.emptyWorkNet);

					return;
				}
				// The typed values are copied into the config before they are checked, so empty
				// values are stored too.
				m_config.superuser = new String(m_edituser.getText().toString());
				m_config.superpassword = new String(m_editpassword.getText()
						.toString());
				if (null == m_service) {
					showMessage(R.string.initializ);
				} else {
					if (m_edituser.getText().toString().equals("")
							|| m_edituser.getText().toString() == null) {
						m_edituser.setError(getResources().getString(
								R.string.inputName));
					} else {
						if (m_editpassword.getText().toString().equals("")
								|| m_editpassword.getText().toString() == null) {
							m_editpassword.setError(getResources().getString(
									R.string.inputPwd));
						} else {
							// Discovery and login start only when both fields are non-empty and a
							// local address exists.
							searchIdHostLogin();
						}
					}
				}
				// Hides the keyboard on every path except the no-network return above.
				onHidden(null);
			}

		});

		// 设置监听
		mSettingButton = (Button) findViewById(R.id.btnsetting);
		mSettingButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the last known local address; the settings screen is not opened without a
				// network.
				if (null == serviceIP) {
					showMessage(R.string.emptyWorkNet);
					return;
				}
				onHidden(null);
				Intent intent = new Intent(Login.this, SettingsIpEdit.class);

				Bundle bundle = new Bundle();
				bundle.putString("startby", "login");
				intent.putExtras(bundle);
				startActivityForResult(intent, RESULT_FOR_LOGIN_ADDR);
			}
		});

		m_saveCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				m_config.saveuser = isChecked;
			}
		});

		m_autologinCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				m_config.autologin = isChecked;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		if (RESULT_FOR_LOGIN_ADDR == requestCode) {
			if (resultCode == RESULT_OK) {
				Bundle extras = intent.getExtras();
				String ipaddress_ret = extras.getString("ipaddress_ret");
				String port = extras.getString("port");
				String id = extras.getString("hostid");
				// An unchanged IP and port are ignored unless a new host id differs from a known
				// one; with m_hostid null the result is dropped even if it carries an id.
				if (ipaddress_ret.equals(m_ipaddress) && port.equals(m_port)) {
					if (m_hostid == null || m_hostid.equals(id)) {
						return;
					}
				}
				m_ipaddress = ipaddress_ret;
				m_port = port;

				if (id != null) {
					m_hostid = id;
					m_config.hostid = null;
					m_config.hostid = new String(m_hostid);
				}

				m_config.host = null;
				m_config.host = new String(m_ipaddress);

				// A null or empty port is stored as 0; otherwise the text is parsed, so "8080"
				// becomes 8080. The config is then saved to storage.
				m_config.port = port != null && !port.isEmpty() ? Integer
						.valueOf(port) : 0;
				ShConfig.editShConfig(m_config, this);
			}
		}
	}

	private void createProgress(int resID) {
		String progressTitle = getResources().getString(resID);
		if (progressTitle == null) {
			return;
		}

		// An already visible dialog only gets its text replaced, so consecutive steps do not stack
		// dialogs.
		if (mPgd.isShowing()) {
			mPgd.setMessage(progressTitle);
		} else {
			mPgd.setMessage(getResources().getString(resID));
			mPgd.show();
			getResources().getColor(com.britera.main.R.color.transparent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isAutoLoad keeps onResume from logging in again, and clearing first keeps the
		// default credentials from filling the fields again.
		isAutoLoad = false;
		m_config.first = false;

		if (m_service != null) {
			m_service.set_activity_handler(null);
		}

		m_config.superuser = new String(m_edituser.getText().toString());
		// With saving off the password is blanked and auto-login disabled before the config is
		// written.
		if (m_config.saveuser) {
			m_config.superpassword = new String(m_editpassword.getText()
					.toString());
		} else {
			m_config.autologin = false;
			m_config.superpassword = "";
		}
		ShConfig.editShConfig(m_config, this);
		
		if (getIPTask!=null) {
			// Cancelling the lookup keeps onPostExecute from starting login() after the screen has
			// left.
			getIPTask.cancel(true);
			getIPTask = null;
		}
		System.gc();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		// Resets the service's login state when the screen is destroyed.
		m_service.m_Login = false;
		ShService.m_icstate = 0;
		super.onDestroy();
	}

	public void onHidden(View view) {
		inputManager.hideSoftInputFromWindow(m_edituser.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(m_editpassword.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Finds the host address off the UI thread, merges it into the config in onPostExecute and
	 * then always calls login().
	 */
	private class GetHostIP extends AsyncTask<Boolean, Void, String> {

		@Override
		protected String doInBackground(Boolean... params) {

			// After cancellation, or with false, the saved host is returned unchanged.
			if (!this.isCancelled() && params[0]) {
				return ShService.getIDHostIp();
			} else {

				return m_config.host;
			}
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// A discovered host (IS_UDP set) replaces host, port and host id in the config; IS_UDP
			// is then cleared.
			if (result != null && ShService.IS_UDP) {
				m_config.host = new String(result);
				m_config.gate = iddefaultgateway;
				m_ipaddress = ((ShApplication) getApplication()).config.host = m_config.host;// 返回IP

				m_config.port = ((ShApplication) getApplication()).config.port = Integer
						.valueOf(ShService.servicePort);// 返回Port

				m_port = String
						.valueOf(((ShApplication) getApplication()).config.port);

				m_hostid = ((ShApplication) getApplication()).config.hostid = ShService.HostId;// hostId

				ShService.IS_UDP = false;
			} else {
				// Without discovery the result replaces the host only when none is saved or autoIP
				// is set; a saved "" with a null result leaves host null, and login() then takes
				// the cloud path.
				if (TextUtils.isEmpty(m_config.host) || m_config.autoIP) {
					m_config.host = result;
				}
				m_config.gate = iddefaultgateway;
				m_ipaddress = ((ShApplication) getApplication()).config.host;
				m_port = String
						.valueOf(((ShApplication) getApplication()).config.port);
				m_hostid = ((ShApplication) getApplication()).config.hostid;

			}

			login();
		}

	}

}
