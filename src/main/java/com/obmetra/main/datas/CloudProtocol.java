/*
 * Builds and formats binary frames for cloud messaging. getDeclare and getSubscribe produce
 * fixed-length request messages, and encodeIsRouterData wraps any payload in a 20-byte header.
 * getDeclare stores the app MAC and host ID in static fields that encodeIsRouterData copies into
 * each frame, so it must run first or those header bytes stay zero. The remaining helpers convert
 * between bytes, comma-separated hex text and 12-digit device IDs, using ISO-8859-1 so each byte
 * maps to exactly one char.
 */
package com.obmetra.main.datas;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

public class CloudProtocol {
	
	private static final  String TAG = "CloudProtocol";
	private static final  int MAX_FRAME_LENTH = 1024;

    public final static String s_charset_iso88591 = "ISO-8859-1";
    private static int BUFFER_LENTH = 1024;

    /**
     * Filled only by getDeclare and read by encodeIsRouterData for the source MAC and host ID
     * fields.
     */
    private static byte[] mAppMac = new byte[6];
    private static byte[] mHostId = new byte[6];

    /**
     * Converts with ISO-8859-1 so each char up to 0xFF becomes one byte, then delegates to the
     * byte overload; returns null if the conversion fails.
     */
    public static String encodeIsRouterData(String s, int operation) {
		
		byte[] buf = null;
    	String content = null;
    	
		try {
			buf = s.getBytes(s_charset_iso88591);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (null!=buf) {
			content = encodeIsRouterData(buf, operation);
		}
		
		return content;
	}

	/**
     * 数据编码，转换到域名服务器。
     *
     * @param content 数据内容（不带域名服务器协议头）。
     * @param operation 操作类型：为 0 时写入主机 ID 并发往域名服务器，其他值发往流服务器。
     *  
     * @return 返回转码后的字符串。 
     */
    public static String encodeIsRouterData(byte[] content, int operation) {
        // The header takes bytes 0..19 and the payload follows, so 5 content bytes give a 25-byte
        // frame; when operation is not 0, bytes 8..15 stay zero.
        byte[] frame = new byte[content.length + 20];

        // 版本号。
        frame[0] = 0x00;
        frame[1] = 0x03;

        // 源MAC地址。
        System.arraycopy(mAppMac, 0, frame, 2, 6);

        // 主机 ID。
        if (operation == 0) {
            frame[8] = 0x00;
            frame[9] = 0x03;
            System.arraycopy(mHostId, 0, frame, 10, 6);
        }

        // 目的服务类型。
        if (operation == 0) {
            // 服务器类型：域名服务器。
            frame[16] = 0x00;
            frame[17] = 0x00;
        } else {
            // 服务器类型：流服务器。
            frame[16] = 0x01;
            frame[17] = 0x00;
        }

        // 数据长度。
        frame[18] = (byte)(content.length & 0xFF);
        frame[19] = (byte)(content.length >> 8);

        // 数据内容。
        System.arraycopy(content, 0, frame, 20, content.length);

		String strToIsrouter = null;
		try {
			strToIsrouter = new String(frame, 0, frame.length, s_charset_iso88591);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return strToIsrouter;
    }
    
	/**
	 * Besides building the message, records both IDs for later encodeIsRouterData calls; the
	 * asserts throw unless each array holds exactly 6 bytes.
	 */
	public static byte[] getDeclare(byte[] dwCam, byte[] dwMyId) {
		byte[] buffer = new byte[64];
		
		Assert.assertTrue(dwCam.length==6);
		Assert.assertTrue(dwMyId.length==6);
		
		System.arraycopy(dwCam, 0, mAppMac, 0, 6);
		System.arraycopy(dwMyId, 0, mHostId, 0, 6);
		
		// Message ID
		buffer[0] = 0x01;
		buffer[1] = 0x01;
		
		// Sequence Number
		buffer[2] = 0x00;
		buffer[3] = 0x00;
		
		// Message Data Length: 8
		buffer[4] = 0x08;
		buffer[5] = 0x00;
		
		// Version: 3
		buffer[6] = 0x00;
		buffer[7] = 0x03;
		
		// Camera_MAC
		System.arraycopy(dwCam, 0, buffer, 8, 6);
		
		// Keeps the 8 header bytes plus the 6-byte MAC and drops the rest of the 64-byte scratch
		// buffer.
		return mallocBytesFromBytes(buffer, 0, 14);
	}
	
	public static byte[] getSubscribe(byte[] dwCam, byte[] dwMyId) {
		byte[] buffer = new byte[BUFFER_LENTH];

		Assert.assertTrue(dwCam.length==6);
		Assert.assertTrue(dwMyId.length==6);
		
		// Message ID
		buffer[0] = 0x02;
		buffer[1] = 0x01;
		
		// Sequence Number
		buffer[2] = 0x00;
		buffer[3] = 0x00;
		
		// Message Data Length: 16
		buffer[4] = 0x10;
		buffer[5] = 0x00;
		
		// Version: 3
		buffer[6] = 0x00;
		buffer[7] = 0x03;
		
		// Source Camera_MAC
		System.arraycopy(dwCam, 0, buffer, 8, 6);
		
		// Version: 3
		buffer[14] = 0x00;
		buffer[15] = 0x03;
		
		// Destination Camera_MAC
		System.arraycopy(dwMyId, 0, buffer, 16, 6);
		
		// 22 bytes: 8-byte header, source MAC, 2-byte version, destination ID.
		return mallocBytesFromBytes(buffer, 0, 22);
	}
	
	/**
	 * Returns a new array of iLen bytes starting at iPos; the asserts reject a null buffer, a
	 * negative start or a range past the end.
	 */
	public static byte[] mallocBytesFromBytes(byte[] ucBuf, int iPos, int iLen)
	{
		Assert.assertTrue(ucBuf!=null);
		Assert.assertTrue((iPos>=0 && iPos+iLen<=ucBuf.length));
		
		byte[] pucNew = new byte[iLen];
		System.arraycopy(ucBuf, iPos, pucNew, 0, iLen);
		return pucNew;
	}

	/**
	 * Each char becomes two uppercase hex digits and a comma, so "A" (0x41) gives "41,"; input
	 * longer than MAX_FRAME_LENTH is only logged, not rejected.
	 */
	public static String String2HexString(String s) {
		
		if (null==s) {
			return null;
		}
		if (s.length()>MAX_FRAME_LENTH) {
			Log.v("fanfan", "String2HexString \u032b\ufffd\ufffd\ufffd\u02f2\ufffd\ufffd\u0734\ufffd\u04e1 " + MAX_FRAME_LENTH);
		}
		if (hexbuf.length < 3*s.length()) {
			hexbuf = new byte[3*s.length()];
		}
		
		char high;
		char low;
		int i;
		for (i=0; i<s.length(); i++) {
			char c = (char) s.charAt(i);
			
			high = (char)(c>>4);
			if ( (high>=0) && (high<=9) ) {
				high += 0x30;
			} else if ((high>=10) && (high<16)) {
				high = (char) (high - 0x0A + 0x41);
			}
			hexbuf[ 3*i ] = (byte) high;
			
			low = (char)(c & 0x0F);
			if ( (low>=0) && (low<=9) ) {
				low += 0x30;
			} else if ((low>=10) && (low<16)) {
				low = (char) (low - 0x0A + 0x41);
			}
			hexbuf[ 3*i+1 ] = (byte) low;
			
			hexbuf[3*i+2] = ',';
		}
		
		return new String(hexbuf, 0, 3*i);
	}
    /**
     * Scratch buffer shared by both hex formatters; it is replaced by a larger one when three
     * bytes per input unit do not fit, and it never shrinks.
     */
    static byte[] hexbuf = new byte[3072+1];
    
	/**
	 * Masks each byte to 0..255 so byte -1 prints as "FF,"; returns null for a null array or a
	 * range past its end, and an empty string when count is 0.
	 */
	public static String Byte2HexString(byte[] bytes, int position, int count) {
		
		if (bytes==null) {
			return null;
		}
		if (position+count>bytes.length) {
			return null;
		}
		if (hexbuf.length < 3*count) {
			hexbuf = new byte[3*count];
		}
		
		int i;
		char high;
		char low;
		char c;
		for (i=position; i<position+count; i++) {
			c = (char)(bytes[i]&0xff);
			
			high = (char)(c>>4);
			if ( (high>=0) && (high<=9) ) {
				high += 0x30;
			} else if ((high>=10) && (high<16)) {
				high = (char) (high - 0x0A + 0x41);
			} else {
				Assert.assertTrue(false);
			}
			hexbuf[ 3*(i-position) ] = (byte) high;
			
			low = (char)(c & 0x0F);
			if ( (low>=0) && (low<=9) ) {
				low += 0x30;
			} else if ((low>=10) && (low<16)) {
				low = (char) (low - 0x0A + 0x41);
			} else {
				Assert.assertTrue(false);
			}
			hexbuf[ 3*(i-position)+1 ] = (byte) low;
			
			hexbuf[ 3*(i-position)+2 ] = ',';
		}
		String ret = "";
		try {
			ret = new String(hexbuf, 0, (i-position)*3, s_charset_iso88591);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "character coding error.");
		}
		
		return ret;

	}
	
	/**
	 * Accepts upper- or lowercase digits; any length other than 12 returns null, and a non-hex
	 * digit fails the assert and throws.
	 */
	public static byte[] ConvertDeviceId2Bytes(String hex) {
		int i;
		short high, low;
		byte[] macAddress = new byte[hex.length()/2];
		
		if(hex.length()!=12)
			return null;
		
		for (i=0; i<hex.length()/2; i++) {
			char c = hex.charAt(i*2);
			if ( (c>=0x30) && (c<=0x39) ) {
				c -= 0x30;
				high = (short) (0x10*c);
			} else if ((c>=0x41) && (c<=0x46)) {
				c -= 0x41;
				high = (short) (0x10*(c+0x0A));
			} else if ((c>=0x61) && (c<=0x66)) {
				c -= 0x61;
				high = (short) (0x10*(c+0x0A));
			} else {
				Assert.assertTrue(false);
				high = 0;
			}
			
			c = hex.charAt(i*2+1);
			if ( (c>=0x30) && (c<=0x39) ) {
				c -= 0x30;
				low = (short) c;
			} else if ((c>=0x41) && (c<=0x46)) {
				c -= 0x41;
				low = (short) (c+0x0A);
			} else if ((c>=0x61) && (c<=0x66)) {
				c -= 0x61;
				low = (short) (c+0x0A);
			} else {
				Assert.assertTrue(false);
				low = 0;
			}
			
			// high already holds the first digit times 16, so "1b" gives 0x10 + 0x0B = 0x1B.
			macAddress[i] = (byte)(high + low);
		}
		return macAddress;
	}

	/**
	 * Returns null unless given exactly 6 bytes; otherwise yields 12 uppercase hex digits with no
	 * separators, so 0x1B becomes "1B".
	 */
	public static String ConvertBytes2DeviceId(byte[] macAddress) {
		
		if (macAddress==null) {
			return null;
		}
		if (macAddress.length!=6) {
			return null;
		}
		
		int i;
		byte[] charArr = new byte[12];
		int c;
		for (i=0; i<macAddress.length; i++) {
			c = macAddress[i]&0xff;
			
			short high = (short) (c >> 4);
			if ((high >= 0) && (high <= 9)) {
				high += 0x30;
			} else if ((high >= 10) && (high < 16)) {
				high = (short) (high - 0x0A + 0x41);
			} else {
				Assert.assertTrue(false);
			}
			charArr[2 * i] =  (byte) high;
			
			short low = (short) (c & 0x0F);
			if ( (low>=0) && (low<=9) ) {
				low += 0x30;
			} else if ((low>=10) && (low<16)) {
				low = (short) (low - 0x0A + 0x41);
			} else {
				Assert.assertTrue(false);
			}
			charArr[ 2*i+1 ] = (byte) low;
		}
		String ret = "";
		try {
			ret = new String(charArr, 0, i*2, s_charset_iso88591);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "character coding error.");
		}
		
		return ret;
	}

	
}
