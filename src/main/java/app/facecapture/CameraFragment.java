/*
 * Shows a camera preview for face capture and turns the captured bitmap into image URIs for the
 * hosting DTFaceActivity. onCreateView reads the arguments, binds views and wires a
 * FaceDetectionController whose callback is this fragment. onResume starts a background
 * HandlerThread, opens the camera matching cameraFacing through setUpCamera, subscribes three
 * LiveData streams through FragmentObserver and registers the rotation sensor; onPause undoes each
 * of these. The capture button and onFaceDetected both end in finishWithImage, which closes the
 * camera and crops capturedBitmap with the cropRect last published by the controller.
 */
package app.facecapture;

import ai.syvevia.faceclient.R;
import ai.syvevia.faceclient.config.DTFaceConfig;
import ai.syvevia.faceclient.config.LivenessConfig;
import ai.syvevia.faceclient.facedetection.FaceDet;
import ai.syvevia.faceclient.handlers.FaceDetectionCallback;
import ai.syvevia.faceclient.model.DescModel;
import ai.syvevia.faceclient.ui.DTFaceActivity;
import ai.syvevia.faceclient.ui.view.AutoFitTextureView;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.media.MediaUtils;
import app.media.OrientationListener;
import app.media.RotationSensor;
import app.timers.FaceDetectionController;
import app.util.SizeComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

/**
 * Camera Connection Fragment that captures images from camera.
 */
public final class CameraFragment extends Fragment implements OrientationListener, FaceDetectionCallback {

    /**
     * Conversion from screen rotation to degrees.
     */
    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    /**
     * Max preview width and height.
     */
    private static final int MAX_PREVIEW_WIDTH = 640;
    /**
     * Upper bounds applied in setUpCamera after the screen dimensions are swapped, so they cap the
     * size handed to chooseBestSize whatever the display rotation.
     */
    private static final int MAX_PREVIEW_HEIGHT = 480;

    public AutoFitTextureView textureView;
    public TextView statusText;
    public ProgressBar progressBar;
    public RotationSensor orientationListener;
    public LivenessConfig livenessConfig;
    /**
     * Read from the DT_AUTO_CAPTURE argument; when true the capture button is hidden and the
     * preview is laid out below the description text.
     */
    public boolean autoCapture;
    /**
     * Read from the DT_CAMERA_FACING argument and matched against each camera's LENS_FACING in
     * setUpCamera.
     */
    public DTFaceConfig.CameraFacing cameraFacing;
    public RelativeLayout previewLayout;

    /**
     * The CameraDevice that will be opened in this fragment
     */
    public CameraDevice cameraDevice;

    /**
     * ID of the current CameraDevice
     */
    public String cameraId;

    /**
     * A CameraCaptureSession for camera preview.
     */
    public CameraCaptureSession captureSession;

    /**
     * A CaptureRequest.Builder for camera preview
     */
    public CaptureRequest.Builder requestBuilder;

    /**
     * The size of camera preview
     */
    public Size previewSize;

    /**
     * Parsed from the fragment arguments; supplies the initial description text and is shared with
     * the controller.
     */
    public DescModel descModel;

    /**
     * Closed and set to null in both finishWithImage and onPause, so code that reads it must allow
     * for null.
     */
    public ImageReader imageReader;
    /**
     * Hidden while finishWithImage processes the image, and shown again on resume or when that
     * processing fails.
     */
    public RelativeLayout overlayLayout;

    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    public HandlerThread backgroundThread;

    /**
     * A {@link Handler} for running tasks in the background.
     */
    public Handler backgroundHandler;
    public ImageView captureButton;
    public TextView descriptionText;
    public CardView infoCard;
    /**
     * Cropped and rotated by finishWithImage, then recycled in onDestroyView unless already
     * recycled.
     */
    public Bitmap capturedBitmap;
    /**
     * Set by FragmentObserver mode 1 from the controller's detectionRectData and passed to
     * rotateAndCrop; cleared when the view is destroyed.
     */
    public Rect cropRect;
    /**
     * Written by FragmentObserver mode 0 from the controller's awaitingFrameData.
     */
    public boolean detectionEnabled = true;

