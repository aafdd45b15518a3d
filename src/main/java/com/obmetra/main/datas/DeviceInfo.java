/*
 * Serializable holder for one device's attributes, exposed as public fields that callers fill and
 * read directly. Two static helpers classify an identifier by its "room1" or "room2" prefix, and
 * toString dumps every field.
 */
package com.obmetra.main.datas;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceInfo implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public char zdtype;
	public char zdcmd;
	public int zdcmddata;
	public char delayTime;
	public String zddesc;
	public int engle;

	public char roomType;
	/**
	 * Defaults to room 1 when no room is assigned.
	 */
	public char roomIndex = 1;
	public String roomName;
	public String room;

	public String zdmac;// mac地址
	public String zdname;// 设备名称

	public int zdstatus;
	public String power;
	public String runtime;
	public String consumption;

	/**
	 * Null until a caller assigns it, and toString then prints "null".
	 */
	public ArrayList<DeviceInfo> transf_unit_list;
	public char type;// 设备分类

	/**
	 * Matches by prefix, so "room10" maps to "room1". A null id throws NullPointerException.
	 */
	public static String identifier2name(String id) {

		if (id.startsWith("room1")) {
			return new String("room1");
		} else if (id.startsWith("room2")) {
			return new String("room2");
		}
		return new String("room");
	}

	/**
	 * Uses the same prefix rules as identifier2name, and any other id, including "room3", gives 3.
	 */
	public static int identifier2type(String id) {

		if (id.startsWith("room1")) {
			return 1;
		} else if (id.startsWith("room2")) {
			return 2;
		}
		return 3;
	}

	@Override
	public String toString() {
		return "DeviceInfo [zdmac=" + zdmac + ", type=" + type + ", zdname="
				+ zdname + ", zdcmd=" + zdcmd + ", zdcmddata=" + zdcmddata
				+ ", zdtype=" + zdtype + ", delayTime=" + delayTime
				+ ", zddesc=" + zddesc + ", roomType=" + roomType
				+ ", roomIndex=" + roomIndex + ", roomName=" + roomName
				+ ", room=" + room + ", zdstatus=" + zdstatus + ", power="
				+ power + ", runtime=" + runtime + ", consumption="
				+ consumption + ", transf_unit_list=" + transf_unit_list + "]";
	}


}
