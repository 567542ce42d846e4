/*
 * Holds one request body for Gson to turn into JSON, with each field written under the key in its
 * SerializedName annotation. The constructor sets only person, and setters fill the rest before
 * the object is serialized. Under Gson's default settings, any field left null is skipped. osType
 * has no setter and keeps its initial value Android.
 */
package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class FLFMRequestModel implements Serializable {
  /**
   * Serialized as its own JSON object under user_log. It is null, and so omitted, until setUserLog
   * is called.
   */
  @SerializedName("user_log")
  private UserLogRequestModel userLog;
  @SerializedName("person")
  private String person;
  @SerializedName("os_type")
  private String osType = "Android";
  @SerializedName("sdk_version")
  private String sdkVersion;
  /**
   * This key is camelCase while the others are snake_case, so the written JSON uses exactly this
   * spelling.
   */
  @SerializedName("clientRefId")
  private String clientRefId;
  @SerializedName("client_session_id")
  private String clientSessionId;
  @SerializedName("image_source")
  private String imageSource;
  @SerializedName("sensor_data")
  private String sensorData;
  @SerializedName("trigger_type")
  private String triggerType;

  /**
   * These six flags are Strings, not booleans, so they go out as JSON strings such as "true"
   * rather than true. Each is sent only once its setter has been called with a non-null value.
   */
  @SerializedName("BEallowMultipleFaces")
  private String allowMultipleFace;
  @SerializedName("BEallowBlurFace")
  private String allowBlurFace;
  @SerializedName("BEallowFaceMask")
  private String allowFaceMask;
  @SerializedName("BEallowLowLightImage")
  private String allowLowLightImage;
  @SerializedName("BEallowNonAlignedFace")
  private String allowNonAlignedFace;
  @SerializedName("BEallowEyesClosed")
  private String allowEyesClosed;

  /**
   * person is the only value the constructor requires. A null person is accepted and is simply
   * left out of the JSON.
   */
  public FLFMRequestModel(String person) {
    this.person = person;
  }

  public String getAllowBlurFace() {
    return allowBlurFace;
  }

  public String getAllowEyesClosed() {
    return allowEyesClosed;
  }

  public String getAllowFaceMask() {
    return allowFaceMask;
  }

  public String getAllowLowLightImage() {
    return allowLowLightImage;
  }

  public String getAllowMultipleFace() {
    return allowMultipleFace;
  }

  public String getAllowNonAlignedFace() {
    return allowNonAlignedFace;
  }

  public String getClientRefId() {
    return clientRefId;
  }

  public String getClientSessionId() {
    return clientSessionId;
  }

  public String getImageSource() {
    return imageSource;
  }

  public String getSdkVersion() {
    return sdkVersion;
  }

  public String getSensorData() {
    return sensorData;
  }

  public String getTriggerType() {
    return triggerType;
  }

  public UserLogRequestModel getUserLog() {
    return userLog;
  }

  public void setAllowBlurFace(String allowBlurFace) {
    this.allowBlurFace = allowBlurFace;
  }

  public void setAllowEyesClosed(String allowEyesClosed) {
    this.allowEyesClosed = allowEyesClosed;
  }

  public void setAllowFaceMask(String allowFaceMask) {
    this.allowFaceMask = allowFaceMask;
  }

  public void setAllowLowLightImage(String allowLowLightImage) {
    this.allowLowLightImage = allowLowLightImage;
  }

  public void setAllowMultipleFace(String allowMultipleFace) {
    this.allowMultipleFace = allowMultipleFace;
  }

  public void setAllowNonAlignedFace(String allowNonAlignedFace) {
    this.allowNonAlignedFace = allowNonAlignedFace;
  }

  public void setClientRefId(String clientRefId) {
    this.clientRefId = clientRefId;
  }

  public void setClientSessionId(String clientSessionId) {
    this.clientSessionId = clientSessionId;
  }

  public void setImageSource(String imageSource) {
    this.imageSource = imageSource;
  }

  public void setSdkVersion(String sdkVersion) {
    this.sdkVersion = sdkVersion;
  }

  public void setSensorData(String sensorData) {
    this.sensorData = sensorData;
  }

  public void setTriggerType(String triggerType) {
    this.triggerType = triggerType;
  }

  public void setUserLog(UserLogRequestModel userLog) {
    this.userLog = userLog;
  }
}
