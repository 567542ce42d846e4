/*
 * Receives a response decoded by Gson from the JSON keys error, reqId, result, status and
 * statusCode. Absent keys leave their fields null.
 */
package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class FLFMResponseModel implements Serializable {

  @SerializedName("error")
  private String error;
  @SerializedName("reqId")
  private String reqId;
  /**
   * Kept as a raw JsonElement, so result can hold an object, an array or a primitive, which the
   * reader must inspect and convert itself.
   */
  @SerializedName("result")
  private JsonElement result;
  @SerializedName("status")
  private String status;
  /**
   * Held as a String, so a numeric statusCode in the JSON is read as text.
   */
  @SerializedName("statusCode")
  private String statusCode;

  public String getError() {
    return error;
  }

  public String getReqId() {
    return reqId;
  }

  public JsonElement getResult() {
    return result;
  }

  public String getStatus() {
    return status;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setReqId(String reqId) {
    this.reqId = reqId;
  }

  public void setResult(JsonElement result) {
    this.result = result;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setStatusCode(String statusCode) {
    this.statusCode = statusCode;
  }
}
