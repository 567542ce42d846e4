package app.timers;

import ai.syvevia.faceclient.R;
import ai.syvevia.faceclient.config.LivenessConfig;
import ai.syvevia.faceclient.facedetection.FaceDet;
import ai.syvevia.faceclient.handlers.FaceDetectionCallback;
import ai.syvevia.faceclient.model.DescModel;
import ai.syvevia.faceclient.model.UserLogModel;
import ai.syvevia.faceclient.ui.DTFaceActivity;
import ai.syvevia.faceclient.utils.LogEvent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import app.media.MediaUtils;

import com.google.mlkit.vision.face.Face;

import java.util.List;

/**
 * Checks each camera frame of a capture screen against the liveness config: one face, its box a
 * share of the frame width between the config's bounds, head and phone angles within bounds, eyes
 * open. The screen's texts, card colour and capture button follow the outcome; with auto capture
 * a good frame captures at once. The camera fragment reads awaitingFrameData (send the next
 * frame), detectionRectData (the face box, for the cropped image) and userLogData.
 */
public final class FaceDetectionController {
    public Context context;
    public ImageView captureButton;
    public CardView cardView;
    public TextView descriptionView, hintView;
    /** Shows the seconds left of a capture countdown (ResendCountdownTimer kind 0), where a screen has one. */
    public TextView timerText;
    public boolean autoCapture, logEnabled;
    public DescModel descModel;
    public LivenessConfig livenessConfig;
    public FaceDetectionCallback callback;
    public FaceDet faceDet;
    public final MutableLiveData<Boolean> awaitingFrameData = new MutableLiveData<>();
    public final MutableLiveData<Rect> detectionRectData = new MutableLiveData<>();
    public final MutableLiveData<UserLogModel> userLogData = new MutableLiveData<>();
    private String circleColor = "red";

    /**
     * The frame is either the whole 640x480 preview frame scaled down (Camera1, no image) or the
     * centred square that MediaUtils.cropToSquare cut from the image (Camera2). The camera's
     * MediaUtils.rotationDegrees turns it upright, as it does the captured picture.
     */
    public void processFrame(Bitmap frame, Image image, float deviceAngle) {
        int rotation = MediaUtils.rotationDegrees;
        faceDet.detect(frame, rotation, livenessConfig.getPerformanceMode())
                .addOnSuccessListener(faces -> onFaces(faces, frame, image, deviceAngle, rotation))
                .addOnFailureListener(e -> nextFrame(image));
    }

