/*
 * Sample-data loaders that parse hard-coded semicolon-separated records into model objects, append
 * them to the caller's list, and print the whole list to stdout. Device and scene records carry
 * addresses as text such as "8b,01,14,00,". stringMac2HexMac packs that text into a four-char
 * string with one byte per char, and String2HexString turns such strings back into comma-separated
 * hex for printing. Numeric fields are masked with 0xff and stored as chars, so values wrap into
 * the range 0 to 255.
 */
package com.obmetra.main.datas;

import com.obmetra.main.ic.model.AccountModle;
import com.obmetra.main.ic.model.RoomModle;

import java.util.ArrayList;

public class Demo {
	/**
	 * Shared by every String2HexString call and holds three chars per input char, so input may
	 * have at most 128 chars (128 × 3 = 384). The result is copied out into a new String before
	 * returning.
	 */
	static char[] hexbuf = new char[385];

	// Writes each character as two hex digits followed by a comma into the shared buffer
	public static String String2HexString(String recvbuf) {
		if (recvbuf == null) {
			return null;
		}
		int i;
		for (i = 0; i < recvbuf.length(); i++) {
			char c = recvbuf.charAt(i);
			// Only chars 0 to 255 give two hex digits, because a larger char has a high part above
			// 15 and matches neither branch. Example: 0x3F gives high 3 → '3' (3 + 48) and low 15
			// → 'F' (15 + 65 − 10), so uppercase digits are produced.
			int high = (char) (c >> 4);
			if (high >= 0 && high <= 9) {
				high = high + 48;
			} else if (high >= 10 && high < 16) {
				high = high + 65;
				high = high - 10;
			}
			hexbuf[i * 3] = (char) high;
			int low = (char) (c & 0xf);
			if (low >= 0 && low <= 9) {
				low = low + 48;
			} else if (low >= 10 && low < 16) {
				low = low + 65;
				low = low - 10;
			}
			hexbuf[i * 3 + 1] = (char) low;
			hexbuf[i * 3 + 2] = ',';
		}
		// Length i*3 keeps the trailing comma, e.g. "3F,01,"; an empty input returns "".
		return new String(hexbuf, 0, i * 3);
	}

	/**
	 * Reads only the first four comma-separated tokens, and each needs at least two chars, or
	 * split/charAt throw. Example: "8b,01,14,00," gives chars 0x8B (8*16 + 11 = 139), 1, 20 and 0.
	 */
	public static String stringMac2HexMac(String recvbuf) {
		String buf[] = recvbuf.split(",");
		char arrTemp[] = new char[4];
		for (int i = 0; i < 4; i++) {
			int temp1 = buf[i].charAt(0);
			int temp2 = buf[i].charAt(1);

			// Lowercase letters are checked first (codes ≥ 97), then uppercase (≥ 65); anything
			// else is treated as a decimal digit.
			if (temp1 >= 97) {
				temp1 = temp1 - 97;
				temp1 = temp1 + 10;
			} else if (temp1 >= 65) {
				temp1 = temp1 - 65;
				temp1 = temp1 + 10;
			} else {
				temp1 = temp1 - 48;
			}

			if (temp2 >= 97) {
				temp2 = temp2 - 97;
				temp2 = temp2 + 10;
			} else if (temp2 >= 65) {
				temp2 = temp2 - 65;
				temp2 = temp2 + 10;
			} else {
				temp2 = temp2 - 48;
			}

			arrTemp[i] = (char) (temp1 * 16 + temp2);
		}
		return new String(arrTemp);
	}

	/**
	 * Each record is name;password;level, and "admin;123456;100;" yields level 100. split drops
	 * the trailing empty field, so exactly three fields remain.
	 */
	public static void readUser(ArrayList<AccountModle> userNameList) {
		String[] recordList = { "admin;123456;100;", "Father;123456;0;",
				"Mother;123456;0;", "Son;123456;0;" };

		AccountModle userNameStruct;
		System.out.println("recordList.length = " + recordList.length);
		for (int index1 = 0; index1 < recordList.length; index1++) {
			userNameStruct = new AccountModle();
			String[] unsStarray = recordList[index1].split(";");
			for (int i = 0; i < 3; i++) {
				switch (i) {
				case 0:
					userNameStruct.accountName = unsStarray[i];
					break;
				case 1:
					userNameStruct.accountPwd = unsStarray[i];
					break;
				case 2:
					userNameStruct.accountLevel = (char) (Integer.valueOf(unsStarray[i]) & 0xff);
					break;
				}
			}
			userNameList.add(userNameStruct);
		}
		// Prints every entry in the list, including any the caller added before this call.
		for (AccountModle unameStruct : userNameList) {
			System.out.println("username = " + unameStruct.accountName
					+ ";password = " + unameStruct.accountPwd
					+ ";userPermission = " + (int) unameStruct.accountLevel);
		}
	}

