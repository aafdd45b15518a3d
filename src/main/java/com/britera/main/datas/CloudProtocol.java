/*
 * Builds and inspects byte frames for a cloud link. getDeclare and getSubscribe build fixed-layout
 * binary frames from a 6-byte app identifier and a 6-byte host identifier. encodeIsRouterData
 * wraps a payload in a 20-byte header and returns it as an ISO-8859-1 string, where each char
 * holds one byte. getDeclare copies both identifiers into static fields that encodeIsRouterData
 * reads later, so it must run before any payload is wrapped. The other methods convert between hex
 * text and bytes, and two of them share the static hexbuf.
 */
package com.britera.main.datas;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;

public class CloudProtocol {

	private static int BUFFER_LENTH = 1024;

	public final static String s_charset_iso88591 = "ISO-8859-1";

	/**
	 * Written only by getDeclare and read only by encodeIsRouterData; until getDeclare runs they
	 * keep their initial contents.
	 */
	private static byte[] mAppMac = new byte[6];
	private static byte[] mHostId = new byte[6];

	private static final int MAX_FRAME_LENTH = 1024;

	/**
	 * Three output bytes per item (two hex digits and a comma) for up to MAX_FRAME_LENTH items,
	 * plus one spare; both hex dump methods write here, so each call overwrites the previous
	 * contents.
	 */
	static byte[] hexbuf = new byte[MAX_FRAME_LENTH * 3 + 1];

