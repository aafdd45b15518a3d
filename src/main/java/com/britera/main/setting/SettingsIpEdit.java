/*
 * Lets the user edit the host IP address, port and device ID, plus the gateway when opened from
 * settings, and hands the entered values back to the calling activity as a result. onCreate reads
 * the "startby" extra and the application's config and fills in defaults. initTitleBar then binds
 * and fills the views, and "startby" decides which fields are shown. While the activity is
 * resumed, ShService posts to mHandler, which refreshes the IP field from ShService.getIDHostIp()
 * only when the auto-IP checkbox (tracked in flag) is on. onClick checks the fields with isIp and
 * checkDeviceIdValid and puts them in a result Intent under "ipaddress_ret", "port", "hostid" and,
 * in settings mode, "gate".
 */
package com.britera.main.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.Login;
import com.britera.main.R;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsIpEdit extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private RelativeLayout mTitleBar;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
		
	protected TextView mGateText;
	protected EditText mIpName;
	protected EditText mHostIdName;
	protected EditText mPortName;
	protected EditText mGateName;
	
	/**
	 * Compared against "login" and "setting"; with any other value the screen shows the settings
	 * layout, but the OK button neither sets a result nor finishes.
	 */
	String m_startby; 	
	
	String m_ipaddress = null;
	String m_hostid = null;
	int mPort;
	String m_gate;
	private CheckBox mCb;
	/**
	 * Mirrors the auto-IP checkbox and is only written in onCheckedChanged when started from
	 * login; it decides whether service updates may overwrite the IP field.
	 */
	boolean flag;
	ShService m_service;

	    /**
	     * Receives service messages only between onResume and onPause; on message code 104 with
	     * auto-IP on, it reloads the host IP into the field.
	     */
	    @SuppressLint("HandlerLeak")
	    private Handler mHandler = new Handler(){
	      public void handleMessage(Message msg) {
	    	  super.handleMessage(msg);
	          int what = msg.what;
	          switch(what){
	          case 104:
	        	  if(flag){
			        	m_ipaddress = ShService.getIDHostIp();
				        mIpName.setText(m_ipaddress);
			        }
	        	  break;
	          }
	      }
	    };
		
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set while BaseActivity's
        // onCreate runs.
        mActivity = this;
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// The launching Intent must carry extras with "startby", because m_startby is later
		// compared with equals without a null check.
		m_startby = intent.getExtras().getString("startby");       
		m_service = ((ShApplication)getApplication()).getShService();	
		
		// Without a config, m_ipaddress stays null so initTitleBar falls back to
		// ShService.getIDHostIp(), and mPort stays 0, so the port field shows "0".
		if (((ShApplication)getApplication()).config != null) {
			m_ipaddress = ((ShApplication)getApplication()).config.host;
			m_hostid = ((ShApplication)getApplication()).config.hostid;
			mPort = ((ShApplication)getApplication()).config.port;
			m_gate = ((ShApplication)getApplication()).config.gate;
		} 
		if (m_gate == null || m_gate.equals("null")) {
			m_gate = new String("192.168.1.1");
		}  
		if (m_hostid == null || m_hostid.equals("null")) {
			m_hostid = new String("");
		}  
        setContentView(R.layout.setting_host);
        
        // Must run after setContentView, because it looks up views in that layout, and before the
        // block below, which uses the views it assigns.
        initTitleBar();
        
        // From login the gateway is hidden and the auto-IP checkbox shown; from anywhere else the
        // gateway is shown, the checkbox hidden and the device ID made non-focusable.
        if (m_startby.equals("login")) {
        	mGateText.setVisibility(View.GONE);
        	mGateName.setVisibility(View.GONE);
        	mCb.setVisibility(View.VISIBLE);
        } else {
        	mGateText.setVisibility(View.VISIBLE);
        	mGateName.setVisibility(View.VISIBLE);
        	mCb.setVisibility(View.GONE);
        	mHostIdName.setFocusable(false);
        	mHostIdName.setFocusableInTouchMode(false);
        }
	}
    
    @Override
    protected void onResume() {
        // Registers the handler, then rereads the host IP; the field is only overwritten when the
        // service marked a change and auto-IP is on, and clearing isChanger makes that change
        // apply once.
        if (m_service != null) {
        	m_service.set_activity_handler(mHandler);
        	m_ipaddress = ShService.getIDHostIp(); //read IP address
        	if(m_service.isChanger && flag){
        		mIpName.setText(m_ipaddress);
        		m_service.isChanger = false;
        	}        	
       	}        
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregistering stops the service from posting to a screen that is no longer in front.
        if (m_service != null)
        	m_service.set_activity_handler(null);
        super.onPause();
    }
	 
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:
            onHidden(v);
			finish();
			break;
		case R.id.btn_right:
            onHidden(v);
			String s_ip = mIpName.getText().toString();
			String s_port = mPortName.getText().toString();	
			String s_hostid = mHostIdName.getText().toString();
			String s_gate = mGateName.getText().toString();	
			
			// Rejects the form only when both IP and device ID are empty or the text "null"; one
			// of them is enough to go on.
			if((s_ip == null || s_ip.equals("") ||s_ip.equals("null"))
					&&(s_hostid == null || s_hostid.equals("") ||s_hostid.equals("null"))){
				showMessage(R.string.loginEmpty);
				return;
			}
			if(m_startby.equals("login")){
			    // A non-empty IP must be a valid dotted quad; an empty IP is sent as "", leaving
			    // the device ID to identify the host.
			    if ((s_ip != null && !s_ip.equals("")) || s_hostid.equals("") && s_hostid == null) {
			    	if (!isIp(s_ip)) {
			    		showMessage(R.string.errorIP);
			    		mIpName.requestFocus();
			    		return;
			    	}
			    } else {
			    	s_ip = "";
			    }
			    // The device ID must be empty or 12 hex digits, e.g. "00A1B2C3D4E5" passes while
			    // "00A1" fails on length.
			    if (!checkDeviceIdValid(s_hostid)) {
			    	showMessage(R.string.errorHostId);
			    	return;
			    }
		        // The Intent only carries the result back through setResult; the port text is
		        // passed on without validation.
		        Intent intent = new Intent();
		        intent.setClass(this, Login.class);
	       	 	Bundle b = new Bundle();
	       	 	b.putString("ipaddress_ret", s_ip);
	       	 	b.putString("port", s_port);
	       	 	b.putString("hostid", s_hostid);
	       	 	intent.putExtras(b);
		        setResult(Activity.RESULT_OK, intent);
		        
		        finish();		        
			}else if(m_startby.equals("setting")){
				 // Here the gateway is validated together with the IP inside this branch, so when
				 // the IP is empty any gateway text is returned unchecked.
				 if ((s_ip != null && !s_ip.equals("")) || s_hostid.equals("") && s_hostid == null) {
				    	if (!isIp(s_ip) || !isIp(s_gate)) {
				    		showMessage(R.string.errorIP);
				    		return;
				    	}
				    } else {
				    	s_ip = "";
				    }
				    if (!checkDeviceIdValid(s_hostid)) {
				    	// Same device ID rule as in login mode, but a different message string is
				    	// shown.
				    	showMessage(R.string.ip_host);
				    	return;
				    }
				Intent intent = new Intent(this, ShSettings.class);
		        
		        Bundle b = new Bundle();
		        b.putString("ipaddress_ret", s_ip);
		        b.putString("port", s_port);
		        b.putString("gate", s_gate);
		        b.putString("hostid", s_hostid);
		        intent.putExtras(b);
		        
		        setResult(Activity.RESULT_OK, intent);
		        finish();
			}
		break;
		default:
		break;
		}
	}
	
	public boolean isIp(String ipAddress) {
		String test = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";

	    Pattern pattern = Pattern.compile(test);
	    Matcher matcher = pattern.matcher(ipAddress);
	    
	    return matcher.matches();
    }
    
	/**
	 * Accepts an empty ID (the loop never runs) or exactly 12 characters that are each 0-9, A-F or
	 * a-f; any other length fails before the loop.
	 */
	private boolean checkDeviceIdValid(String id){
		boolean ret = true;
		int length = id.length();
		if (length != 0 && length != 12)
			return false;

		for (int i = 0; i < id.length(); i++) {
	         char c = id.charAt(i);
	         if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f'))) {
	        	ret = false;
	        	break;
	         }
		}
		return ret;
	}
	
	private void initTitleBar(){
    	mTitleBar = (RelativeLayout) findViewById(R.id.dooya_title_bar);
    	mBtnLeft = (Button) mTitleBar.findViewById(R.id.btn_left);
    	mBtnLeft.setVisibility(View.VISIBLE);
    	mBtnLeft.setText(R.string.back);
    	mBtnLeft.setOnClickListener(this);
    	mTitleTv =(TextView) mTitleBar.findViewById(R.id.tv_title_name);
    	mTitleTv.setText(R.string.settings_ipaddress);
    	mBtnRight = (Button) mTitleBar.findViewById(R.id.btn_right);
    	mBtnRight.setVisibility(View.VISIBLE);
    	mBtnRight.setText(R.string.ok);
    	mBtnRight.setOnClickListener(this);
    	
    	TextView mDeviceIdTitle = (TextView)findViewById(R.id.setting_deviceid_title);
    	
    	mIpName = ((EditText) findViewById(R.id.setting_ip_name));
    	mPortName = ((EditText) findViewById(R.id.setting_port_name));
    	mHostIdName = ((EditText) findViewById(R.id.setting_deviceid));
    	mGateName = (EditText)findViewById(R.id.setting_gate_name);
    	mGateText = ((TextView) findViewById(R.id.setting_gate_text));
    	mCb = (CheckBox)findViewById(R.id.setting_cb);
    	mCb.setOnCheckedChangeListener(this);
    	// The listener is attached first, so restoring a checked state from config already runs
    	// onCheckedChanged, which sets flag and locks the fields.
    	if (((ShApplication)getApplication()).config != null) {
    		mCb.setChecked(((ShApplication)getApplication()).config.autoIP);
    	}
    	// Checks the IP on every focus change, gaining or losing, and warns when a non-empty value
    	// is invalid; it does not keep the user from leaving the field.
    	mIpName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
                String ip = mIpName.getText().toString();
				if (ip != null && !ip.equals("")) {
				    boolean flag = isIp(ip);	
				    if (flag == false) {
				    	showMessage(R.string.errorIP);
				    	mIpName.setFocusable(true);
				    }
				}
			}
    	});
    	
        // Null only when there was no config or its host was null.
        if(m_ipaddress == null){
			m_ipaddress = ShService.getIDHostIp(); //read IP address
        }       
        mIpName.setText(m_ipaddress);
        mPortName.setText(Integer.toString(mPort));
        if (m_hostid != null) {
        	mHostIdName.setText(m_hostid);
        }   
        if (m_gate != null) {
        	mGateName.setText(m_gate);
        }
    	// When not in router mode, the device ID row is made invisible but keeps its layout space.
    	if(!ShService.IS_ROUTER){
    		mDeviceIdTitle.setVisibility(View.INVISIBLE);
    		mHostIdName.setVisibility(View.INVISIBLE);
    	}
        mIpName.requestFocus();
    } 

    /**
     * Hides the soft keyboard through each of the four fields' window tokens, whichever one had
     * focus.
     */
    public void onHidden(View v) { 
		//隐藏软键盘
    	inputManager.hideSoftInputFromWindow(mIpName.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
    	inputManager.hideSoftInputFromWindow(mPortName.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS) ;
    	inputManager.hideSoftInputFromWindow(mHostIdName.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS) ;
    	inputManager.hideSoftInputFromWindow(mGateName.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS) ;
    } 

	/**
	 * Only acts when started from login: it stores the choice in the shared config and in flag.
	 * Unchecking gives text input back; checking sets TYPE_NULL on IP, port and device ID and,
	 * when the service exists, refills them from the service and config.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		if(m_startby.equals("login")){
		  ((ShApplication)getApplication()).config.autoIP = isChecked;
		  
		  flag = isChecked;
		  
		  if(!isChecked){
			  mIpName.setInputType(InputType.TYPE_CLASS_TEXT);
			  mPortName.setInputType(InputType.TYPE_CLASS_TEXT);
			  mHostIdName.setInputType(InputType.TYPE_CLASS_TEXT);
		  } else {
			  mIpName.setInputType(InputType.TYPE_NULL);
			  mPortName.setInputType(InputType.TYPE_NULL);
			  mHostIdName.setInputType(InputType.TYPE_NULL);
			  
			  if (m_service != null) {
				  m_ipaddress = ShService.getIDHostIp();
				  mIpName.setText(m_ipaddress);
				  mPortName.setText(new StringBuilder().append(((ShApplication)getApplication()).config.port).toString());
				  mHostIdName.setText(((ShApplication)getApplication()).config.hostid);
			  }
		  }
		}
	}
}
