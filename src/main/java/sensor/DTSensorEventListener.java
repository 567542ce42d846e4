/*
 * Copies the float values of each sensor reading into a Gson JsonArray and files it in the shared
 * DTSensorBiometrics holder, in the object that matches the sensor's type. The key is the
 * millisecond the reading arrived. Readings from other sensor types are dropped, and accuracy
 * changes are ignored.
 */
package sensor;

import ai.syvevia.faceclient.utils.DTSensorBiometrics;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.google.gson.JsonArray;

/**
 * Records each reading of the recorder's sensors as a JSON array of its values, keyed by the
 * millisecond it arrived, so keys grow in insertion order.
 */
public final class DTSensorEventListener implements SensorEventListener {
    public final DTSensorBiometrics biometrics;

    public DTSensorEventListener(DTSensorBiometrics biometrics) {
        this.biometrics = biometrics;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        JsonArray values = new JsonArray();
        for (float value : event.values) {
            values.add(value);
        }
        // The key comes from System.currentTimeMillis, not event.timestamp, so it is wall-clock
        // milliseconds since the epoch at delivery.
        String key = String.valueOf(System.currentTimeMillis());
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                biometrics.accelerometerObj.add(key, values);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                biometrics.geomagneticObj.add(key, values);
                break;
            case Sensor.TYPE_GYROSCOPE:
                biometrics.gyroscopeObj.add(key, values);
                break;
            case Sensor.TYPE_PRESSURE:
                biometrics.pressureObj.add(key, values);
                break;
            case Sensor.TYPE_ORIENTATION:
                biometrics.orientationObj.add(key, values);
                break;
            // A sensor type outside these five is not recorded.
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
