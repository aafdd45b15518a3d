/*
 * Holds one timer's settings and converts its weekday bitmask. getRepeat expands the low seven
 * bits of timerWeekRepeat into one flag per day, repeat tells whether any day is set, setRepeat
 * writes flags back, and getTimeStr formats HH:MM.
 */
package com.britera.main.datas;

public class TimerInfo {
	public char timerID;// 定时ID
	public String timerName;// 定时器名称
	public char timerStatus;// 定时器状态
	public char timerWeekRepeat;// 周循环，每一位对应一周中的一天
	public char hour;// 时
	public char minute;// 分
	public char sceneId;

	public TimerInfo() {
	}

	/**
	 * Bit i maps to index i, so 0x05 gives true at indices 0 and 2; bits above 6 are ignored.
	 */
	public static boolean[] getRepeat(char weekrepeat) {
		boolean[] bRepeats = new boolean[7];
		for (int i = 0; i < 7; i++) {
			if (((weekrepeat >> i) & 1) == 0) {
				bRepeats[i] = false;
			} else {
				bRepeats[i] = true;
			}
		}
		return bRepeats;
	}

	public static boolean repeat(char weekrepeat) {
		boolean repeater = false;
		for (boolean week : getRepeat(weekrepeat)) {
			if (week) {
				repeater = true;
				break;
			}
		}
		return repeater;
	}

	/**
	 * Needs at least seven entries; each of bits 0 to 6 is set or cleared, leaving higher bits
	 * untouched.
	 */
	public void setRepeat(boolean[] bRepeats) {
		for (int i = 0; i < 7; i++) {
			if (bRepeats[i])
				timerWeekRepeat |= 1 << i;
			else
				timerWeekRepeat &= ~(1 << i);
		}
	}

	public static String getTimeStr(char hour, char minute) {// HH:MM
		StringBuilder time = new StringBuilder();
		if ((hour < 0) && (minute < 0))
			return "";
		// Pads single digits, so hour 7 and minute 5 give "07:05".
		if (hour < 10)
			time.append(0);
		time.append((int) hour);
		time.append(":");
		if (minute < 10)
			time.append(0);
		time.append((int) minute);
		return time.toString();
	}
}
