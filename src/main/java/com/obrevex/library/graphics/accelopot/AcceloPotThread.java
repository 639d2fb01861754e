/*
 * Feeds the shared AcceloPot singleton from the Android accelerometer. Once registerListener has
 * been called, every sensor event is passed to setAccelerometer, with the axes remapped for
 * devices whose natural orientation is landscape. unregisterListener stops the updates.
 */
package com.obrevex.library.graphics.accelopot;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AcceloPotThread extends Thread implements SensorEventListener {

	private Context context;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private boolean landscapeDevice;
	
	private AcceloPot acceloPot;
	
	public AcceloPotThread(Context context, boolean landscape) {
		super("AcceloPotThread");
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		landscapeDevice = landscape;
		acceloPot = AcceloPot.sharedAcceloPot();
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	public void onSensorChanged(SensorEvent event) {
		// Events with fewer than three values are dropped, so the AcceloPot keeps its previous
		// reading.
		if (event.values.length >= 3) {
			// Landscape devices swap their axes. For example, the raw values (1, 2, 9.8) become x
			// = 2, y = -1, z = 9.8. AcceloPot then negates all three.
			if (landscapeDevice) acceloPot.setAccelerometer(event.values[1], -event.values[0], event.values[2]);
			else acceloPot.setAccelerometer(event.values[0], event.values[1], event.values[2]);
		}
	}
	
	public void registerListener() {
		// SENSOR_DELAY_GAME asks for a fairly high event rate, suited to continuous tilt control.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void unregisterListener() {
		sensorManager.unregisterListener(this, accelerometer);
	}

}
