/*
 * Packs up to three search items into one row; unfilled slots stay null.
 */
package com.lanbetia.model;

/**
 * 缘分页一行的三个用户；index 是第一个用户在取出顺序里的位置。
 */
public class ModeSearchItemGroup {

	private ModeSearchItem[] threes = new ModeSearchItem[3];
	private int index;

	public ModeSearchItem[] getThrees() {
		return threes;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
