/*
 * Runs the legacy Camera API preview for face capture. onCreateView reads the launch arguments,
 * picks the first camera with the requested facing and wires a FaceDetectionController to the
 * views. onResume waits for any pending release, then reopens that camera.
 * onSurfaceTextureAvailable configures it and starts the preview. PreviewFrameCallback keeps the
 * newest frame and feeds the detector, and LiveDataObserver copies detector state back into
 * awaitingFrame and detectionRect. A tap on the button or onFaceDetected calls captureImage, which
 * hands the cropped JPEG URIs to the activity. onPause and onDestroyView queue camera release on
 * separate executors.
 */
package app.facecapture;

import ai.syvevia.faceclient.R;
import ai.syvevia.faceclient.config.DTFaceConfig;
import ai.syvevia.faceclient.config.LivenessConfig;
import ai.syvevia.faceclient.exception.DTException;
import ai.syvevia.faceclient.facedetection.FaceDet;
import ai.syvevia.faceclient.handlers.FaceDetectionCallback;
import ai.syvevia.faceclient.model.DescModel;
import ai.syvevia.faceclient.ui.DTFaceActivity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.media.MediaUtils;
import app.media.OrientationListener;
import app.media.RotationSensor;
import app.timers.FaceDetectionController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Core Fragment to handle Camera based operations of DT Face Capture */
public final class CameraPreviewFragment extends Fragment implements TextureView.SurfaceTextureListener, OrientationListener, FaceDetectionCallback {
    public LivenessConfig livenessConfig;
    public ImageView captureButton;
    public int cameraId = 0;
    public DescModel descModel;
    public RelativeLayout cameraLayout,overlayLayout;
    public CardView cardView;
    public ProgressBar progressView;
    /**
     * Newest NV21 preview frame, written by PreviewFrameCallback; captureImage encodes whatever
     * frame is stored here when it runs.
     */
    public byte[] frameData;
    /**
     * awaitingFrame starts true so the first preview frame goes to the detector. previewRunning
     * marks a preview started by onSurfaceTextureAvailable that onResume should restart.
     */
    public boolean autoCapture,awaitingFrame = true,previewRunning = false;
    public Camera camera;
    public TextView descriptionView, hintView;
    public FaceDetectionController faceDetector;
    /**
     * Set from the rotation sensor through onAngleChanged and passed to every processFrame call.
     */
    public float zoomLevel = 0;
    public RotationSensor orientationSensor;
    public DTFaceConfig.CameraFacing cameraFacing;
    /**
     * Last rectangle posted by the detector through LiveDataObserver; captureImage passes it to
     * rotateAndCrop.
     */
    public Rect detectionRect;
    /**
     * Single-thread executors keep camera release off the UI thread; onPause uses releaseExecutor,
     * onDestroyView uses backgroundExecutor, and onDestroy shuts both down.
     */
    public final ExecutorService releaseExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Built in onSurfaceTextureAvailable and applied again by startPreview each time the camera is
     * reopened.
     */
    public Camera.Parameters cameraParameters;
    public TextureView textureView;
    public SurfaceTexture surfaceTexture;
    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback(this);
    public final EmptyAutoFocusCallback autoFocusCallback = new EmptyAutoFocusCallback();
    public final ViewTouchHandler touchListener = new ViewTouchHandler(0, this);

    @Override
    public final void onAngleChanged(final float angle) {
        zoomLevel = angle;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dt_fs_fragment_camera_preview, container, false);
        // Stays -1 unless a camera with the requested facing is found.
        int cameraIndex = -1;
        if (getArguments() != null)
            livenessConfig = (LivenessConfig) getArguments().getSerializable("DT_FL_LIVENESS_CONFIG");
        descModel = DescModel.parseThis(getContext(), getArguments());
        // valueOf throws if DT_CAMERA_FACING is missing or is not a CameraFacing constant name.
        cameraFacing = DTFaceConfig.CameraFacing.valueOf(getArguments().getString("DT_CAMERA_FACING"));
        autoCapture = getArguments().getBoolean("DT_AUTO_CAPTURE");

