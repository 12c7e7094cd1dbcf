/*
 * Turns accelerometer samples into left or right shake events for an IShakeObserver. start() looks
 * up the sensor and registers this listener, onSensorChanged compares each sample with the last
 * kept one, and stop() unregisters. The reference sample and the last shake time live in fields
 * shared across callbacks.
 */
package com.lanbetia.tab4.nearby;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Gravity;

/**
 * Watches the accelerometer and tells the observer when the phone is shaken. Two samples at least
 * UPDATE_INTERVAL ms apart whose change in acceleration, scaled to one second, reaches
 * SPEED_THRESHOLD count as a shake; after a shake further ones are ignored for SHAKE_GAP ms so one
 * swing does not report several times.
 */
public class ShakeMonitor implements SensorEventListener {

	/**
	 * Worked example: a 70 ms step whose change vector has length 21 m/s² gives 21 / 70 * 1000 =
	 * 300, which just reaches the threshold.
	 */
	private static final int SPEED_THRESHOLD = 300; // (m/s²)/s
	private static final int UPDATE_INTERVAL = 70; // ms
	private static final int SHAKE_GAP = 1000; // ms

	private IShakeObserver observer;
	private SensorManager sensorManager;
	private Sensor sensor;
	private boolean started = false;

	private float lastX, lastY, lastZ;
	private long lastUpdateTime = -1;
	/**
	 * Starting at -SHAKE_GAP lets the first shake count as soon as the event time is zero or more.
	 */
	private long lastShakeTime = -SHAKE_GAP;

	public ShakeMonitor(Context context, IShakeObserver observer) {
		this.observer = observer;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * 开始监听；没有加速度传感器时什么也不做。重复调用只注册一次。传感器在这里才查找。
	 */
	public void start() {
		if (sensor == null && sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (started || sensor == null) {
			return;
		}
		// Reset so that after a restart the first sample only becomes the reference and no
		// interval is measured across the stopped period.
		lastUpdateTime = -1;
		// started stays false if registration fails, so isCanShake() reports false and a later
		// start() tries again.
		started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
		}
	}

	/**
	 * 是否可以摇一摇：有加速度传感器且正在监听。
	 */
	public boolean isCanShake() {
		return started;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!started || event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		long now = eventTime(event);
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The first sample only sets the reference values.
		if (lastUpdateTime < 0) {
			lastUpdateTime = now;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		long interval = now - lastUpdateTime;
		// Samples closer than 70 ms to the reference are skipped without moving it, so each change
		// is measured over at least UPDATE_INTERVAL.
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;

		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 1000;
		// The gap uses event times: a second strong swing 600 ms after the last shake is ignored,
		// and one 1000 ms after it counts.
		if (speed >= SPEED_THRESHOLD && now - lastShakeTime >= SHAKE_GAP) {
			lastShakeTime = now;
			if (observer != null) {
				// 向左甩 x 方向加速度减小
				observer.shake(deltaX < 0 ? Gravity.LEFT : Gravity.RIGHT);
			}
		}
	}

	/**
	 * 事件时间(ms)：事件带的时间戳与 elapsedRealtime 同一基准，没有时取当前 elapsedRealtime。
	 */
	static long eventTime(SensorEvent event) {
		// Sensor timestamps are in nanoseconds, so dividing by 1000000 gives milliseconds; for
		// example 5000000000 ns becomes 5000 ms.
		return event.timestamp > 0 ? event.timestamp / 1000000L : SystemClock.elapsedRealtime();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
