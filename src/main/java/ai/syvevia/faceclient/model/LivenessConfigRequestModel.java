/*
 * Holds a request body describing the device and client, for Gson to write under the snake_case
 * keys in its annotations. Setters fill the fields with no checks. osType has no setter and keeps
 * its initial value Android.
 */
package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class LivenessConfigRequestModel implements Serializable {

  /**
   * This is a primitive int, so an unset value goes out as 0 instead of being omitted like the
   * null String fields.
   */
  @SerializedName("camera_facing")
  private int cameraFacing;

  /**
   * Each String left unset is null and, under Gson's default settings, is missing from the written
   * JSON.
   */
  @SerializedName("api_version")
  private String apiVersion;
  @SerializedName("client_id")
  private String clientId;
  @SerializedName("client_ref_id")
  private String clientRefId;
  @SerializedName("client_session_id")
  private String clientSessionId;
  @SerializedName("sdk_version")
  private String sdkVersion;
  @SerializedName("manufacturer")
  private String manufacturer;
  @SerializedName("model")
  private String model;
  /**
   * Never read or changed in this class, but as a private field it is still serialized by Gson.
   */
  @SerializedName("os_type")
  private String osType = "Android";
  @SerializedName("os_version")
  private String osVersion;

  public String getApiVersion() {
    return apiVersion;
  }

  public int getCameraFacing() {
    return cameraFacing;
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientRefId() {
    return clientRefId;
  }

  public String getClientSessionId() {
    return clientSessionId;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  public String getModel() {
    return model;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public String getSdkVersion() {
    return sdkVersion;
  }

  public void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  public void setCameraFacing(int cameraFacing) {
    this.cameraFacing = cameraFacing;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setClientRefId(String clientRefId) {
    this.clientRefId = clientRefId;
  }

  public void setClientSessionId(String clientSessionId) {
    this.clientSessionId = clientSessionId;
  }

  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  public void setSdkVersion(String sdkVersion) {
    this.sdkVersion = sdkVersion;
  }
}
