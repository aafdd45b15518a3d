package com.britera.main.datas;

/**
 * A favourite: mFavoriteId is its kind (0 device, 1 scene), mDeviceMac the device's MAC, or for a
 * scene the scene id in its first char.
 */
public class SaveFavoriteInfo {
	public char mFavoriteId;
	public String mDeviceMac;
}
