/*
 * Maps the tag type letters D, E and F to channel counts 2, 4 and 8 and tests whether a type is
 * one of them. getChannelByType returns -1 for any other letter.
 */
package com.obmetra.main.tag;

public class TagUtil {
	public static final char type44 = 'D';
	public static final char type45 = 'E';
	public static final char type46 = 'F';

	public static int getChannelByType(char type) {
		switch (type) {
		case type44:
			return 2;
		case type45:
			return 4;
		case type46:
			return 8;
		}
		return -1;
	}

	public static final boolean isInType(char type) {
		if (type == TagUtil.type44 || type == TagUtil.type45 || type == TagUtil.type46) {
			return true;
		}
		return false;
	}

}