	public static String encodeIsRouterData(String src, int msgtype) {
		String ret = null;
		byte[] srcbyte = null;
		try {
			// ISO-8859-1 maps each char below 256 to one byte, so the byte overload sees the same
			// values; if encoding fails, null is returned.
			srcbyte = src.getBytes(s_charset_iso88591);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (srcbyte != null) {
			ret = encodeIsRouterData(srcbyte, msgtype);
		}
		return ret;
	}

	public static String encodeIsRouterData(byte[] src, int msgtype) {
		// The header is 2 + 6 + 8 + 2 + 2 = 20 bytes, so the buffer is exactly header plus payload
		// and nothing is trimmed afterwards.
		byte[] buffer = new byte[src.length + 20];
		int pos = 0;
		buffer[pos++] = 0x00;
		buffer[pos++] = 0x03;
		System.arraycopy(mAppMac, 0, buffer, pos, 6);
		pos += 6;
		// msgtype 0 writes a 2-byte marker and the stored host id; any other value skips those 8
		// bytes, leaving them as allocated.
		if (msgtype == 0) {
			buffer[pos++] = 0x00;
			buffer[pos++] = 0x03;
			System.arraycopy(mHostId, 0, buffer, pos, 6);
			pos += 6;
		} else {
			pos += 8;
		}
		if (msgtype == 0) {
			buffer[pos++] = 0x00;
			buffer[pos++] = 0x00;
		} else {
			buffer[pos++] = 0x01;
			buffer[pos++] = 0x00;
		}
		int srclenth = src.length;
		// The payload length is written low byte first: 300 bytes gives 0x2C then 0x01; only the
		// low 16 bits are kept.
		buffer[pos++] = (byte) (srclenth & 0xff);
		buffer[pos++] = (byte) (srclenth >> 8);
		System.arraycopy(src, 0, buffer, pos, srclenth);
		pos += srclenth;
		String ret = null;
		try {
			// Decoding the whole buffer as ISO-8859-1 yields one char per byte, so callers can get
			// the exact bytes back with getBytes in the same charset.
			ret = new String(buffer, 0, buffer.length, s_charset_iso88591);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns a 14-byte frame: 8 fixed header bytes followed by the app id. The asserts throw
	 * AssertionFailedError unless both ids are 6 bytes.
	 */
	public static byte[] getDeclare(byte[] appmac, byte[] hostid) {
		byte[] buffer = new byte[64];
		Assert.assertTrue(appmac.length == 6);
		Assert.assertTrue(hostid.length == 6);
		System.arraycopy(appmac, 0, mAppMac, 0, 6);
		System.arraycopy(hostid, 0, mHostId, 0, 6);
		int pos = 0;
		buffer[pos++] = (byte) 0x01;
		buffer[pos++] = (byte) 0x01;
		buffer[pos++] = (byte) 0x00;
		buffer[pos++] = (byte) 0x00;
		buffer[pos++] = (byte) 0x08;
		buffer[pos++] = (byte) 0x00;
		buffer[pos++] = (byte) 0x00;
		buffer[pos++] = (byte) 0x03;
		System.arraycopy(appmac, 0, buffer, pos, 6);
		pos += 6;
		return mallocBytesFromBytes(buffer, 0, pos);
	}

	public static byte[] getSubscribe(byte[] appmac, byte[] hostid) {
		// The result is 22 bytes: the 8-byte header, the app id, a 2-byte marker and the host id;
		// unlike getDeclare, it does not store the ids.
		byte[] buffer = new byte[BUFFER_LENTH];
		Assert.assertTrue(appmac.length == 6);
		Assert.assertTrue(hostid.length == 6);
		int pos = 0;
		buffer[pos++] = (byte) 0x02;
		buffer[pos++] = (byte) 0x01;
		buffer[pos++] = (byte) 0x00;
		buffer[pos++] = (byte) 0x00;
		buffer[pos++] = (byte) 0x10;
		buffer[pos++] = (byte) 0x00;
		buffer[pos++] = (byte) 0x00;
		buffer[pos++] = (byte) 0x03;
		System.arraycopy(appmac, 0, buffer, pos, 6);
		pos += 6;
		buffer[pos++] = (byte) 0x00;
		buffer[pos++] = (byte) 0x03;
		System.arraycopy(hostid, 0, buffer, pos, 6);
		pos += 6;
		return mallocBytesFromBytes(buffer, 0, pos);
	}

	public static byte[] mallocBytesFromBytes(byte[] src, int offset, int count) {
		Assert.assertTrue(src != null);
		Assert.assertTrue(offset >= 0 && offset + count <= src.length);
		byte[] dst = new byte[count];
		System.arraycopy(src, offset, dst, 0, count);
		return dst;
	}

	public static String String2HexString(String src) {
		String ret = null;
		if (src != null) {
			// Input longer than 1024 chars is logged and cut to its first 1024.
			if (src.length() > MAX_FRAME_LENTH)
				Log.v("fanfan", "String2HexString 太长了不能打印 " + MAX_FRAME_LENTH);
			int i = 0;
			int length = Math.min(src.length(), MAX_FRAME_LENTH);
			for (i = 0; i < length; i++) {
				char c = src.charAt(i);
				// Each nibble becomes an ASCII digit (48 is '0') or an uppercase letter (65 is
				// 'A'), so 'A' (0x41) becomes "41,".
				char c1 = (char) (c >> 4);
				if (c1 >= 0 && c1 <= 9) {
					c1 = (char) (c1 + 48);
				} else if (c1 >= 10 && c1 < 16) {
					c1 = (char) ((c1 + 65) - 10);
				}
				hexbuf[i * 3] = (byte) c1;

				c1 = (char) (c & 0xf);
				if (c1 >= 0 && c1 <= 9) {
					c1 = (char) (c1 + 48);
				} else if (c1 >= 10 && c1 < 16) {
					c1 = (char) ((c1 + 65) - 10);
				}
				hexbuf[i * 3 + 1] = (byte) c1;
				hexbuf[i * 3 + 2] = ',';
			}
			// The output is three chars per input char, including a trailing comma; hexbuf is
			// large enough that the comparison always picks length * 3.
			ret = new String(hexbuf, 0, hexbuf.length > length * 3 ? length * 3
					: hexbuf.length);
		}
		return ret;
	}

	public static String Byte2HexString(byte[] bytebuffer, int offset,
			int length) // 字节打印16进制，仅用于调试
	{
		String ret = null;
		// Returns null for a null array or for a range that runs past its end; a valid length is
		// then capped at 1024 bytes.
		if (bytebuffer == null) {

		} else if (offset + length > bytebuffer.length) {

		} else {
			int i = 0;
			if (length > MAX_FRAME_LENTH)
				length = MAX_FRAME_LENTH;
			for (i = offset; i < offset + length; i++) {
				// Masking with 0xff makes the byte unsigned, so {0x0F, 0xA2} prints as "0F,A2,"
				// with no sign extension.
				int c = bytebuffer[i] & 0x000000ff;
				int c1 = c >> 4;
				if (c1 >= 0 && c1 <= 9) {
					c1 = c1 + 48;
				} else if (c1 >= 10 && c1 < 16) {
					c1 = (c1 + 65) - 10;
				} else {
					Assert.assertTrue(false);
				}
				hexbuf[(i - offset) * 3] = (byte) c1;

				c1 = c & 0xf;
				if (c1 >= 0 && c1 <= 9) {
					c1 = c1 + 48;
				} else if (c1 >= 10 && c1 < 16) {
					c1 = (c1 + 65) - 10;
				} else {
					Assert.assertTrue(false);
				}
				hexbuf[(i - offset) * 3 + 1] = (byte) c1;
				hexbuf[(i - offset) * 3 + 2] = ',';
			}
			try {
				ret = new String(hexbuf, 0,
						hexbuf.length > length * 3 ? length * 3 : hexbuf.length,
						s_charset_iso88591);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = "打印编码错误";
			}
		}
		return ret;
	}

	public static byte[] ConvertDeviceId2Bytes(String src) {
		// Only a 12-char string is accepted and gives 6 bytes; any other length returns null, and
		// a null string throws before the check.
		byte[] buffer = new byte[src.length() / 2];
		if (src.length() != 12)
			buffer = null;
		else {
			int i = 0;
			for (i = 0; i < src.length() / 2; i++) {
				byte b = (byte) 0;
				char c = src.charAt(i * 2);
				if (c >= '0' && c <= '9') {
					// Upper and lower case are both accepted. "0A" gives 0*16 + 10 = 10. For "FF",
					// 240 and then 15 are added into the byte, which wraps to -1 (0xFF).
					b += (byte) (c - '0') * 16;
				} else if (c >= 'A' && c <= 'F') {
					b += (byte) (c - 'A' + 10) * 16;
				} else if (c >= 'a' && c <= 'f') {
					b += (byte) (c - 'a' + 10) * 16;
				} else {
					Assert.assertTrue(false);
				}

				c = src.charAt(i * 2 + 1);
				if (c >= '0' && c <= '9') {
					b += c - '0';
				} else if (c >= 'A' && c <= 'F') {
					b += c - 'A' + 10;
				} else if (c >= 'a' && c <= 'f') {
					b += c - 'a' + 10;
				} else {
					Assert.assertTrue(false);
				}
				buffer[i] = b;
			}
		}
		return buffer;
	}

	public static String ConvertBytes2DeviceId(byte[] hmac) {
		String ret = null;
		// Inverse of ConvertDeviceId2Bytes with uppercase output: {0x0A, 0xFF, ...} starts "0AFF".
		// Any array that is not exactly 6 bytes returns null.
		if (hmac != null && hmac.length == 6) {
			byte[] buffer = new byte[6 * 2];
			int i = 0;
			for (i = 0; i < hmac.length; i++) {
				int c = hmac[i] & 0x000000ff;
				int c1 = c >> 4;
				if (c1 >= 0 && c1 <= 9) {
					c1 = c1 + 48;
				} else if (c1 >= 10 && c1 < 16) {
					c1 = (c1 + 65) - 10;
				} else {
					Assert.assertTrue(false);
				}
				buffer[i * 2] = (byte) c1;

				c1 = c & 0xf;
				if (c1 >= 0 && c1 <= 9) {
					c1 = c1 + 48;
				} else if (c1 >= 10 && c1 < 16) {
					c1 = (c1 + 65) - 10;
				} else {
					Assert.assertTrue(false);
				}
				buffer[i * 2 + 1] = (byte) c1;
			}
			try {
				ret = new String(buffer, 0, buffer.length, s_charset_iso88591);
			} catch (UnsupportedEncodingException e) {
				ret = "打印编码错误";
				e.printStackTrace();
			}
		}
		return ret;
	}
}
