/*
 * Callback through which ShakeMonitor reports each detected shake together with its side.
 */
package com.lanbetia.tab4.nearby;

/**
 * 摇一摇观察者：ShakeMonitor 检测到摇晃时回调 shake。
 * direction 为 Gravity.LEFT(3) 或 Gravity.RIGHT(5)，按手机左右甩动的方向给出。
 */
public interface IShakeObserver {
	void shake(int direction);
}
