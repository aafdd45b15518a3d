package com.obmetra.main.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.dooya.idsdk.R;

public class StatusUtils {

	/**
	 * Builds a label such as "state50%" for a device type. In command mode it shows cmd instead
	 * and appends the delay.
	 */
	public static String getState(Resources res, char type, int cmd, int state, int delay, boolean isCmd) {
		StringBuilder builder = new StringBuilder();

		if (isCmd) {
			builder.append(res.getString(R.string.cmd)+":");
			// From here on every branch reads cmd through state, including the power bit for type
			// 'T'.
			state = cmd;
		} else {
			builder.append(res.getString(R.string.state));
		}
		if (type == 0x03 || type == 0x04 || type == 0x08 || type == 0x09 || type == 0x0A || type == 0x11
				|| type == '3' || type == '4') {
			// 0xFF must be tested before clamping, or stop would show as "100%".
			if (state == 0xFF) {
				builder.append(res.getString(R.string.btn_stop));
			} else {
				// Clamps to 0..100, so 150 prints "100%" and -5 prints "0%".
				if (state >= 100) {
					state = 100;
				} else if (state <= 0) {
					state = 0;
				}
				builder.append(state + "%");
			}
		} else if (type == '!' || type == '1' || type == '2' || type == 'u') {
			if (state == 0) {
				builder.append(res.getString(R.string.on));
			} else {
				builder.append(res.getString(R.string.off));
			}
		} else if (type == 'T') {
			// bit 7 of the state carries the power flag
			int power = state >> 7 & 1;
			// After the mask, power is always 0 or 1. For example, 0x80 gives on and 0x7F gives
			// off.
			if (power == 1) {
				builder.append(res.getString(R.string.on));
				builder.append(",");
				builder.append(cmd);
				builder.append("°C");
			} else if (power == 0) {
				builder.append(res.getString(R.string.off));
			}
		} else if (type == 0x90 || type == 0x95 || type == 0xB0 || type == 0xB5) {
			// Values other than 0, 128 and 0xFF append nothing, leaving only the label.
			if (state == 0) {
				builder.append(res.getString(R.string.curtain_open_status));
			} else if (state == 128) {
				builder.append(res.getString(R.string.curtain_close_status));
			} else if (state == 0xFF) {
				builder.append(res.getString(R.string.btn_stop));
			}
		} else if (type == 0x96 || type == 0xB6) {
			if (state == 0) {
				builder.append(res.getString(R.string.curtain_open_status));
			} else if (state == 128) {
				builder.append(res.getString(R.string.curtain_close_status));
			} else if (state == 0xFF) {
				builder.append(res.getString(R.string.stop));
			} else {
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
				// Unlisted values print as a clamped percentage, so 50 gives "50%" and 200 gives
				// "100%".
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

		if (isCmd) {
			builder.append(" "+res.getString(R.string.delay));
			builder.append((delay));
		}
		return builder.toString();
	}

	public static String getStatus(Resources res, char devType, int state) {
		// Outside command mode getState starts with the state label, which is swapped here for the
		// device-status label.
		return getState(res, devType, 0, state, 0, false).replace(res.getString(R.string.state),
				res.getString(R.string.device_status));
	}

	public static char getDeviceType(String uid) {
		if (TextUtils.isEmpty(uid))
			return '\0';
		char temp = uid.charAt(0);
		// A leading '"' or '#' is a prefix, and the type is the next character.
		if (temp == '"' || temp == '#') {
			return uid.charAt(1);
		}
		return temp;
	}
}
