package com.britera.main.datas;

import android.app.Service;
import android.util.Log;
import com.britera.main.ic.model.AccountModle;
import com.britera.main.ic.model.RoomModle;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the in-memory lists of rooms, scenes, timers and accounts, and builds the request frames
 * passed to sendReqMsg. Each frame is a 7-char request type, a 2-char payload length (low byte,
 * then high byte), then the payload.
 */
public class ShService extends Service {

	public ArrayList<RoomModle> mRoomList = new ArrayList<RoomModle>();
	public ArrayList<ScreenZg> myScreenzglist = new ArrayList<ScreenZg>();
	public ArrayList<TimerInfo> myTimerlist = new ArrayList<TimerInfo>();
	public ArrayList<AccountModle> mAccountList = new ArrayList<AccountModle>();

	/**
	 * Returns the first scene with this id, or null if none matches.
	 */
	public ScreenZg get_scene(char sceneId) {
		ScreenZg scedata = null;
		Iterator<ScreenZg> it = myScreenzglist.iterator();
		while (it.hasNext()) {
			ScreenZg _data = it.next();
			if (_data.sceneId == sceneId) {
				scedata = _data;
				break;
			}
		}
		return scedata;
	}

	/**
	 * Scene ids are unsigned chars, so only id 0 is rejected. A duplicate id is still appended,
	 * and lookups will only ever find the first one.
	 */
	public void add_scene(ScreenZg scene) {
		if (scene.sceneId > 0) {
			Log.v("fanfan", "新增了场景=" + (int) scene.sceneId + ";name=" + scene.zgname
					+ ";type=" + (int) scene.sceneAttr);
			myScreenzglist.add(scene);
		}
	}

	/**
	 * Copies the attribute and name into the stored object rather than replacing it, so references
	 * held elsewhere see the change. The device list is left as it was.
	 */
	public ScreenZg update_scene_self(ScreenZg temp) {
		ScreenZg scedata = null;
		Iterator<ScreenZg> it = myScreenzglist.iterator();
		while (it.hasNext()) {
			ScreenZg _data = it.next();
			if (_data.sceneId == temp.sceneId) {
				Log.v("fanfan", "编辑了场景");
				_data.sceneAttr = temp.sceneAttr;
				_data.zgname = null;
				_data.zgname = temp.zgname;
				scedata = _data;
				break;
			}
		}
		return scedata;
	}

	public void delete_scene(ScreenZg temp) {
		Iterator<ScreenZg> it = myScreenzglist.iterator();
		while (it.hasNext()) {
			ScreenZg _data = it.next();
			if (_data.sceneId == temp.sceneId) {
				Log.v("fanfan", "删除了场景!");
				it.remove();
				break;
			}
		}
	}

	public void update_scene_name_Ex(ScreenZg scene, String name) {
		Log.v("fanfan", "更新了场景名称=;name=" + name);
		if (name != null) {
			scene.zgname = null;
			scene.zgname = new String(name);
		}
	}

	/**
	 * Only the first device whose mac matches, ignoring case, is changed. A null mac matches
	 * nothing.
	 */
	public void update_scenedevice_cmd_Ex(ScreenZg scene, String macip,
			char cmd, char delaytime) {
		for (SceneDeviceInfo _sdevice : scene.devicelist) {
			if (_sdevice.zdmac.equalsIgnoreCase(macip)) {
				Log.v("fanfan", "更新了场景设备命令和延迟=" + ";macip="
						+ String2HexString(macip) + ";cmd=" + (int) cmd
						+ ";delaytime=" + (int) delaytime);
				_sdevice.zdcmd = cmd;
				_sdevice.delayTime = delaytime;
				break;
			}
		}
	}

	public void add_scenedevice_Ex(ScreenZg scene, String macip, char cmd,
			char delaytime) {
		if (macip != null) {
			Log.v("fanfan", "增加了场景 设备" + ";macip=" + String2HexString(macip)
					+ ";cmd=" + cmd + ";delaytime=" + delaytime);
			SceneDeviceInfo _data = new SceneDeviceInfo();
			_data.zdmac = new String(macip);
			_data.zdcmd = cmd;
			_data.delayTime = delaytime;
			// devicenum is recomputed after every add or delete so it always equals the list size.
			scene.devicelist.add(_data);
			scene.devicenum = scene.devicelist.size();
		}
	}

	public void delete_scenedevice_Ex(ScreenZg scene, String macip) {
		if (macip != null) {
			Iterator<SceneDeviceInfo> it = scene.devicelist.iterator();
			while (it.hasNext()) {
				SceneDeviceInfo _data = it.next();
				if (_data.zdmac.equalsIgnoreCase(macip)) {
					Log.v("fanfan", "删除了场景设备=" + ";macip="
							+ String2HexString(macip));
					// This removes through the list, not the iterator, so the break right after it
					// is required. Another call to next() would throw
					// ConcurrentModificationException.
					scene.devicelist.remove(_data);
					break;
				}
			}
			scene.devicenum = scene.devicelist.size();
		}
	}

