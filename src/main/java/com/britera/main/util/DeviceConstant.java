/*
 * Shared codes for device types, curtain commands, and remote-control buttons of AV, DVD and TV
 * devices, plus string command names for a TV. The three button groups each restart from 1, so the
 * same number names different buttons and has to be read together with the device type it is sent
 * for. Curtain commands are char values, while every other numeric constant here is an int.
 */
package com.britera.main.util;

public class DeviceConstant {

	/* 设备类型 */
	public static final int DEVICE_ARI = 0x01;
	/**
	 * Device types run consecutively from 0x01 up to 0x0E with no gaps.
	 */
	public static final int DEVICE_ORDINARY_LIGHT = 0x02;
	public static final int DEVICE_ADJUST_LIGHT = 0x03;
	public static final int DEVICE_CURTAIN = 0x04;
	public static final int DEVICE_SHUTTER = 0x05;
	public static final int DEVICE_SHUTTER_WINDOWN = 0x06;
	public static final int DEVICE_TV = 0x07;
	public static final int DEVICE_DVD = 0x08;
	public static final int DEVICE_SOUND = 0x09;
	public static final int DEVICE_REFRIGERATOR = 0x0A;
	public static final int DEVICE_WOOD_VENETIAN_BLINDS = 0x0B;
	/**
	 * The upper-case X is ordinary Java hex notation, so this is 12 like the surrounding values.
	 */
	public static final int DEVICE_OCC = 0X0C;
	public static final int DEVICE_SOFT_GAUZE = 0X0D;
	public static final int DEVICE_SOFT_GAUZE_STROKE_THAN = 0X0E;
	
	
	/* CMD 窗帘 */
	public static final char CMD_CURTAIN_ON = 0x00;			// 窗帘打开
	/**
	 * Close lies midway between open 0x00 and stop 0xff.
	 */
	public static final char CMD_CURTAIN_OFF = 0x80;		// 窗帘关闭
	public static final char CMD_CURTAIN_STOP = 0xff;		// 窗帘停止
	
	
	
	/* 类型 */
	public static final int CMD_AV_POWER_TYPE = 1;				// 开关
	/**
	 * AV button codes run consecutively from 1 to 25.
	 */
	public static final int CMD_AV_OK_TYPE = 2;					// OK	
	public static final int CMD_AV_CHADD_TYPE = 3;				// ch+
	public static final int CMD_AV_CHDEL_TYPE = 4;				// ch-
	public static final int CMD_AV_VOLDEL_TYPE = 5;				// vol-
	public static final int CMD_AV_VOLADD_TYPE = 6;				// vol+
	public static final int CMD_AV_MENU_TYPE = 7;				// menu	
	public static final int CMD_AV_SOUND_TYPE = 8;				// sound
	public static final int CMD_AV_INPUT_DEL_TYPE = 9;			// input-
	public static final int CMD_AV_INPUT_ADD_TYPE = 10;			// input+
	public static final int CMD_AV_SLEEP_TYPE = 11;				// sleep
	public static final int CMD_AV_DISPLAY_TYPE = 12;			// display
	public static final int CMD_AV_DVD_TYPE = 13;				// DVD
	public static final int CMD_AV_BD_TYPE = 14;				// BD
	public static final int CMD_AV_CD_TYPE = 15;				// CD
	public static final int CMD_AV_GAME_TYPE =16;				// game
	public static final int CMD_AV_VCR_TYPE = 17;				// vcr
	public static final int CMD_AV_TUNER_TYPE = 18;				// tuner
	public static final int CMD_AV_TUNER_DEL_TYPE = 19;			// tuner-
	public static final int CMD_AV_TUNER_Add_TYPE = 20;			// tuner+
	public static final int CMD_AV_PLAY_TYPE = 21;				// 播放
	public static final int CMD_AV_PAUSE_TYPE = 22;				// 暂停
	public static final int CMD_AV_STOP_TYPE = 23;				// 停止
	public static final int CMD_AV_MODE_TYPE = 24;				// mode
	public static final int CMD_AV_LEARN_TYPE = 25;				// learn
	/**
	 * DVD button codes restart at 1, so 1 here names the same button as CMD_AV_POWER_TYPE while 2
	 * differs: mute here, OK for AV.
	 */
	public static final int CMD_DVD_POWER_TYPE = 1;				// 开关
	public static final int CMD_DVD_MUTE_TYPE = 2;				// 静音
	public static final int CMD_DVD_MODE_TYPE = 3;				// 模式
	public static final int CMD_DVD_OK_TYPE = 4;				// OK
	public static final int CMD_DVD_UP_TYPE = 5;				// 上
	public static final int CMD_DVD_DOWN_TYPE = 6;				// 下	
	public static final int CMD_DVD_LEFT_TYPE = 7;				// 左
	public static final int CMD_DVD_RIGHT_TYPE = 8;				// 右
	public static final int CMD_DVD_POPUP_TYPE = 9;				// popup
	public static final int CMD_DVD_FORWARD_TYPE = 10;			// 快进
	public static final int CMD_DVD_BACKUP_TYPE = 11;			// 快退
	public static final int CMD_DVD_PLAY_TYPE = 12;				// 播放
	public static final int CMD_DVD_PREV_TYPE = 13;				// 上一个
	public static final int CMD_DVD_NEXT_TYPE = 14;				// 下一个
	public static final int CMD_DVD_PAUSE_TYPE = 15;			// 暂停
	public static final int CMD_DVD_STOP_TYPE = 16;				// 停止
	/**
	 * Slow forward and slow back keep separate codes, 17 and 18.
	 */
	public static final int CMD_DVD_SLOW_FORWARD_TYPE = 17;		// 慢放
	public static final int CMD_DVD_SLOW_BACKUP_TYPE = 18;		// 慢放
	public static final int CMD_DVD_CHANEL_TYPE = 19;			// 频道
	public static final int CMD_DVD_SUBTITLE_TYPE = 20;			// 字幕
	public static final int CMD_DVD_LOOP_TYPE = 21;				// 循环
	public static final int CMD_DVD_VOLUME_ADD_TYPE = 22;		// 音量+
	public static final int CMD_DVD_VOLUME_DEL_TYPE = 23;		// 音量-
	public static final int CMD_DVD_LEARN_TYPE = 24;			// learn
	
	
	/**
	 * TV button codes restart at 1 and share values with the AV and DVD groups.
	 */
	public static final int CMD_TV_POWER_TYPE = 1;				// 电源	
	public static final int CMD_TV_SOUND_TYPE = 2;				// 声音
	public static final int CMD_TV_MODE_TYPE = 3;				// 模式
	public static final int CMD_TV_CH_ADD_TYPE = 4;				// ch+
	public static final int CMD_TV_CH_DEL_TYPE = 5;				// ch-
	public static final int CMD_TV_VOL_ADD_TYPE = 6;			// vol+
	public static final int CMD_TV_VOL_DEL_TYPE = 7;			// vol-

