/*
 * Shared cursor over the user list being browsed: a list screen stores the list and an index, and
 * readers take the person at that index.
 */
package com.app.main.manager;

import com.lanbetia.model.ModeSearchItem;

import java.util.List;

/**
 * 当前浏览的用户列表与位置：列表界面点开某人前设好，UserDetails 从这里取人，“下一个”只移位置。
 */
public class SearchManager {

	private static SearchManager instance;
	private List<ModeSearchItem> __mListItems;
	private int __mListItemsIndex = 0;

	private SearchManager() {
	}

	public static synchronized SearchManager getInstance() {
		if (instance == null) {
			instance = new SearchManager();
		}
		return instance;
	}

	public void set__mListItems(List<ModeSearchItem> items) {
		// Keeps the caller's list object itself, so later changes to that list show here.
		this.__mListItems = items;
	}

	public int get__mListItemsIndex() {
		return __mListItemsIndex;
	}

	/**
	 * The index is not range-checked here; for example, index 3 on a three-item list makes
	 * getSearchItem return null.
	 */
	public void set__mListItemsIndex(int index) {
		this.__mListItemsIndex = index;
	}

	/**
	 * 当前位置上的用户；没有列表或位置越界时为 null。
	 */
	public ModeSearchItem getSearchItem() {
		if (__mListItems == null || __mListItemsIndex < 0 || __mListItemsIndex >= __mListItems.size())
			return null;
		return __mListItems.get(__mListItemsIndex);
	}
}
