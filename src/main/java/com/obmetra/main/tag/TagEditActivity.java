/*
 * Lets the user choose a scene for a tag device and send it to the service, either as a new device
 * or as an edit of an existing one. onCreate reads the tag from the intent extras. Tapping the
 * image opens TimerSceneActivity, and the chosen scene id is written into the second character of
 * the device's zdmac. The learn button starts an eight-second LearnTask with a progress dialog and
 * sends tagSet or deviceSecondAdd. Replies come back through mhandler, and the isOwn, isSucc and
 * isTimeOut flags tie them to this screen's request and to whether its wait has run out.
 */
package com.obmetra.main.tag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.datas.Utils;
import com.obmetra.main.timer.TimerSceneActivity;

public class TagEditActivity extends BaseActivity implements View.OnClickListener {
	private DeviceInfo mDeviceData = null;
	private ImageView deviceImg;
	private Button btnLearn;
	private Button leftBtn;
	private TextView titleContent;
	private static final int RESULT_SCENCE = 1;
	private char scenceId = 0;
	private ShService mShService;
	private boolean isEdit;
	private boolean isNewSceneAdded = false;
	private String parentMac;
	public boolean isTimeOut;
	private ProgressDialog pd;
	private LearnTask mTask;
	private boolean isSucc;
	private boolean isOwn;

