/*
 * Tests, learns and saves a new device passed as a serialized DeviceInfo under "device_temp".
 * On/off/stop buttons send test commands, with the on and off codes swapped for four device types.
 * Learn starts LearnTask, which calls deviceSecondAdd and waits 10 s behind a progress dialog.
 * mhandler reacts to service messages: 24 marks success and ends the wait, 26 reports failure, and
 * 25 moves on to DeviceTransfActivity. Save is allowed only after a success and confirms through a
 * dialog that calls deviceThirdAdd. The handler is registered in onResume, and onPause clears it
 * and cancels the task.
 */
package com.britera.main.activity.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.main.BaseActivity;
import com.britera.main.R;
import com.britera.main.datas.DeviceInfo;
import com.britera.main.datas.ShApplication;
import com.britera.main.datas.ShService;
import com.britera.main.ic.room.Utils;
import com.britera.main.transf.DeviceTransfActivity;

/**
 * 新设备学习与保存
 */
public class NewAddDeviceActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "NewAddDeviceActivity";
	private ShService mShService;
	private DeviceInfo mDeviceData = null;
	private Button leftBtn;
	private TextView titleContent; // 公用的标题

	private Button btnOn;
	private Button btnOff;
	private Button btnStop;
	private Button btnLearn;
	private Button btnSave;
	private TextView tvState;
	private ProgressDialog pd;

	private LearnTask mTask; // 异步任务
	private ImageView deviceImg;
	/**
	 * Set only by message 24 and reset at each learn start; it gates the save dialog.
	 */
	private boolean isSuccess = false;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 24: // 学习成功
				showMessage(R.string.code_success);
				isSuccess = true;
				// cancel(true) interrupts the 10 s sleep, so onCancelled dismisses the dialog and
				// the timeout message in onPostExecute is skipped.
				mTask.cancel(true);
				break;

			case 26: // 学习失败
				showMessage(R.string.code_fails);
				break;
			case 25: // 第三次添加结束
				Intent intent = new Intent(NewAddDeviceActivity.this,
						DeviceTransfActivity.class);
				// The parent device must exist; its mac and this device's room index are passed
				// on.
				intent.putExtra("mac", mShService.get_parent_device(mDeviceData.zdmac).zdmac);
				intent.putExtra("roomId", (int) mDeviceData.roomIndex);
				startActivity(intent);
				finish();
				break;
			case 5: // 超时
				showMessage(R.string.timeout);
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) getApplication()).getShService();
		Intent i = getIntent();
		mDeviceData = (DeviceInfo) i.getExtras().getSerializable("device_temp");
		setContentView(R.layout.learn_device);
		initView();
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		// Reads char 3 of the mac, so zdmac must be at least 4 chars long.
		Log.i(TAG, new StringBuilder().append((int) mDeviceData.zdmac.charAt(3)).toString());
	}

	@Override
	protected void onResume() {
		if (mShService != null) {
			mShService.set_activity_handler(mhandler);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		if (mShService != null) {
			mShService.set_activity_handler(null);
		}
		// Cancelling on leave dismisses the progress dialog through onCancelled and skips the
		// timeout message.
		if (mTask != null) {
			mTask.cancel(true);
		}

		System.gc();
		super.onPause();
	}

	private void initView() {
		btnOn = (Button) findViewById(R.id.device_current_open);
		btnOff = (Button) findViewById(R.id.device_current_off);
		btnStop = (Button) findViewById(R.id.device_current_stop);
		btnLearn = (Button) findViewById(R.id.device_current_learn);
		btnSave = (Button) findViewById(R.id.device_current_save);
		tvState = (TextView)findViewById(R.id.new_add_device_state);
		deviceImg = (ImageView) findViewById(R.id.new_add_device_img);
		String mac = mDeviceData.zdmac;
	    // Char 1 of the mac selects the device picture, and the same char selects the command
	    // polarity in onClick.
	    deviceImg.setImageResource(Utils.getBigResidByDeivceType2(mac.charAt(1)));
		btnOn.setOnClickListener(this);
		btnOff.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnLearn.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		initTitle(mDeviceData.zdname);
	}

	private void initTitle(String name) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(name);
		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.device_current_open:
			// For types 0x90, 0xB0, 0x95 and 0xB5, on sends 0x80; for all others it sends 0x00.
			char type = mDeviceData.zdmac.charAt(1);
			// 这几种设备类型的开关命令相反
			if(type == (char) 0x90 || type == (char) 0xB0
				||	type == (char) 0x95 || type == (char) 0xB5){
				mDeviceData.zdcmd = (char)0x80;
				mShService.deviceExe(mDeviceData);
			}else{
			mDeviceData.zdcmd = 0x00;
			mShService.deviceExe(mDeviceData);
			}
			tvState.setText(R.string.on);
			break;
		case R.id.device_current_off:
			char type2 = mDeviceData.zdmac.charAt(1);
			if(type2 == (char) 0x90 || type2 == (char) 0xB0
				||	type2 == (char) 0x95 || type2 == (char) 0xB5){
				mDeviceData.zdcmd = 0x00;
				mShService.deviceExe(mDeviceData);
			}else{
				mDeviceData.zdcmd = (char)0x80;
				mShService.deviceExe(mDeviceData);
			}
			tvState.setText(R.string.off);
			break;
		case R.id.device_current_stop:
			// Stop is 0xFF for every type.
			mDeviceData.zdcmd = 0xFF;
			mShService.deviceExe(mDeviceData);
			tvState.setText(R.string.stop);
			break;
		case R.id.device_current_learn:
			// The handler is re-registered because a previous LearnTask's onPostExecute clears it.
			mShService.set_activity_handler(null);
			mShService.set_activity_handler(mhandler);
			isSuccess = false;
			mTask = new LearnTask();
			mTask.execute();

			break;
		case R.id.device_current_save:
			if (isSuccess) {
				addYesNoDialog();
			} else {
				showMessage(R.string.noSave);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 开启异步任务的时候调用，显示学习进度框
	 */
	private void createProgress() {

		pd.setMessage(getResources().getString(R.string.learning));
		pd.show();

	}

	/**
	 * 确认是否保存设备
	 */
	private void addYesNoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.sureSave)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Neither button leaves the screen itself; it moves on only when
								// mhandler receives message 25.
								mShService.deviceThirdAdd(mDeviceData, true);

							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mShService.deviceThirdAdd(mDeviceData, false);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 学习任务：发送学习命令后等待10秒
	 */
	private class LearnTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			createProgress();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Cancellation is checked only before the command is sent; after that, only an
			// interrupt ends the wait early.
			if (!this.isCancelled()) {
				try {
					mShService.deviceSecondAdd(mDeviceData);
					Thread.sleep(10000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// Reached only if no success message arrived within the 10 s. Clearing the handler
			// then drops later result messages until Learn is pressed again.
			showMessage(R.string.learnTimeOut);
			mShService.set_activity_handler(null);

			super.onPostExecute(result);
		}

	}

}
