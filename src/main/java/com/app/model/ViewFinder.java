/*
 * Finds a child view by id under a given parent, using findViewById.
 */
package com.app.model;

import android.view.View;

/**
 * 在一个列表项里找子视图。
 */
public class ViewFinder {

	public static View find(View parent, int id) {
		return parent.findViewById(id);
	}
}
