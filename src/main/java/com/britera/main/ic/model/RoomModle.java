/*
 * Serializable holder pairing a room's id and type characters with its display name.
 */
package com.britera.main.ic.model;

import java.io.Serializable;

public class RoomModle implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public char roomId;
	public char roomType;
	public String roomName;
}
