// Stand-in for the shake-detection library's SensorDetector, which no registry serves: a sensor
// listener that names the sensor types it needs.
package com.sensor.shake.detection;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;

public abstract class SensorDetector implements SensorEventListener {
    public int[] sensorTypes;

    protected SensorDetector(int... sensorTypes) {
        this.sensorTypes = sensorTypes;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
