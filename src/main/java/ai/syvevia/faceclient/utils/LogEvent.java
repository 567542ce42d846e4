package ai.syvevia.faceclient.utils;

import androidx.annotation.Keep;

/**
 * The event a UserLogModel records: INIT while the camera looks for a face, CAPTURE when an image
 * is taken, CANCEL when the user leaves.
 */
@Keep
public enum LogEvent {
    INIT, CAPTURE, CANCEL
}
