/*
 * Keeps values in one shared map so one screen can put a value under a key and a later screen can
 * read it back, optionally removing it in the same call.
 */
package com.app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面之间传递的数据：一个界面放进去，下一个界面按键取出。
 */
public class DataCache {

	private static DataCache instance = null;
	private final Map<String, Object> data = new HashMap<String, Object>();

	public static DataCache getInstance() {
		if (instance == null)
			instance = new DataCache();
		return instance;
	}

	public void put(String key, Object value) {
		data.put(key, value);
	}

	/** remove 时取出后即删除 */
	public Object get(String key, boolean remove) {
		// With remove true the entry is gone after this call, so a second read of the same key
		// returns null.
		return remove ? data.remove(key) : data.get(key);
	}
}