    private void onFaces(List<Face> faces, Bitmap frame, Image image, float deviceAngle, int rotation) {
        UserLogModel log = new UserLogModel();
        log.setEvent(LogEvent.INIT.toString());
        log.setDeviceAngle(deviceAngle);
        log.setTimestamp(String.valueOf(System.currentTimeMillis()));
        boolean ready = false;
        String message;
        if (faces.isEmpty()) {
            message = descModel.getFaceNonLiveDesc();
        } else if (faces.size() > 1) {
            message = descModel.getMultipleFacesDesc();
        } else {
            Face face = faces.get(0);
            int uprightWidth = rotation % 180 == 0 ? frame.getWidth() : frame.getHeight();
            float boxPercent = face.getBoundingBox().width() * 100f / uprightWidth;
            log.setBoundingBoxPercent(boxPercent);
            log.setFaceYAngle(face.getHeadEulerAngleY());
            log.setFaceZAngle(face.getHeadEulerAngleZ());
            if (boxPercent < livenessConfig.getBoundingBoxMinPercent()) {
                message = descModel.getMoveCameraClosureDesc();
            } else if (boxPercent > livenessConfig.getBoundingBoxMaxPercent()) {
                message = descModel.getMoveCameraAwayDesc();
            } else if (outside(face.getHeadEulerAngleY(), livenessConfig.getFaceMinAngle(), livenessConfig.getFaceMaxAngle())
                    || outside(face.getHeadEulerAngleZ(), livenessConfig.getFaceMinAngle(), livenessConfig.getFaceMaxAngle())
                    || outside(deviceAngle, livenessConfig.getCameraMinAngle(), livenessConfig.getCameraMaxAngle())) {
                message = descModel.getFaceLiveDesc();
            } else if (eyesClosed(face)) {
                message = descModel.getFaceEyesClosedDesc();
            } else {
                ready = true;
                message = descModel.getFaceLiveDesc();
                detectionRectData.setValue(toCaptureRect(face.getBoundingBox(), frame, image, rotation));
            }
        }

        descriptionView.setText(message);
        log.setPreviousCircleColor(circleColor);
        circleColor = ready ? "green" : "red";
        log.setCurrentCircleColor(circleColor);
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, ready ? R.color.dt_face_ready : R.color.dt_face_not_ready));
        userLogData.setValue(log);
        if (logEnabled) {
            DTFaceActivity.sendLog(log);
        }

        if (ready && autoCapture) {
            if (image != null) image.close();
            callback.onFaceDetected();
            return;
        }
        captureButton.setEnabled(ready);
        nextFrame(image);
    }

    private void nextFrame(Image image) {
        // The reader of the Camera2 path holds two images at most, so each one is closed here.
        if (image != null) image.close();
        awaitingFrameData.setValue(true);
    }

    private static boolean outside(float value, float min, float max) {
        return value < min || value > max;
    }

    private static boolean eyesClosed(Face face) {
        Float left = face.getLeftEyeOpenProbability(), right = face.getRightEyeOpenProbability();
        return left != null && right != null && left < 0.5f && right < 0.5f;
    }

    /**
     * Maps the face box from the upright detection frame to the picture MediaUtils.rotateAndCrop
     * crops it from: the whole camera frame, turned upright, cut to its centred square.
     */
    private static Rect toCaptureRect(Rect box, Bitmap frame, Image image, int rotation) {
        int frameW = frame.getWidth(), frameH = frame.getHeight();
        int fullW = image != null ? image.getWidth() : 640, fullH = image != null ? image.getHeight() : 480;
        float scale = image != null ? 1f : (float) fullW / frameW;
        int offsetX = image != null && fullW >= fullH ? fullW / 2 - fullH / 2 : 0;
        int offsetY = image != null && fullW < fullH ? fullH / 2 - fullW / 2 : 0;
        int uprightW = rotation % 180 == 0 ? frameW : frameH, uprightH = rotation % 180 == 0 ? frameH : frameW;
        int turnedW = rotation % 180 == 0 ? fullW : fullH, turnedH = rotation % 180 == 0 ? fullH : fullW;
        int squareX = turnedW >= turnedH ? turnedW / 2 - turnedH / 2 : 0;
        int squareY = turnedW < turnedH ? turnedH / 2 - turnedW / 2 : 0;
        float[][] corners = {{box.left, box.top}, {box.right, box.bottom}};
        Rect rect = null;
        for (float[] corner : corners) {
            // back to the frame as the camera gave it, into the whole frame, then upright again
            float[] p = turn(corner[0], corner[1], uprightW, uprightH, (360 - rotation) % 360);
            p = turn(p[0] * scale + offsetX, p[1] * scale + offsetY, fullW, fullH, rotation);
            int x = Math.round(p[0]) - squareX, y = Math.round(p[1]) - squareY;
            if (rect == null) {
                rect = new Rect(x, y, x, y);
            } else {
                rect.union(x, y);
            }
        }
        return rect;
    }

    /** Where a point of a w x h picture lands when the picture is turned clockwise by degrees. */
    private static float[] turn(float x, float y, int w, int h, int degrees) {
        switch (degrees) {
            case 90:
                return new float[]{h - y, x};
            case 180:
                return new float[]{w - x, h - y};
            case 270:
                return new float[]{y, w - x};
            default:
                return new float[]{x, y};
        }
    }
}
