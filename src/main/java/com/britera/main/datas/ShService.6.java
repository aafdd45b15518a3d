package com.britera.main.datas;

import android.annotation.SuppressLint;
import android.app.Service;
import android.util.Log;
import com.britera.main.ic.model.AccountModle;
import com.britera.main.ic.model.RoomModle;
import java.util.ArrayList;
import java.util.List;

public class ShService extends Service {
	public static String HostId = null;
	public static String mCloudIp = "203.0.113.10";
	public static int mCloudPort = 9001;
	public static int time = 0;
	public static int m_icstate = 0;
	static String kaihelianMac = null;
	static boolean kaihelianExeIn2Seconds = false;
	private String hostgate;
	private String hostip;
	private int hostport;
	private String password1 = null;
	private volatile long newTime = System.currentTimeMillis();
	public ArrayList<ScreenZg> myScreenzglist = new ArrayList<ScreenZg>();
	public boolean isBoth;
	public volatile boolean heartTime;
	public String mHostName;
	public List<SaveFavoriteInfo> mFavorites = new ArrayList<SaveFavoriteInfo>();
	public String hostDateTime = null;
	public short mHostVersion = 0;
	public volatile boolean realTime;

	@SuppressLint("Assert")
	public void handleReceiveMsgByRspId(String recmsg) {
		int pos = 0;
		int rspId = 0;
		short len = 0;
		char[] recmsg_bytearray = new char[Math.max(20481, recmsg.length())];
		DeviceInfo deviceModle = null;
		ScreenZg sceneModle = null;
		TimerInfo timerModle = null;

		recmsg.getChars(0, recmsg.length(), recmsg_bytearray, 0);
		String rspHead = new String(recmsg_bytearray, pos, 7);
		pos += 7;
		rspId = changeRspToID(rspHead);
		len = (short) (recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8);
		Log.v("fanfan", "rspId =" + rspId + "dataLen:" + len);

		// the full data lists (60..64) are only accepted while the initial sync is running
		if (m_icstate >= 7
				&& (rspId == 60 || rspId == 61
						|| rspId == 62
						|| rspId == 63 || rspId == 64)) {
			return;
		}

		switch (rspId) {
		case 64: // all accounts
			if (m_icstate == 6) {
				int num = recmsg_bytearray[pos++];
				for (int i = 0; i < num; i++) {
					if (pos + 23 > recmsg_bytearray.length) {
						break;
					}
					AccountModle userModle = new AccountModle();
					String name = new String(recmsg_bytearray, pos, 16).trim();
					if (name.startsWith("admin") && name.length() > 6) {
						name = name.substring(0, 6);
					}
					userModle.setAccountName(Convert_NetBytes_2_NativeString(name));
					pos += 16;
					userModle.setAccountPwd(new String(recmsg_bytearray, pos,
							6).trim());
					pos += 6;
					userModle.setAccountLevel(recmsg_bytearray[pos++]);
					add_user(userModle);
				}
				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 7;
			}
			break;
		case 60: // all rooms
			if (m_icstate == 2) {
				int num = recmsg_bytearray[pos++];
				int i = 0;
				for (i = 0; i < num; i++) {
					if (pos + 18 > recmsg_bytearray.length) {
						break;
					}
					RoomModle roomModle = new RoomModle();
					roomModle.roomType = recmsg_bytearray[pos++];
					roomModle.roomId = recmsg_bytearray[pos++];
					roomModle.roomName = new String(recmsg_bytearray, pos,
							16).trim();
					roomModle.roomName = Convert_NetBytes_2_NativeString(roomModle.roomName);
					pos += 16;
					add_room(roomModle);
				}

				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 3;
			}
			break;

		case 61: // all devices
			if (m_icstate == 3) {
				int num = recmsg_bytearray[pos++];
				Log.v("fanfan", "ID_RSP_DEVICE_ALL_DATA = 61;deviceNum="+num);
				int i = 0;
				for (i = 0; i < num; i++) {
					if (pos + 23 > recmsg_bytearray.length) {
						break;
					}
					DeviceInfo deviceModle1 = new DeviceInfo();
					deviceModle1.roomType = recmsg_bytearray[pos++];
					deviceModle1.roomIndex = recmsg_bytearray[pos++];
					deviceModle1.zdmac = new String(recmsg_bytearray, pos,
							4);
					pos += 4;
					pos += 1;
					deviceModle1.zdstatus = recmsg_bytearray[pos++];
					deviceModle1.zdname = new String(recmsg_bytearray, pos,
							16).trim();
					deviceModle1.zdname = Convert_NetBytes_2_NativeString(deviceModle1.zdname);
					pos += 16;
					add_device(deviceModle1);
				}

				sortDeviceByTrans();
				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 4;
			}
			break;

		case 80: // device status updates
			DeviceInfo deviceInfo1;
			int length;
			
			List<DeviceInfo> tmpList = new ArrayList<>();
			length = recmsg_bytearray[pos++];
			for(int ts=0;ts<length;ts++){
				if (pos + 24 > recmsg_bytearray.length) {
					break;
				}
				deviceInfo1 = new DeviceInfo();
				deviceInfo1.roomType = recmsg_bytearray[pos++];
				deviceInfo1.roomIndex = recmsg_bytearray[pos++];
				deviceInfo1.zdmac = new String(recmsg_bytearray, pos,
						4);
				pos += 4;
				deviceInfo1.engle = recmsg_bytearray[pos++];
				deviceInfo1.zdstatus = recmsg_bytearray[pos++];
				deviceInfo1.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				deviceInfo1.zdname = Convert_NetBytes_2_NativeString(deviceInfo1.zdname);
				
					if ((kaihelianExeIn2Seconds == true)
							&& kaihelianMac.equals(deviceInfo1.zdmac)) {
						Log.v("fanfan", "刚操作的开合帘立即有DUpdRsp了,不更新设备状态");
						continue;
					} else {
						DeviceInfo deviceinfo1 = update_device_status(deviceInfo1.zdmac,(char) deviceInfo1.zdstatus, deviceInfo1.engle,deviceInfo1.zdname);
						tmpList.add(deviceinfo1);
					}
			}
			sendMsgToMMI(rspId, 0, 0, tmpList);
			break;

		case 62: // all scenes
			if (m_icstate == 4) {
				int num = recmsg_bytearray[pos++];
				Log.v("fanfan", "sceneNum = "+num);
				int i = 0;
				for (i = 0; i < num; i++) {
					if (pos + 19 > recmsg_bytearray.length) {
						break;
					}
					ScreenZg sceneModle1 = new ScreenZg();
					sceneModle1.sceneId = recmsg_bytearray[pos++];
					sceneModle1.sceneAttr = recmsg_bytearray[pos++];
					sceneModle1.zgname = new String(recmsg_bytearray, pos,
							16).trim();
					sceneModle1.zgname = Convert_NetBytes_2_NativeString(sceneModle1.zgname);
					pos += 16;
					sceneModle1.devicenum = recmsg_bytearray[pos++];
					int n = 0;
					for (n = 0; n < sceneModle1.devicenum; n++) {
						if (pos + 6 > recmsg_bytearray.length) {
							break;
						}
						SceneDeviceInfo sddev = new SceneDeviceInfo();
						sddev.zdmac = new String(recmsg_bytearray, pos,
								4);
						pos += 4;
						sddev.zdcmd = recmsg_bytearray[pos++];
						sddev.delayTime = recmsg_bytearray[pos++];
						sceneModle1.devicelist.add(sddev);
					}
					add_scene(sceneModle1);
				}

				checkSceneDevice();// 去除无效的场景设备

				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 5;
			}
			break;

		case 63: // all timers
			if (m_icstate == 5) {
				Log.v("fanfan", "ID_RSP_TIMER_ALL_DATA = 63");
				int num = recmsg_bytearray[pos++];
				int i = 0;
				for (i = 0; i < num; i++) {
					if (pos + 22 > recmsg_bytearray.length) {
						break;
					}
					TimerInfo timerInfo1 = new TimerInfo();
					timerInfo1.timerID = recmsg_bytearray[pos++];
					timerInfo1.timerStatus = recmsg_bytearray[pos++];
					timerInfo1.timerWeekRepeat = recmsg_bytearray[pos++];
					timerInfo1.hour = recmsg_bytearray[pos++];
					timerInfo1.minute = recmsg_bytearray[pos++];
					timerInfo1.sceneId = recmsg_bytearray[pos++];
					timerInfo1.timerName = new String(recmsg_bytearray, pos,
							16).trim();
					timerInfo1.timerName = Convert_NetBytes_2_NativeString(timerInfo1.timerName);
					pos += 16;
					add_timer(timerInfo1);
				}

				sendMsgToMMI(rspId, 0, 0, null);
				m_icstate = 6;
			}
			break;

		case 17: // room added
			RoomModle roomModle1 = new RoomModle();
			roomModle1.roomType = recmsg_bytearray[pos++];
			roomModle1.roomId = recmsg_bytearray[pos++];
			roomModle1.roomName = new String(recmsg_bytearray, pos,
					16).trim();
			roomModle1.roomName = Convert_NetBytes_2_NativeString(roomModle1.roomName);
			pos += 16;
			add_room(roomModle1);
			sendMsgToMMI(rspId, 0, 0, roomModle1);
			break;

		case 18: // room edited
			RoomModle roomModle2 = new RoomModle();

			roomModle2.roomType = recmsg_bytearray[pos++];
			roomModle2.roomId = recmsg_bytearray[pos++];
			roomModle2.roomName = new String(recmsg_bytearray, pos,
					16).trim();
			roomModle2.roomName = Convert_NetBytes_2_NativeString(roomModle2.roomName);
			pos += 16;
			roomModle2 = update_room(roomModle2);
			sendMsgToMMI(rspId, 0, 0, roomModle2);
			break;

		case 19: // room deleted
			RoomModle roomModle3 = new RoomModle();
			pos++;
			roomModle3.roomId = recmsg_bytearray[pos++];
			delete_room(roomModle3);
			sendMsgToMMI(rspId, 0, 0, roomModle3);
			break;

		case 20: // device added
			DeviceInfo deviceInfo2 = new DeviceInfo();
			pos++;
			deviceInfo2.roomIndex = recmsg_bytearray[pos++];
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)) {
				rspId = 26;
			} else {
				deviceInfo2.zdmac = new String(recmsg_bytearray, pos,
						4);
				pos += 4;
				deviceInfo2.zdstatus = recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8;
				deviceInfo2.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				deviceInfo2.zdname = Convert_NetBytes_2_NativeString(deviceInfo2.zdname);
				assert deviceInfo2.zdmac != null;
				if (get_device(deviceInfo2.zdmac) != null) {
					rspId = 27;
				} else
					add_device(deviceInfo2);
			}
			sendMsgToMMI(rspId, 0, 0, deviceInfo2);

