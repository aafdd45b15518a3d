/*
 * Maps the three scene switch codes 'D', 'E' and 'F' to channels 2, 4 and 8. isInType tests for
 * these codes, and getChannelByType returns -1 for any other code.
 */
package com.britera.main.scene;

public class ScenceSwUtil {

	/**
	 * 场景操作：直接通断某生路
	 */
	public static final char type44 = 'D';
	public static final char type45 = 'E';
	public static final char type46 = 'F';

	public static final boolean isInType(char type) {
		if (type == type44 || type == type45 || type == type46)
			return true;
		else
			return false;
	}

	/**
	 * 根据类型获取对应的通道号
	 * 
	 * @return 通道号，未知类型返回-1
	 */
	public static int getChannelByType(char type) {
		int ch = -1;
		switch (type) {
		case 'D':
			ch = 2;
			break;
		case 'E':
			ch = 4;
			break;
		case 'F':
			ch = 8;
			break;
		}
		return ch;
	}

}
