package com.britera.main.listener;

/**
 * Progress arrives as a double, so fractional percentages can be reported.
 */
public interface OnSeekBarFinishedScroolListener {
	
	/**
	 * 当滑动停止时调用
	 * @param progress 停止时的滑动百分比
	 */
	public void onSeekBarFinishedScrool(double progress);

}
