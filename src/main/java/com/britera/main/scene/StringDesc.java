package com.britera.main.scene;

/**
 * One row of a two-line list: desc01 is the row's title, desc02 its value; desc03 marks a set row
 * ("set").
 */
public class StringDesc {
	public String desc01;
	public String desc02;
	public String desc03;
	public String desc04;
	public String desc05;

	public StringDesc(String desc01, String desc02, String desc03, String desc04, String desc05) {
		this.desc01 = desc01;
		this.desc02 = desc02;
		this.desc03 = desc03;
		this.desc04 = desc04;
		this.desc05 = desc05;
	}
}
