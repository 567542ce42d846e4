package facematch;

import ai.syvevia.faceclient.exception.DTException;
import ai.syvevia.faceclient.ui.DTFaceActivity;

/**
 * The liveness request's outcome for its activity: a valid reply goes to the activity's
 * parseResponse, anything else ends the session with SERVER_ERROR and the reason.
 */
public final class FrontLiveFaceMatch {
    public final DTFaceActivity responseParser;

    public FrontLiveFaceMatch(DTFaceActivity activity) {
        responseParser = activity;
    }

    public void reportError(String message) {
        responseParser.sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.SERVER_ERROR, message), null);
    }
}
