/*
 * Maps a device type to its channel count: 32 for type 0x23 and 8 for every other type.
 */
package com.britera.main.transf;

public class TUtil {
	/**
	 * 获取类型对应的通道数
	 */
	public static final int getChannelNums(char type) {
		int chanelnum=8;//获取通道数
		
		switch (type) {
		case (char) 0x22:
			chanelnum=8;
			break;
		case (char) 0x23:
			chanelnum=32;
			break;
		default:
			break;
		}
		return chanelnum;
	}
	
	
	
}
