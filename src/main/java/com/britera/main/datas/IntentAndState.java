/*
 * IntentAndState maps a device's MAC string to the Intent for its screen, and maps a type and
 * state value to the text that rows and control screens show. Both go through getDeviceType, which
 * reads the type from the first char, or from the second when the MAC starts with '"' or '#'.
 * getStatus reuses getState and swaps only the leading label. Every member is static, and no state
 * is kept between calls.
 */
package com.britera.main.datas;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.britera.main.R;
import com.britera.main.activity.device.BaiYeLianOnOffChActivity;
import com.britera.main.activity.device.BaiYeLianXingChActivity;
import com.britera.main.activity.device.ClothRackActivity;
import com.britera.main.activity.device.CommonLightActivity;
import com.britera.main.activity.device.CurrentXingChKaiHeActivity;
import com.britera.main.activity.device.CurtainKaiHeActivity;
import com.britera.main.activity.device.DeviceAirActivity;
import com.britera.main.activity.device.DeviceAvActivity;
import com.britera.main.activity.device.DeviceAwing;
import com.britera.main.activity.device.DeviceDvdActivity;
import com.britera.main.activity.device.DevicePushDriver;
import com.britera.main.activity.device.DeviceScreenActivity;
import com.britera.main.activity.device.DeviceTvActivity;
import com.britera.main.activity.device.JuanLianCurtainActivity;
import com.britera.main.activity.device.JuanLianOnOffActivity;
import com.britera.main.activity.device.OutletActivity;
import com.britera.main.activity.device.SeekBarActivity;
import com.britera.main.ic.room.NewDeviceActivity;
import com.britera.main.transf.DeviceTransfActivity;

public class IntentAndState {

	/**
	 * The screen that controls the device with this MAC, by its type (getDeviceType): the "add"
	 * row's MAC (empty, or type 0) opens NewDeviceActivity for the room, a converter's main unit
	 * its channels, every other device its control screen. The caller adds "startby" and the rest.
	 */
	public static Intent getIntent(Context context, String mac, char sceneId, int roomMask) {
		Intent intent = new Intent();
		// An empty MAC, or one whose first char is NUL, is the add row, so only the room mask
		// travels with it.
		if (TextUtils.isEmpty(mac) || mac.charAt(0) == 0) {
			intent.setClass(context, NewDeviceActivity.class);
			intent.putExtra("roommask", roomMask);
			return intent;
		}
		char first = mac.charAt(0);
		if ((first == '"' || first == '#') && mac.charAt(3) == 0) {
			intent.setClass(context, DeviceTransfActivity.class);
			intent.putExtra("mac", mac);
			intent.putExtra("sceneid", sceneId);
			intent.putExtra("roomId", roomMask);
			return intent;
		}
		char type = getDeviceType(mac);
		// Converter channels carry two-way motor types 0xA0-0xB6 beside the one-way 0x80-0x96.
		if (type >= 0xA0 && type <= 0xB6) {
			// For example, 0xB5 - 0x20 = 0x95 opens DeviceScreenActivity, and 0xB6 becomes 0x96,
			// ClothRackActivity.
			type -= 0x20;
		}
		Class<?> screen;
		// Char and hex labels share one space: '!' is 0x21, '1' is 0x31, '3' is 0x33 and 'u' is
		// 0x75.
		switch (type) {
		case 0x03: case 0x04:
			screen = JuanLianCurtainActivity.class;
			break;
		case 0x08: case 0x09: case 0x0A: case 0x8B:
			screen = BaiYeLianXingChActivity.class;
			break;
		case 0x82: case 0x83: case 0x84: case 0x88: case 0x94: case 0x99:
			screen = BaiYeLianOnOffChActivity.class;
			break;
		case 0x11:
			screen = CurrentXingChKaiHeActivity.class;
			break;
		case 0x12: case 0x80: case 0x8C:
			screen = CurtainKaiHeActivity.class;
			break;
		case 0x90:
			screen = DeviceAwing.class;
			break;
		case 0x95:
			screen = DeviceScreenActivity.class;
			break;
		case 0x96:
			screen = ClothRackActivity.class;
			break;
		case 0x74: case 0x93:
			screen = DevicePushDriver.class;
			break;
		case '!': case 'u':
			screen = OutletActivity.class;
			break;
		case '1': case '2':
			screen = CommonLightActivity.class;
			break;
		case '3': case '4':
			screen = SeekBarActivity.class;
			break;
		case 0x51:
			screen = DeviceTvActivity.class;
			break;
		case 0x52:
			screen = DeviceDvdActivity.class;
			break;
		case 0x53:
			screen = DeviceAvActivity.class;
			break;
		case 0x54:
			screen = DeviceAirActivity.class;
			break;
		default:
			// Other motors, receivers and drivers: open, close and stop.
			screen = JuanLianOnOffActivity.class;
			break;
		}
		intent.setClass(context, screen);
		return intent;
	}

