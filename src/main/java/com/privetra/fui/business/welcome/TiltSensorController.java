/*
 * Drives a PhysicsLayout's gravity from the accelerometer. The constructor resets the physics and
 * registers a UI-rate sensor listener at once, and each reading becomes a gravity vector. The
 * start, stop and reset calls pass straight to the layout. Callers pair registerSensor with
 * unregisterSensor to stop updates.
 */
package com.privetra.fui.business.welcome;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.privetra.fui.widget.PhysicsLayout;

public class TiltSensorController {
    private final PhysicsLayout physicsLayout;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private final SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
            float x = event.values[0];
            float y0 = event.values[1];
            // X is negated and Y doubled, so a reading of x=2, y=4.9 sets gravity (-2, 9.8).
            final float y = y0 * 2;
            physicsLayout.setGravity(-x, y);
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public TiltSensorController(PhysicsLayout physicsLayout) {
        this.physicsLayout = physicsLayout;
        sensorManager = (SensorManager) physicsLayout.getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        resetPhysics();
        // Starting the physics is left to the caller; after construction only the sensor feed is
        // live.
        registerSensor();
    }

    public void stopPhysics() {
        physicsLayout.stopPhysics();
    }

    public void resetPhysics() {
        physicsLayout.resetPhysics();
    }

    public void startPhysics() {
        physicsLayout.startPhysics();
    }

    public void registerSensor() {
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterSensor() {
        sensorManager.unregisterListener(sensorListener);
    }
}
