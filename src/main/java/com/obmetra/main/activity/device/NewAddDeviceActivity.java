/*
 * Runs the learning flow for a device passed in as the serialized "device_temp" extra. The user
 * can send open, close and stop commands through the shared ShService, start a learning run, and,
 * after a successful run, confirm or decline saving. LearnTask shows a progress dialog, calls
 * deviceSecondAdd and waits ten seconds on a background thread. Meanwhile the service reports back
 * through mhandler, which is registered in onResume and cleared in onPause. Message 24 marks
 * success and cancels the task early; otherwise the run ends with a timeout message.
 */
package com.obmetra.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iosdialog.widget.AlertDialog;
import com.iosdialog.widget.ProgressDialog;
import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.transf.DeviceTransfActivity;

public class NewAddDeviceActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "NewAddDeviceActivity";
	/**
	 * Each open, close or stop tap overwrites zdcmd on this same object before passing it to
	 * deviceExe.
	 */
	private DeviceInfo mDeviceData = null;
	private ShService mShService;
	private TextView titleContent;
	private Button leftBtn;

	private Button btnOn;
	private Button btnOff;
	private Button btnStop;
	private Button btnLearn;
	private Button btnSave;

	private ImageView deviceImg;
	private TextView tvState;
	/**
	 * Set only by message 24 in mhandler and reset when a new learning run starts; the save button
	 * checks it.
	 */
	private boolean isSuccess = false;

	private ProgressDialog pd;
	/**
	 * Holds the most recent learning run; it is replaced on each learn tap and cancelled in
	 * onPause and on message 24.
	 */
	private LearnTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) this.getApplication()).getShService();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mDeviceData = (DeviceInfo) extras.getSerializable("device_temp");

		setContentView(R.layout.learn_device);
		initView();
		// One dialog is built here and reused by every run; it cannot be dismissed by the user, so
		// only LearnTask's onCancelled or onPostExecute closes it.
		pd = new ProgressDialog(NewAddDeviceActivity.this).builder().setJustinTip().setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		Log.i(TAG, (int) mDeviceData.zdmac.charAt(3) + "");

	}

	@Override
	protected void onResume()
	{
		if (mShService != null)
		{
			// Service messages reach this screen only between onResume and onPause.
			mShService.set_activity_handler(mhandler);
		}
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		if (mShService != null)
		{
			mShService.set_activity_handler(null);
		}
		if (mTask != null)
		{
			// cancel(true) interrupts the background sleep and routes the task to onCancelled,
			// which closes the progress dialog instead of showing the timeout message.
			mTask.cancel(true);
		}
		System.gc();
		super.onPause();
	}

	private void initView()
	{
		btnOn = (Button) findViewById(R.id.device_current_open);
		btnOff = (Button) findViewById(R.id.device_current_off);
		btnStop = (Button) findViewById(R.id.device_current_stop);
		btnLearn = (Button) findViewById(R.id.device_current_learn);
		btnSave = (Button) findViewById(R.id.device_current_save);
		tvState = (TextView) findViewById(R.id.new_add_device_state);
		deviceImg = (ImageView) findViewById(R.id.new_add_device_img);
		String zdmac = mDeviceData.zdmac;
		// The second character of zdmac picks the large image, and onClick uses the same character
		// to choose command bytes.
		char type = zdmac.charAt(1);
		int image = Utils.getBigResidByDeivceType2(type);

		deviceImg.setImageResource(image);

		btnOn.setOnClickListener(this);
		btnOff.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnLearn.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		initTitle(mDeviceData.zdname);

		// The listener removes itself on its first call, so the image size is logged once;
		// returning false skips that single draw pass.
		getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{

			@Override
			public boolean onPreDraw()
			{
				int width = deviceImg.getWidth();
				// 在onPreDraw中，可以获得ImageView的宽和高
				int height = deviceImg.getHeight();
				Log.d("test", width + ":" + height);
				getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 24:
			{
				showMessage(R.string.code_success);
				isSuccess = true;
				// Cancelling makes the task end in onCancelled, so the learn-timeout message from
				// onPostExecute is not shown after a success.
				mTask.cancel(true);
				break;
			}
			case 26:
			{
				showMessage(R.string.code_fails);
				break;
			}
			case 5:
			{
				showMessage(R.string.timeout);
				break;
			}
			case 25:
			{
				// Message 25 replaces this screen with DeviceTransfActivity; this is the only path
				// in this class that leaves after saving.
				Intent intent = new Intent(NewAddDeviceActivity.this, DeviceTransfActivity.class);
				NewAddDeviceActivity.this.startActivity(intent);
				NewAddDeviceActivity.this.finish();
				break;
			}
			}
		}
	};

	private void initTitle(String title)
	{
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);

		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);

		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.btn_left:
		{
			finish();
			break;
		}

		case R.id.device_current_learn:
		{
			// Re-registers this activity's handler before the run, so results from the new
			// learning attempt come here.
			mShService.set_activity_handler(null);
			mShService.set_activity_handler(mhandler);
			isSuccess = false;
			mTask = new LearnTask();
			mTask.execute();
			break;
		}

		case R.id.device_current_off:
		{
			char zdmac = mDeviceData.zdmac.charAt(1);
			// For the four listed type codes, close sends 0 and open sends 0x80; any other type
			// gets the reverse, e.g. a type outside the list closes with 0x80.
			if (zdmac == 0x90 || zdmac == 0xb0 || zdmac == 0x95 || zdmac == 0xb5)
			{
				mDeviceData.zdcmd = 0;
				mShService.deviceExe(mDeviceData);
			}
			else
			{
				mDeviceData.zdcmd = (char) 0x80;
				mShService.deviceExe(mDeviceData);
			}

			tvState.setText(R.string.curtain_close_status);
			break;

		}

		case R.id.device_current_open:
		{

			char zdmac = mDeviceData.zdmac.charAt(1);
			if (zdmac == 0x90 || zdmac == 0xb0 || zdmac == 0x95 || zdmac == 0xb5)
			{
				mDeviceData.zdcmd = (char) 0x80;
				mShService.deviceExe(mDeviceData);
			}
			else
			{
				mDeviceData.zdcmd = 0;
				mShService.deviceExe(mDeviceData);
			}
			tvState.setText(R.string.curtain_open_status);

			break;

		}

		case R.id.device_current_stop:
		{
			// Stop sends 0xff whatever the device type.
			mDeviceData.zdcmd = (char) 0xff;
			mShService.deviceExe(mDeviceData);
			tvState.setText(R.string.stop);
			break;
		}

		case R.id.device_current_save:
		{
			// Saving requires message 24 since the last learn tap; otherwise only a hint is shown.
			if (isSuccess)
			{
				this.addYesNoDialog();
			}
			else
			{
				showMessage(R.string.noSave);
			}
		}
		}
	}

	private class LearnTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			createProgress();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			if (!isCancelled())
			{
				try
				{
					mShService.deviceSecondAdd(mDeviceData);
					// The ten-second sleep is the learning window: if no success message cancels
					// the task within it, onPostExecute reports a timeout.
					Thread.sleep(10000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			pd.dismiss();
			showMessage(R.string.learnTimeOut);
			// After a timeout the handler is cleared, so later service messages are dropped until
			// the next learn tap or onResume.
			mShService.set_activity_handler(null);
			super.onPostExecute(result);
		}

	}

	private void createProgress()
	{
		pd.setMessage(getResources().getString(R.string.learning));
		pd.show();
	}

	private void addYesNoDialog()
	{
		// Both answers call deviceThirdAdd, with true for yes and false for no; the dialog itself
		// does not close the activity.
		new AlertDialog(NewAddDeviceActivity.this).builder()
				.setMessage(getString(R.string.sureSave))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mShService.deviceThirdAdd(mDeviceData, true);
					}
				}).setNegativeButton(getString(R.string.no), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mShService.deviceThirdAdd(mDeviceData, false);
					}
				}).show();
	}

}
