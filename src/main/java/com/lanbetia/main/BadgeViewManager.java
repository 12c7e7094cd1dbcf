/*
 * Puts a red count badge on the top-right corner of an existing view and keeps it in step with an
 * unread count. The constructor styles a small rounded TextView, swaps the target out of its
 * parent for a FrameLayout holding both the target and the badge, then shows the initial count.
 * show clamps and formats the number, and decrease also writes the result to
 * Constants.current_badge_num.
 */
package com.lanbetia.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.constants.Constants;

/**
 * 图标右上角的未读数(红点数字)。构造时把目标 View 包进一个 FrameLayout，
 * 数字放在其右上角；数量为 0 时隐藏。
 */
public class BadgeViewManager {

	private TextView badge;
	private int count = 0;

	/**
	 * @param context
	 * @param target 要加角标的 View(须已放入父布局)
	 * @param num 初始数量
	 */
	public BadgeViewManager(Context context, View target, int num) {
		badge = new TextView(context);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		badge.setGravity(Gravity.CENTER);
		int pad = dip(context, 4);
		badge.setPadding(pad, 0, pad, 0);
		badge.setMinWidth(dip(context, 16));
		badge.setMinHeight(dip(context, 16));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dip(context, 8));
		badge.setBackgroundDrawable(bg);

		// With a null target, or one not yet in a layout, the badge is styled but never added
		// anywhere, and later calls only change a detached view.
		ViewGroup parent = target == null ? null : (ViewGroup) target.getParent();
		if (parent != null) {
			// 用 FrameLayout 顶替目标原来的位置，目标和角标都放进去
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(badge, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
		show(num);
	}

	/**
	 * 显示数量，大于 99 显示 "99+"，不大于 0 隐藏
	 */
	public void show(int num) {
		// Negative counts are stored as 0, e.g. show(-3) hides the badge.
		count = num > 0 ? num : 0;
		if (count > 0) {
			// A count of 150 shows as 99+, and 7 shows as 7.
			badge.setText(count > 99 ? "99+" : String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	/**
	 * 减少 num 条；同时改 Constants.current_badge_num，免得下次检查又显示回原数
	 */
	public void decrease(int num) {
		// Goes through show, so decreasing 5 by 7 leaves 0 rather than -2.
		show(count - num);
		Constants.current_badge_num = count;
	}

	private static int dip(Context context, float dp) {
		// Rounds to the nearest pixel: 4 dp at density 1.5 is 6.0, plus 0.5 gives 6.5, which
		// truncates to 6.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