	/**
	 * Each record is roomId;roomType;roomName, with both numbers masked into the range 0 to 255.
	 */
	public static void readRoom(ArrayList<RoomModle> roomIDManage) {
		String[] recordList = { "1;1;Bedroom;", "2;2;Parlor;", "3;3;kitchen;",
				"4;4;Study;", "5;5;Baby room;", "6;6;Washroom;", };
		System.out.println("recordList.length = " + recordList.length);
		RoomModle tempRoom;
		for (int i = 0; i < recordList.length; i++) {
			tempRoom = new RoomModle();
			String uiArray[] = recordList[i].split(";");
			for (int j = 0; j < 3; j++) {
				switch (j) {
				case 0:
					tempRoom.roomId = (char) (Integer.valueOf(uiArray[j]) & 0xff);
					break;
				case 1:
					tempRoom.roomType = (char) (Integer.valueOf(uiArray[j]) & 0xff);
					break;
				case 2:
					tempRoom.roomName = uiArray[j];
					break;
				}
			}
			roomIDManage.add(tempRoom);
		}
		for (RoomModle tempRoom2 : roomIDManage) {
			System.out.println("roomID = " + (int) tempRoom2.roomId
					+ ";roomType = " + (int) tempRoom2.roomType + ";roomName = "
					+ tempRoom2.roomName);
		}
	}

	public static void readDevice(ArrayList<DeviceInfo> mydevicelist) {
		// The array length must equal the number of filled entries, because an unfilled null slot
		// would make split throw.
		String[] recordList = new String[28];
		recordList[0] = "01,01,01,63,;1;Rolling;0;";
		recordList[1] = "03,03,03,63,;1;Rolling2;0;";
		recordList[2] = "07,01,01,63,;1;Blinds;0;";
		recordList[3] = "08,01,01,63,;1;Blinds2;0;";
		recordList[4] = "11,01,01,63,;1;Curtain2;0;";
		recordList[5] = "12,12,12,63,;1;Curtain3;0;";
		recordList[6] = "12,09,09,63,;1;Curtain4;0;";
		recordList[7] = "12,09,09,65,;1;Curtain5;1;";
		recordList[8] = "12,09,09,63,;1;Curtain6;500;";
		recordList[9] = "23,00,07,00,;3;tranf;0;";
		recordList[10] = "23,01,07,01,;3;1;" + 0 + ";";
		recordList[11] = "12,09,09,63,;1;Curtain7;" + 1 + ";";
		recordList[12] = "44,00,08,00,;3;Switch;" + 0 + ";";
		recordList[13] = "46,00,09,00,;3;Switch_2;" + 0 + ";";
		// The name field is empty here, so zdname becomes "".
		recordList[14] = "44,01,08,01,;3;;" + 0 + ";";
		recordList[15] = "44,00,08,02,;3;;" + 0 + ";";

		recordList[16] = "12,00,11,00,;2;Curtain8;" + 0 + ";";
		recordList[17] = "12,00,12,00,;2;Curtain10;" + 0 + ";";
		recordList[18] = "12,00,13,00,;2;Curtain9;" + 0 + ";";

		recordList[19] = "12,00,14,00,;2;Curtain11;" + 0 + ";";
		recordList[20] = "8b,01,14,00,;1;RotateCurtain3;" + 0 + ";";
		recordList[21] = "97,01,14,00,;1;Screen Window;" + 0 + ";";
		recordList[22] = "98,01,14,00,;1;Vertical Screen Window;" + 0 + ";";
		recordList[23] = "99,01,14,00,;1;Air Curtain;" + 0 + ";";
		recordList[24] = "81,01,14,00,;1;Roller blinds;" + 0 + ";";
		recordList[25] = "a1,01,14,00,;1;Roller blinds2;" + 0 + ";";
		recordList[26] = "90,01,14,00,;1;Awning;" + 0 + ";";
		recordList[27] = "b0,01,14,00,;1;Awning2;" + 0 + ";";

		System.out.println("recordList.length = " + recordList.length);
		DeviceInfo tempDeviceInfo;
		for (int i = 0; i < recordList.length; i++) {
			tempDeviceInfo = new DeviceInfo();
			String[] uiArray = recordList[i].split(";");

			for (int j = 0; j < uiArray.length; j++) {

				if (uiArray[j] == null)
					continue;
				switch (j) {
				case 0:
					// zdmac keeps the packed four-char form, not the text, and the dump below
					// converts it back with String2HexString.
					tempDeviceInfo.zdmac = stringMac2HexMac(uiArray[j]);
					break;
				case 1:
					tempDeviceInfo.roomIndex = (char) (Integer
							.valueOf(uiArray[j]) & 0xff);
					break;
				case 2:
					tempDeviceInfo.zdname = new String(uiArray[j]);
					break;
				case 3:
					// A non-numeric status falls back to 0. "500" parses but masks to 244 (500 −
					// 256).
					try {
						tempDeviceInfo.zdstatus = (char) (Integer
								.valueOf(uiArray[j]) & 0xff);
					} catch (NumberFormatException e) {
						tempDeviceInfo.zdstatus = 0;
					}
					break;
				}
			}
			mydevicelist.add(tempDeviceInfo);
		}
		for (int i = 0; i < mydevicelist.size(); i++) {
			tempDeviceInfo = mydevicelist.get(i);
			System.out.println("mydevicelist[" + i + "]:"
					+ Demo.String2HexString(tempDeviceInfo.zdmac) + ";roomID:"
					+ (int) tempDeviceInfo.roomIndex + ";name="
					+ tempDeviceInfo.zdname + ";" + tempDeviceInfo.zdstatus);
		}
	}