			break;

		case 21: // device edited
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 93;
				Log.v("fanfan","ID_RSP_EDIT_DEVICE fail 设备编辑失败！");
				sendMsgToMMI(rspId, 0, 0, null);
			} else {

				DeviceInfo deviceInfo3 = new DeviceInfo();

				pos++;
				deviceInfo3.roomIndex = recmsg_bytearray[pos++];
				deviceInfo3.zdmac = new String(recmsg_bytearray, pos, 4);
				pos += 4;
				deviceInfo3.zdstatus = recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8;
				deviceInfo3.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				deviceInfo3.zdname = Convert_NetBytes_2_NativeString(deviceInfo3.zdname);
				if ((deviceInfo3.zdmac != null)&&deviceInfo3.zdmac.length() != 0) {
					deviceInfo3 = update_device(deviceInfo3);
					sendMsgToMMI(rspId, 0, 0, deviceInfo3);
				} else {
					Log.v("fanfan", "编辑设备失败!");
					return;
				}
			}
			break;

		case 22: // device deleted
			String deviceMac = null;
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 28;
				Log.v("fanfan","ID_RSP_DEL_DEVICE fail 删除设备失败！");
				sendMsgToMMI(rspId, 0, 0, null);
			} else {
				pos++;
				pos++;
				pos++;
				deviceMac = new String(recmsg_bytearray, pos,
								4);
				pos += 4;
				if ((deviceMac != null)&&deviceMac.length() != 0) {
					delete_device(deviceMac);
					sortDeviceByTrans();
					checkSceneDevice();// 去除无效的场景设备
				} else{
					rspId = 28;
				}
				sendMsgToMMI(rspId, 0, 0, deviceMac);
				updateSceneDevice(deviceMac);
			}
			break;

		case 23: // single device status
			DeviceInfo deviceInfo4 = new DeviceInfo();
			pos += 2;
			deviceInfo4.zdmac = new String(recmsg_bytearray, pos, 4);
			pos += 4;
			deviceInfo4.engle = recmsg_bytearray[pos++];
			deviceInfo4.zdstatus = recmsg_bytearray[pos++];
			deviceInfo4 = update_device_status(deviceInfo4.zdmac,
					deviceInfo4.zdstatus, deviceInfo4.engle, null);
			sendMsgToMMI(rspId, 0, 0, deviceInfo4);
			break;

		case 24:
			DeviceInfo deviceInfo6 = new DeviceInfo();
			pos++;
			deviceInfo6.roomIndex = recmsg_bytearray[pos++];
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)) {
				rspId = 26;
			} else {
				deviceInfo6.zdmac = new String(recmsg_bytearray, pos, 4);
				pos += 4;
				deviceInfo6.zdstatus = recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8;
				deviceInfo6.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				deviceInfo6.zdname = Convert_NetBytes_2_NativeString(deviceInfo6.zdname);
			}
			sendMsgToMMI(rspId, 0, 0, deviceInfo6);
			break;

		case 25:
			deviceModle = new DeviceInfo();
			pos++;
			deviceModle.roomIndex = recmsg_bytearray[pos++];
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)
					&& (recmsg_bytearray[12] == 0xff)) {
				rspId = 26;
			} else {
				deviceModle.zdmac = new String(recmsg_bytearray, pos, 4);
				pos += 4;
				deviceModle.zdstatus = recmsg_bytearray[pos++] | recmsg_bytearray[pos++] << 8;
				deviceModle.zdname = new String(recmsg_bytearray, pos,
						16).trim();
				pos += 16;
				deviceModle.zdname = Convert_NetBytes_2_NativeString(deviceModle.zdname);
				add_device(deviceModle);
				sortDeviceByTrans();
			}
			sendMsgToMMI(rspId, 0, 0, deviceModle);
			break;

		case 30: // scene added
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)) {
				rspId = 29;
			} else {
				sceneModle = new ScreenZg();
				sceneModle.sceneId = recmsg_bytearray[pos++];
				sceneModle.sceneAttr = recmsg_bytearray[pos++];
				sceneModle.zgname = new String(recmsg_bytearray, pos,
						16).trim();
				sceneModle.zgname = Convert_NetBytes_2_NativeString(sceneModle.zgname);
				pos += 16;
				assert sceneModle.sceneId != 0;
				add_scene(sceneModle);
			}
			sendMsgToMMI(rspId, 0, 0, sceneModle);
			break;

		case 31: // scene edited
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 94;
				sendMsgToMMI(rspId, 0, 0, null);
			} else {
				ScreenZg sceneModle3 = new ScreenZg();
				sceneModle3.sceneId = recmsg_bytearray[pos++];
				sceneModle3.sceneAttr = recmsg_bytearray[pos++];
				sceneModle3.zgname = new String(recmsg_bytearray, pos,
						16).trim();
				sceneModle3.zgname = Convert_NetBytes_2_NativeString(sceneModle3.zgname);
				pos += 16;
				sceneModle3 = update_scene_self(sceneModle3);
				sendMsgToMMI(rspId, 0, 0, sceneModle3);
			}
			break;

		case 32: // scene deleted
			ScreenZg sceneModle4 = new ScreenZg();
			sceneModle4.sceneId = recmsg_bytearray[pos++];
			delete_scene(sceneModle4);
			sendMsgToMMI(rspId, 0, 0, sceneModle4);
			checkSceneInTimer(sceneModle4.sceneId);
			break;

		case 33: // device added to a scene
			char sceneid;
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 37;
				sendMsgToMMI(rspId, 0, 0, null);
				break;
			}
			sceneid = recmsg_bytearray[pos++];
			sceneModle = getSceneById(sceneid);
			pos++;
			pos++;
			pos++;
			DeviceInfo deviceInfo5 = new DeviceInfo();
			deviceInfo5.zdmac = new String(recmsg_bytearray, pos,
					4);
			pos += 4;
			deviceInfo5.zdcmd = recmsg_bytearray[pos++];
			deviceInfo5.delayTime = recmsg_bytearray[pos++];

			add_scenedevice_Ex(sceneModle, deviceInfo5.zdmac,
					deviceInfo5.zdcmd, deviceInfo5.delayTime);
			Log.v("fanfan","ID_RSP_ADD_SCENE_DEVICE mac=" + String2HexString(deviceInfo5.zdmac)+";deviceModle="+deviceModle);
			sendMsgToMMI(rspId, sceneid, 0, deviceInfo5);
			break;

		case 34: // scene device edited
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 38;
				Log.v("fanfan","ID_RSP_EDIT_SCENE_DEVICE fail 场景编辑设备失败！");
				sendMsgToMMI(rspId, 0, 0, null);
			} else {
				sceneid = recmsg_bytearray[pos++];
				sceneModle = getSceneById(sceneid);
				SceneDeviceInfo dev = new SceneDeviceInfo();
				pos++;
				pos++;
				pos++;
				dev.zdmac = new String(
						recmsg_bytearray, pos, 4);
				pos += 4;
				dev.zdcmd = recmsg_bytearray[pos++];
				dev.delayTime = recmsg_bytearray[pos++];
				if (null == sceneModle) {
					rspId = 38;
				} else {
					if (isDeviceSW(dev.zdmac)) {
						// take the device out of the first scene that holds it, then add it to this scene
						out: for (ScreenZg it1 : myScreenzglist){
							if (null == it1.devicelist)
								continue;
							for (SceneDeviceInfo it2 : it1.devicelist) {
								if (it2.zdmac.equals(dev.zdmac)) {
									it1.devicelist.remove(it2);
									it1.devicenum--;
									break out;
								}
							}
						}
						sceneModle.devicelist.add(dev);
						sceneModle.devicenum++;
					} else {
						update_scenedevice_cmd_Ex(sceneModle, dev.zdmac,
								dev.zdcmd, dev.delayTime);
					}
				}
				sendMsgToMMI(rspId, sceneid, 0, dev);
			}
			break;

		case 35: // scene device deleted
			char sceneid1 = recmsg_bytearray[pos++];
			if ((sceneid1 < 0) || (sceneid1 == 255)) {
				rspId = 39;
				Log.v("fanfan","ID_RSP_DEL_SCENE_DEVICE fail 删除场景设备失败！");
				sendMsgToMMI(rspId, 0, 0, null);
			} else {
				pos++;
				pos++;
				pos++;
				String deviceMac7 = new String(recmsg_bytearray, pos,
						4);
				pos += 4;
				delete_scenedevice_Ex(getSceneById(sceneid1), deviceMac7);
				sendMsgToMMI(rspId, sceneid1, 0, deviceMac7);
			}

			break;

		case 40: // timer added
			if ((recmsg_bytearray[pos] == 0xff)
					&& (recmsg_bytearray[10] == 0xff)
					&& (recmsg_bytearray[11] == 0xff)) {
				rspId = 43;
				Log.v("fanfan","ID_RSP_ADD_TIMER 定时添加失败！");
			} else {
				timerModle = new TimerInfo();
				timerModle.timerID = recmsg_bytearray[pos++];
				timerModle.timerStatus = recmsg_bytearray[pos++];
				timerModle.timerWeekRepeat = recmsg_bytearray[pos++];
				timerModle.hour = recmsg_bytearray[pos++];
				timerModle.minute = recmsg_bytearray[pos++];
				timerModle.sceneId = recmsg_bytearray[pos++];
				timerModle.timerName = new String(recmsg_bytearray, pos,
						16).trim();
				timerModle.timerName = Convert_NetBytes_2_NativeString(timerModle.timerName);
				pos += 16;
				Log.v("fanfan","ID_RSP_ADD_TIMER timersceneid="+(int) timerModle.sceneId);
				add_timer(timerModle);
			}
			sendMsgToMMI(rspId, 0, 0, timerModle);
			break;

		case 41: // timer edited
			TimerInfo timerInfo8 = new TimerInfo();
			timerInfo8.timerID = recmsg_bytearray[pos++];
			timerInfo8.timerStatus = recmsg_bytearray[pos++];
			timerInfo8.timerWeekRepeat = recmsg_bytearray[pos++];
			timerInfo8.hour = recmsg_bytearray[pos++];
			timerInfo8.minute = recmsg_bytearray[pos++];
			timerInfo8.sceneId = recmsg_bytearray[pos++];
			timerInfo8.timerName = new String(recmsg_bytearray, pos,
					16).trim();
			timerInfo8.timerName = Convert_NetBytes_2_NativeString(timerInfo8.timerName);
			pos += 16;
			timerInfo8 = update_timer(timerInfo8);
			sendMsgToMMI(rspId, 0, 0, timerInfo8);
			break;

		case 42: // timer deleted
			TimerInfo timerInfo9 = new TimerInfo();
			timerInfo9.timerID = recmsg_bytearray[pos++];
			delete_timer(timerInfo9.timerID);
			sendMsgToMMI(rspId, 0, 0, timerInfo9);
			break;

		case 50: // account added
			AccountModle accountModle1 = new AccountModle();
			accountModle1.setAccountName(Convert_NetBytes_2_NativeString(new String(recmsg_bytearray, pos,
					16).trim()));
			pos += 16;
			accountModle1.setAccountPwd(new String(recmsg_bytearray, pos, 6));
			pos += 6;
			accountModle1.setAccountLevel(recmsg_bytearray[pos++]);
			add_user(accountModle1);
			sendMsgToMMI(rspId, 0, 0, accountModle1);
			break;

		case 51: // account edited
			AccountModle accountModle2 = new AccountModle();
			accountModle2.setAccountName(Convert_NetBytes_2_NativeString(new String(recmsg_bytearray, pos,
					16).trim()));
			pos += 16;
			accountModle2.setAccountPwd(new String(recmsg_bytearray, pos, 6));
			pos += 6;
			accountModle2.setAccountLevel(recmsg_bytearray[pos++]);
			AccountModle realuser = update_user(accountModle2);
			password1 = accountModle2.getAccountPwd();
			sendMsgToMMI(rspId, 0, 0, realuser);
			break;

		case 52: // account deleted
			AccountModle user = new AccountModle();
			user.accountName = Convert_NetBytes_2_NativeString(new String(recmsg_bytearray, pos,
					16).trim());
			pos += 16;
			delete_user(user.accountName);
			sendMsgToMMI(rspId, 0, 0, user);
			break;

		case 70:
			char a = recmsg_bytearray[pos++];
			char b = recmsg_bytearray[pos++];
			if (a == 1 && b == 1) {
				rspId = 71;
			} else if (a != 1 && b == 1) {
				rspId = 74;
			} else if (b != 1 && a == 1) {
				rspId = 73;
			} else if (a != 1 && b != 1) {
				rspId = 74;
			}
			sendMsgToMMI(rspId, 0, 0, null);
			break;

		case 90: // host date/time, or a heartbeat when no time was requested
			if (realTime) {
				char[] datetime = new char[6];
				for (int i = 0; i < 6; i++) {
					datetime[i] = recmsg_bytearray[pos++];
				}
				hostDateTime = new String(datetime, 0, 6);
				sendMsgToMMI(rspId, 0, 0, hostDateTime);
				realTime = false;
				break;
			}
			heartTime = true;
			break;

		case 91: // host date/time
			char[] datetime1 = new char[6];
			for (int i = 0; i < 6; i++) {
				datetime1[i] = recmsg_bytearray[pos++];
			}
			hostDateTime = new String(datetime1, 0, 6);
			sendMsgToMMI(rspId, 0, 0, hostDateTime);
			break;

		case 97: // host ip, gateway and port
			StringBuilder m_tmp_1 = new StringBuilder();
			int ipDigit_1;
			for (int i = 0; i < 4; i++) {
				ipDigit_1 = recmsg_bytearray[pos++];
				m_tmp_1.append(Integer.toString(ipDigit_1));
				if (i != 3)
					m_tmp_1.append(".");
			}
			hostip = m_tmp_1.toString();

			StringBuilder m_tmp_3 = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				ipDigit_1 = recmsg_bytearray[pos++];
				m_tmp_3.append(Integer.toString(ipDigit_1));
				if (i != 3)
					m_tmp_3.append(".");
			}
			hostgate = m_tmp_3.toString();

			hostport = ((recmsg_bytearray[pos++]) << 8)
					| (recmsg_bytearray[pos++]);

			Log.v("fanfan", "收到主机ip网关设置：" + hostip + ";" + hostport
					+ ";" + hostgate + ";port=" + hostport);
			ShConfig cfg = ((ShApplication) getApplication()).config;
			cfg.host = null;
			cfg.gate = null;

			cfg.host = new String(hostip);
			cfg.port = hostport;
			cfg.gate = new String(hostgate);
			ShConfig.editShConfig(cfg, ShService.this);
			ClearToMainLoginActivity();
			break;

		case 98: // host id
			byte[] hmac = new byte[6];
			if (15 > recmsg_bytearray.length){
				Log.v("fanfan", "hmac出错了");
				break;
			}
			for (int i = 0; i < hmac.length; i++)
				hmac[i] = (byte) recmsg_bytearray[i + 9];
			HostId = CloudProtocol.ConvertBytes2DeviceId(hmac);
			cfg = ((ShApplication) getApplication()).config;
			cfg.hostid = null;
			cfg.hostid = new String(HostId);

			ShConfig.editShConfig(cfg, ShService.this);
			break;

		case 99: // host version and name
			mHostVersion = (short) (recmsg_bytearray[pos++] | (recmsg_bytearray[pos++] << 8));
			mHostName = new String(recmsg_bytearray, pos, 16).trim();
			pos += 16;
			mHostName = Convert_NetBytes_2_NativeString(mHostName);
			if (mHostName != null && mHostName.equals("7#")) {
				isBoth = true;
			}
			sendMsgToMMI(rspId, mHostVersion, 0, mHostName);
			break;

		case 101: // all favorites
			if (!mFavorites.isEmpty()) {
				mFavorites.clear();
			}
			int favNum = recmsg_bytearray[pos++];
			for (int i = 0; i < favNum; i++) {
				if (pos + 5 > recmsg_bytearray.length) {
					break;
				}
				SaveFavoriteInfo fav = new SaveFavoriteInfo();
				fav.mFavoriteId = recmsg_bytearray[pos++];
				fav.mDeviceMac = new String(recmsg_bytearray, pos, 4);
				pos += 4;
				mFavorites.add(fav);
			}
			sendMsgToMMI(rspId, favNum, 0, null);
			break;

		case 102: // favorite added
			// both length bytes set to 0xff means the request failed
			char len1 = recmsg_bytearray[7];
			char len2 = recmsg_bytearray[8];
			if ((len1 & len2) == 255) {
				sendMsgToMMI(rspId, 0, 0, null);
				break;
			}
			SaveFavoriteInfo addedFav = new SaveFavoriteInfo();
			addedFav.mFavoriteId = recmsg_bytearray[pos++];
			addedFav.mDeviceMac = new String(recmsg_bytearray, pos, 4);
			mFavorites.add(addedFav);
			sendMsgToMMI(rspId, 0, 0, addedFav);
			break;

		case 103: // favorite removed
			char length1 = recmsg_bytearray[7];
			char length2 = recmsg_bytearray[8];
			if ((length1 & length2) == 255) {
				sendMsgToMMI(rspId, 0, 0, null);
				break;
			}
			SaveFavoriteInfo removedFav = new SaveFavoriteInfo();
			removedFav.mFavoriteId = recmsg_bytearray[pos++];
			removedFav.mDeviceMac = new String(recmsg_bytearray, pos, 4);
			SaveFavoriteInfo found = null;
			for (SaveFavoriteInfo s : mFavorites) {
				if (s.mDeviceMac.equals(removedFav.mDeviceMac)) {
					found = s;
				}
			}
			mFavorites.remove(found);
			sendMsgToMMI(rspId, 0, 0, found);
			break;

		case 105: // cloud address stored in the router
			StringBuilder m_tmp_2 = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				m_tmp_2.append(Integer.toString(recmsg_bytearray[pos++]));
				if (i != 3)
					m_tmp_2.append(".");
			}
			String cloudIp = m_tmp_2.toString();
			int cloudPort = ((recmsg_bytearray[pos++]) << 8)
					| (recmsg_bytearray[pos++]);
			// push the expected cloud address to the router when it differs, retrying a few times
			if ((!mCloudIp.equals(cloudIp) || cloudPort != mCloudPort) && time < 3) {
				setRouterIPPort(mCloudIp, mCloudPort);
				time++;
			}
			if (time >= 2) {
				time = 0;
			}
			sendMsgToMMI(rspId, cloudPort, 0, cloudIp);
			break;

		case 106:
			char tagLen1 = recmsg_bytearray[7];
			char tagLen2 = recmsg_bytearray[8];
			if ((tagLen1 & tagLen2) == 255) {
				sendMsgToMMI(rspId, 0, 0, null);
				break;
			}
			String mac1 = new String(recmsg_bytearray, pos, 4);
			sendMsgToMMI(rspId, 0, 0, mac1);
			break;

		default:
			break;
		}
		newTime = System.currentTimeMillis();
	}
}
