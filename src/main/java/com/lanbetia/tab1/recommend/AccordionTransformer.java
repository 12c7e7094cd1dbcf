/*
 * Squeezes each page horizontally as it leaves the center, pivoting on its left edge when left of
 * center and its right edge otherwise; at offset 0.5 the width is halved.
 */
package com.lanbetia.tab1.recommend;

import android.view.View;

public class AccordionTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		view.setPivotX(position < 0 ? 0 : view.getWidth());  
		System.out.println(position < 0 ? 0 : view.getWidth());
		view.setScaleX(position < 0 ? 1f + position : 1f - position);  
		System.out.println("scaleX"+(position < 0 ? 1f + position : 1f - position));
	}
}