	/**
	 * Codes 24, 25 and 106 act only on replies to a request this screen started, as tracked by
	 * isOwn and isSucc.
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Acts on code 24 only while the wait is still running and this screen owns the
			// request. It stops the timer, asks whether to save, and arms isSucc so the next code
			// 25 counts as the result of that answer.
			case 24:
				if (!isTimeOut && isOwn) {
					mTask.cancel(true);
					addYesNoDialog();
					isOwn = false;
					isSucc = true;
				}
				break;
			case 25:
				// The screen closes only when the reported device's first zdmac character is one
				// of the TagUtil types, and isSucc is cleared either way so later 25s are ignored.
				if (isSucc) {
					mTask.cancel(true);
					DeviceInfo dev = (DeviceInfo) msg.obj;
					char type = dev.zdmac.charAt(0);
					if (TagUtil.isInType(type)) {
						finish();
					}
					isSucc = false;
				}
				break;
			case 26:
				showMessage(R.string.code_fails);
				break;
			case 5:
				showMessage(R.string.timeout);
				break;
			// Code 106 carries a zdmac in msg.obj. The parent's transfer channels are refreshed
			// first, then the first unit whose fourth zdmac character matches takes the new zdmac.
			case 106:
				{
					String delMac = (String) msg.obj;
					DeviceInfo dev = mShService.get_device(parentMac);
					mShService.refreshTransChannels(dev);
					if (delMac == null) {
						return;
					}
					if (dev.transf_unit_list == null) {
						return;
					}
					int unitSize = dev.transf_unit_list.size();
					for (int i = 0; i < unitSize; i++) {
						DeviceInfo unit = dev.transf_unit_list.get(i);
						if (unit.zdmac.charAt(3) == delMac.charAt(3)) {
							unit.zdmac = delMac;
							break;
						}
					}
					// Cancelling the timer first stops its timeout toast from showing when this
					// screen's own request closes it.
					if (isOwn) {
						mTask.cancel(true);
						isOwn = false;
						finish();
					}
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it is already set while BaseActivity's onCreate runs.
		mActivity = this;
		super.onCreate(savedInstanceState);
		mShService = ((ShApplication) getApplication()).getShService();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The edit path uses an existing DeviceInfo plus its "parent" mac, and the new path builds
		// one from the "mac" extra with an empty name. Either way scenceId is the second zdmac
		// character and stays the original scene.
		isEdit = bundle.getBoolean("edit", false);
		if (isEdit) {
			mDeviceData = (DeviceInfo) bundle.getSerializable("device");
			scenceId = mDeviceData.zdmac.charAt(1);
			parentMac = bundle.getString("parent");
		} else {
			mDeviceData = new DeviceInfo();
			mDeviceData.zdmac = bundle.getString("mac");
			scenceId = mDeviceData.zdmac.charAt(1);
			mDeviceData.zdname = "";
		}
		setContentView(R.layout.tag_edit);
		initView();
		// One dialog is shared by every LearnTask, and touches outside it do not dismiss it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onResume() {
		// The handler is registered only while the activity is visible, and onPause clears it and
		// cancels any running wait.
		if (mShService != null)
			mShService.set_activity_handler(mhandler);
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mShService != null)
			mShService.set_activity_handler(null);
		if (mTask != null) {
			mTask.cancel(true);
		}
		super.onPause();
	}

	private void initView() {
		btnLearn = (Button) findViewById(R.id.device_current_learn);
		deviceImg = (ImageView) findViewById(R.id.new_add_device_img);
		deviceImg.setOnClickListener(this);
		btnLearn.setOnClickListener(this);
		// For a nonzero scene id, the first matching entry sets the title and icon and returns.
		// Each non-matching entry before it sets the default icon and "new tag" title, and these
		// stay when nothing matches.
		if (scenceId != 0) {
			for (ScreenZg m : mShService.myScreenzglist) {
				if (m.sceneId == scenceId) {
					initTitle(m.zgname);
					deviceImg.setImageResource(Utils.getSenceBigIconByType(m.sceneAttr));
					return;
				} else {
					deviceImg.setImageResource(R.drawable.scene_photo);
					initTitle(getResources().getString(R.string.new_tag));
				}
			}
		} else {
			deviceImg.setImageResource(R.drawable.scene_photo);
			initTitle(getResources().getString(R.string.new_tag));
			// The learn button label is set only when the scene id is 0.
			if (isEdit) {
				btnLearn.setText(getResources().getString(R.string.tag_learn_set));
			} else
				btnLearn.setText(getResources().getString(R.string.learn));
		}
	}

	/**
	 * Runs again whenever a scene is chosen, looking up the title views and rebinding the back
	 * button each time.
	 */
	private void initTitle(String title) {
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);
		leftBtn.setOnClickListener(this);

	}

	private void addYesNoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Either answer calls deviceThirdAdd, with true for yes and false for no, and the dialog
		// cannot be dismissed without an answer.
		builder.setMessage(R.string.sureSave).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mShService.deviceThirdAdd(mDeviceData, true);
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mShService.deviceThirdAdd(mDeviceData, false);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.device_current_learn:
			// Clearing then setting puts mhandler back in the service's handler slot before a
			// request is sent.
			mShService.set_activity_handler(null);
			mShService.set_activity_handler(mhandler);
			// isOwn marks the coming replies as belonging to this request, and isTimeOut is reset
			// from any earlier wait.
			isOwn = true;
			isTimeOut = false;
			if (isEdit) {
				// The set is sent only when the chosen scene differs from the one the tag was
				// opened with.
				if (mDeviceData.zdmac.charAt(1) != scenceId) {
					mTask = new LearnTask();
					// execute() runs onPreExecute at once, so the progress dialog is showing
					// before the request goes out.
					mTask.execute();
					mShService.tagSet(mDeviceData);
				} else {
					showMessage(R.string.tag_exit);
				}
			} else {
				// isNewSceneAdded is set only in onActivityResult, so a new tag needs a scene
				// chosen first.
				if (isNewSceneAdded) {
					mTask = new LearnTask();
					mTask.execute();
					mShService.deviceSecondAdd(mDeviceData);
				} else
					Toast.makeText(this, R.string.tag_no_scen_tip, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.new_add_device_img:
			// 选择面板图标
			Intent senceintent = new Intent(this, TimerSceneActivity.class);
			Bundle bun = new Bundle();
			if (isEdit)
				bun.putChar("sceneid", mDeviceData.zdmac.charAt(1));
			bun.putString("by", "tag");
			senceintent.putExtras(bun);
			startActivityForResult(senceintent, RESULT_SCENCE);
			break;
		case R.id.btn_left:
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_SCENCE && resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			ScreenZg result_scence = (ScreenZg) b.getSerializable("scence");
			// Choosing the original scene changes nothing. Otherwise only the first four zdmac
			// characters are kept, so zdmac must have at least four, and the second is replaced;
			// for example "D1ab" with scene '3' becomes "D3ab".
			if (result_scence.sceneId != scenceId) {
				deviceImg.setImageResource(Utils.getSenceBigIconByType(result_scence.sceneAttr));
				initTitle(result_scence.zgname);
				char[] result = new char[4];
				mDeviceData.zdmac.getChars(0, 4, result, 0);
				result[1] = result_scence.sceneId;
				mDeviceData.zdmac = new String(result);
				isNewSceneAdded = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void createProgress() {
		pd.setMessage(getResources().getString(R.string.tag_set));
		pd.show();
	}

	/**
	 * Acts only as an eight-second timer and sends nothing itself.
	 */
	private class LearnTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			createProgress();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					// cancel(true) interrupts this sleep, and the task then ends through
					// onCancelled.
					Thread.sleep(8000);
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
			showMessage(R.string.tagTimeOut);
			// isTimeOut makes a late code 24 be ignored, and the handler is detached from the
			// service.
			isTimeOut = true;
			mShService.set_activity_handler(null);
			super.onPostExecute(result);
		}

	}

}
