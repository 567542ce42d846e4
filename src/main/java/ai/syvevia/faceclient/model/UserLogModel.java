/*
 * Records one log event's device angle, face angles, bounding-box share, circle colors and
 * timestamp, and flattens them into a map of extra fields. Setters fill the values one by one.
 * getMapObject then copies them into a new map and adds a fixed version entry.
 */
package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class UserLogModel implements Serializable {

  private String event;
  private float deviceAngle;
  private float faceYAngle;
  private float faceZAngle;
  private float boundingBoxPercent;
  private String previousCircleColor;
  private String currentCircleColor;
  private String timestamp;

  public float getBoundingBoxPercent() {
    return boundingBoxPercent;
  }

  public String getCurrentCircleColor() {
    return currentCircleColor;
  }

  public float getDeviceAngle() {
    return deviceAngle;
  }

  public String getEvent() {
    return event;
  }

  public float getFaceYAngle() {
    return faceYAngle;
  }

  public float getFaceZAngle() {
    return faceZAngle;
  }

  /**
   * Builds a fresh HashMap on each call, so callers may change it without touching this object.
   * Keys match the field names and floats are boxed to Float. Unset fields appear as null for
   * Strings and 0.0 for floats. The return type fits the map argument of LogListener.onLog.
   */
  public synchronized Map<String, Object> getMapObject() {
    HashMap<String, Object> mapObject = new HashMap<>();
    mapObject.put("event", event);
    mapObject.put("deviceAngle", deviceAngle);
    mapObject.put("faceYAngle", faceYAngle);
    mapObject.put("faceZAngle", faceZAngle);
    mapObject.put("boundingBoxPercent", boundingBoxPercent);
    mapObject.put("previousCircleColor", previousCircleColor);
    mapObject.put("currentCircleColor", currentCircleColor);
    mapObject.put("timestamp", timestamp);
    // This entry is a literal, not taken from any field.
    mapObject.put("sdkVersion", "1.2.6");
    return mapObject;
  }

  public String getPreviousCircleColor() {
    return previousCircleColor;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setBoundingBoxPercent(float boundingBoxPercent) {
    this.boundingBoxPercent = boundingBoxPercent;
  }

  public void setCurrentCircleColor(String currentCircleColor) {
    this.currentCircleColor = currentCircleColor;
  }

  public void setDeviceAngle(float deviceAngle) {
    this.deviceAngle = deviceAngle;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public void setFaceYAngle(float faceYAngle) {
    this.faceYAngle = faceYAngle;
  }

  public void setFaceZAngle(float faceZAngle) {
    this.faceZAngle = faceZAngle;
  }

  public void setPreviousCircleColor(String previousCircleColor) {
    this.previousCircleColor = previousCircleColor;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}
