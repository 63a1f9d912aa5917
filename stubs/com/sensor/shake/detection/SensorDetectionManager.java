// Stand-in for the shake-detection library's SensorDetectionManager, which no registry serves: one
// shared manager that registers detectors with the SensorManager set on it and stops them by key.
package com.sensor.shake.detection;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SensorDetectionManager {
    public SensorManager sensorManager;
    public final Map<Object, SensorDetector> detectors = new ConcurrentHashMap<>();

    private SensorDetectionManager() {
    }

    public static final class InstanceHolder {
        private static final SensorDetectionManager INSTANCE = new SensorDetectionManager();

        public static SensorDetectionManager getInstance() {
            return INSTANCE;
        }
    }

    /** True when there is at least one sensor and none is missing. */
    public static boolean areSensorsAvailable(Collection<Sensor> sensors) {
        if (sensors.isEmpty()) {
            return false;
        }
        for (Sensor sensor : sensors) {
            if (sensor == null) {
                return false;
            }
        }
        return true;
    }

    public void registerDetector(SensorDetector detector, Collection<Sensor> sensors) {
        for (Sensor sensor : sensors) {
            sensorManager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /** Forgets the detector kept under the key and stops its sensor updates. */
    public void stopDetection(Object key) {
        SensorDetector detector = detectors.remove(key);
        if (detector != null && sensorManager != null) {
            sensorManager.unregisterListener(detector);
        }
    }
}
