/*
 * Holds a camera configuration read from JSON, with Gson mapping each snake_case key in the
 * SerializedName annotations to a field. Every value is kept as a String, angles and percentages
 * included. Any reader must parse numbers itself and handle null, which Gson leaves in place when
 * a key is absent from the response. The getters and setters only read and write fields, with no
 * checks or conversion.
 */
package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class CameraConfigResponseModel implements Serializable {

  @SerializedName("trigger_type")
  private String triggerType;

  @SerializedName("face_min_angle")
  private String faceMinAngle;

  @SerializedName("face_max_angle")
  private String faceMaxAngle;

  /**
   * Both bounding box bounds arrive as text, so a value such as "40" must be parsed before any
   * comparison. A non-numeric string fails only at that parse.
   */
  @SerializedName("bounding_box_min_percent")
  private String boundingBoxMinPercent;

  @SerializedName("bounding_box_max_percent")
  private String boundingBoxMaxPercent;

  @SerializedName("camera_min_angle")
  private String cameraMinAngle;

  @SerializedName("camera_max_angle")
  private String cameraMaxAngle;

  /**
   * The JSON key, not the field name, drives the mapping, so only a change to the annotation value
   * alters what is read.
   */
  @SerializedName("mlkit_performance_mode")
  private String performanceMode;

  @SerializedName("capture_sensor_data")
  private String captureSensorData;

  @SerializedName("fallback")
  private String fallback;

  /**
   * Like the other values, this is kept as raw text with no default, so an absent key leaves it
   * null.
   */
  @SerializedName("log_state")
  private String logState;

  public String getBoundingBoxMaxPercent() {
    return boundingBoxMaxPercent;
  }

  public String getBoundingBoxMinPercent() {
    return boundingBoxMinPercent;
  }

  public String getCameraMaxAngle() {
    return cameraMaxAngle;
  }

  public String getCameraMinAngle() {
    return cameraMinAngle;
  }

  public String getCaptureSensorData() {
    return captureSensorData;
  }

  public String getFaceMaxAngle() {
    return faceMaxAngle;
  }

  public String getFaceMinAngle() {
    return faceMinAngle;
  }

  public String getFallback() {
    return fallback;
  }

  public String getLogState() {
    return logState;
  }

  public String getPerformanceMode() {
    return performanceMode;
  }

  public String getTriggerType() {
    return triggerType;
  }

  public void setBoundingBoxMaxPercent(String boundingBoxMaxPercent) {
    this.boundingBoxMaxPercent = boundingBoxMaxPercent;
  }

  public void setBoundingBoxMinPercent(String boundingBoxMinPercent) {
    this.boundingBoxMinPercent = boundingBoxMinPercent;
  }

  public void setCameraMaxAngle(String cameraMaxAngle) {
    this.cameraMaxAngle = cameraMaxAngle;
  }

  public void setCameraMinAngle(String cameraMinAngle) {
    this.cameraMinAngle = cameraMinAngle;
  }

  public void setCaptureSensorData(String captureSensorData) {
    this.captureSensorData = captureSensorData;
  }

  public void setFaceMaxAngle(String faceMaxAngle) {
    this.faceMaxAngle = faceMaxAngle;
  }

  public void setFaceMinAngle(String faceMinAngle) {
    this.faceMinAngle = faceMinAngle;
  }

  public void setFallback(String fallback) {
    this.fallback = fallback;
  }

  public void setLogState(String logState) {
    this.logState = logState;
  }

  public void setPerformanceMode(String performanceMode) {
    this.performanceMode = performanceMode;
  }

  public void setTriggerType(String triggerType) {
    this.triggerType = triggerType;
  }
}