	/**
	 * The TV group switches to hex notation but keeps counting on from 7, so 0x08 is 8.
	 */
	public static final int CMD_TV_KEY_MULTI_TYPE = 0x08;		// 多画面
	/**
	 * Digit keys are consecutive, so digit n has code n + 9: digit 5 is 0x0E, which is 14.
	 */
	public static final int CMD_TV_KEY_ZERO_TYPE = 0x09;		// 0
	public static final int CMD_TV_KEY_ONE_TYPE = 0x0A;			// 1
	public static final int CMD_TV_KEY_TWO_TYPE = 0x0B;			// 2
	public static final int CMD_TV_KEY_THREE_TYPE = 0x0C;		// 3
	public static final int CMD_TV_KEY_FOUR_TYPE = 0x0D;		// 4
	public static final int CMD_TV_KEY_FIVE_TYPE = 0x0E;		// 5
	public static final int CMD_TV_KEY_SIX_TYPE = 0x0F;			// 6
	public static final int CMD_TV_KEY_SEVEN_TYPE = 0x10;		// 7
	public static final int CMD_TV_KEY_EIGHT_TYPE = 0x11;		// 8
	public static final int CMD_TV_KEY_NINE_TYPE = 0x12;		// 9
	/**
	 * OK follows digit nine, and learn at 0x14 (20) closes the TV group.
	 */
	public static final int CMD_TV_OK_TYPE = 0x13;				// OK
	public static final int CMD_TV_KEY_LEARN_TYPE = 0x14;		// learn
	/* CMD 电视 */
	public final static String CMD_TV_POWER = "tv-power";
	/**
	 * Unlike the codes above, these TV commands are text names, not numbers.
	 */
	public final static String CMD_TV_MODE = "tv-mode";
	public final static String CMD_TV_CH_ADD = "tv-channel-add";
	public final static String CMD_TV_CH_DEL = "tv-channel-del";
	public final static String CMD_TV_VOL_ADD = "tv-volume-add";
	public final static String CMD_TV_VOL_DEL = "tv-volume-del";
	/**
	 * These two begin with upper-case "TV" while the others use "tv", so a case-sensitive string
	 * match must use them exactly as written.
	 */
	public final static String CMD_TV_FF = "TV-off";
	public final static String CMD_TV_ON = "TV-on";
	
}
