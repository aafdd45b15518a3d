/*
 * Numeric code constants grouped in nested interfaces for scenes, rooms and device types.
 * Interface fields are implicitly public static final, so they are read as
 * IcConstants.SenceType.SENCE1 and can serve as switch case labels.
 */
package com.obmetra.main.util;

/**
 * 设备类型常量类
 * 
 */
public class IcConstants {

	/**
	 * Scene codes are one-based: each value equals the number in its name, from 0x01 to 0x09.
	 */
	public interface SenceType {
		int SENCE1 = 0x01;
		int SENCE2 = 0x02;
		int SENCE3 = 0x03;
		int SENCE4 = 0x04;
		int SENCE5 = 0x05;
		int SENCE6 = 0x06;
		int SENCE7 = 0x07;
		int SENCE8 = 0x08;
		int SENCE9 = 0x09;
	}
	
	/**
	 * Room codes start at 0x00, so each value is one less than its name: ROOM1 is 0 and ROOM7 is
	 * 6.
	 */
	public interface RoomType{
		int ROOM1 = 0x00;
		int ROOM2 = 0x01;
		int ROOM3 = 0x02;
		int ROOM4 = 0x03;
		int ROOM5 = 0x04;
		int ROOM6 = 0x05;
		int ROOM7 = 0x06;
	}
	
	/**
	 * Device codes are chars whose name suffix repeats the hex value, for example DEVICE8A is
	 * 0x8a. Because char is unsigned, values from 0x80 upward stay positive, whereas in a byte
	 * they would be negative.
	 */
	public interface DeviceType {
		char DEVICE0 = 0x00;
		char DEVICE1 = 0x01;
		char DEVICE2 = 0x02;
		char DEVICE3 = 0x03;
		char DEVICE4 = 0x04;
		char DEVICE5 = 0x05;
		char DEVICE6 = 0x06;
		char DEVICE7 = 0x07;
		char DEVICE8 = 0x08;
		char DEVICE9 = 0x09;
		/**
		 * DEVICEA is 0x0a, not 0xa0; DEVICEA0 holds 0xa0.
		 */
		char DEVICEA = 0x0a;
		char DEVICE11 = 0x11;
		char DEVICE12 = 0x12;
		char DEVICE21 = 0x21;
		char DEVICE22 = 0x22;
		char DEVICE23 = 0x23;
		char DEVICE31 = 0x31;
		char DEVICE32 = 0x32;
		char DEVICE33 = 0x33;
		char DEVICE34 = 0x34;
		char DEVICE41 = 0x41;
		char DEVICE42 = 0x42;
		char DEVICE43 = 0x43;
		char DEVICE44 = 0x44;
		char DEVICE45 = 0x45;
		char DEVICE46 = 0x46;
		char DEVICE51 = 0x51;
		char DEVICE52 = 0x52;
		char DEVICE53 = 0x53;
		char DEVICE54 = 0x54;
		char DEVICE61 = 0x61;
		char DEVICE71 = 0x71;
		char DEVICE72 = 0x72;
		char DEVICE73 = 0x73;
		char DEVICE74 = 0x74;
		char DEVICE75 = 0x75;
		char DEVICE76 = 0x76;
		char DEVICE77 = 0x77;
		/**
		 * From here the codes exceed 0x7f, so storing them in a byte needs a cast.
		 */
		char DEVICE80 = 0x80;
		char DEVICE81 = 0x81;
		char DEVICE82 = 0x82;
		char DEVICE83 = 0x83;
		char DEVICE84 = 0x84;
		char DEVICE85 = 0x85;
		char DEVICE86 = 0x86;
		char DEVICE87 = 0x87;
		char DEVICE88 = 0x88;
		char DEVICE89 = 0x89;
		char DEVICE8A = 0x8a;
		char DEVICE8B = 0x8b;
		char DEVICE8C = 0x8c;
		char DEVICE8D = 0x8d;
		char DEVICE8E = 0x8e;
		char DEVICE8F = 0x8f;
		char DEVICE90 = 0x90;
		char DEVICE91 = 0x91;
		char DEVICE92 = 0x92;
		char DEVICE93 = 0x93;
		char DEVICE94 = 0x94;
		char DEVICE95 = 0x95;
		char DEVICE96 = 0x96;
		char DEVICE97 = 0x97;
		char DEVICE98 = 0x98;
		char DEVICE99 = 0x99;
		char DEVICEA0 = 0xa0;
		char DEVICEA1 = 0xa1;
		char DEVICEA2 = 0xa2;
		char DEVICEA3 = 0xa3;
		char DEVICEA4 = 0xa4;
		char DEVICEA5 = 0xa5;
		char DEVICEA6 = 0xa6;
		char DEVICEA7 = 0xa7;
		char DEVICEA8 = 0xa8;
		char DEVICEA9 = 0xa9;
		char DEVICEAA = 0xaa;
		char DEVICEAB = 0xab;
		char DEVICEAC = 0xac;
		char DEVICEAD = 0xad;
		char DEVICEAE = 0xae;
		char DEVICEAF = 0xaf;
		char DEVICEB0 = 0xb0;
		char DEVICEB1 = 0xb1;
		char DEVICEB2 = 0xb2;
		char DEVICEB3 = 0xb3;
		char DEVICEB4 = 0xb4;
		char DEVICEB5 = 0xb5;
		char DEVICEB6 = 0xb6;

	}
	

	
}
