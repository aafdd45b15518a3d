/*
 * Static date helpers: days in a month using the Gregorian leap-year rule, conversion between Date
 * and one fixed "yyyy:MM:dd-HH:mm:ss" text form, and the whole-day gap between two dates.
 */
package com.britera.main.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期类工具类
 */
public final class MarkDate {

	/**
	 * 获取月份天数
	 */
	public static int getMaxDay(int y, int m){
		//设置默认月天数30
		int maxDay = 30;
		//语句：判断是闰年
		boolean blnY = (y%4==0&&y%100!=0)||(y%400==0);
		// Month numbers not listed, including out-of-range ones such as 0 or 13, keep the default
		// 30; for y=1900, m=2 the result is 28, because 1900 is divisible by 100 but not by 400.
		switch(m){
			case 1:case 3:case 5:case 7:case 8:case 10:case 12:
				maxDay = 31;
				break;
			case 2:
				maxDay = blnY?29:28;
				break;
		}
		return maxDay;
	}
	
	/**
	 * 日期转化为字符串格式
	 */
	public static String formatDate(Date date){
		return new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault()).format(date);
	}
	
	/**
	 * 字符串格式转化为日期
	 */
	public static Date formatString(String str){
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd-HH:mm:ss", Locale.getDefault());
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			// Text that does not match the pattern gives null instead of an exception, so callers
			// must check the result.
			date = null;
		}
		return date;
	}
	
	/**
	 * 两个日期相隔多少天数
	 */
	public static long howManyDay(Date d1,Date d2){
		long time = d2.getTime()-d1.getTime();
		// Integer division truncates toward zero: a 36-hour gap gives 1, and d2 earlier than d1
		// gives a negative count.
		return time/(24*60*60*1000);
	}
	
	private MarkDate(){}
}
