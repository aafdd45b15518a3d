/*
 * Holds one room row's display data: an image resource id, two text fields and a type,
 * serializable so it can be passed between screens.
 */
package com.britera.main.ic.room;

import java.io.Serializable;

public class Simple_RoomDesc implements Serializable {
	private static final long serialVersionUID = 1L;
	public int res_id;
	public String desc;
	public String desc1;
	public int type;

	/**
	 * Leaves type at 0, its default.
	 */
	public Simple_RoomDesc(int id, String des, String des1) {
		this.res_id = id;
		this.desc = des;
		this.desc1 = des1;
	}

	public Simple_RoomDesc(int id, String des, String des1, int type) {
		this.res_id = id;
		this.desc = des;
		this.desc1 = des1;
		this.type = type;
	}

}
