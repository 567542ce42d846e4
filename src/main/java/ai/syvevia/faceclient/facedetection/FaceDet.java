package ai.syvevia.faceclient.facedetection;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

/**
 * The face detector of a capture screen (ML Kit, with eye classification). It is made on the
 * first frame in the performance mode the server's liveness config names, and lives until
 * release().
 */
public final class FaceDet {
    private FaceDetector detector;
    private int performanceMode;

    /**
     * Detects in a frame that the clockwise rotation turns upright; boxes come back in the
     * upright frame.
     */
    public Task<List<Face>> detect(Bitmap frame, int rotationDegrees, int performanceMode) {
        if (detector == null || this.performanceMode != performanceMode) {
            release();
            FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                    .setPerformanceMode(performanceMode == FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE
                            ? FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE : FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                    .build();
            detector = FaceDetection.getClient(options);
            this.performanceMode = performanceMode;
        }
        return detector.process(InputImage.fromBitmap(frame, rotationDegrees));
    }

    public void release() {
        if (detector != null) {
            detector.close();
            detector = null;
        }
    }
}
