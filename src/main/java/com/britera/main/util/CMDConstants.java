package com.britera.main.util;

/**
 * Command codes are chars, which are unsigned, so 0xff fits without a cast.
 */
public class CMDConstants {
	
	public static final char CMD_LIGHT_OPEN  = 0x00;//灯开
	public static final char CMD_LIGHT_CLOSE = 0xff;//灯关
	
	public static final char CMD_CLOTH_RUCK_LIGHTING = 0x65;			// 晾衣服灯光
	public static final char CMD_CLOTH_RUCK_KILL_ON = 0x66;				// 晾衣服消毒开
	public static final char CMD_CLOTH_RUCK_KILL_OFF = 0x67;			// 晾衣服消毒关
	public static final char CMD_CLOTH_RUCK_DRY_DEFAULT = 0x68;			// 晾衣服烘干默认
	public static final char CMD_CLOTH_RUCK_DRY_ONE = 0x69;				// 晾衣服烘干1档
	public static final char CMD_CLOTH_RUCK_DRY_TWO = 0x6a;				// 晾衣服烘干2档
	public static final char CMD_CLOTH_RUCK_DRY_THREE = 0x6b;			// 晾衣服烘干3档
	public static final char CMD_CLOTH_RUCK_DRY_FOUR = 0x6c;			// 晾衣服烘干4档
								
	/**
	 * Curtain codes reuse the light values 0x00 and 0xff, so the target device decides which
	 * command is meant.
	 */
	public static final char CMD_CURTAIN_UP = 0x00;			// 窗帘打开
	public static final char CMD_CURTAIN_STOP = (char) 0xff;		// 窗帘停止
	public static final char CMD_CURTAIN_DOWN = 0x80;		// 窗帘关闭
	
	//空调指令
	public static final char AIR_CMD_POWER  = 145;//0x91 温控器开关
	public static final char AIR_MODE_ADD   = 146;//0x92 mode+
	public static final char AIR_MODE_DEL   = 147;//0x93 mode-
	public static final char AIR_TEMP_ADD   = 148;//0x94 温度+
	public static final char AIR_TEMP_DEL   = 149;//0x95 温度-
	public static final char AIR_SPEED_ADD  = 150;//0x96 速度加
	
	//TV指令
	public static final char TV_CMD_POWER = 145;//0x91 开关
	public static final char TV_CMD_MUTE  = 146;//0x92 M
	public static final char TV_CMD_SET   = 147;//0x93 SET
	public static final char TV_CMD_DOWN  = 148;//0x94 下
	public static final char TV_CMD_UP    = 149;//0x95 上
	public static final char TV_CMD_RIGHT = 150;//0x96 右
	public static final char TV_CMD_LEFT  = 151;//0x97 左
	public static final char TV_CMD_OK    = 152;//0x98 OK

}