	public TimerInfo get_timer(char timerId) {
		TimerInfo timerdata = null;
		Iterator<TimerInfo> it = myTimerlist.iterator();
		while (it.hasNext()) {
			TimerInfo _data = it.next();
			if (_data.timerID == timerId) {
				timerdata = _data;
				break;
			}
		}
		return timerdata;
	}

	public void add_timer(TimerInfo timer) {
		// Timer id 0 is rejected, and duplicates are not checked.
		if (timer.timerID != 0) {
			Log.v("fanfan", "新增了定时=" + (int) timer.timerID);
			myTimerlist.add(timer);
		}
	}

	/**
	 * Unlike update_scene_self, this swaps in the passed object, and it does so for every entry
	 * with the same id, not just the first.
	 */
	private TimerInfo update_timer(TimerInfo timer) {
		TimerInfo timerdata = null;
		for (int i = 0; i < myTimerlist.size(); i++) {
			TimerInfo _data = myTimerlist.get(i);
			if (_data.timerID == timer.timerID) {
				myTimerlist.set(i, timer);
				timerdata = timer;
			}
		}
		return timerdata;
	}

	public void delete_timer(char timerId) {
		Iterator<TimerInfo> it = myTimerlist.iterator();
		while (it.hasNext()) {
			TimerInfo _data = it.next();
			if (_data.timerID == timerId) {
				Log.v("fanfan", "删除了定时");
				it.remove();
				break;
			}
		}
	}

	/**
	 * Returns null for a null name or no match. Entries added through add_user never have a null
	 * name, so equals is not called on null.
	 */
	public AccountModle get_user(String name) {
		AccountModle mmodle = null;
		Iterator<AccountModle> iter = mAccountList.iterator();
		while (iter.hasNext()) {
			AccountModle _data = iter.next();
			if (_data.accountName.equals(name)) {
				mmodle = _data;
				break;
			}
		}
		return mmodle;
	}

	public RoomModle get_room(char roomid) {
		RoomModle mmodle = null;
		Iterator<RoomModle> iter = mRoomList.iterator();
		while (iter.hasNext()) {
			RoomModle _data = iter.next();
			if (_data.roomId == roomid) {
				mmodle = _data;
				break;
			}
		}
		return mmodle;
	}

	public void add_user(AccountModle user) {
		if (user.accountName != null) {
			Log.v("fanfan", "新增了用户=" + user.accountName);
			mAccountList.add(user);
		}
	}

	/**
	 * Replaces the whole stored entry with the passed object. Anyone still holding the old object
	 * does not see the update.
	 */
	public AccountModle update_user(AccountModle user) {
		AccountModle mmodle = null;
		for (int i = 0; i < mAccountList.size(); i++) {
			AccountModle _data = mAccountList.get(i);
			if (_data.accountName.equals(user.accountName)) {
				Log.v("fanfan", "更新了用户  set");
				mAccountList.set(i, user);
				mmodle = user;
				break;
			}
		}
		return mmodle;
	}

	public void delete_user(String name) {
		Iterator<AccountModle> iter = mAccountList.iterator();
		while (iter.hasNext()) {
			AccountModle _data = iter.next();
			if (_data.accountName.equals(name)) {
				iter.remove();
				break;
			}
		}
	}

