/*
 * Callback that receives the pitch angle, in degrees, from RotationSensor.
 */
package app.media;

public interface OrientationListener {
    void onAngleChanged(float angle);
}
