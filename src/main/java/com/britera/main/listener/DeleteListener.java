package com.britera.main.listener;

import com.videogo.openapi.bean.resp.CameraInfo;

/**
 * Callback that receives the CameraInfo of the camera to remove.
 */
public interface DeleteListener {
	
	/**
	 * 删除事件的回调方法
	 * @param info 需要删除的摄像头信息
	 */
	public void onDelete(CameraInfo info);

}
