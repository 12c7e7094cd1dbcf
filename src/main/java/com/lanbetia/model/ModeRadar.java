/*
 * Radar and shake reply: error fields from ModeError, found users in list.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/**
 * 雷达、摇一摇应答。
 */
public class ModeRadar extends ModeError {

	private LinkedList<ModeRadarUserItem> list;

	public LinkedList<ModeRadarUserItem> getList() {
		return list;
	}
}
