package ai.syvevia.faceclient.handlers;

import ai.syvevia.faceclient.exception.DTException;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * Receives the one result of a capture session: the result JSON with a null exception on
 * success, or the exception with a null or error JSON otherwise.
 */
@Keep
public interface FaceCaptureCompletionHandler {
  void onResult(DTException exception, JSONObject result);
}
