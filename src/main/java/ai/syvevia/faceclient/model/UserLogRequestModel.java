/*
 * Gson payload of five capture measurements, filled only through setters and serialized by reading
 * the fields directly, so the JSON keys come from the annotations and there are no getters to keep
 * in step.
 */
package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The capture measurements sent with the liveness request under "user_log", named as in
 * UserLogModel's log map.
 */
@Keep
public class UserLogRequestModel implements Serializable {
  @SerializedName("deviceAngle")
  private float deviceAngle;
  @SerializedName("boundingBoxPercent")
  private float boundingBoxPercent;
  @SerializedName("faceYAngle")
  private float faceYAngle;
  @SerializedName("faceZAngle")
  private float faceZAngle;
  /**
   * Floats left unset are sent as 0, while an unset timestamp stays null, which Gson by default
   * leaves out of the JSON entirely.
   */
  @SerializedName("timestamp")
  private String timestamp;

  public void setBoundingBoxPercent(float boundingBoxPercent) {
    this.boundingBoxPercent = boundingBoxPercent;
  }

  public void setDeviceAngle(float deviceAngle) {
    this.deviceAngle = deviceAngle;
  }

  public void setFaceYAngle(float faceYAngle) {
    this.faceYAngle = faceYAngle;
  }

  public void setFaceZAngle(float faceZAngle) {
    this.faceZAngle = faceZAngle;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
