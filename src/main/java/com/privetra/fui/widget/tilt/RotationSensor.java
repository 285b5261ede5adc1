/*
 * A process-wide singleton that turns raw accelerometer readings into a damped tilt angle and
 * pushes it to registered listeners. onSensorChanged only stores the latest reading. start
 * registers with the sensor manager and posts this runnable to a main-looper Handler, and run then
 * calls updateAngle and reposts itself every 50 ms while the handler is set. updateAngle low-pass
 * filters gravity, finds the error between the current angle and the gravity direction, and moves
 * the angle through a damped velocity. It notifies listeners only while the angle is moving fast
 * enough. stop cancels sensing and the loop, and release also drops the listeners and the
 * singleton.
 */
package com.privetra.fui.widget.tilt;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 加速度传感器倾斜角计算
 */
public class RotationSensor implements SensorEventListener, Runnable {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile RotationSensor instance;
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final List<RotationListener> listeners = new ArrayList<>();
    /**
     * Static and shared by all users, so the last caller of setSmoothing decides the damping for
     * everyone.
     */
    private static float smoothing = 0.9f;//初始阻尼值
    private Handler handler;
    private float accelX, accelY, accelZ;//加速度计原始值
    private float gravityX, gravityY, gravityZ;
    /**
     * angle is in radians and angularVelocity is in radians per 50 ms tick.
     */
    private float angularVelocity, angle;

    private RotationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the current instance, which is null before the first getInstance call and after
     * release.
     */
    public static RotationSensor setSmoothing(float value) {
        smoothing = value;
        return instance;
    }

    public static RotationSensor getInstance(Context context) {
        if (instance == null) {
            synchronized (RotationSensor.class) {
                if (instance == null) {
                    instance = new RotationSensor(context);
                }
            }
        }
        return instance;
    }

    public void addListener(RotationListener l) {
        listeners.add(l);
    }

    protected void notifyListeners(float angle) {
        int i = 0;
        while (i < listeners.size()) {
            listeners.get(i).onAngleChanged(angle);
            ++i;
        }
    }

    /**
     * With the handler cleared, run stops reposting, and the next getInstance call builds a fresh
     * instance.
     */
    public void release() {
        handler = null;
        instance = null;
        listeners.clear();
        SensorManager manager = this.sensorManager;
        if (manager != null) {
            manager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // NOOP
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        handler.removeCallbacks(this);
    }

    public void updateAngle() {
        float LPF_ALPHA = 0.6f;
        // Each tick keeps 40% of the old gravity estimate and takes 60% of the new reading:
        // starting from 0 with accelY steady at 9.8, gravityY becomes 5.88, then 8.23.
        gravityX = (gravityX * (1 - LPF_ALPHA)) + (accelX * LPF_ALPHA);
        gravityY = (gravityY * (1 - LPF_ALPHA)) + (accelY * LPF_ALPHA);
        gravityZ = (gravityZ * (1 - LPF_ALPHA)) + (accelZ * LPF_ALPHA);

        float auxAngleAccel;

        //设备接近平放时（Z 轴重力占主导），目标角度取翻转方向
        if (Math.abs(gravityZ) > 3.5f * Math.abs(gravityX) && Math.abs(gravityZ) > 3.5f * Math.abs(gravityY)) {
            auxAngleAccel = (float) Math.PI + angle;
        } else {
            // This is the error between the current angle and the gravity direction: held upright
            // with gravityX 0 and gravityY 9.8, atan2(0, -9.8) is π, so the error is angle minus
            // π.
            auxAngleAccel = angle - (float) Math.atan2(-gravityX, -gravityY);
        }

        // Wrapping keeps the error between -π and π, so the angle always turns the shorter way
        // round.
        if (auxAngleAccel > Math.PI) {
            auxAngleAccel -= 2 * Math.PI;

        } else if (auxAngleAccel < -Math.PI) {
            auxAngleAccel += 2 * Math.PI;
        }

        float MAX_ANGULAR_ACCELERATION = 0.1f;
        float accel = auxAngleAccel * MAX_ANGULAR_ACCELERATION;
        // With smoothing 0.9, a velocity of 0 and an error of 0.5 rad, accel is 0.05 and the
        // velocity becomes -0.05, so the angle moves against the error; higher smoothing keeps
        // more of the previous velocity.
        angularVelocity = (smoothing * angularVelocity) - accel;//阻尼平滑
        angle += angularVelocity;

        // Half a degree is about 0.0087 rad per tick, so listeners hear nothing once the angle
        // settles; the value sent is in degrees plus 180.
        if (Math.abs(angularVelocity) > Math.toRadians(.5)) {
            notifyListeners((float) Math.toDegrees(angle) + 180);//触发回调
        }
    }

    public void start() {
        sensorManager.unregisterListener(this);
        // Unregistering first stops repeated start calls from registering twice; readings arrive
        // at the fastest rate, but only the value present at each 50 ms tick is used.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        gravityX = 0;
        gravityY = 0;
        gravityZ = 0;
        // Removing any pending post before posting again keeps a single update loop running.
        handler.removeCallbacks(this);
        handler.post(this);

    }

    @Override
    public void run() {
        updateAngle();
        if (handler != null) {
              // A 50 ms delay gives about 20 angle updates per second.
              this.handler.postDelayed(this, 50);
        }
    }


    public void removeListener(RotationListener l) {
        listeners.remove(l);
    }


}
