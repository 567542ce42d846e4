/*
 * Holds numeric limits for a liveness check: minimum and maximum bounding-box percentages, face
 * and camera angle ranges, a performance mode and a trigger type. Every field is written and read
 * through plain accessors with no validation, so a minimum larger than its maximum is stored as
 * given. Being Serializable, an instance can be passed whole between Android components.
 */
package ai.syvevia.faceclient.config;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class LivenessConfig implements Serializable {

    /**
     * Until set, each float is 0, performanceMode is 0 and triggerType is null, so an unconfigured
     * instance has every range collapsed to zero.
     */
    private float boundingBoxMinPercent;
    private float boundingBoxMaxPercent;
    private float faceMinAngle;
    private float faceMaxAngle;
    private float cameraMinAngle;
    private float cameraMaxAngle;
    private int performanceMode;
    private String triggerType;

    public float getBoundingBoxMaxPercent() {
        return boundingBoxMaxPercent;
    }

    public float getBoundingBoxMinPercent() {
        return boundingBoxMinPercent;
    }

    public float getCameraMaxAngle() {
        return cameraMaxAngle;
    }

    public float getCameraMinAngle() {
        return cameraMinAngle;
    }

    public float getFaceMaxAngle() {
        return faceMaxAngle;
    }

    public float getFaceMinAngle() {
        return faceMinAngle;
    }

    public int getPerformanceMode() {
        return performanceMode;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setBoundingBoxMaxPercent(float boundingBoxMaxPercent) {
        this.boundingBoxMaxPercent = boundingBoxMaxPercent;
    }

    public void setBoundingBoxMinPercent(float boundingBoxMinPercent) {
        this.boundingBoxMinPercent = boundingBoxMinPercent;
    }

    public void setCameraMaxAngle(float cameraMaxAngle) {
        this.cameraMaxAngle = cameraMaxAngle;
    }

    public void setCameraMinAngle(float cameraMinAngle) {
        this.cameraMinAngle = cameraMinAngle;
    }

    public void setFaceMaxAngle(float faceMaxAngle) {
        this.faceMaxAngle = faceMaxAngle;
    }

    public void setFaceMinAngle(float faceMinAngle) {
        this.faceMinAngle = faceMinAngle;
    }

    public void setPerformanceMode(int performanceMode) {
        this.performanceMode = performanceMode;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

}
