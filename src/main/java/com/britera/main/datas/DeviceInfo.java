/*
 * Serializable record for one device whose public fields callers fill directly, as the sample
 * loaders do. Its static helpers map a room identifier to a display name and a type code, and icon
 * lookup is passed on to Utils.
 */
package com.britera.main.datas;

import com.britera.main.ic.room.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 设备主类
 * 
 */
public class DeviceInfo implements Serializable {
	// 序列化id
	private static final long serialVersionUID = 1L;
	public String zdmac;
	public char type;
	public String zdname;
	public char zdcmd;
	public int zdcmddata;
	public char zdtype;
	public char delayTime;
	public String zddesc;
	public char roomType;
	/**
	 * 房间索引
	 * */
	public char roomIndex = 1;
	public String roomName;
	public String room;
	/* 转换器下的子单元 */
	public ArrayList<DeviceInfo> transf_unit_list;
	public int zdstatus;
	/**
	 * 插座功率
	 * */
	public String power;
	/**
	 * 插座运行时间
	 * */
	public String runtime;
	/**
	 * 插座耗电量
	 * */
	public String consumption;
	/** 调光灯控制值 */
	public int engle;

	public static int getDeviceIcon(int index) {

		return Utils.getResidByDeivceType(index);
	}

	/**
	 * Matches by prefix in the same order as identifier2type: "room1", and also "room10", give the
	 * first name and type 1; "room2" gives the second and 2; any other string gives the third and
	 * 3. A null identifier throws.
	 */
	public static String identifier2name(String identifier) {
		String tempname;

		if (identifier.startsWith("room1")) {
			tempname = new String("卧室");
		} else if (identifier.startsWith("room2")) {
			tempname = new String("客厅");
		} else {
			tempname = new String("厨房");
		}
		return tempname;
	}

	public static int identifier2type(String identifier) {
		int type;
		if (identifier.startsWith("room1")) {
			type = 1;
		} else if (identifier.startsWith("room2")) {
			type = 2;
		} else {
			type = 3;
		}
		return type;
	}

	/**
	 * Prints most fields and the nested sub-units through the list's own toString; engle is not
	 * included.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [zdmac=" + zdmac + ", type=" + type + ", zdname="
				+ zdname + ", zdcmd=" + zdcmd + ", zdcmddata=" + zdcmddata
				+ ", zdtype=" + zdtype + ", delayTime=" + delayTime
				+ ", zddesc=" + zddesc + ", roomType="
				+ roomType + ", roomIndex=" + roomIndex + ", roomName="
				+ roomName + ", room=" + room + ", zdstatus=" + zdstatus
				+ ", power=" + power + ", runtime=" + runtime + ", consumption="
				+ consumption + ", transf_unit_list=" + transf_unit_list + "]";
	}

	
}
