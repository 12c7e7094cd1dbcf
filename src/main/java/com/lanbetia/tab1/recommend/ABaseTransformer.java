/*
 * ViewPager calls transformPage for each page while scrolling; subclasses only describe their
 * effect in onTransform, after the reset here.
 */
package com.lanbetia.tab1.recommend;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画基类：每次变换先把页面复原(离开屏幕的页透明)，再交给子类 onTransform。
 * position：0 为当前页，-1 为左边一页，1 为右边一页。
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

	protected abstract void onTransform(View view, float position);

	@Override
	public void transformPage(View page, float position) {
		page.setScaleX(1f);
		page.setScaleY(1f);
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight() * 0.5f);
		// Example: position 1.0 gives alpha 0 and position 0.5 gives 1; onTransform runs
		// afterwards and may still change it.
		page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
		onTransform(page, position);
	}
}