    /**
     * Created in onCreateView; its LiveData fields are observed between onResume and onPause, and
     * its FaceDet is released in onDestroyView.
     */
    public FaceDetectionController controller;

    static {
        // Maps the Surface rotation constants to degrees so setUpCamera can add the display
        // rotation to the sensor orientation.
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);
    }

    /**
     * Updated by RotationSensor through onAngleChanged and passed with each frame to the
     * detector.
     */
    public float deviceOrientation = 0f;

    /**
     * {@link TextureView.SurfaceTextureListener} handles several lifecycle events on a
     * {@link TextureView}.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureSurfaceListener(this);

    /**
     * Receives the frames of the image reader that CameraOpenCallback adds to the capture session.
     */
    public final FrameConverter captureSessionCallback = new FrameConverter(this);

    /**
     * {@link CameraDevice.StateCallback} is called when {@link CameraDevice} changes its state.
     */
    public final CameraDevice.StateCallback cameraStateListener = new CameraOpenCallback(this);

    /**
     * Receives angles from the RotationSensor this fragment registered itself with in
     * onCreateView.
     */
    @Override
    public void onAngleChanged(float deviceAngle) {
        this.deviceOrientation = deviceAngle;
    }

    /**
     * Maps the texture rectangle onto the preview rectangle with a Matrix and applies it to
     * textureView. It returns without changes until setUpCamera has chosen previewSize.
     */
    public void updateTextureTransform(int textureWidth, int textureHeight) {
        // This method configures necessary transformation to `textureView`.
        // This method should be called after the camera preview size is determined in
        // setUpCamera and also the size of `textureView` is fixed.

        FragmentActivity activity = getActivity();

        if (null == textureView
                || null == previewSize
                || null == activity) {
            // We cannot proceed without properly set objects.
            return;
        }

        Matrix matrix = new Matrix();
        int rotation = MediaUtils.getDisplayRotation(activity);
        RectF textureRect = new RectF(0f, 0f, textureWidth, textureHeight);
        // Width and height are swapped so the rectangle has the preview's shape as it appears
        // after a quarter turn.
        RectF surfaceRect = new RectF(0f, 0f, previewSize.getHeight(), previewSize.getWidth());
        float centerX = textureRect.centerX();
        float centerY = textureRect.centerY();

        // Only quarter-turn rotations need scaling, because they swap the preview's axes relative
        // to the texture.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            // We fit the aspect ratio of TextureView to the size of preview.
            surfaceRect.offset(centerX - surfaceRect.centerX(), centerY - surfaceRect.centerY());
            // FILL maps the texture onto the centred, swapped preview rectangle; the scale below
            // then enlarges it until the preview covers the whole view.
            matrix.setRectToRect(textureRect, surfaceRect, Matrix.ScaleToFit.FILL);

            // The larger ratio wins so no edge is left uncovered: a 1920x1080 texture with a
            // 640x480 preview gives max(1080/480 = 2.25, 1920/640 = 3) = 3.
            float scale = Math.max((float) textureHeight / previewSize.getHeight(), (float) textureWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 is 1 and ROTATION_270 is 3, so this rotates by 90*(1-2) = -90 or
            // 90*(3-2) = 90 degrees about the centre.
            matrix.postRotate((90 * (rotation - 2)), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            // Half a turn keeps the axes, so only a rotation is needed and no scaling.
            matrix.postRotate(180, centerX, centerY);
        }

        textureView.setTransform(matrix);
    }

    /**
     * Sets up member variables related to camera.
     *
     * @param width The width of available size for camera preview
     * @param height The height of available size for camera preview
     */
    public void setUpCamera(int width, int height) {
        // Here, we determine the camera which will meet the requirements.
        String fCameraId = "-1";

        // The labelled block lets the first camera whose lens matches cameraFacing end the search.
        // If none matches, fCameraId keeps the "-1" sentinel.
        read_search_camera:
        try {
            CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);

            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraProperty = cameraManager.getCameraCharacteristics(cameraId);

                if (this.cameraFacing == DTFaceConfig.CameraFacing.FRONT
                        && Objects.requireNonNull(cameraProperty.get(CameraCharacteristics.LENS_FACING)) == CameraCharacteristics.LENS_FACING_FRONT) {

                    fCameraId = cameraId;
                    break read_search_camera;
                }

                if (this.cameraFacing == DTFaceConfig.CameraFacing.BACK
                        && Objects.requireNonNull(cameraProperty.get(CameraCharacteristics.LENS_FACING)) == CameraCharacteristics.LENS_FACING_BACK) {

                    fCameraId = cameraId;
                    break read_search_camera;
                }
            }
        } catch (CameraAccessException e) {
            // After an access failure no id has been chosen, so the "-1" branch below also shows
            // its toast.
            Toast.makeText(getContext(), "Unable to access camera.", Toast.LENGTH_LONG).show();
        }

        // Set up member variables related to camera.
        cameraId = fCameraId;

        // "-1" means no camera was chosen. Neither the preview size nor the camera is set up, and
        // the toast shows only while a context is attached.
        if (fCameraId.equals("-1")) {
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, "No front camera found.", Toast.LENGTH_LONG).show();
            }
        } else {

            // We set up a CameraDevice and its configuration.
            FragmentActivity activity = getActivity();

            if (activity != null) {
                CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

                try {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

                    // Throwing here lands in the empty NullPointerException catch below, which
                    // skips size selection but still runs the transform and open steps.
                    if (characteristics == null) {
                        throw new NullPointerException("No camera with id " + cameraId);
                    }

                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    if (map != null) {
                        // Use the largest available size.
                        Size largestScreenSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)), new SizeComparator(2));

                        // Find out if we need to swap screen dimensions to get the preview size right.
                        // This is accomplished by swapping the width and height of screen dimensions.
                        boolean swapScreenDimensions = false;
                        int displayRotation = MediaUtils.getDisplayRotation(activity);
                        int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                        // Stored in the static MediaUtils.rotationDegrees for use by other code.
                        // For example, sensor 90 at ROTATION_0 gives (90+0+360)%360 = 90, and
                        // sensor 270 at ROTATION_90 gives (270+90+360)%360 = 0.
                        MediaUtils.rotationDegrees = (sensorOrientation + ORIENTATIONS.get(displayRotation) + 360) % 360;

                        // A swap is needed when the sensor axis is perpendicular to the display
                        // axis. For example, a portrait display (ROTATION_0) with a 90 or 270
                        // degree sensor swaps width and height.
                        switch (displayRotation) {
                            case Surface.ROTATION_0:
                            case Surface.ROTATION_180:
                                if (sensorOrientation == 90 || sensorOrientation == 270) {
                                    swapScreenDimensions = true;
                                }

                                break;
                            case Surface.ROTATION_90:
                            case Surface.ROTATION_270:
                                if (sensorOrientation == 0 || sensorOrientation == 180) {
                                    swapScreenDimensions = true;
                                }

                                break;
                        }

                        Point displaySize = new Point();
                        // The real screen size, not the view size, sets the upper bound before it
                        // is clamped to 640x480.
                        MediaUtils.getRealScreenSize(activity, displaySize);

                        int rotatedPreviewWidth = width;
                        int rotatedPreviewHeight = height;
                        int maxPreviewWidth = displaySize.x;
                        int maxPreviewHeight = displaySize.y;

                        if (swapScreenDimensions) {
                            rotatedPreviewWidth = height;
                            rotatedPreviewHeight = width;
                            maxPreviewWidth = displaySize.y;
                            maxPreviewHeight = displaySize.x;
                        }

                        // Promise that maxPreviewWidth will not exceed max allowed preview size.
                        if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                            maxPreviewWidth = MAX_PREVIEW_WIDTH;
                        }

                        // Promise that maxPreviewHeight will not exceed max allowed preview size.
                        if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
                            maxPreviewHeight = MAX_PREVIEW_HEIGHT;
                        }

                        // Choose the preview size from the available output sizes.
                        previewSize = MediaUtils.chooseBestSize(map.getOutputSizes(SurfaceTexture.class), rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, largestScreenSize);

                        // We fit the aspect ratio of TextureView to the size of preview.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                        } else {
                            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                        }

                        Boolean isFlashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            }

            // This runs after previewSize has been chosen, which updateTextureTransform needs; if
            // selection failed it returns without changes.
            updateTextureTransform(width, height);

            CameraManager cameraManager = null;

            if (getActivity() != null) {
                cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
            }

            try {
                // Without CAMERA permission the method returns silently, leaving the camera closed
                // and showing no message.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                if (cameraManager != null) {
                    // The null handler means the state callbacks arrive on the calling thread's
                    // looper. The outcome of opening goes to cameraStateListener.
                    cameraManager.openCamera(cameraId, cameraStateListener, null);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the camera and reader first, so the preview stops before the bitmap is processed. If
     * the fragment is detached, the camera stays closed and nothing else happens.
     */
    public void finishWithImage() {

        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }

        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        Context context = activity.getApplicationContext();

        if (context == null) {
            return;
        }

        // On any failure below, the progress bar is hidden, the overlay is shown again, the user
        // is told, and the camera is reopened when the texture is available.
        try {
            // Shows the progress bar and hides the overlay while the image is rotated and cropped.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            overlayLayout.setVisibility(View.GONE);

            MediaUtils mediaUtils = MediaUtils.getInstance();

            // Index 0 is passed to the activity as the plain URI and index 1 as the rotated one.
            Uri[] uris = mediaUtils.rotateAndCrop(context, capturedBitmap, cropRect);

            Uri url = uris[0];
            Uri rotatedUrl = uris[1];

            // If the host is not a DTFaceActivity, the cast throws and the failure path below
            // runs.
            DTFaceActivity faceActivity = (DTFaceActivity) getActivity();

            if (faceActivity != null) {
                faceActivity.onImageURIUpdate(url, rotatedUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
            if (overlayLayout != null) overlayLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            // When the texture is not available, reopening is left to the surface listener set in
            // onResume.
            if (textureView != null && textureView.isAvailable()) {
                setUpCamera(textureView.getWidth(), textureView.getHeight());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_facecap, container, false);

        if (getArguments() != null) {
            // livenessConfig stays null when no arguments are given; it is passed to the
            // controller as it is.
            livenessConfig = (LivenessConfig) getArguments().getSerializable("DT_FL_LIVENESS_CONFIG");
        }

        descModel = DescModel.parseThis(getContext(), getArguments());

        // valueOf throws IllegalArgumentException unless the argument matches a CameraFacing
        // constant name exactly.
        this.cameraFacing = DTFaceConfig.CameraFacing.valueOf(getArguments().getString("DT_CAMERA_FACING"));
        this.autoCapture = getArguments().getBoolean("DT_AUTO_CAPTURE");

        orientationListener = new RotationSensor(getContext());
        orientationListener.addListener(this);
        textureView = view.findViewById(R.id.faceTxtView);
        previewLayout = view.findViewById(R.id.previewLayout);
        statusText = view.findViewById(R.id.statusText);
        if (getActivity() != null)
            progressBar = getActivity().findViewById(R.id.loaderP);
        textureView.setSurfaceTextureListener(surfaceListener);

        overlayLayout = view.findViewById(R.id.overlayLayout);
        captureButton = view.findViewById(R.id.imageCaptureBtn);
        infoCard = view.findViewById(R.id.infoCard);
        // Starts disabled; the controller receives the same button below.
        captureButton.setEnabled(false);

        descriptionText = view.findViewById(R.id.descriptionText);
        descriptionText.setText(descModel.getFaceNonLiveDesc());

        try {
            // Auto capture places the preview below the description and drops the description's
            // ABOVE rule. If the layout params are not RelativeLayout params, the catch falls back
            // to showing the button.
            if (autoCapture) {
                captureButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams textureLayoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
                RelativeLayout.LayoutParams descLayoutParams = (RelativeLayout.LayoutParams) descriptionText.getLayoutParams();
                textureLayoutParams.addRule(RelativeLayout.BELOW, R.id.descriptionText);
                descLayoutParams.removeRule(RelativeLayout.ABOVE);
                previewLayout.setLayoutParams(textureLayoutParams);
                descriptionText.setLayoutParams(descLayoutParams);
            } else {
                captureButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            captureButton.setVisibility(View.VISIBLE);
        }

        // A manual capture takes the same path as an automatic one through onFaceDetected.
        captureButton.setOnClickListener(v -> finishWithImage());

        controller = new FaceDetectionController();
        controller.context = getContext();
        controller.captureButton = captureButton;
        controller.cardView = infoCard;
        controller.descriptionView = descriptionText;
        controller.hintView = statusText;
        controller.autoCapture = autoCapture;
        controller.descModel = descModel;
        controller.livenessConfig = livenessConfig;
        controller.logEnabled = DTFaceActivity.isLogEnabled();
        // The controller reports a completed detection through onFaceDetected on this fragment.
        controller.callback = this;
        controller.faceDet = new FaceDet();

        return view;
    }

    @Override
    public void onDestroyView() {

        if (controller != null) {
            // Frees the detector created in onCreateView; a new one is built only when the view is
            // created again.
            controller.faceDet.release();
        }

        if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
            capturedBitmap.recycle();
        }

        if (cropRect != null) {
            cropRect = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onFaceDetected() {
        finishWithImage();
    }

    @Override
    public void onPause() {

        // The camera and reader are closed before the background thread stops, so camera work ends
        // first.
        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }

        try {
            // quitSafely lets queued messages finish, and join waits for the thread to end before
            // the handler is dropped.
            backgroundThread.quitSafely();
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // onResume registers new FragmentObserver instances each time, so removing them here keeps
        // observers from piling up across pause and resume.
        controller.awaitingFrameData.removeObservers(this);
        controller.detectionRectData.removeObservers(this);
        controller.userLogData.removeObservers(this);

        // Stop listening to the rotation sensor.
        RotationSensor sensor = orientationListener;
        // Registration and unregistration both lock the same sensor object.
        synchronized (sensor) {
            sensor.sensorManager.unregisterListener(sensor);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The background thread and handler are recreated on every resume because onPause discards
        // them.
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);

        // When the screen is turned off and turned back on, the SurfaceTexture is already
        // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
        // a camera and start preview from here (otherwise, we wait until the surface is ready in
        // the SurfaceTextureListener).
        if (textureView.isAvailable()) {
            // setUpCamera opens the camera directly here; otherwise the listener opens it once the
            // surface appears.
            setUpCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceListener);
        }

        // Modes 0, 1 and 2 route the detection flag, the crop rectangle and the user log into this
        // fragment and its activity.
        controller.awaitingFrameData.observe(this, new FragmentObserver(this, 0));
        controller.detectionRectData.observe(this, new FragmentObserver(this, 1));
        controller.userLogData.observe(this, new FragmentObserver(this, 2));

        // Start listening to the rotation vector sensor.
        RotationSensor sensor = orientationListener;
        synchronized (sensor) {
            SensorManager sensorManager = sensor.sensorManager;
            // SENSOR_DELAY_UI sets a moderate event rate for the rotation-vector sensor that feeds
            // deviceOrientation.
            sensorManager.registerListener(sensor, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
        }
    }
}
