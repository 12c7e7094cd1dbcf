/*
 * Adapts ShakeMonitor to a simpler callback. The monitor reports shakes to this object, which
 * drops the direction and calls the registered OnShakeListener if one is set.
 */
package com.lanbetia.tab4.nearby;

import android.content.Context;

/**
 * 摇一摇监听：用 ShakeMonitor 检测加速度传感器的摇晃，摇晃时回调 OnShakeListener.onShake()。
 * start() 开始监听，stop() 停止。
 */
public class ShakeListener implements IShakeObserver {

	public interface OnShakeListener {
		void onShake();
	}

	private ShakeMonitor monitor;
	private OnShakeListener onShakeListener;

	/**
	 * Each listener owns one monitor, and start and stop only pass through to it, so repeated
	 * start calls register once.
	 */
	public ShakeListener(Context context) {
		monitor = new ShakeMonitor(context, this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		monitor.start();
	}

	public void stop() {
		monitor.stop();
	}

	@Override
	public void shake(int direction) {
		if (onShakeListener != null) {
			onShakeListener.onShake();
		}
	}
}
