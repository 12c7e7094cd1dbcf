/*
 * Callback that reports which list or grid item was clicked.
 */
package com.lanbetia.tab5.user;

/**
 * 列表/表格里某一项被点击：clickitem 为该项的位置。
 */
public interface OnClickHandle {
	public void onClick(int clickitem);
}