	/**
	 * Each record is sceneId;sceneAttr;name;deviceCount followed by the device triples. Fields
	 * beyond deviceCount triples are ignored, so the first record's second address is never read.
	 */
	public static void readSence(ArrayList<ScreenZg> mySceneList) {
		String[] recordList = {
				"03;3;s3;1;01,01,01,63,;128;0;33,09,09,63,;0;0;",
				"07;8;Sleep;1;11,01,01,63,;128;0",
		};
		System.out.println("recordList.length = " + recordList.length);
		ScreenZg tempScene;
		SceneDeviceInfo tempSceneDevice;
		for (int i = 0; i < recordList.length; i++) {
			tempScene = new ScreenZg();
			String[] uiArray = recordList[i].split(";");

			tempScene.sceneId = (char) (Integer.valueOf(uiArray[0]) & 0xff);
			tempScene.sceneAttr = (char) (Integer.valueOf(uiArray[1]) & 0xff);
			tempScene.zgname = uiArray[2];
			// A count larger than the number of triples present throws
			// ArrayIndexOutOfBoundsException below.
			tempScene.devicenum = Integer.parseInt(uiArray[3]);
			// each scene device takes three fields: mac, cmd, delay time
			for (int k = 0; k < tempScene.devicenum; k++) {
				tempSceneDevice = new SceneDeviceInfo();
				tempSceneDevice.zdmac = stringMac2HexMac(uiArray[4 + k * 3
						+ 0]);
				// A command of 128 is stored as char 128 and printed back as 128 through the int
				// cast.
				tempSceneDevice.zdcmd = (char) (Integer.valueOf(uiArray[4
						+ k * 3 + 1]) & 0xff);
				tempSceneDevice.delayTime = (char) (Integer
						.valueOf(uiArray[4 + k * 3 + 2]) & 0xff);
				tempScene.devicelist.add(tempSceneDevice);
			}
			mySceneList.add(tempScene);
		}
		System.out.println(" mySceneList size=" + mySceneList.size());
		for (ScreenZg screen : mySceneList) {
			System.out.println("sceneID = " + (int) screen.sceneId
					+ ";sceneType = " + (int) screen.sceneAttr
					+ ";sceneName = " + screen.zgname
					+ ";sceneDeviceCount = " + screen.devicenum);
			// Iterates by devicenum, which matches the list size for scenes built here because one
			// device is added per counted triple.
			for (int i = 0; i < screen.devicenum; i++) {
				tempSceneDevice = screen.devicelist.get(i);
				System.out.println("  sceneDeviceList[" + i + "] mac="
						+ String2HexString(tempSceneDevice.zdmac) + ";cmd="
						+ (int) tempSceneDevice.zdcmd + ";delaytime="
						+ (int) tempSceneDevice.delayTime);
			}
		}
	}

