// Stand-in for the phone's camera under Robolectric, with CameraFeed and ShadowYuvImage:
// Robolectric's ShadowCamera.setDisplayOrientation also writes the display orientation into the
// camera's CameraInfo, so the next getCameraInfo reports it as the sensor's orientation and a
// capture screen opened again turns its frames the wrong way. On a phone the display orientation
// only turns the preview and the sensor keeps its orientation: this shadow keeps the display
// orientation to itself and does the rest as ShadowCamera. Registered for every Robolectric run
// (the device's and the tests') in src/test/resources/robolectric.properties.
package stubs.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    private int displayOrientation;

    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }
}
