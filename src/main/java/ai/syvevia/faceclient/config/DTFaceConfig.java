/*
 * Holds the options for a face capture: text for the capture screen, a liveness mode, a camera
 * facing and a set of yes/no policy flags stored as strings. Most setters store their argument as
 * given. Every setter for a string flag accepts only the exact lowercase "yes" or "no" and
 * otherwise keeps the field's current value, so those flags can never hold null or another word.
 * The class is Serializable, so an instance can be passed whole between Android components, and
 * both nested enums serialize by constant name.
 */
package ai.syvevia.faceclient.config;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class DTFaceConfig implements Serializable{

    /**
     * The screen text fields have no default and stay null until set; their setters also accept
     * null.
     */
    private String faceCaptureTitle;
    private String faceEyesClosedDescription;
    private String faceLiveDescription;
    private String faceNonLiveDescription;
    private String multipleFacesDescription;
    private String moveCameraAwayDescription;
    private String moveCameraClosureDescription;

    /**
     * These defaults give a usable config before any setter runs; setFacing and setLivenessMode
     * store null if given it, replacing them.
     */
    private LivenessMode mode = LivenessMode.TEXTURELIVENESS;
    private CameraFacing facing = CameraFacing.FRONT;
    private String clientID = "";

    private boolean shouldShowInstructionPage = false;
    private boolean dataLogging = false;
    private boolean shouldUseBackCamera = false;
    private boolean shouldUseFlip = false;
    private float leftPadding = 0.0f, rightPadding = 0.0f, topPadding = 0.0f, bottomPadding = 0.0f;
    private boolean shouldSetPadding = false;

    private boolean useFlash = false;
    private boolean shouldReturnFullImageUrl = false;
    private boolean shouldShowReviewScreen = false;
    /**
     * The policy flags are strings, not booleans. Eyes closed, multiple faces, face mask and
     * responseInError start at "no"; blur, misaligned face and low light start at "yes".
     */
    private String allowEyesClosed = "no";
    private String allowMultipleFaces = "no";
    private String allowBlurFace = "yes";
    private String allowFaceMask = "no";
    private String allowNonAlignedFace = "yes";
    private String allowLowLightImage = "yes";
    /**
     * Starts as the empty string; setClientRefId stores any value, null included.
     */
    private String clientRefId = "";
    /**
     * Unlike the other boolean fields, this one starts true, so it has to be switched off
     * explicitly.
     */
    private boolean showPoweredBy = true;
    private boolean autoCaptureEnabled = false;
    private String responseInError = "no";

    @Keep
    public enum LivenessMode {
        NONE, TEXTURELIVENESS
    }

    @Keep
    public enum CameraFacing{
        FRONT, BACK
    }

    public String getClientRefId() {
        return clientRefId;
    }

    public String getFaceCaptureTitle() {
        return faceCaptureTitle;
    }

    public String getFaceEyesClosedDescription() {
        return faceEyesClosedDescription;
    }

    public String getFaceLiveDescription() {
        return faceLiveDescription;
    }

    public String getFaceNonLiveDescription() {
        return faceNonLiveDescription;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public LivenessMode getMode() {
        return mode;
    }

    public String getMoveCameraAwayDescription() {
        return moveCameraAwayDescription;
    }

    public String getMoveCameraClosureDescription() {
        return moveCameraClosureDescription;
    }

    public String getMultipleFacesDescription() {
        return multipleFacesDescription;
    }

    /**
     * The is-prefixed flag getters return the stored "yes" or "no" string rather than a boolean,
     * so callers must compare text.
     */
    public String isAllowBlurFace() {
        return allowBlurFace;
    }

    public String isAllowEyesClosed() {
        return allowEyesClosed;
    }

    public String isAllowFaceMask() {
        return allowFaceMask;
    }

    public String isAllowLowLightImage() {
        return allowLowLightImage;
    }

    public String isAllowMultipleFaces() {
        return allowMultipleFaces;
    }

    public String isAllowNonAlignedFace() {
        return allowNonAlignedFace;
    }

    public boolean isAutoCaptureEnabled() {
        return autoCaptureEnabled;
    }

    public String isResponseInError() {
        return responseInError;
    }

    public boolean isShouldShowInstructionPage() {
        return shouldShowInstructionPage;
    }

    public boolean isShowPoweredBy() {
        return showPoweredBy;
    }

    /**
     * Matches are exact and case-sensitive: setAllowBlurFace("no") stores "no", while "No", "true"
     * or null are ignored and the default "yes" stays.
     */
    public void setAllowBlurFace(String allowBlurFace) {
        if(allowBlurFace!=null && (allowBlurFace.equals("yes") || allowBlurFace.equals("no"))){
            this.allowBlurFace = allowBlurFace;
        }
    }

    public void setAllowEyesClosed(String allowEyesClosed) {
        if(allowEyesClosed != null && (allowEyesClosed.equals("yes") || allowEyesClosed.equals("no"))){
            this.allowEyesClosed = allowEyesClosed;
        }
    }

    public void setAllowFaceMask(String allowFaceMask) {
        if(allowFaceMask != null && (allowFaceMask.equals("yes") || allowFaceMask.equals("no"))){
            this.allowFaceMask = allowFaceMask;
        }
    }

    public void setAllowLowLightImage(String allowLowLightImage) {
        if(allowLowLightImage != null && (allowLowLightImage.equals("yes") || allowLowLightImage.equals("no"))){
            this.allowLowLightImage = allowLowLightImage;
        }

    }

    public void setAllowMultipleFaces(String allowMultipleFaces) {
        if(allowMultipleFaces != null && (allowMultipleFaces.equals("yes") || allowMultipleFaces.equals("no"))){
            this.allowMultipleFaces = allowMultipleFaces;
        }

    }

    public void setAllowNonAlignedFace(String allowNonAlignedFace) {
        if(allowNonAlignedFace != null && (allowNonAlignedFace.equals("yes") || allowNonAlignedFace.equals("no"))){
            this.allowNonAlignedFace = allowNonAlignedFace;
        }

    }

    public void setAutoCaptureEnabled(boolean autoCaptureEnabled) {
        this.autoCaptureEnabled = autoCaptureEnabled;
    }

    public void setClientRefId(String clientRefId) {
        this.clientRefId = clientRefId;
    }

    public void setFaceCaptureTitle(String faceCaptureTitle) {
        this.faceCaptureTitle = faceCaptureTitle;
    }

    public void setFaceEyesClosedDescription(String faceEyesClosedDescription) {
        this.faceEyesClosedDescription = faceEyesClosedDescription;
    }

    public void setFaceLiveDescription(String faceLiveDescription) {
        this.faceLiveDescription = faceLiveDescription;
    }

    public void setFaceNonLiveDescription(String faceNonLiveDescription) {
        this.faceNonLiveDescription = faceNonLiveDescription;
    }

    public void setFacing(CameraFacing facing) {
        this.facing = facing;
    }

    public void setLivenessMode(LivenessMode mode) {
        this.mode = mode;
    }

    public void setMoveCameraAwayDescription(String moveCameraAwayDescription) {
        this.moveCameraAwayDescription = moveCameraAwayDescription;
    }

    public void setMoveCameraClosureDescription(String moveCameraClosureDescription) {
        this.moveCameraClosureDescription = moveCameraClosureDescription;
    }

    public void setMultipleFacesDescription(String multipleFacesDescription) {
        this.multipleFacesDescription = multipleFacesDescription;
    }

    /**
     * Same check as the allow-flag setters; an unrecognised value leaves the default "no" in
     * place.
     */
    public void setResponseInError(String responseInError) {
        if(responseInError!=null && (responseInError.equals("yes") || responseInError.equals("no"))){
            this.responseInError = responseInError;
        }
    }

    public void setShouldShowInstructionPage(boolean shouldShowInstructionPage) {
        this.shouldShowInstructionPage = shouldShowInstructionPage;
    }

    public void setShowPoweredBy(boolean showPoweredBy) {
        this.showPoweredBy = showPoweredBy;
    }
}