	/**
	 * Each record is timerID;status;weekMask;hour,minute;sceneId;name, with the week mask written
	 * as eight '0'/'1' chars.
	 */
	public static void readTimer(ArrayList<TimerInfo> myTimerList) {
		String[] recordList = new String[5];
		recordList[0] = "2;1;01000001;2,30;1;Wakeup;";
		recordList[1] = "3;0;00000111;3,0;2;Leave;";
		recordList[2] = "4;0;00000101;16,37;2;Lunch;";
		recordList[3] = "5;1;00000111;3,0;2;Afternoon;";
		recordList[4] = "6;1;00000101;16,37;2;Sleep;";

		System.out.println("recordList.length = " + recordList.length);
		TimerInfo tempTimeInfo;
		for (int i = 0; i < recordList.length; i++) {
			tempTimeInfo = new TimerInfo();
			String[] uiArray = recordList[i].split(";");

			for (int j = 0; j < uiArray.length; j++) {
				if (uiArray[j] == null)
					continue;
				switch (j) {
				case 0:
					tempTimeInfo.timerID = (char) (Integer.valueOf(uiArray[j]) & 0xff);
					break;
				case 1:
					tempTimeInfo.timerStatus = (char) (Integer
							.valueOf(uiArray[j]) & 0xff);
					break;
				case 2:
					char c, cx;
					char[] carray = new char[8];
					System.out.println("attr c=" + uiArray[j]);
					// A mask longer than eight chars overflows carray and throws. A shorter one
					// leaves '\0' slots, which count as unset bits.
					uiArray[j].getChars(0, uiArray[j].length(), carray, 0);
					c = 0;
					// The first char maps to bit 7 and the last to bit 0, so "01000001" gives 0x40
					// | 0x01 = 0x41 and "00000101" gives 0x05.
					for (int i2 = 0; i2 < 8; i2++) {
						if (carray[i2] == '1') {
							cx = (char) (0x01 << (7 - i2));
							c |= cx;
						}
					}
					tempTimeInfo.timerWeekRepeat = c;
					System.out.println("c=" + Integer.toHexString(c));
					break;
				case 3:
					// "16,37" gives hour 16 and minute 37, and a missing comma part throws
					// ArrayIndexOutOfBoundsException.
					String time[] = uiArray[j].split(",");
					tempTimeInfo.hour = (char) (Integer.valueOf(time[0]) & 0xff);
					tempTimeInfo.minute = (char) (Integer
							.valueOf(time[1]) & 0xff);
					break;
				case 4:
					tempTimeInfo.sceneId = (char) (Integer
							.valueOf(uiArray[j]) & 0xff);
					break;
				case 5:
					tempTimeInfo.timerName = new String(uiArray[j]);
					break;
				}
			}
			myTimerList.add(tempTimeInfo);
		}
		for (int i = 0; i < myTimerList.size(); i++) {
			tempTimeInfo = myTimerList.get(i);
			System.out.println("myTimerList[" + i + "]:"
					+ (int) tempTimeInfo.timerID + ";status="
					+ (int) tempTimeInfo.timerStatus + ";timerWeekRepeat="
					+ Integer.toHexString(tempTimeInfo.timerWeekRepeat)
					+ ";hour=" + (int) tempTimeInfo.hour + ";minute="
					+ (int) tempTimeInfo.minute + ";sceneId="
					+ (int) tempTimeInfo.sceneId + ";name="
					+ tempTimeInfo.timerName);
		}
	}

}
