/*
 * Maps a type character to a channel count: '#' gives 32, anything else 8.
 */
package com.obmetra.main.transf;

public class TUtil {
	public static final int getChannelNums(char t){
		int chanelnum = 8;
		if(t=='"'){
			chanelnum = 8;
		}else if(t=='#'){
			chanelnum = 32;
		}
		
		return chanelnum;
	}
}
