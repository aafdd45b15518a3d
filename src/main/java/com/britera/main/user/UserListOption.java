/*
 * Screen for adding a new user account or editing an existing one; the "startby" extra picks the
 * mode, and in edit mode the account arrives serialized under "usermask". The OK button checks the
 * three text fields, writes the name and password into the account model, and hands it to the
 * shared service's AddUser or EditUser. The service answers through mhandler with message 50 or
 * 51, which shows a toast and closes the screen. The handler is attached to the service in
 * onResume and detached in onPause, so results only reach this screen while it is in the
 * foreground.
 */
package com.britera.main.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.model.AccountModle;

import java.util.ArrayList;

public class UserListOption extends BaseActivity implements View.OnClickListener{

	private TextView mTitleTv, tvName, tvPwd, tvPwdAgain;
	private Button mBtnLeft, mBtnRight;
	private EditText username, psd1, psd2;
	private ShService m_service;
	/**
	 * In edit mode this is fixed from the passed account and never read from a field; in add mode
	 * it is read from the name field when OK is pressed.
	 */
	String name;
	private Intent mIntent;
	private Bundle mBundle;
	/**
	 * Any value other than "edit" is treated as add mode.
	 */
	private String m_startby;
	/**
	 * Either the deserialized account being edited or a fresh one for a new user; OK overwrites
	 * its name and password before either service call.
	 */
	AccountModle aModle = null;
	/**
	 * Taken from the service on each resume and used only for the add-mode duplicate-name check.
	 */
	ArrayList<AccountModle> userlist = null;
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Detaches this screen so service replies arriving while paused are not handled here.
		m_service.set_activity_handler(null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_list_option);
		
		m_service = ((ShApplication) getApplication()).getShService();
		mIntent = getIntent();
		mBundle = mIntent.getExtras();
		m_startby = mBundle.getString("startby");
		if(m_startby.equals( "edit")){
			aModle = (AccountModle) mBundle.getSerializable("usermask");
			name = aModle.getAccountName();
		}else{
			aModle = new AccountModle();
		}
		
		// Must follow reading m_startby, because the labels and input types it sets depend on the
		// mode.
		initTitleBar();
	}

	@Override
	protected void onResume()
	{
		if(m_service!=null) {
			m_service.set_activity_handler(mhandler);
			// Plain field assignment, so this holds the service's own list object.
			userlist = m_service.mAccountList;
		}
		super.onResume();
	}
	
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The added account is carried in msg.obj; after logging it the screen toasts success
			// and closes.
			case 50: // user added
				AccountModle am=(AccountModle)msg.obj;
				Log.i("UserListOption",am.accountName+" added");
				showMessage(R.string.add_succ);
				UserListOption.this.finish();
				break;
			case 51: // user edited
				showMessage(R.string.editSucc);
				UserListOption.this.finish();
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Cancel returns to UserListEdit and finishes this screen so it is not left on the
			// back stack.
			Intent i = new Intent(this, UserListEdit.class);
			startActivity(i);
			this.finish();
			break;
		case R.id.btn_right:
			// Both sides are trimmed and compared ignoring case, so typing "Ab12" matches a stored
			// "ab12"; a mismatch shows psd_wrong and stops.
			if(m_startby.equals("edit")) {
				// in edit mode the name field holds the old password
				String pwd1= username.getText().toString().trim();
				String pwd2 = aModle.getAccountPwd().trim();
				if(!pwd1.equalsIgnoreCase(pwd2)) {
					showMessage(R.string.psd_wrong);
					break;
				}
			}else {
				name = username.getText().toString().trim();
			}
			String psdone = psd1.getText().toString().trim();
			String psdtwo = psd2.getText().toString().trim();
			// In edit mode this always tests the name taken from the passed account.
			if(name == null || name.length()==0){
				showMessage(R.string.user_check);
				break;
			} 
			// Both entries must be non-empty and equal after trimming, case-sensitively: "1234"
			// and "1234 " pass, "abc" and "ABC" do not.
			if(psdone == null || psdone.length()==0 ||psdtwo == null ||  psdtwo.length()==0 || !psdone.equals(psdtwo)){
				showMessage(R.string.psd_check);
				break;
			}
			aModle.setAccountName(name);
			aModle.setAccountPwd(psdone);
			if(m_startby.equals("edit")) {
				m_service.EditUser(aModle);
			}else{
				boolean isExist=false;
				// New accounts are always given level 0.
				aModle.setAccountLevel((char) 0);
				// The name check ignores case, so adding "Tom" is refused when "tom" already
				// exists.
				for (AccountModle user : userlist) {
					if(user.accountName.equalsIgnoreCase(aModle.accountName)) {
						isExist=true;
						break;
					}
				}
				if(isExist) {
					showMessage(R.string.userExist);
					
					break;
				}
				// The result arrives later as handler message 50, which closes the screen.
				m_service.AddUser(aModle);
			}
			
			break;
		}
	}

	private void initTitleBar() {
		mBtnLeft = (Button) findViewById(R.id.btn_left);
		mBtnRight = (Button) findViewById(R.id.btn_right);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setText(R.string.cancel);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText(R.string.ok_ok);
		
		mTitleTv = (TextView) findViewById(R.id.tv_title_name);
		tvName =  (TextView) findViewById(R.id.settings_oldpassword_iv);
		tvPwd  = (TextView) findViewById(R.id.settings_newpassword_iv);
		tvPwdAgain = (TextView) findViewById(R.id.settings_renewpassword_iv);
		
		username = (EditText) findViewById(R.id.user_name_edit);
		psd1 = (EditText) findViewById(R.id.user_psd_edit);
		psd2 = (EditText) findViewById(R.id.user_psd_again_edit);
		if(m_startby.equals("edit")){
			mTitleTv.setText(R.string.userEdit);;
			// In edit mode the name field takes the old password instead, limited to 6 characters
			// and masked.
			username.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
			tvName.setText(R.string.old_password);
			tvPwd.setText(R.string.new_password);
			username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tvPwdAgain.setText(R.string.repert_password);
		}else{
			mTitleTv.setText(R.string.add_user);
			tvPwd.setText(R.string.pwd);
			tvPwdAgain.setText(R.string.repert_password);
			username.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//add名字字节数限制的问题
				if( m_service.get_Stringutf8_lenth(s.toString()) > 16 ){
					int pos  = s.length()-1;
					s.delete(pos, pos+1);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		
		mIntent = null;
		mBundle.clear();
		mBundle = null;
		// The service already dropped this handler in onPause.
		mhandler = null;
		System.gc();
		super.onDestroy();
	}
	
	public void onHidden(View v){
		// inputManager comes from BaseActivity; the keyboard is hidden for each of the three
		// fields, whichever one has focus.
		inputManager.hideSoftInputFromWindow(username.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(psd1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(psd2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
