/*
 * Callback interface that receives the position of a clicked item as an int.
 */
package com.britera.main.ic.room;

public interface ClickListener {
	public void doClick(int position);

}