        orientationSensor = new RotationSensor(getContext());
        orientationSensor.addListener(this);

        overlayLayout = view.findViewById(R.id.overlayLayout);
        captureButton = view.findViewById(R.id.dtFsCapturePreviewImage);
        cardView = view.findViewById(R.id.cv_main);
        descriptionView = view.findViewById(R.id.dtFsAlertTxt);

        captureButton.setEnabled(false);
        descriptionView.setText(descModel.getFaceNonLiveDesc());
        textureView = view.findViewById(R.id.textureFace);
        cameraLayout = view.findViewById(R.id.cameraLayout);
        hintView = view.findViewById(R.id.hint_view);

        try {
            // In auto-capture mode the button is hidden, and the camera layout is moved below the
            // description text instead of the text sitting above it.
            if (autoCapture) {
                captureButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams cLP = (RelativeLayout.LayoutParams) cameraLayout.getLayoutParams();
                RelativeLayout.LayoutParams dSNL = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
                cLP.addRule(RelativeLayout.BELOW, R.id.dtFsAlertTxt);
                dSNL.removeRule(RelativeLayout.ABOVE);
                cameraLayout.setLayoutParams(cLP);
                descriptionView.setLayoutParams(dSNL);

            } else
                captureButton.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // Any failure while rearranging the layout falls back to showing the manual capture
            // button.
            captureButton.setVisibility(View.VISIBLE);
        }

        if (getActivity() != null)
            progressView = getActivity().findViewById(R.id.mProgressLayout);

