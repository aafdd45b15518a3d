/*
 * Fills caller-supplied lists with sample users, rooms, devices, scenes and timers parsed from
 * hard-coded semicolon-separated records, then prints each entry to standard output. Device and
 * scene records carry an address as four comma-separated hex pairs. stringMac2HexMac packs these
 * into a 4-char string, and String2HexString turns them back into hex for printing. Each read
 * method appends without clearing, so its print loop also lists entries that were already in the
 * list. Numeric fields are parsed with Integer.valueOf and masked to 0..255 before being stored as
 * char.
 */
package com.britera.main.datas;

import com.britera.main.ic.model.AccountModle;
import com.britera.main.ic.model.RoomModle;

import java.util.ArrayList;

public class Demo {
	/**
	 * Holds three chars per converted char; its 385 slots fit inputs of up to 128 chars, and no
	 * length cap is applied here.
	 */
	static char[] hexbuf = new char[64 * 6 + 1];

	/**
	 * Each char becomes two uppercase hex digits and a comma: the address packed from
	 * "01,01,01,63" prints as "01,01,01,63,".
	 */
	public static String String2HexString(String src) {
		String ret = null;
		if (src != null) {
			int i = 0;
			for (i = 0; i < src.length(); i++) {
				char c = src.charAt(i);
				char c1 = (char) (c >> 4);
				if (c1 >= 0 && c1 <= 9) {
					c1 = (char) (c1 + 48);
				} else if (c1 >= 10 && c1 < 16) {
					c1 = (char) ((c1 + 65) - 10);
				}
				hexbuf[i * 3] = c1;

				c1 = (char) (c & 0xf);
				if (c1 >= 0 && c1 <= 9) {
					c1 = (char) (c1 + 48);
				} else if (c1 >= 10 && c1 < 16) {
					c1 = (char) ((c1 + 65) - 10);
				}
				hexbuf[i * 3 + 1] = c1;
				hexbuf[i * 3 + 2] = ',';
			}
			ret = new String(hexbuf, 0, i * 3);
		}
		return ret;
	}

	public static String stringMac2HexMac(String attr) {
		/* 11,22,33,44转换为0x11 0x22 0x33 0x44 */
		String[] hexmac = attr.split(",");
		char[] mac = new char[4];
		for (int i = 0; i < 4; i++) {
			char c0 = hexmac[i].charAt(0);
			char c1 = hexmac[i].charAt(1);
			int d0 = 0, d1 = 0;
			// Digits are classified by comparison only: anything from 'a' up counts as lowercase,
			// anything from 'A' up as uppercase, and the rest as a decimal digit; "63" gives 6*16
			// + 3 = 99.
			if (c0 >= 'a')
				d0 = (c0 - 'a') + 10;
			else if (c0 >= 'A')
				d0 = (c0 - 'A') + 10;
			else
				d0 = (c0 - '0');
			if (c1 >= 'a')
				d1 = (c1 - 'a') + 10;
			else if (c1 >= 'A')
				d1 = (c1 - 'A') + 10;
			else
				d1 = (c1 - '0');
			char x = (char) (d0 * 16 + d1);
			mac[i] = x;
		}
		return new String(mac);
	}

	public static void readUser(ArrayList<AccountModle> users) {
		String[] recordList = { "admin;123456;100;", "Father;123456;0;",
				"Mother;123456;0;", "Son;123456;0;", };
		System.out.println("recordList.length = " + recordList.length);
		for (int i_record = 0; i_record < recordList.length; i_record++) {
			AccountModle userInfo = new AccountModle();
			String[] split = recordList[i_record].split(";");
			userInfo.accountName = split[0];
			userInfo.accountPwd = split[1];
			// The level field, e.g. 100 for the first record, is stored as a char code.
			userInfo.accountLevel = (char) (Integer.valueOf(split[2]) & 0xff);
			users.add(userInfo);
		}
		for (AccountModle userInfo : users) {
			System.out.println("username = " + userInfo.accountName
					+ ";password = " + userInfo.accountPwd + ";userPermission = "
					+ (int) userInfo.accountLevel);
		}
	}

	public static void readRoom(ArrayList<RoomModle> rooms) {
		String[] recordList = { "1;1;Bedroom;", "2;2;Parlor;",
				"3;3;kitchen;", "4;4;Study;", "5;5;Baby room;",
				"6;6;Washroom;", };
		System.out.println("recordList.length = " + recordList.length);
		for (int i_record = 0; i_record < recordList.length; i_record++) {
			RoomModle roomInfo = new RoomModle();
			String[] split = recordList[i_record].split(";");
			roomInfo.roomId = (char) (Integer.valueOf(split[0]) & 0xff);
			roomInfo.roomType = (char) (Integer.valueOf(split[1]) & 0xff);
			roomInfo.roomName = split[2];
			rooms.add(roomInfo);
		}
		for (RoomModle roomInfo : rooms) {
			System.out.println("roomID = " + (int) roomInfo.roomId
					+ ";roomType = " + (int) roomInfo.roomType + ";roomName = "
					+ roomInfo.roomName);
		}
	}

