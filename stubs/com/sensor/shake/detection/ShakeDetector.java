// Stand-in for the shake-detection library's ShakeDetector, which no registry serves: reports a
// shake when the accelerometer jolts past 2 g three times within one second.
package com.sensor.shake.detection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class ShakeDetector extends SensorDetector {
    private static final float JOLT_GRAVITIES = 2f;
    private static final int JOLTS_PER_SHAKE = 3;
    private static final long SHAKE_WINDOW_NANOS = 1000000000L;

    private final ShakeListener listener;
    private boolean inJolt;
    private int jolts;
    private long firstJoltTime;

    public ShakeDetector(ShakeListener listener) {
        super(Sensor.TYPE_ACCELEROMETER);
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double gravities = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        boolean jolt = gravities > JOLT_GRAVITIES;
        // A jolt counts once, when the acceleration first rises past the threshold.
        if (jolt && !inJolt) {
            if (jolts == 0 || event.timestamp - firstJoltTime > SHAKE_WINDOW_NANOS) {
                jolts = 0;
                firstJoltTime = event.timestamp;
            }
            jolts++;
            if (jolts >= JOLTS_PER_SHAKE) {
                jolts = 0;
                listener.onShakeDetected();
            }
        }
        inJolt = jolt;
    }

    public interface ShakeListener {
        void onShakeDetected();
    }
}
