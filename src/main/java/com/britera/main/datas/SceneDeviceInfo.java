package com.britera.main.datas;

import java.io.Serializable;

/**
 * One device action of a scene: the device's MAC, the command it gets and the delay before it.
 */
public class SceneDeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String zdmac;
	public char zdcmd;
	public char delayTime;
}
