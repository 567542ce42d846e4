/*
 * Carries a failure as a checked exception built from one of a fixed set of error codes, each
 * pairing a numeric code with a default message. Callers read the number with getErrorCode and the
 * text with getErrorMessage. The second constructor keeps the enum's number but replaces its text.
 */
package ai.syvevia.faceclient.exception;

import androidx.annotation.Keep;

@Keep
public class DTException extends Exception {

  @Keep
  public enum SyveViaSdkErrorCode {
    INVALID_INPUT(1001, "Invalid Input"),
    INIT_NOT_CALLED(1002, "Init not called yet."),
    USER_CANCELLED(1003, "User Cancelled"),
    INTERNAL_ERROR(1004, "Internal Error, Try after some time"),
    PERMISSION_NOT_GRANTED(1005, "Permission not granted by user"),
    SERVER_ERROR(1006, "Server Error, Try after some time"),
    CAPTURE_FAILED(1007, "Capture failed, try again"),
    CAMERA_LAUNCH_FAILED(1008, "Error in opening camera. try again"),
    GET_CAMERA_INFO_FAILED(1009, "Getting camera info failed. try again"),
    FACE_NOT_DETECTED_USER_CANCELLED(1010, "Face not detected. User Cancelled"),
    EYES_CLOSED(1011, "Eyes closed, please try again"),
    MULTIPLE_FACE(1012, "Multiple face detected, please try again"),
    BLUR_FACE(1013, "Face is blur, please try again"),
    FACE_MASK(1014, "Face contains mask, please try again"),
    NON_ALIGNED_FACE(1015, "Face not aligned, please try again"),
    LOW_LIGHT_IMAGE(1016, "Poor lighting detected, please try again"),
    CAMERA_NOT_FOUND(1017, "Camera not found");

    private String message;
    private int errorCode;

    SyveViaSdkErrorCode(int errorCode, String message) {
      this.message = message;
      this.errorCode = errorCode;
    }

    public int getErrorCode() {
      return errorCode;
    }

    public String getMessage() {
      return message;
    }

  }

  private SyveViaSdkErrorCode syveViaSdkErrorCode;
  private int errorCode;
  private String message;

  /**
   * Copies both the number and the text from the code. A null code throws NullPointerException at
   * the first getter call.
   */
  public DTException(SyveViaSdkErrorCode syveViaSdkErrorCode) {
    super();
    this.syveViaSdkErrorCode = syveViaSdkErrorCode;
    this.errorCode = syveViaSdkErrorCode.getErrorCode();
    this.message = syveViaSdkErrorCode.getMessage();
  }

  /**
   * Keeps the enum's number but stores the given text as it is, so a null message makes
   * getErrorMessage return null.
   */
  public DTException(SyveViaSdkErrorCode syveViaSdkErrorCode, String message) {
    super();
    this.syveViaSdkErrorCode = syveViaSdkErrorCode;
    this.errorCode = syveViaSdkErrorCode.getErrorCode();
    this.message = message;
  }


  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return message;
  }

}