        // A null context skips the feature check and goes straight to probing cameras.
        if (getContext() == null ||
                getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            int numberOfCameras = Camera.getNumberOfCameras();

            // Takes the first camera whose facing matches and stores its sensor orientation in the
            // shared MediaUtils.rotationDegrees for startPreview. For example, with FRONT
            // requested on a device whose only camera faces back, the loop ends with cameraIndex
            // still -1.
            for (int i = 0; i < numberOfCameras; i++)
                try {
                    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(i, info);
                    if (cameraFacing == DTFaceConfig.CameraFacing.FRONT && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraIndex = i;
                        MediaUtils.rotationDegrees = info.orientation;
                        break;
                    } else if (cameraFacing == DTFaceConfig.CameraFacing.BACK && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraIndex = i;
                        MediaUtils.rotationDegrees = info.orientation;
                        break;
                    }
                } catch (Exception e) {
                    // A getCameraInfo failure reports GET_CAMERA_INFO_FAILED and leaves
                    // cameraIndex at -1, so the not-found check below then sends CAMERA_NOT_FOUND
                    // as well.
                    DTFaceActivity activity = (DTFaceActivity) CameraPreviewFragment.this.getActivity();
                    if (activity != null)
                        activity.sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.GET_CAMERA_INFO_FAILED), null);
                    cameraIndex = -1;
                    break;
                }

            this.cameraId = cameraIndex;
            // The surface listener is attached only when a camera was found; otherwise
            // onSurfaceTextureAvailable never reaches this fragment.
            if (cameraIndex < 0) {
                DTFaceActivity activity = (DTFaceActivity) CameraPreviewFragment.this.getActivity();
                if (activity != null) activity.sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.CAMERA_NOT_FOUND), null);
            } else
                textureView.setSurfaceTextureListener(this);
        } else {
            DTFaceActivity activity = (DTFaceActivity) CameraPreviewFragment.this.getActivity();
            if (activity != null) activity.sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.CAMERA_NOT_FOUND), null);
        }


        // A button tap captures the same way onFaceDetected does.
        captureButton.setOnClickListener(v -> captureImage());

        // The controller updates these views directly and calls back into onFaceDetected through
        // callback. PreviewFrameCallback feeds it frames.
        faceDetector = new FaceDetectionController();
        faceDetector.context = getContext();
        faceDetector.captureButton = captureButton;
        faceDetector.cardView = cardView;
        faceDetector.descriptionView = descriptionView;
        faceDetector.hintView = hintView;
        faceDetector.autoCapture = autoCapture;
        faceDetector.descModel = descModel;
        faceDetector.livenessConfig = livenessConfig;
        faceDetector.logEnabled = DTFaceActivity.isLogEnabled();
        faceDetector.callback = this;
        faceDetector.faceDet = new FaceDet();
        return view;
    }

    /**
     * Needs camera and cameraParameters to be set. If the camera rejects the saved parameters, it
     * retries once with a 640x480 preview size, and a second rejection propagates to the caller.
     */
    public final void startPreview() {
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception ignored) {
            cameraParameters.setPreviewSize(640,480);
            camera.setParameters(cameraParameters);
        }

        try {
            // If the texture cannot be attached, showError reports it and the preview is not
            // started.
            camera.setPreviewTexture(surfaceTexture);
        } catch (Exception exception) {
            showError(exception.getMessage());
            return;
        }

        int orientation;
        // Maps the Surface rotation constant to degrees; an unknown value counts as 0.
        int rotation = MediaUtils.getDisplayRotation(getActivity());
        switch (rotation) {
            case Surface.ROTATION_0:
                orientation = 0;
                break;
            case Surface.ROTATION_90:
                orientation = 90;
                break;
            case Surface.ROTATION_180:
                orientation = 180;
                break;
            case Surface.ROTATION_270:
                orientation = 270;
                break;
            default:
                orientation = 0;
        }

        // Front cameras are mirrored, so the sum is negated. For example, a front sensor at 270
        // with the display at 90 gives (270+90)%360 = 0, then (360-0)%360 = 0. A back sensor at 90
        // with the display at 0 gives (90-0+360)%360 = 90.
        int result;
        if (cameraFacing == DTFaceConfig.CameraFacing.FRONT) {
            result = (MediaUtils.rotationDegrees + orientation) % 360;
            result = (360 - result ) % 360;
        } else
            result = (MediaUtils.rotationDegrees - orientation + 360) % 360;
        camera.setDisplayOrientation(result);

        // The frame callback and the tap-to-focus listener are attached before the preview starts.
        // They also restore the callback that captureImage removed.
        camera.setPreviewCallback(previewCallback);
        textureView.setOnTouchListener(touchListener);
        camera.startPreview();

        // A one-shot focus is run after start only in plain auto-focus mode, and any failure is
        // ignored.
        if (cameraParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO))
            try {
                camera.cancelAutoFocus();
                camera.autoFocus(autoFocusCallback);
            } catch (Throwable error) { }
    }

    @Override
    public final void onDestroyView() {
        // Cleared so onResume restarts a preview only after a new surface has started one.
        previewRunning = false;

        // Detaching the listener stops texture callbacks from reaching this fragment once its view
        // is gone.
        if (textureView != null)
            textureView.setSurfaceTextureListener(null);
        if (camera != null)
            try {
                // Tasks already queued still run after the shutdown in onDestroy, since shutdown
                // does not discard them.
                backgroundExecutor.execute(new CameraReleaseTask(this, 1));
            } catch (Throwable ignored) { }
        // The detector's FaceDet is released here; onCreateView creates a new one if the view is
        // built again.
        if (faceDetector != null)
            faceDetector.faceDet.release();
        if (detectionRect != null)
            detectionRect = null;
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // The executors live as long as the fragment, whose view may be created again.
        if (releaseExecutor != null)
            releaseExecutor.shutdown();
        if (backgroundExecutor != null)
            backgroundExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onFaceDetected() {
        // Called by FaceDetectionController through its callback field; it captures exactly as a
        // button tap does.
        captureImage();
    }

    @Override
    public final void onPause() {
        // Action 0 stops the preview before releasing. onResume waits on this same executor before
        // reopening.
        if (camera != null)
            try {
                releaseExecutor.execute(new CameraReleaseTask(this, 0));
            } catch (Exception exception) {
                showError(exception.getMessage());
            }
        // Observers are removed here and added again in onResume, so each resume has exactly one
        // set registered.
        faceDetector.awaitingFrameData.removeObservers(this);
        faceDetector.detectionRectData.removeObservers(this);
        faceDetector.userLogData.removeObservers(this);
        // The sensor is (un)registered while holding its own lock
        synchronized (orientationSensor) {
            orientationSensor.sensorManager.unregisterListener(orientationSensor);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Waits for a release queued by onPause, then reopens the camera it released; a negative
        // cameraId means none was found and nothing is opened.
        try {
            releaseExecutor.submit(() -> { }).get();
        } catch (Exception ignored) { }
        if (camera == null)
            if (cameraId >= 0)
                try {
                    // If Camera.open fails, CAMERA_LAUNCH_FAILED is reported and camera stays
                    // null.
                    camera = Camera.open(cameraId);
                } catch (Exception ex) {
                    DTFaceActivity activity = (DTFaceActivity) getActivity();
                    if (activity != null) activity.sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.CAMERA_LAUNCH_FAILED), null);
                }
        // previewRunning is still true when the surface survived the pause. The saved parameters
        // are then applied to the newly opened camera without waiting for a new
        // onSurfaceTextureAvailable.
        if (previewRunning)
            try {
                startPreview();
            } catch (Exception ex) {
                showError(ex.getMessage());
            }

        // Undoes the progress and overlay state set by captureImage.
        if (progressView != null)
            progressView.setVisibility(View.INVISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
        // Action codes 0, 1 and 2 route awaitingFrameData, detectionRectData and userLogData to
        // their targets in LiveDataObserver.
        faceDetector.awaitingFrameData.observe(this, new LiveDataObserver(this, 0));
        faceDetector.detectionRectData.observe(this, new LiveDataObserver(this, 1));
        faceDetector.userLogData.observe(this, new LiveDataObserver(this, 2));
        // The rotation-vector sensor reports at UI rate to orientationSensor, whose listener is
        // this fragment's onAngleChanged.
        synchronized (orientationSensor) {
            SensorManager sensorManager = orientationSensor.sensorManager;
            sensorManager.registerListener(orientationSensor,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Configures only when onResume has already opened a camera.
        if (camera != null)
            try {
                surfaceTexture = texture;
                Camera.Parameters params = camera.getParameters();
                params.setPreviewFormat(ImageFormat.NV21);
                params.setJpegQuality(100);

                // Picks the largest supported picture size by pixel count, keeping the first on a
                // tie. For example, 4000x3000 (12,000,000) beats 4608x2592 (11,943,936). An empty
                // list makes get(0) throw, which the outer catch reports.
                int bestIndex = 0;
                int maxPixels = 0;
                List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
                for (int i = 0; i < pictureSizes.size(); i++) {
                    Camera.Size size = pictureSizes.get(i);
                    int pixels = size.width * size.height;
                    if (pixels > maxPixels) {
                        maxPixels = pixels;
                        bestIndex = i;
                    }
                }

                Camera.Size bestPictureSize = pictureSizes.get(bestIndex);
                params.setPictureSize(bestPictureSize.width, bestPictureSize.height);
                List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
                // The picture's aspect ratio guides the preview choice; for 4000x3000 it is 1.333.
                Camera.Size optimalSize = MediaUtils.chooseOptimalPreviewSize(getActivity(), supportedPreviewSizes, bestPictureSize.width / (double) bestPictureSize.height);
                // Each dimension is capped at 640x480 on its own. An optimal 1280x720 gives
                // 640x480, 352x288 stays 352x288, and 800x400 gives 640x400.
                int w = 640;
                int h = 480;

                if (optimalSize != null) {
                    if (optimalSize.width < 640)
                        w = optimalSize.width;
                    if (optimalSize.height < 480)
                        h = optimalSize.height;
                }

                params.setPreviewSize(w, h);

                // Continuous-picture focus is preferred, then auto. If neither is supported, or
                // the query throws, the focus mode is left unchanged.
                try {
                    List<String> focusModes = params.getSupportedFocusModes();
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } catch (Exception ignored) { }

                // previewRunning becomes true only if startPreview returns without throwing.
                cameraParameters = params;
                startPreview();
                previewRunning = true;
            } catch (Exception exception) {
                showError(exception.getMessage());
            }
     }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture. Clearing previewRunning
        // keeps onResume from restarting a preview on it.
        previewRunning = false;
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * Every error from this fragment is sent as CAPTURE_FAILED with the message appended; a null
     * message becomes "Capture Failed, null".
     */
    public final void showError(final String ex) {
        DTFaceActivity activity = (DTFaceActivity) CameraPreviewFragment.this.getActivity();
        if (activity != null)
            activity.sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.CAPTURE_FAILED, "Capture Failed, " + ex), null);
    }

    /**
     * Removes the frame callback first so frameData stops changing, then encodes that frame to
     * JPEG, decodes it and rotates and crops it around detectionRect. The full image and thumbnail
     * URIs (output[0] and output[1]) go to the activity. The callback stays off until startPreview
     * runs again.
     */
    public final void captureImage() {
        try {
            if (camera != null) camera.setPreviewCallback(null);
        } catch (Throwable error) { /*Ignore caught exception*/ }
        try {
            if (getContext() != null) {
                final byte[] image = MediaUtils.getInstance().yuvToJpeg(frameData);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                final Uri[] output = MediaUtils.getInstance().rotateAndCrop(getContext(), bitmap, detectionRect);

                final Uri actual = output[0];
                final Uri thumbnail = output[1];

                DTFaceActivity activity = (DTFaceActivity) CameraPreviewFragment.this.getActivity();
                if (activity != null) activity.onImageURIUpdate(actual, thumbnail);
            }
        } catch (Exception exception) {
            showError(exception.getMessage());
            return;
        }

        // The overlay is hidden and progress shown only when no exception occurred; onResume
        // reverses both.
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a 200x200-pixel box around the tap and maps it from view pixels into the camera's
     * -1000..1000 area space. On a 1000-pixel-wide view, a tap at x=500 gives left
     * 400*2000/1000-1000 = -200 and right 200.
     */
    public final void focusAt(float x, float y) {
        final Rect tapAreaRect = new Rect((int) (x - 100), (int) (y - 100), (int) (x + 100), (int) (y + 100));
        final Rect focusAreaRect = new Rect(tapAreaRect.left * 2000 / textureView.getWidth() - 1000, tapAreaRect.top * 2000 / textureView.getHeight() - 1000, tapAreaRect.right * 2000 / textureView.getWidth() - 1000, tapAreaRect.bottom * 2000 / textureView.getHeight() - 1000);
        if (camera != null) {
            Camera.Parameters params = null;
            try {
                camera.cancelAutoFocus();
                params = camera.getParameters();
            } catch (Throwable ignored) { /*Ignore camera focus exception*/}

            if (params != null) {
                final List<Camera.Area> focusAreas = new ArrayList<>();
                // The same rectangle is used for focus with weight 1000 and for metering with
                // weight 400. Each is applied only when the device supports at least one such
                // area.
                focusAreas.add(new Camera.Area(focusAreaRect, 1000));
                final List<Camera.Area> areaList = new ArrayList<>();
                areaList.add(new Camera.Area(focusAreaRect, 400));

                if (params.getMaxNumFocusAreas() > 0) {
                    // Forcing auto mode lets the autoFocus call below run a one-shot focus on the
                    // chosen area.
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    params.setFocusAreas(focusAreas);
                }
                if (params.getMaxNumMeteringAreas() > 0)
                    params.setMeteringAreas(areaList);

                // Failures to apply the area or to focus are ignored, so a tap may have no effect.
                try {
                    camera.setParameters(params);
                    camera.autoFocus(autoFocusCallback);
                } catch (Throwable ignored) { /*Ignore camera focus exception*/ }
            }
        }
    }
}
