/*
 * Shows and controls one socket device in a mode chosen by the prefix of the "startby" extra.
 * "roomDevice" switches the real device through ShService and mirrors its live status.
 * "sceneDeviceAdd" and "sceneDeviceEdit" only record an on/off command and a delay for the scene
 * held in mShService.myTempCreateScene. mIsFource holds the on state: on means command 0x00 and
 * off means 0xFF, and it drives the icon, the live commands and the stored scene command. In room
 * mode, onResume and service messages 80 and 23 call invalid(), which reloads the device by mask
 * and redraws.
 */
package com.obmetra.main.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.britera.main.R;
import com.obmetra.main.BaseActivity;
import com.obmetra.main.datas.DeviceInfo;
import com.obmetra.main.datas.ScreenZg;
import com.obmetra.main.datas.ShApplication;
import com.obmetra.main.datas.ShService;
import com.obmetra.main.scene.SceneDeviceAddActivity;

public class OutletActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * A value matching none of the three prefixes shows the socket as off and sends no commands,
	 * because every action checks a prefix.
	 */
	private String mStartby = null;
	/**
	 * Scene delay: 0 when adding, copied from the extras when editing, and edited through
	 * mEditDelay.
	 */
	private char mDelayTime = 0;
	private DeviceInfo mDeviceData = null;
	private ScreenZg mSceneData = null;
	/**
	 * Key for get_device; message 23 also compares it against the reported zdmac.
	 */
	private String mDeviceMask;
	private int mStatus;
	private Button leftBtn;
	private ShService mShService;
	private TextView titleContent;
	private ImageButton mIbLightIcon;
	/**
	 * True means on; the icon, light_open/light_close and getBteOk all read it.
	 */
	private boolean mIsFource = false;
	private Button mDeviceLightOk;
	private TextView mTextDeviceStatus;// 显示当前状态（开启/关闭）

	private TextView mTextDelay;
	private EditText mEditDelay;

	private char mCmd;// 压入命令

	final static char DEFAULT_CMD = 0x00;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_outlet);
		mIbLightIcon = (ImageButton) findViewById(R.id.ib_lights_icon);
		mShService = ((ShApplication) this.getApplication()).getShService();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mStartby = extras.getString("startby");
		mDeviceMask = extras.getString("devicemask");
		mDeviceData = mShService.get_device(mDeviceMask);
		if (mStartby.startsWith("roomDevice"))
		{
			// In room mode a zdstatus of 0 counts as on, the same rule invalid() applies later.
			mStatus = mDeviceData.zdstatus;
			if (mStatus == 0x00)
			{
				mIsFource = true;
			}
			else
			{
				mIsFource = false;
			}
		}
		else
		{
			mSceneData = mShService.myTempCreateScene;
			if (mStartby.startsWith("sceneDeviceAdd"))
			{
				mCmd = DEFAULT_CMD;
				mIsFource = true;
				mDelayTime = DEFAULT_CMD;
			}
			else if (mStartby.startsWith("sceneDeviceEdit"))
			{
				mCmd = extras.getChar("cmd");
				mDelayTime = extras.getChar("delaytime");
				// When editing, 0x00 means on and every other command, 0xFF included, means off.
				if (mCmd == DEFAULT_CMD)
				{
					mIsFource = true;
				}
				else if (mCmd == (char) 0xFF)
				{
					mIsFource = false;
				}
				else
				{
					mIsFource = false;
				}
			}

		}
		if (mIsFource)
		{
			mIbLightIcon.setBackgroundResource(R.drawable.device_socket_on);
		}
		else
		{
			mIbLightIcon.setBackgroundResource(R.drawable.device_socket_off);
		}

		initLayout();

		// The OK button is made visible only for the two scene modes.
		if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit"))
		{
			mDeviceLightOk.setVisibility(View.VISIBLE);
		}

	}

	private void initTitle(String title)
	{
		leftBtn = (Button) findViewById(R.id.btn_left);
		titleContent = (TextView) findViewById(R.id.tv_title_name);

		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		titleContent.setText(title);

		leftBtn.setOnClickListener(this);
	}

	private void initLayout()
	{
		mIbLightIcon.setOnClickListener(this);
		mDeviceLightOk = (Button) findViewById(R.id.device_light_ok);
		mDeviceLightOk.setOnClickListener(this);
		initTitle(mDeviceData.zdname);

		mTextDeviceStatus = (TextView) findViewById(R.id.device_status);
		mTextDelay = (TextView) findViewById(R.id.delay_name);
		mEditDelay = (EditText) findViewById(R.id.delaytime_edit);
		if (mStartby.startsWith("roomDevice"))
		{
			mEditDelay.setVisibility(View.GONE);
			mTextDelay.setVisibility(View.GONE);
			// Room mode hides the delay fields, and status 0 maps to the "on" text.
			int status = this.mStatus == 0 ? R.string.on : R.string.off;
			mTextDeviceStatus.setText(getResources().getString(R.string.device_status) + getResources().getString(status));
		}
		else
		{
			mTextDeviceStatus.setVisibility(View.GONE);
			// The delay is shown in decimal; for example, a char value of 5 becomes "5".
			mEditDelay.setText(Integer.toString((int) mDelayTime));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mShService.set_activity_handler(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mShService.set_activity_handler(mhandler);
		// Room mode reloads the device on every resume, so the screen matches the service's
		// current record.
		if (mStartby.startsWith("roomDevice"))
		{
			invalid();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			finish();
			break;
		case R.id.device_light_ok:
			getBteOk();
			break;
		case R.id.ib_lights_icon:
		{
			// A tap flips the state and icon at once; in room mode it also sends the command,
			// while scene modes store the choice until OK.
			if (mIsFource)
			{
				mIsFource = false;
				mIbLightIcon.setBackgroundResource(R.drawable.device_socket_off);
				light_close();
			}
			else
			{
				mIsFource = true;
				mIbLightIcon.setBackgroundResource(R.drawable.device_socket_on);
				light_open();
			}
			break;
		}
		}
	}

	public void setlight_on(int brightness)
	{
		if (mStartby.startsWith("roomDevice"))
		{
			// Builds a fresh DeviceInfo with only the room and address fields, so mDeviceData is
			// left unchanged.
			DeviceInfo e = new DeviceInfo();
			e.roomType = mDeviceData.roomType;
			e.roomIndex = mDeviceData.roomIndex;
			e.zdmac = mDeviceData.zdmac;
			mShService.setlight(e, brightness);
		}
	}

	public void light_open()
	{
		if (mStartby.startsWith("roomDevice"))
		{
			// Sends 0 to switch on; light_close sends 0xff. Both act only in room mode.
			DeviceInfo e = new DeviceInfo();
			e.zdcmd = 0;
			e.roomType = mDeviceData.roomType;
			e.roomIndex = mDeviceData.roomIndex;
			e.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(e);
		}
	}

	public void light_close()
	{
		if (mStartby.startsWith("roomDevice"))
		{
			DeviceInfo e = new DeviceInfo();
			e.zdcmd = (char) 0xff;
			e.roomType = mDeviceData.roomType;
			e.roomIndex = mDeviceData.roomIndex;
			e.zdmac = mDeviceData.zdmac;
			mShService.deviceExe(e);
		}
	}

	private void getBteOk()
	{
		if (mStartby.startsWith("sceneDeviceAdd") || mStartby.startsWith("sceneDeviceEdit"))
		{
			// For example, a socket left on stores command 0x00 and one left off stores 0xFF.
			char changCommand = mIsFource ? (char) 0x00 : (char) 0xFF;
			String delayinfo = mEditDelay.getText().toString();
			int num = 0;
			try
			{
				// Empty or non-numeric text leaves num at 0, so "abc" saves a delay of 0.
				num = Integer.valueOf(delayinfo);
			}
			catch (NumberFormatException e)
			{

			}
			// Only values above 255 are rejected, keeping the delay within one byte before the
			// char cast.
			if (num > 255)
			{
				this.showMessage(R.string.exceed_max_delay);
				return;
			}
			if (mStartby.startsWith("sceneDeviceAdd"))
			{
				DeviceInfo e = new DeviceInfo();
				e.zdcmd = changCommand;
				e.roomType = mDeviceData.roomType;
				e.roomIndex = mDeviceData.roomIndex;
				e.zdmac = mDeviceData.zdmac;
				e.delayTime = (char) num;
				// After adding, SceneDeviceAddActivity opens in "edit" mode for the same scene id;
				// the edit branch only updates and then finishes.
				mShService.sceneDeviceAdd(e, mSceneData.sceneId);
				Intent intent = new Intent(this, SceneDeviceAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("startby", "edit");
				bundle.putChar("sceneid", mSceneData.sceneId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (mStartby.startsWith("sceneDeviceEdit"))
			{
				DeviceInfo e = new DeviceInfo();
				e.zdcmd = changCommand;
				e.roomType = mDeviceData.roomType;
				e.roomIndex = mDeviceData.roomIndex;
				e.zdmac = mDeviceData.zdmac;
				e.delayTime = (char) num;
				mShService.sceneDeviceUpdate(e, mSceneData.sceneId);
			}
			finish();
		}
	}

	private void invalid()
	{
		mDeviceData = null;
		mDeviceData = mShService.get_device(mDeviceMask);
		// Reloads rather than reusing the old object, so status changes stored by the service show
		// up.
		this.mIsFource = mDeviceData.zdstatus == 0;
		if (mIsFource)
		{
			mIbLightIcon.setBackgroundResource(R.drawable.device_socket_on);
		}
		else
		{
			mIbLightIcon.setBackgroundResource(R.drawable.device_socket_off);
		}
		int status = mIsFource ? R.string.on : R.string.off;
		mTextDeviceStatus.setText(getResources().getString(R.string.device_status) + getResources().getString(status));
		// Requests a redraw of the icon and status text.
		mIbLightIcon.postInvalidate();
		mTextDeviceStatus.postInvalidate();
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			boolean flag = false;
			switch (msg.what)
			{
			// Message 80 refreshes room mode whatever its payload.
			case 80:
			{
				flag = mStartby.startsWith("roomDevice");
				break;
			}
			case 23:
			{
				// Message 23 refreshes only when its device's zdmac matches mDeviceMask; the
				// chained && stops before that check when the payload is null.
				DeviceInfo deviceStat = (DeviceInfo) msg.obj;
				flag = deviceStat != null;
				flag = flag && mDeviceMask.equals(deviceStat.zdmac);
				flag = flag && mStartby.startsWith("roomDevice");
				break;
			}
			}
			if (flag)
			{
				invalid();
			}
		}
	};

	public void onHidden(View view)
	{
		// Hides the soft keyboard opened for the delay field.
		inputManager.hideSoftInputFromWindow(mEditDelay.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