	public static void readDevice(ArrayList<DeviceInfo> mydevicelist) {
		String[] recordList = {
				"01,01,01,63,;1;Rolling;0;",
				"03,03,03,63,;1;Rolling2;0;",
				"07,01,01,63,;1;Blinds;0;",
				"08,01,01,63,;1;Blinds2;0;",
				"11,01,01,63,;1;Curtain2;0;",
				"12,12,12,63,;1;Curtain;0;",
				"31,09,09,63,;1;Light;0;",
				"31,09,09,65,;1;Light2;1;",
				"33,09,09,63,;1;Light3;500;",
				"23,00,07,00,;3;tranf;0;",
				"23,01,07,01,;3;1;0;",
				"21,09,09,63,;1;Socket;1;",
				"44,00,08,00,;3;Switch;0;",
				"46,00,09,00,;3;Switch_2;0;",
				"44,01,08,01,;3;;0;",
				"44,00,08,02,;3;;0;",
				"51,00,11,00,;2;Tv;0;",
				"52,00,12,00,;2;Dvd;0;",
				"53,00,13,00,;2;Sound;0;",
				"54,00,14,00,;2;Airconditon;0;",
		};

		System.out.println("recordList.length = " + recordList.length);
		for (int i_record = 0; i_record < recordList.length; i_record++) {
			DeviceInfo deviceInfo = new DeviceInfo();
			// Empty fields in the middle survive split, so "44,01,08,01,;3;;0;" gives an empty
			// name, while the empty field after the last ';' is dropped.
			String[] attrList = recordList[i_record].split(";");
			for (int i_attr = 0; i_attr < attrList.length; i_attr++) {
				String attr = attrList[i_attr]; /* attr可能为空 */
				if (attr != null) {
					// Fields by position: 0 address, 1 room index, 2 name, 3 status; any further
					// fields are ignored.
					switch (i_attr) {
					case 0: {
						deviceInfo.zdmac = stringMac2HexMac(attr);
						break;
					}
					case 1: {
						deviceInfo.roomIndex = (char) (Integer
								.valueOf(attr) & 0xff);
						break;
					}
					case 2: {
						deviceInfo.zdname = new String(attr);
						break;
					}
					case 3: {
						try {
							// The mask keeps the low byte, so status 500 is stored as 244; a
							// non-numeric status falls back to 0.
							deviceInfo.zdstatus = (char) (Integer
									.valueOf(attr) & 0xff);

						} catch (NumberFormatException e) {

							deviceInfo.zdstatus = 0;

						}
						break;
					}
					default: {
						break;
					}
					}
				}
			}
			mydevicelist.add(deviceInfo);
		}
		for (int i = 0; i < mydevicelist.size(); i++) {
			DeviceInfo deviceInfo = mydevicelist.get(i);
			System.out.println("mydevicelist[" + i + "]:"
					+ String2HexString(deviceInfo.zdmac) + ";roomID:"
					+ (int) deviceInfo.roomIndex + ";name=" + deviceInfo.zdname
					+ ";" + deviceInfo.zdstatus);
		}
	}

