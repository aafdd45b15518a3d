package com.britera.main.listener;

/**
 * Positions are zero-based, so the first list item reports 0.
 */
public interface ClickListener {
	/*用于列表点击事件
	 * @param position(0,1,2,...)
	 */
	public void doClick(int position);

}
