/*
 * Turns rotation-vector sensor readings into a pitch angle in degrees and pushes it to registered
 * OrientationListeners. addListener registers this object with the SensorManager once the list
 * holds one listener, and onSensorChanged then converts each reading and calls every listener from
 * a copy of the list. The list is guarded by this object's lock.
 */
package app.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public final class RotationSensor implements SensorEventListener {
    public final SensorManager sensorManager;
    /**
     * Raw list of OrientationListener entries, read and written only while holding this object's
     * lock.
     */
    public final ArrayList listeners = new ArrayList<>();
    /**
     * Sized 16, so getRotationMatrixFromVector fills it as a 4x4 matrix.
     */
    public final float[] rotationMatrix = new float[16];
    /**
     * getOrientation writes azimuth, pitch and roll in radians to indices 0 to 2; only index 1 is
     * read.
     */
    public final float[] orientation = new float[9];

    public RotationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService("sensor");
    }

    public final synchronized void addListener(OrientationListener listener) {
        // Duplicates are skipped, so each listener is called once per reading.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Start listening to the sensor once the first listener is added
        if (listeners.size() == 1) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Readings from any other sensor type are ignored.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            // Maps the device Z axis onto the new Y axis before the angles are taken.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
            SensorManager.getOrientation(rotationMatrix, orientation);
            // For example, 0.5 radians gives about 28.65 degrees.
            float pitch = (float)Math.toDegrees(orientation[1]);
            ArrayList<OrientationListener> snapshot;
            synchronized (this) {
                // Copying under the lock lets listeners run without holding it, and a concurrent
                // addListener cannot disturb the loop.
                snapshot = new ArrayList<OrientationListener>(listeners);
            }
            for (OrientationListener listener : snapshot) {
                listener.onAngleChanged(pitch);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