	public static void readSence(ArrayList<ScreenZg> mySceneList) {
		String[] recordList = {
				"01;1;All-light-on;2;"
						+ "03,03,03,63,;255;8;"
						+ "21,09,09,63,;128;0;",
				"02;2;All-light-off;5;"
						+ "03,03,03,63,;128;0;"
						+ "01,01,01,63,;255;0;"
						+ "33,09,09,63,;128;0;"
						+ "31,09,09,63,;0;20;"
						+ "31,09,09,65,;1;20;",
				"03;3;s3;2;"
						+ "01,01,01,63,;128;0;"
						+ "33,09,09,63,;0;0;",
				"04;4;Leave;3;"
						+ "52,00,12,00,;255;0;"
						+ "54,00,14,00,;255;0;"
						+ "51,00,11,00,;255;5;",
				"05;5;Comeback;3;"
						+ "54,00,14,00,;0;20;"
						+ "53,00,13,00,;0;5;"
						+ "31,09,09,63,;0;10",
				"06;6;Dinner;1;"
						+ "53,00,13,00,;0;20",
				"7;8;Read;0;",
				"07;8;Sleep;0;",
		};
		System.out.println("recordList.length = " + recordList.length);
		for (int i_record = 0; i_record < recordList.length; i_record++) {
			String[] split = recordList[i_record].split(";");
			ScreenZg sceneInfo = new ScreenZg();
			// The record layout is id;attr;name;count, followed by count triples of
			// address;command;delay. "7" and "07" both parse to scene id 7, and both records are
			// added.
			sceneInfo.sceneId = (char) (Integer.valueOf(split[0]) & 0xFF);
			sceneInfo.sceneAttr = (char) (Integer.valueOf(split[1]) & 0xFF);
			sceneInfo.zgname = split[2];
			// The count must not exceed the triples present, or the index into split runs past its
			// end.
			sceneInfo.devicenum = Integer.parseInt(split[3]);
			for (int j = 0; j < sceneInfo.devicenum; j++) {
				SceneDeviceInfo sd = new SceneDeviceInfo();
				// Triple j starts at index 4 + 3*j: for j = 1 the address, command and delay are
				// fields 7, 8 and 9.
				sd.zdmac = stringMac2HexMac(split[3 + j * 3 + 1 + 0]);
				sd.zdcmd = (char) (Integer
						.valueOf(split[3 + j * 3 + 1 + 1]) & 0xFF);
				sd.delayTime = (char) (Integer
						.valueOf(split[3 + j * 3 + 1 + 2]) & 0xFF);
				sceneInfo.devicelist.add(sd);
			}
			mySceneList.add(sceneInfo);
		}
		System.out.println(" mySceneList size=" + mySceneList.size());
		for (ScreenZg sceneInfo : mySceneList) {
			System.out.println("sceneID = " + (int) sceneInfo.sceneId
					+ ";sceneType = " + (int) sceneInfo.sceneAttr
					+ ";sceneName = " + sceneInfo.zgname
					+ ";sceneDeviceCount = " + sceneInfo.devicenum);
			for (int j = 0; j < sceneInfo.devicenum; j++) {
				SceneDeviceInfo sd = sceneInfo.devicelist.get(j);
				System.out.println("  sceneDeviceList[" + j + "] mac="
						+ String2HexString(sd.zdmac) + ";cmd=" + (int) sd.zdcmd
						+ ";delaytime=" + (int) sd.delayTime);
			}

		}

	}

	public static void readTimer(ArrayList<TimerInfo> myTimerList) {
		// The record layout is id;status;eight weekday bits;hour,minute;scene id;name.
		String[] recordList = { "2;1;01000001;2,30;1;Wakeup;",
				"3;0;00000111;3,0;2;Leave;", "4;0;00000101;16,37;2;Lunch;",
				"5;1;00000111;3,0;2;Afternoon;", "6;1;00000101;16,37;2;Sleep;", };
		System.out.println("recordList.length = " + recordList.length);
		for (int i_record = 0; i_record < recordList.length; i_record++) {
			TimerInfo timerInfo = new TimerInfo();
			String[] attrList = recordList[i_record].split(";");
			for (int i_attr = 0; i_attr < attrList.length; i_attr++) {
				String attr = attrList[i_attr]; /* attr可能为空 */
				if (attr != null) {
					switch (i_attr) {
					case 0: {
						timerInfo.timerID = (char) (Integer.valueOf(attr) & 0xff);
						break;
					}
					case 1: {
						timerInfo.timerStatus = (char) (Integer
								.valueOf(attr) & 0xff);
						break;
					}
					case 2: {
						System.out.println("attr c=" + attr);
						char[] week_array = new char[8];
						// This check runs only when assertions are enabled; otherwise a string
						// longer than 8 chars makes getChars throw.
						assert (attr.length() == 8);
						attr.getChars(0, attr.length(), week_array, 0);
						char c = 0;

						// 第一个字符对应最高位
						for (int i = 0; i < 8; i++) {
							if (week_array[i] == '1')
								c |= ((char) (1 << (7 - i)));
						}
						timerInfo.timerWeekRepeat = c;
						System.out.println("c="
								+ Integer.toHexString(c));
						break;
					}
					case 3: {
						// "16,37" gives hour 16 and minute 37.
						String[] hourminutes = attr.split(",");
						timerInfo.hour = (char) (Integer.valueOf(hourminutes[0]) & 0xff);
						timerInfo.minute = (char) (Integer
								.valueOf(hourminutes[1]) & 0xff);
						break;
					}
					case 4: {
						timerInfo.sceneId = (char) (Integer.valueOf(attr) & 0xff);
						break;
					}
					case 5: {
						timerInfo.timerName = new String(attr);
						break;
					}
					default: {
						break;
					}
					}
				}
			}
			myTimerList.add(timerInfo);
		}
		for (int i = 0; i < myTimerList.size(); i++) {
			TimerInfo timerInfo = myTimerList.get(i);
			System.out.println("myTimerList[" + i + "]:"
					+ (int) timerInfo.timerID + ";status="
					+ (int) timerInfo.timerStatus + ";timerWeekRepeat="
					+ Integer.toHexString(timerInfo.timerWeekRepeat)
					+ ";hour=" + (int) timerInfo.hour + ";minute="
					+ (int) timerInfo.minute + ";sceneId="
					+ (int) timerInfo.sceneId + ";name=" + timerInfo.timerName);
		}

	}
}
