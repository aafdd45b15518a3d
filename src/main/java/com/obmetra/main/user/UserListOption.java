/*
 * Activity screen that adds a new account or changes an existing account's password, in the mode
 * chosen by the "startby" extra. onCreate reads the extras and either takes the passed
 * AccountModle ("edit") or creates an empty one. initTitleBar finds the views and relabels them
 * for the mode. onResume registers the handler with the shared service and takes its account list.
 * The confirm button validates the input and passes the model to the service, which later posts
 * message 50 (added) or 51 (edited) to the handler; the handler then shows a toast and closes the
 * screen.
 */
package com.obmetra.main.user;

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

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.ic.model.AccountModle;

import java.util.ArrayList;

public class UserListOption extends BaseActivity implements View.OnClickListener {

	private ShService m_service;
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTitleTv;
	private String m_startby;
	private TextView tvName;
	private Bundle mBundle;
	private Intent mIntent;
	private TextView tvPwd;
	private TextView tvPwdAgain;
	private EditText username;
	private EditText psd1;
	private EditText psd2;
	/**
	 * Model being saved; it is changed in place by onClick before it is handed to the service.
	 */
	AccountModle aModle = null;
    /**
     * Service's account list, taken on each resume and scanned for duplicate names when adding.
     */
    ArrayList<AccountModle> userlist = null;

	/**
	 * Name to save: in edit mode it is fixed to the existing account name in onCreate, and in add
	 * mode it is read from the name field on each confirm.
	 */
	String name;
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// user edited
			case 51:
				showMessage(R.string.editSucc);
				finish();
				break;
			// user added
			case 50:
	    		// msg.obj must hold the AccountModle that was added; its name is logged before the
	    		// screen closes.
	    		AccountModle added = (AccountModle)msg.obj;
	    		Log.i("UserListOption", added.accountName);
				showMessage(R.string.add_succ);
				finish();
				break;

			}
		};
	};

	protected void onPause() {
		super.onPause();
		// Clears the handler that onResume registered; the two calls are paired.
		m_service.set_activity_handler(null);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_list_option);
		m_service = ((ShApplication) getApplication()).getShService();

		mIntent = getIntent();
		mBundle = mIntent.getExtras();
		// The launching intent must carry a "startby" string; any value other than "edit" selects
		// add mode.
		m_startby = mBundle.getString("startby");

		if (m_startby.equals("edit")) {
			aModle = (AccountModle) mBundle.getSerializable("usermask");
			name = aModle.getAccountName();
		} else {
			aModle = new AccountModle();
		}


		// Runs after setContentView and after m_startby is set, because it looks up views and
		// labels them by mode.
		initTitleBar();

	}

	@Override
	protected void onResume() {
		if (m_service != null) {
			m_service.set_activity_handler(mhandler);
	        // Refreshed on each resume so the duplicate check in onClick sees the service's
	        // current list; if m_service is null, userlist keeps its previous value.
	        userlist = m_service.mAccountList;
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		String pwd1 = null;
		String pwd2 = null;
		switch (v.getId()) {
		case R.id.btn_left:
			
			// Cancel opens UserListEdit as a new activity and closes this one, discarding any
			// input.
			Intent intent = new Intent(this, UserListEdit.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_right:

			if(m_startby.equals("edit")){
				// in edit mode the name field holds the old password
				if (!username.getText().toString().trim().equalsIgnoreCase(aModle.getAccountPwd().trim())){
					showMessage(R.string.psd_old_wrong);
					return;
				}
			}else{
				name = username.getText().toString().trim();

			}

			pwd1 = psd1.getText().toString().trim();
			pwd2 = psd2.getText().toString().trim();
			// In edit mode name comes from the existing account, not from the field.
			if (name == null || name.length() == 0) {
				showMessage(R.string.user_check);			
			} else if (pwd1==null || pwd1.length()==0 || pwd2==null || pwd2.length()==0 || !pwd1.equals(pwd2)) {
				showMessage(R.string.psd_check);				
			}else{

				// The model is updated before the duplicate check, so a rejected add still leaves
				// the typed name and password on aModle.
				aModle.setAccountName(name);
				aModle.setAccountPwd(pwd1);
				if(!m_startby.equals("edit")){
					// New accounts get level 0.
					aModle.setAccountLevel((char)0x00);
	                boolean repeat=false;
	                // Names are compared ignoring case, so "Admin" and "admin" count as the same
	                // account.
	                for(AccountModle user:userlist){
	                    if(user.accountName.equalsIgnoreCase(aModle.accountName)){
	                        repeat=true;
	                        break;
	                    }
	                }
	                if(repeat){
	                    showMessage(R.string.userExist);
	                    return;
	                }
					 // The screen stays open until the service posts message 50 to the handler.
					 m_service.AddUser(aModle);
				}else{
					 m_service.EditUser(aModle);					 
				}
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
		tvName = (TextView)findViewById(R.id.settings_oldpassword_iv);
		tvPwd = (TextView)findViewById(R.id.settings_newpassword_iv);
		tvPwdAgain = (TextView)findViewById(R.id.settings_renewpassword_iv);
		username = (EditText)findViewById(R.id.user_name_edit);
		psd1 = (EditText)findViewById(R.id.user_psd_edit);
		psd2 = (EditText)findViewById(R.id.user_psd_again_edit);
		if (m_startby.equals("edit")) {
			mTitleTv.setText(R.string.userEdit);
			// In edit mode this field holds the old password, so it is capped at 6 characters and
			// masked.
			username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			tvName.setText(R.string.old_password);
			tvPwd.setText(R.string.new_password);
			username.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tvPwdAgain.setText(R.string.repert_password);
		} else {
			mTitleTv.setText(R.string.add_user);
			tvPwd.setText(R.string.pwd);
			tvPwdAgain.setText(R.string.repert_password);
			username.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		username.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable edt) {
			
				// limit the UTF-8 length of the name to 16 bytes
				if(m_service.get_Stringutf8_lenth(edt.toString())>16)
				{
					// Each callback removes the last character, not necessarily the one just
					// typed. The deletion fires afterTextChanged again, so trimming repeats until
					// the text fits in 16 UTF-8 bytes; for example, 20 pasted ASCII letters are
					// cut back to 16.
					int len = edt.length();
					edt.delete(len-1, len-1+1);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}});

	}


	protected void onDestroy() {
		mIntent = null;
		// Empties the extras bundle taken from the launching intent, then drops the references
		// held by this screen.
		mBundle.clear();
		mBundle = null;
		mhandler = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Asks the inherited inputManager to hide the soft keyboard for each of the three input
	 * fields' windows.
	 */
	public void onHidden(View view) {
		inputManager.hideSoftInputFromWindow(username.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		inputManager.hideSoftInputFromWindow(psd1.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(psd2.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