	/**
	 * With isCmd set, the label becomes "cmd:", cmd replaces state and the delay is appended at
	 * the end. Otherwise the state label is followed by the value text. Unlike getIntent, no 0x20
	 * shift is applied here, so 0xB0, 0xB5 and 0xB6 are listed beside their one-way types.
	 */
	public static String getState(Resources res, char type, int cmd, int state, int delay, boolean isCmd) {
		StringBuilder builder = new StringBuilder();

		if (isCmd) {
			builder.append(res.getString(R.string.cmd)+":");
			state = cmd;
		} else {
			builder.append(res.getString(R.string.state));
		}
		if (type == 0x03 || type == 0x04 || type == 0x08 || type == 0x09 || type == 0x0A || type == 0x11
				|| type == '3' || type == '4') {
			// 0xFF reads as stop. Any other value is clamped to 0..100, so 120 gives "100%" and -5
			// gives "0%".
			if (state == 0xFF) {
				builder.append(res.getString(R.string.btn_stop));
			} else {
				if (state >= 100) {
					state = 100;
				} else if (state <= 0) {
					state = 0;
				}
				builder.append(state + "%");
			}
		} else if (type == '!' || type == '1' || type == '2' || type == 'u') {
			// 0 reads as on and any other value as off; the light screen sends cmd 0x00 to switch
			// on.
			if (state == 0) {
				builder.append(res.getString(R.string.on));
			} else {
				builder.append(res.getString(R.string.off));
			}
		} else if (type == 'T') {
			// bit 7 of the state carries the power flag
			int power = state >> 7 & 1;
			// Example: state 0x99 (153) has bit 7 set, so it gives on, then 153 & 0x7F = 25,
			// giving "on,25°C".
			if (power == 1) {
				builder.append(res.getString(R.string.on));
				builder.append(",");
				builder.append(state & 0x7F);
				builder.append("°C");
			} else if (power == 0) {
				builder.append(res.getString(R.string.off));
			}
		} else if (type == 0x90 || type == 0x95 || type == 0xB0 || type == 0xB5) {
			// For these types 128 means open and 0 closed. Any other value appends nothing,
			// leaving only the label.
			if (state == 128) {
				builder.append(res.getString(R.string.curtain_open_status));
			} else if (state == 0) {
				builder.append(res.getString(R.string.curtain_close_status));
			} else if (state == 0xFF) {
				builder.append(res.getString(R.string.btn_stop));
			}
		} else if (type == 0x96 || type == 0xB6) {
			// The clothes rack reverses the pair: 0 is open and 128 closed.
			if (state == 0) {
				builder.append(res.getString(R.string.curtain_open_status));
			} else if (state == 128) {
				builder.append(res.getString(R.string.curtain_close_status));
			} else if (state == 0xFF) {
				builder.append(res.getString(R.string.stop));
			} else {
				// Values 101 to 108 are the rack's modes; any other value appends nothing.
				switch (state) {
				case 101:
					builder.append(res.getString(R.string.cloth_rach_shine));
					break;
				case 102:
					builder.append(res.getString(R.string.cloth_rach_kill_on));
					break;
				case 103:
					builder.append(res.getString(R.string.cloth_rach_kill_off));
					break;
				case 104:
					builder.append(res.getString(R.string.cloth_rach_dry));
					break;
				case 105:
					builder.append(res.getString(R.string.cloth_rach_onetime));
					break;
				case 106:
					builder.append(res.getString(R.string.cloth_rach_twotime));
					break;
				case 107:
					builder.append(res.getString(R.string.cloth_rach_threetime));
					break;
				case 108:
					builder.append(res.getString(R.string.cloth_rach_fourtime));
					break;
				default:
					break;
				}
			}
		} else if (type == 0x99 || type == 0x8B) {
			// Listed codes name a fixed angle, a rotation or stop. Any other value shows as a
			// clamped percentage, so 33 gives "33%".
			switch (state) {
			case 0:
				builder.append(res.getString(R.string.curtain_open_status));
				break;
			case 32:
				builder.append(res.getString(R.string.on_0));
				break;
			case 34:
				builder.append(res.getString(R.string.on_35));
				break;
			case 36:
				builder.append(res.getString(R.string.on_65));
				break;
			case 38:
				builder.append(res.getString(R.string.on_90));
				break;
			case 40:
				builder.append(res.getString(R.string.on_135));
				break;
			case 42:
				builder.append(res.getString(R.string.on_180));
				break;
			case 128:
				builder.append(res.getString(R.string.curtain_close_status));
				break;
			case 131:
				builder.append(res.getString(R.string.rotate_left));
				break;
			case 132:
				builder.append(res.getString(R.string.rotate_right));
				break;
			case 162:
				builder.append(res.getString(R.string.rotate_upper));
				break;
			case 164:
				builder.append(res.getString(R.string.rotate_under));
				break;
			case 0xFF:
				builder.append(res.getString(R.string.btn_stop));
				break;
			default:
				if (state >= 100) {
					state = 100;
				} else if (state <= 0) {
					state = 0;
				}
				builder.append(state + "%");
				break;
			}
		} else {
			if (state == 0) {
				builder.append(res.getString(R.string.curtain_open_status));
			} else if (state == 128) {
				builder.append(res.getString(R.string.curtain_close_status));
			} else if (state == 0xFF) {
				builder.append(res.getString(R.string.btn_stop));
			}
		}

		// The delay is appended as the raw number with no unit.
		if (isCmd) {
			builder.append(" "+res.getString(R.string.delay));
			builder.append((delay));
		}
		return builder.toString();
	}

	public static String getStatus(Resources res, char devType, int state) {
		// isCmd is false, so the text starts with the state label, which is replaced by the
		// device-status label. A dimmer at 60 gives the device-status text followed by "60%".
		return getState(res, devType, 0, state, 0, false).replace(res.getString(R.string.state),
				res.getString(R.string.device_status));
	}

	public static char getDeviceType(String uid) {
		if (TextUtils.isEmpty(uid))
			return '\0';
		char temp = uid.charAt(0);
		if (temp == '"' || temp == '#') {
			return uid.charAt(1);
		}
		return temp;
	}
}