	/**
	 * The payload is a 16-slot name, a 6-slot password and 1 level char. Unused slots stay 0
	 * because the array is freshly allocated. Worked example: 7 + 2 + 16 + 6 + 1 = 32, so the
	 * length is 32 - 9 = 23, sent as low 23 and high 0.
	 */
	public void AddUser(AccountModle aModle){
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String uname = aModle.accountName;
        String upsd = aModle.accountPwd;
        reqType = "UaddReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        // The length slots are written as 0 first and filled in at the end, once the payload size
        // is known.
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String name = Convert_NativeString_2_NetBytes(uname);
        name.getChars(0, name.length(), reqMsgArr, index);
        // The field always takes 16 slots, however long the converted name is.
        index += 16;
        upsd.getChars(0, upsd.length(), reqMsgArr,index);
        index += 6;
        reqMsgArr[index++] = (aModle.accountLevel);
        // The length subtracts the 9-char header, so it counts the payload only. It is split into
        // two 8-bit halves.
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }
    public void EditUser(AccountModle aModle){
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String uname = aModle.accountName;
        String upsd = aModle.accountPwd;
        reqType = "UedtReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String name = Convert_NativeString_2_NetBytes(uname);
        name.getChars(0, name.length(), reqMsgArr, index);
        index += 16;
        upsd.getChars(0, upsd.length(), reqMsgArr,index);
        index += 6;
        reqMsgArr[index++] = (aModle.accountLevel);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }
    public void DeleteUser(AccountModle aModle){
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqType = "UdelReq";
        String uname = aModle.accountName;
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String name = Convert_NativeString_2_NetBytes(uname);
        name.getChars(0, name.length(), reqMsgArr, index);
        index += 16;
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    /**
     * This frame is header only: 9 chars with a length of 0.
     */
    public void getAllMsg(){
        String reqType;
        int sumLen = 9;
        char[] reqMsgArr = new char[sumLen];
        int index = 0;
        reqType = "GetaReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String outmsg = new String(reqMsgArr, 0, sumLen);
        sendReqMsg(outmsg);
    }

    /**
     * reqtype must be exactly 7 chars. A longer one overruns the 9-char array, and a shorter one
     * shifts the zero length bytes away from positions 7 and 8.
     */
    public void getInitDataAll(String reqtype){
        String reqType = reqtype;
        int sumLen = 9;
        char[] reqMsgArr = new char[sumLen];
        int index = 0;
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    /**
     * The payload is room type, a 0 in the room-id slot, and a 16-slot name, giving a length of
     * 18.
     */
    public void roomAdd(RoomModle roomModle) {
        String reqtype;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String roomName = roomModle.roomName;
        reqtype = "RaddReq";
        reqtype.getChars(0, reqtype.length(), reqMsgArr, index);
        index += reqtype.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        reqMsgArr[index++] = (roomModle.roomType);
        reqMsgArr[index++] = 0;
        String name = Convert_NativeString_2_NetBytes(roomName);
        name.getChars(0, name.length(), reqMsgArr, index);
        index += 16;
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    public void roomUpdate(RoomModle roomModle) {
        String reqtype;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String roomName = roomModle.roomName;
        reqtype = "RedtReq";
        reqtype.getChars(0, reqtype.length(), reqMsgArr, index);
        index += reqtype.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        reqMsgArr[index++] = (roomModle.roomType);
        reqMsgArr[index++] = (roomModle.roomId);
        String name = Convert_NativeString_2_NetBytes(roomName);
        name.getChars(0, name.length(), reqMsgArr, index);
        index += 16;
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    public void getAllFavorite() {
        String reqType;
        int sumLen = 9;
        char[] reqMsgArr = new char[sumLen];
        int index = 0;
        reqType = "FvRdReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String outmsg = new String(reqMsgArr, 0, sumLen);
        sendReqMsg(outmsg);
    }

    /**
     * The mac is copied at its own length, so the frame length follows it. With a 1-char favourite
     * id, the length is mac.length() + 1.
     */
    public void addFavorite(SaveFavoriteInfo fav) {
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqType = "FvAdReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        char type = fav.mFavoriteId;
        reqMsgArr[index++] = type;
        String mac = fav.mDeviceMac;
        mac.getChars(0, mac.length(), reqMsgArr, index);
        index += mac.length();
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    public void tagSet(DeviceInfo dev) {
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqType = "DSedReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        String mac = dev.zdmac;
        mac.getChars(0, mac.length(), reqMsgArr, index);
        index += mac.length();
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    public void deleteFavorite(SaveFavoriteInfo fav) {
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqType = "FvDlReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        char type = fav.mFavoriteId;
        reqMsgArr[index++] = type;
        String mac = fav.mDeviceMac;
        mac.getChars(0, mac.length(), reqMsgArr, index);
        index += mac.length();
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    public void roomDelete(RoomModle roomModle) {
        String reqtype;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        reqtype = "RdelReq";
        reqtype.getChars(0, reqtype.length(), reqMsgArr, index);
        index += reqtype.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        // Slot 9 is skipped and stays 0, where roomUpdate puts the room type. The payload is 2
        // chars.
        index++;
        reqMsgArr[index++] = (roomModle.roomId);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

    public void sceneAdd(ScreenZg sceneData) {
        String reqType;
        char[] reqMsgArr = new char[20481];
        int index = 0;
        String sceneName = sceneData.zgname;
        reqType = "SaddReq";
        reqType.getChars(0, reqType.length(), reqMsgArr, index);
        index += reqType.length();
        int FrameLenth_index = index;
        reqMsgArr[index++] = 0;//mlen_l.byte
        reqMsgArr[index++] = 0;//mlen_h.byte
        // Slot 9 is left 0, and the attribute goes in slot 10. The payload is 1 + 1 + 16 = 18.
        index++;
        reqMsgArr[index++] = (sceneData.sceneAttr);
        String utf8name = Convert_NativeString_2_NetBytes(sceneName);
        utf8name.getChars(0, utf8name.length(), reqMsgArr, index);
        index += 16;
        reqMsgArr[FrameLenth_index++] = (char)((index-9) & 0xFF);
        reqMsgArr[FrameLenth_index++] = (char)((index-9) >> 8);
        String outmsg = new String(reqMsgArr, 0, index);
        sendReqMsg(outmsg);
    }

}
