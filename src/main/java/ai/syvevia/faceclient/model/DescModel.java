/*
 * Holds six on-screen prompt texts and moves them through an Android Bundle. One parseThis
 * overload packs six strings into a Bundle under fixed keys, and the other reads those same keys
 * back to build the model. The constructor swaps any null or empty text for a string resource from
 * the given Context. The key names in both overloads must stay identical, or packed values are
 * lost on the way back.
 */
package ai.syvevia.faceclient.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ai.syvevia.faceclient.R;

public class DescModel {
  /**
   * All six are final and set once in the constructor, so after construction each holds either the
   * caller's text or its resource default.
   */
  private final String faceLiveDesc, faceNonLiveDesc, faceEyesClosedDesc, multipleFacesDesc, moveCameraAwayDesc, moveCameraClosureDesc;

  public static DescModel parseThis(@NonNull Context context, Bundle bundle) {
    // A null bundle yields six empty strings, and the constructor then replaces every one with its
    // resource default.
    if (bundle == null)
      return new DescModel(context, "", "", "", "", "", "");
    else {
      // A missing key makes getString return null, which TextUtils.isEmpty treats like an empty
      // string, so that text also falls back to its default. For example, a bundle with only
      // DT_FACE_LIVE_DESC set keeps that one text and defaults the other five.
      String faceLiveDesc = bundle.getString("DT_FACE_LIVE_DESC");
      String faceNonLiveDesc = bundle.getString("DT_FACE_NON_LIVE_DESC");
      String faceEyesClosedDesc = bundle.getString("DT_FACE_EYES_CLOSED_DESC");
      String multipleFacesDesc = bundle.getString("DT_MULTIPLE_FACES_DESC");
      String moveCameraAwayDesc = bundle.getString("DT_MOVE_CAMERA_AWAY_DESC");
      String moveCameraClosureDesc = bundle.getString("DT_MOVE_CAMERA_CLOSURE_DESC");
      return new DescModel(context, faceLiveDesc, faceNonLiveDesc, faceEyesClosedDesc, multipleFacesDesc, moveCameraAwayDesc, moveCameraClosureDesc);
    }
  }

  /**
   * Stores the strings as given, nulls included. Reading them back with the other overload turns
   * null or empty entries into defaults.
   */
  public static Bundle parseThis(String faceLiveDesc, String faceNonLiveDesc, String faceEyesClosedDesc, String multipleFacesDesc, String moveCameraAwayDesc, String moveCameraClosureDesc) {
    Bundle bundle = new Bundle();
    bundle.putString("DT_FACE_LIVE_DESC", faceLiveDesc);
    bundle.putString("DT_FACE_NON_LIVE_DESC", faceNonLiveDesc);
    bundle.putString("DT_FACE_EYES_CLOSED_DESC", faceEyesClosedDesc);
    bundle.putString("DT_MULTIPLE_FACES_DESC", multipleFacesDesc);
    bundle.putString("DT_MOVE_CAMERA_AWAY_DESC", moveCameraAwayDesc);
    bundle.putString("DT_MOVE_CAMERA_CLOSURE_DESC", moveCameraClosureDesc);
    return bundle;
  }

  public DescModel(@NonNull Context context, String faceLiveDesc, String faceNonLiveDesc, String faceEyesClosedDesc, String multipleFacesDesc, String moveCameraAwayDesc, String moveCameraClosureDesc) {
    if (TextUtils.isEmpty(faceLiveDesc))
      faceLiveDesc = context.getString(R.string.please_look_at_the_camera);
    if (TextUtils.isEmpty(faceNonLiveDesc))
      faceNonLiveDesc = context.getString(R.string.capture_next_live_image_to_continue);
    if (TextUtils.isEmpty(faceEyesClosedDesc))
      faceEyesClosedDesc = context.getString(R.string.face_eyes_closed);
    if (TextUtils.isEmpty(multipleFacesDesc))
      multipleFacesDesc = context.getString(R.string.multiple_faces_detected);
    if (TextUtils.isEmpty(moveCameraAwayDesc))
      moveCameraAwayDesc = context.getString(R.string.move_camera_away);
    if (TextUtils.isEmpty(moveCameraClosureDesc))
      moveCameraClosureDesc = context.getString(R.string.bring_camera_closer_to_face);

    this.faceLiveDesc = faceLiveDesc;
    this.faceNonLiveDesc = faceNonLiveDesc;
    this.faceEyesClosedDesc = faceEyesClosedDesc;
    this.multipleFacesDesc = multipleFacesDesc;
    this.moveCameraAwayDesc = moveCameraAwayDesc;
    this.moveCameraClosureDesc = moveCameraClosureDesc;
  }

  public String getFaceEyesClosedDesc() {
    return faceEyesClosedDesc;
  }

  public String getFaceLiveDesc() {
    return faceLiveDesc;
  }

  public String getFaceNonLiveDesc() {
    return faceNonLiveDesc;
  }

  public String getMoveCameraAwayDesc() {
    return moveCameraAwayDesc;
  }

  public String getMoveCameraClosureDesc() {
    return moveCameraClosureDesc;
  }

  public String getMultipleFacesDesc() {
    return multipleFacesDesc;
  }
}
