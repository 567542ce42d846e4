/*
 * Declares a no-argument callback; the signal itself carries no face data.
 */
package ai.syvevia.faceclient.handlers;

import androidx.annotation.Keep;

@Keep
public interface FaceDetectionCallback {
  void onFaceDetected();
}
