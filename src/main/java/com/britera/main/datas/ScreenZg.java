package com.britera.main.datas;

import com.britera.main.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A scene: its id, its picture (sceneAttr, 0 to 8, an index into the icon arrays), its name and
 * its device actions. Serializable, so it can travel in an Intent.
 */
public class ScreenZg implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Small scene pictures by sceneAttr. */
	public static final int[] msceneIconArr = { R.drawable.mode_dinning,
			R.drawable.mode_home, R.drawable.mode_leaving,
			R.drawable.mode_working, R.drawable.mode_reading,
			R.drawable.mode_sleeping, R.drawable.mode_tv,
			R.drawable.mode_wakeup, R.drawable.mode_bath };

	/** Large scene pictures by sceneAttr. */
	public static final int[] msceneBigIconArr = { R.drawable.mode_big_dinning,
			R.drawable.mode_big_home, R.drawable.mode_big_leaving,
			R.drawable.mode_big_working, R.drawable.mode_big_reading,
			R.drawable.mode_big_sleeping, R.drawable.mode_big_tv,
			R.drawable.mode_big_wakeup, R.drawable.mode_big_bath };

	public char sceneId;
	public char sceneAttr;
	public String zgname;
	public int devicenum;
	public ArrayList<SceneDeviceInfo> devicelist = new ArrayList<SceneDeviceInfo>();

	public int getSceneBigIconId() {
		return msceneBigIconArr[sceneAttr];
	}

	/** Despite the name, the small picture. */
	public int getSceneBigIconId1() {
		return msceneIconArr[sceneAttr];
	}
}
