/*
 * Runs one face-capture session from launch to a single result. The static start method checks the
 * init flag, config and context, then opens this activity with the config as an extra. onCreate
 * records the client reference and session ids, builds the camera fragment's arguments, and asks
 * for camera permission. It then fetches liveness settings from the server; once they arrive,
 * startFaceCapture adds the fragment. onImageURIUpdate stops sensor capture and either returns
 * local image paths or uploads the image, and parseResponse turns the reply into a result or a
 * rejection. The static handler, static log listener and preference values kept by LoadingDialog
 * are shared across these steps.
 */
package ai.syvevia.faceclient.ui;

import app.wrapper.TaggedDelegate;

import api.ApiClient;

import api.FaceApi;

import ai.syvevia.faceclient.R;
import ai.syvevia.faceclient.config.DTFaceConfig;
import ai.syvevia.faceclient.config.LivenessConfig;
import ai.syvevia.faceclient.exception.DTException;
import ai.syvevia.faceclient.handlers.FaceCaptureCompletionHandler;
import ai.syvevia.faceclient.handlers.LogListener;
import ai.syvevia.faceclient.model.CameraConfigResponseModel;
import ai.syvevia.faceclient.model.DescModel;
import ai.syvevia.faceclient.model.FLFMRequestModel;
import ai.syvevia.faceclient.model.FLFMResponseModel;
import ai.syvevia.faceclient.model.LivenessConfigRequestModel;
import ai.syvevia.faceclient.model.UserLogModel;
import ai.syvevia.faceclient.model.UserLogRequestModel;
import ai.syvevia.faceclient.utils.SyveViaEnvironment;
import ai.syvevia.faceclient.utils.GlobalData;
import ai.syvevia.faceclient.utils.LogEvent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonElement;

import storage.LoadingDialog;

import app.facecapture.CameraPreviewFragment;
import app.facecapture.CameraFragment;

import app.core.SplashBinding;

import data.TaggedCallback;

import facematch.FrontLiveFaceMatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

@Keep
public class DTFaceActivity extends AppCompatActivity {
    /**
     * Shared by every session. sendBackResult clears it after its first delivery, so later results
     * from the same session are dropped; onBackPressed reports to it but does not clear it.
     */
    public static FaceCaptureCompletionHandler handler;
    /**
     * Only replaced when start receives a non-null listener, and nulled in onDestroy; isLogEnabled
     * needs it to be set.
     */
    private static LogListener logListener;
    /**
     * Filled by stopCaptureAndGetSensorData and added to the upload request only while
     * sensorDataCapture is "yes".
     */
    public String sensorData = "";
    /**
     * While this is null, onResume skips sensor capture. startFaceCapture passes it to the
     * fragment, and checkAndSendResult reads its trigger type.
     */
    public LivenessConfig livenessConfig;
    /**
     * Latest face log snapshot. isFaceDetected reads it, and checkAndSendResult copies its angles
     * and timestamp into the request.
     */
    public UserLogModel logObject;
    private final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Matched in onRequestPermissionsResult, so replies for any other request code are ignored.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;
    private Uri photoUri, croppedPhotoUri;
    /**
     * Both are built in onCreate; startFaceCapture adds the liveness config to the same bundle and
     * sets it on the fragment again.
     */
    private Fragment fragmentObject;
    private Bundle fragmentBundle;
    private DTFaceConfig faceConfig;
    /**
     * Server-driven flags compared against "yes". They keep these defaults until
     * getLivenessConfigModel overwrites them, and getDefaultLivenessConfig never touches them.
     */
    private String fallback = "no", sensorDataCapture = "yes";

    public static void start(Context context, DTFaceConfig faceConfig, FaceCaptureCompletionHandler handler) {
        // Passing a null listener keeps whatever listener an earlier start stored.
        start(context, faceConfig, handler, null);
    }

    /**
     * Checks run in a fixed order: the handler must be non-null, then init must be done, then
     * faceConfig, then context. A null handler ends the call silently, since there is nothing to
     * report the error to; each later failure goes to the new handler.
     */
    public static void start(Context context, DTFaceConfig faceConfig, FaceCaptureCompletionHandler handler, LogListener logListener) {
        if (logListener != null) {
            DTFaceActivity.logListener = logListener;
        }

        if (handler != null) {
            DTFaceActivity.handler = handler;

            // The init flag is stored as the string "true"; any other value, or a missing key,
            // yields INIT_NOT_CALLED.
            if (LoadingDialog.getInstance().getString("DT_FL_INITIATED", "false").equals("true")) {
                if (faceConfig == null) {
                    DTFaceActivity.handler.onResult(new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "FaceConfig Should not be null"), null);
                    return;
                }

                if (context != null) {
                    Intent intent = new Intent(context, DTFaceActivity.class);
                    // onCreate reads the config back with getSerializableExtra under this same
                    // key.
                    intent.putExtra("dtFaceConfig", faceConfig);
                    context.startActivity(intent);

                } else {
                    DTFaceActivity.handler.onResult(new DTException(DTException.SyveViaSdkErrorCode.INVALID_INPUT, "Context should not be null"), null);
                }

            } else {
                DTFaceActivity.handler.onResult(new DTException(DTException.SyveViaSdkErrorCode.INIT_NOT_CALLED), null);
            }
        }
    }

    public static boolean isLogEnabled() {
        SharedPreferences preferences = (SharedPreferences) LoadingDialog.getInstance().sharedPreferences;
        // Missing preferences count as log state 0, so logging stays off however the listener is
        // set.
        int logState = preferences == null ? 0 : preferences.getInt("DT_FL_LOG_STATE", 0);
        return logListener != null && logState != 0;
    }

    public static void sendLog(@NonNull UserLogModel logModel) {
        if (isLogEnabled()) {
            // Reference and session ids come from the keys written in onCreate; an empty string is
            // sent when either is missing.
            logListener.onLog(LoadingDialog.getInstance().getString("CLIENT_REF_ID", ""), LoadingDialog.getInstance().getString("CLIENT_SESSION_ID", ""), logModel.getMapObject());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dt_face);

        TextView titleTv = findViewById(R.id.textView_dt_face);
        LinearLayout poweredByView = findViewById(R.id.dt_face_poweredBy);
        faceConfig = (DTFaceConfig) getIntent().getSerializableExtra("dtFaceConfig");

        if (faceConfig != null) {
            LoadingDialog.getInstance().putString("CLIENT_REF_ID", faceConfig.getClientRefId());
            // The session id is the reference id, an underscore and the current millisecond time,
            // e.g. "abc_" followed by the millis, so each launch gets a new session.
            LoadingDialog.getInstance().putString("CLIENT_SESSION_ID", faceConfig.getClientRefId() + "_" + System.currentTimeMillis());

            if (!TextUtils.isEmpty(faceConfig.getFaceCaptureTitle())) {
                titleTv.setText(faceConfig.getFaceCaptureTitle());
            }

            if (poweredByView != null) {
                poweredByView.setVisibility(faceConfig.isShowPoweredBy() ? View.VISIBLE : View.GONE);
            }
        }

        ImageView backImage = findViewById(R.id.imageView_dt_back_face);
        // Routing the back arrow through onBackPressed means a tap is logged and reported as a
        // cancel, just like the system back key.
        backImage.setOnClickListener(view -> onBackPressed());

        // Bundles the six description texts from the config into the fragment's arguments; facing
        // and auto-capture are added next.
        fragmentBundle = DescModel.parseThis(faceConfig.getFaceLiveDescription(), faceConfig.getFaceNonLiveDescription(),
                faceConfig.getFaceEyesClosedDescription(), faceConfig.getMultipleFacesDescription(),
                faceConfig.getMoveCameraAwayDescription(), faceConfig.getMoveCameraClosureDescription());

        fragmentBundle.putString("DT_CAMERA_FACING", faceConfig.getFacing().toString());
        fragmentBundle.putBoolean("DT_AUTO_CAPTURE", faceConfig.isAutoCaptureEnabled());

        // The lowercased model string is searched for three substrings. A match on any of them
        // selects CameraFragment; anything else selects CameraPreviewFragment. Example: "Nexus 5"
        // becomes "nexus 5", which contains "nexus", so it gets CameraFragment. Any model
        // containing "lg" anywhere also matches.
        fragmentObject = !Build.MODEL.toLowerCase().contains("comio x1") && !Build.MODEL.toLowerCase().contains("nexus") && !Build.MODEL.toLowerCase().contains("lg") ? new CameraPreviewFragment() : new CameraFragment();
        fragmentObject.setArguments(fragmentBundle);

        // The config request waits for camera permission; without it, onRequestPermissionsResult
        // either continues the flow or fails the session.
        if (allPermissionsGranted()) {
            getLivenessConfig();
        } else {
            ActivityCompat.requestPermissions(DTFaceActivity.this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, sendLog does nothing until a later start supplies a new listener.
        logListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Window brightness runs from 0 to 1, so this asks for 80 percent. Any failure is
            // ignored so the capture can go on.
            setActivityBrightness(0.8f);
        } catch (Exception ignored) {
        }

        // On the first resume the config has not arrived yet, so capture starts in
        // startFaceCapture instead. Later resumes restart it here after onPause cleared it.
        if (livenessConfig != null) {
            startSensorDataCapture();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing throws away the partial sensor recording; the next resume starts a fresh one
        // with a new file name.
        clearAndStopSensorCapture();
    }

    @Override
    public void onBackPressed() {
        // Computed before logObject is created here, so a back press with no earlier log is
        // treated as no face detected.
        boolean isFaceDetected = isFaceDetected();

        if (logObject == null) {
            logObject = new UserLogModel();
        }

        logObject.setEvent(LogEvent.CANCEL.toString());
        DTFaceActivity.sendLog(logObject);

        if (DTFaceActivity.handler != null) {
            // The special code needs both conditions: server fallback set to "yes" and no face
            // seen. Every other cancel reports USER_CANCELLED.
            if (!isFaceDetected && fallback.equals("yes")) {
                DTFaceActivity.handler.onResult(new DTException(DTException.SyveViaSdkErrorCode.FACE_NOT_DETECTED_USER_CANCELLED), null);

            } else {
                DTFaceActivity.handler.onResult(new DTException(DTException.SyveViaSdkErrorCode.USER_CANCELLED), null);
            }
        }

        super.onBackPressed();
    }

    public boolean isFaceDetected() {
        if (logObject == null) {
            return false;
        }

        // Any sign of activity counts as a face: an event other than INIT, or a non-zero box
        // percent or angle. Example: event INIT with box 0 and all angles 0 gives false; the same
        // with box 12.5 gives true.
        return !logObject.getEvent().equals(LogEvent.INIT.toString()) || logObject.getBoundingBoxPercent() != 0 || logObject.getFaceYAngle() != 0 || logObject.getFaceZAngle() != 0 || logObject.getDeviceAngle() != 0;
    }

    private void setActivityBrightness(float brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        window.setAttributes(layoutParams);
    }

    private void startSensorDataCapture() {
        try {
            if (sensorDataCapture.equals("yes") && GlobalData.getInstance().getDtSensorBiometrics() != null) {
                // Each start gets a unique file name, e.g. "dtsdk_abc_" plus the current millis
                // plus ".zip", so restarted captures use different names.
                String fileName = "dtsdk_" + faceConfig.getClientRefId() + "_" + System.currentTimeMillis() + ".zip";
                GlobalData.getInstance().getDtSensorBiometrics().startCapturingSensorData(fileName);
            }
        } catch (Exception ignored) {
        }
    }

    private void stopCaptureAndGetSensorData() {
        try {
            if (sensorDataCapture.equals("yes") && GlobalData.getInstance().getDtSensorBiometrics() != null) {
                // When capture is off or fails, sensorData keeps its earlier value (initially
                // empty).
                sensorData = GlobalData.getInstance().getDtSensorBiometrics().stopCapturingAndGetSensorData();
            }
        } catch (Exception ignored) {
        }
    }

    private void clearAndStopSensorCapture() {
        try {
            if (sensorDataCapture.equals("yes") && GlobalData.getInstance().getDtSensorBiometrics() != null) {
                GlobalData.getInstance().getDtSensorBiometrics().clearAndStopSensorCapturing();
            }
        } catch (Exception ignored) {
        }
    }

    private boolean allPermissionsGranted() {
        // Returns false on the first permission not granted; the list here holds only CAMERA.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                // The permission is checked again rather than read from grantResults, so a grant
                // the user gave in settings also counts.
                getLivenessConfig();

            } else {
                sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.PERMISSION_NOT_GRANTED), null);
            }
        }
    }

    /**
     * Needs livenessConfig already set, because it is put into the fragment arguments before the
     * fragment is added.
     */
    public void startFaceCapture() {
        fragmentBundle.putSerializable("DT_FL_LIVENESS_CONFIG", livenessConfig);
        fragmentObject.setArguments(fragmentBundle);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout_camera_container, fragmentObject);
        // commitAllowingStateLoss still commits if the activity's state was already saved, at the
        // cost of possibly losing this change when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

        startSensorDataCapture();
    }

    private void getLivenessConfig() {
        // The request encodes facing as 2 for the back camera and 1 for anything else.
        int cameraFacing = faceConfig.getFacing() == DTFaceConfig.CameraFacing.BACK ? 2 : 1;
        // The response goes to a SplashBinding built around this activity, with tag 10, wrapped in
        // a TaggedCallback with tag 16.
        SplashBinding callback = new SplashBinding(10, this);
        String clientRefId = LoadingDialog.getInstance().getString("CLIENT_REF_ID", "");
        String clientSessionId = LoadingDialog.getInstance().getString("CLIENT_SESSION_ID", "");
        String dt_fl_client_id = LoadingDialog.getInstance().getString("DT_FL_CLIENT_ID", "");
        String dt_fl_client_secret = LoadingDialog.getInstance().getString("DT_FL_CLIENT_SECRET", "");

        LivenessConfigRequestModel configRequestModel = new LivenessConfigRequestModel();
        configRequestModel.setClientId(dt_fl_client_id);
        configRequestModel.setClientRefId(clientRefId);
        configRequestModel.setClientSessionId(clientSessionId);

        // One try covers all six device fields, so if one setter throws, the fields after it stay
        // unset.
        try {
            configRequestModel.setManufacturer(Build.MANUFACTURER);
            configRequestModel.setModel(Build.MODEL);
            configRequestModel.setApiVersion(String.valueOf(Build.VERSION.SDK_INT));
            configRequestModel.setOsVersion(Build.VERSION.RELEASE);
            configRequestModel.setSdkVersion("1.2.6");
            configRequestModel.setCameraFacing(cameraFacing);
        } catch (Exception ignored) {
        }

        String baseAuth = dt_fl_client_id + ":" + dt_fl_client_secret;
        // NO_WRAP keeps the encoded id:secret pair on one line so it fits in a header value.
        String authEncoded = Base64.encodeToString(baseAuth.getBytes(), Base64.NO_WRAP);
        String dtEnv = "";
        SharedPreferences preferences = (SharedPreferences) LoadingDialog.getInstance().sharedPreferences;

        if (preferences != null) {
            // If no ENV value has been stored, the production environment is used, the same as
            // when preferences are missing.
            dtEnv = preferences.getString("ENV", SyveViaEnvironment.PRODUCTION.getStringValue());

        } else {
            dtEnv = SyveViaEnvironment.PRODUCTION.getStringValue();
        }

        Call<CameraConfigResponseModel> call = ApiClient.getRetrofit(dtEnv).create(FaceApi.class).getLivenessConfig("Bearer " + authEncoded, configRequestModel);
        // enqueue sends the request asynchronously and returns at once; the outcome reaches the
        // activity only through the tagged callback.
        call.enqueue(new TaggedCallback(16, callback));
    }

    /**
     * Turns server strings into a LivenessConfig. Each empty field falls back to the same number
     * getDefaultLivenessConfig uses, e.g. an empty camera max angle gives 45.0 and "30" gives
     * 30.0. A non-numeric string throws NumberFormatException to the caller. It also updates log
     * state, fallback and sensorDataCapture as side effects.
     */
    public final LivenessConfig getLivenessConfigModel(@NonNull CameraConfigResponseModel model) {
        LivenessConfig livenessConfig = new LivenessConfig();

        if (!TextUtils.isEmpty(model.getLogState())) {
            // This value is the log state that isLogEnabled reads back as DT_FL_LOG_STATE; an
            // empty field turns logging off.
            LoadingDialog.getInstance().setLogState(Integer.parseInt(model.getLogState()));

        } else {
            LoadingDialog.getInstance().setLogState(0);
        }

        livenessConfig.setCameraMaxAngle(!TextUtils.isEmpty(model.getCameraMaxAngle()) ? Float.parseFloat(model.getCameraMaxAngle()) : 45.0f);
        livenessConfig.setCameraMinAngle(!TextUtils.isEmpty(model.getCameraMinAngle()) ? Float.parseFloat(model.getCameraMinAngle()) : -45.0f);
        livenessConfig.setFaceMaxAngle(!TextUtils.isEmpty(model.getFaceMaxAngle()) ? Float.parseFloat(model.getFaceMaxAngle()) : 12.0f);
        livenessConfig.setFaceMinAngle(!TextUtils.isEmpty(model.getFaceMinAngle()) ? Float.parseFloat(model.getFaceMinAngle()) : -12.0f);
        livenessConfig.setBoundingBoxMinPercent(!TextUtils.isEmpty(model.getBoundingBoxMinPercent()) ? Float.parseFloat(model.getBoundingBoxMinPercent()) : 30.0f);
        livenessConfig.setBoundingBoxMaxPercent(!TextUtils.isEmpty(model.getBoundingBoxMaxPercent()) ? Float.parseFloat(model.getBoundingBoxMaxPercent()) : 97.0f);
        livenessConfig.setPerformanceMode(!TextUtils.isEmpty(model.getPerformanceMode()) ? Integer.parseInt(model.getPerformanceMode()) : 1);
        livenessConfig.setTriggerType(!TextUtils.isEmpty(model.getTriggerType()) ? model.getTriggerType() : "2");

        // Only this method changes these two flags.
        fallback = !TextUtils.isEmpty(model.getFallback()) ? model.getFallback() : "no";
        sensorDataCapture = !TextUtils.isEmpty(model.getCaptureSensorData()) ? model.getCaptureSensorData() : "yes";

        return livenessConfig;
    }

    /**
     * Holds the same numbers as the fallbacks above, but leaves the log state, fallback and sensor
     * flags as they are.
     */
    public final LivenessConfig getDefaultLivenessConfig() {
        LivenessConfig livenessConfig = new LivenessConfig();

        livenessConfig.setCameraMaxAngle(45.0f);
        livenessConfig.setCameraMinAngle(-45.0f);
        livenessConfig.setFaceMaxAngle(12.0f);
        livenessConfig.setFaceMinAngle(-12.0f);
        livenessConfig.setBoundingBoxMinPercent(30.0f);
        livenessConfig.setBoundingBoxMaxPercent(97.0f);
        livenessConfig.setPerformanceMode(1);
        livenessConfig.setTriggerType("2");

        return livenessConfig;
    }

    public void checkAndSendResult(Uri imageUri, Uri croppedImageUri) {
        // Only TEXTURELIVENESS mode uploads the image. Any other mode returns local file paths
        // straight away.
        if (faceConfig.getMode() == DTFaceConfig.LivenessMode.TEXTURELIVENESS) {
            // Trigger type "3" sends the full image; any other trigger type sends the cropped one.
            FLFMRequestModel model = fetchParamsForRESTAPIRequest(!livenessConfig.getTriggerType().equals("3") ? croppedImageUri : imageUri);
            // A null model means the image could not be read, so the session ends with
            // INTERNAL_ERROR.
            if (model == null) {
                sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.INTERNAL_ERROR), null);
                return;
            }

            model.setClientRefId(LoadingDialog.getInstance().getString("CLIENT_REF_ID", ""));
            model.setClientSessionId(LoadingDialog.getInstance().getString("CLIENT_SESSION_ID", ""));
            model.setTriggerType(livenessConfig.getTriggerType());
            model.setSdkVersion("1.2.6");
            model.setAllowMultipleFace(faceConfig.isAllowMultipleFaces());
            model.setAllowEyesClosed(faceConfig.isAllowEyesClosed());
            model.setAllowBlurFace(faceConfig.isAllowBlurFace());
            model.setAllowFaceMask(faceConfig.isAllowFaceMask());
            model.setAllowNonAlignedFace(faceConfig.isAllowNonAlignedFace());
            model.setAllowLowLightImage(faceConfig.isAllowLowLightImage());

            // Sensor data rides along only when the server enabled capture, matching the condition
            // in the capture methods.
            if (sensorDataCapture.equals("yes")) {
                model.setSensorData(sensorData);
            }

            model.setImageSource(faceConfig.getFacing() == DTFaceConfig.CameraFacing.BACK ? "AndBackcam" : "AndFrntcam");

            if (logObject != null) {
                UserLogRequestModel userLogRequest = new UserLogRequestModel();

                // NaN readings become 0 so the request always carries a number; e.g. a NaN device
                // angle is sent as 0.0, while 3.2 is sent unchanged. The other three measurements
                // below follow the same rule.
                if (Float.isNaN(logObject.getDeviceAngle())) {
                    userLogRequest.setDeviceAngle(0f);

                } else {
                    userLogRequest.setDeviceAngle(logObject.getDeviceAngle());
                }

                if (Float.isNaN(logObject.getBoundingBoxPercent())) {
                    userLogRequest.setBoundingBoxPercent(0f);

                } else {
                    userLogRequest.setBoundingBoxPercent(logObject.getBoundingBoxPercent());
                }

                if (Float.isNaN(logObject.getFaceYAngle())) {
                    userLogRequest.setFaceYAngle(0f);

                } else {
                    userLogRequest.setFaceYAngle(logObject.getFaceYAngle());
                }

                if (Float.isNaN(logObject.getFaceZAngle())) {
                    userLogRequest.setFaceZAngle(0f);

                } else {
                    userLogRequest.setFaceZAngle(logObject.getFaceZAngle());
                }

                // The timestamp is copied as is, with no NaN check.
                userLogRequest.setTimestamp(logObject.getTimestamp());
                model.setUserLog(userLogRequest);
            }

            getApiResult(model);

        } else {
            try {
                JSONObject results = new JSONObject();
                // A null URI or any JSON failure is caught and reported as INTERNAL_ERROR.
                results.put("imageUri", imageUri.getPath());
                results.put("croppedImageUri", croppedImageUri.getPath());

                sendBackResult(null, results);

            } catch (Exception ignored) {
                DTException ex = new DTException(DTException.SyveViaSdkErrorCode.INTERNAL_ERROR);
                sendBackResult(ex, null);
            }
        }
    }

    public String convertByteArrayToBase64String(byte[] byteArray) {
        // DEFAULT inserts line breaks into long output, unlike the NO_WRAP used for auth headers.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. It does not close the stream;
     * fetchParamsForRESTAPIRequest does that.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Returns null when opening or reading the image fails, because the caught exception leaves
     * model unset. checkAndSendResult maps that null to INTERNAL_ERROR.
     */
    public FLFMRequestModel fetchParamsForRESTAPIRequest(Uri photoUri) {
        InputStream iStream = null;
        FLFMRequestModel model = null;

        try {
            iStream = getContentResolver().openInputStream(photoUri);
            byte[] inputData = getBytes(iStream);
            String imageBase64 = convertByteArrayToBase64String(inputData);
            model = new FLFMRequestModel(imageBase64);

        } catch (Exception ignored) {
        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (Exception ignored) {
                // A stream that fails to close yields no request
                return null;
            }
        }
        return model;
    }

    private void getApiResult(FLFMRequestModel model) {
        // The face result is handed to a FrontLiveFaceMatch wrapping this activity, through a
        // TaggedDelegate with tag 13.
        FrontLiveFaceMatch delegate = new FrontLiveFaceMatch(this);
        String baseAuth = LoadingDialog.getInstance().getString("DT_FL_CLIENT_ID", "") + ":" + LoadingDialog.getInstance().getString("DT_FL_CLIENT_SECRET", "");
        String authEncoded = Base64.encodeToString(baseAuth.getBytes(), Base64.NO_WRAP);
        String dtEnv = "";

        SharedPreferences pref = (SharedPreferences) LoadingDialog.getInstance().sharedPreferences;
        if (pref != null) {
            dtEnv = pref.getString("ENV", SyveViaEnvironment.PRODUCTION.getStringValue());
        } else {
            dtEnv = SyveViaEnvironment.PRODUCTION.getStringValue();
        }

        Retrofit retrofit = ApiClient.getRetrofit(dtEnv);
        // Sends the same client id:secret encoding as the config call, here under the "Basic"
        // scheme.
        Call<FLFMResponseModel> call = retrofit.create(FaceApi.class).getFaceResult("Basic " + authEncoded, model);
        call.enqueue(new TaggedDelegate(13, delegate));
    }

    /**
     * Sensor capture is stopped first so sensorData is filled before checkAndSendResult reads it.
     * The URIs are stored because parseResponse later reports their paths.
     */
    public void onImageURIUpdate(Uri photo, Uri croppedPhoto) {
        stopCaptureAndGetSensorData();

        photoUri = photo;
        croppedPhotoUri = croppedPhoto;

        if (logObject != null) {
            logObject.setEvent(LogEvent.CAPTURE.toString());
            DTFaceActivity.sendLog(logObject);
        }

        checkAndSendResult(photoUri, croppedPhotoUri);
    }

    /**
     * Delivers at most one result per handler, then always finishes the activity. Throwable is
     * swallowed, including errors thrown by the handler itself.
     */
    public void sendBackResult(DTException exception, JSONObject object) {
        try {
            if (DTFaceActivity.handler != null) {
                DTFaceActivity.handler.onResult(exception, object);
                DTFaceActivity.handler = null;
            }

            finish();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps the API fields to the result keys, e.g. {"is_live":true,"liveness_confidence":0.93}
     * gives live "yes" and liveness-prediction-confidence "0.93", with the raw object kept under
     * api_response. Keys missing from the reply are left out, and any exception returns null.
     */
    private JSONObject makeJsonResponse(JSONObject jsonObject) {
        try {
            JSONObject json = new JSONObject();

            if (jsonObject.has("is_live")) {
                json.put("live", jsonObject.getBoolean("is_live") ? "yes" : "no");
            }

            if (jsonObject.has("liveness_confidence")) {
                json.put("liveness-prediction-confidence", String.valueOf(jsonObject.getDouble("liveness_confidence")));
            }

            if (jsonObject.has("is_face_aligned")) {
                json.put("face-aligned", jsonObject.getBoolean("is_face_aligned") ? "yes" : "no");
            }

            json.put("api_response", jsonObject);

            return json;

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Builds the success payload first, then runs the six rejection checks in order, and the first
     * match wins. Example: with multiple faces and closed eyes both reported and both disallowed,
     * MULTIPLE_FACE is returned. The payload goes with an error only when isResponseInError is
     * "yes". Any exception, such as a null result, becomes INTERNAL_ERROR with its message.
     */
    public final void parseResponse(FLFMResponseModel faceResult) {
        try {
            JsonElement resultJson = faceResult.getResult();
            JSONObject object = new JSONObject(resultJson.toString());
            JSONObject result = new JSONObject();
            result.put("imageUri", photoUri.getPath());
            result.put("croppedImageUri", croppedPhotoUri.getPath());
            result.put("reqId", faceResult.getReqId());
            result.put("result", makeJsonResponse(object));

            if (faceConfig != null) {
                JSONObject errorObject = faceConfig.isResponseInError().equals("yes") ? result : null;

                if (faceConfig.isAllowMultipleFaces().equals("no") && object.has("multiple_face_detected") && object.getBoolean("multiple_face_detected")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.MULTIPLE_FACE), errorObject);
                    return;
                }

                if (faceConfig.isAllowEyesClosed().equals("no") && object.has("eye_closed") && object.getBoolean("eye_closed")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.EYES_CLOSED), errorObject);
                    return;
                }

                if (faceConfig.isAllowBlurFace().equals("no") && object.has("is_person_image_blurry") && object.getBoolean("is_person_image_blurry")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.BLUR_FACE), errorObject);
                    return;
                }

                if (faceConfig.isAllowFaceMask().equals("no") && object.has("has_mask") && object.getBoolean("has_mask")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.FACE_MASK), errorObject);
                    return;
                }

                // This check is reversed: it rejects when is_face_aligned is false, not when it is
                // true.
                if (faceConfig.isAllowNonAlignedFace().equals("no") && object.has("is_face_aligned") && !object.getBoolean("is_face_aligned")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.NON_ALIGNED_FACE), errorObject);
                    return;
                }

                if (faceConfig.isAllowLowLightImage().equals("no") && object.has("is_low_light_image") && object.getBoolean("is_low_light_image")) {
                    sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.LOW_LIGHT_IMAGE), errorObject);
                    return;
                }
            }

            // Reached only when no check rejected the image, or when faceConfig is null.
            sendBackResult(null, result);

        } catch (Exception ignored) {
            sendBackResult(new DTException(DTException.SyveViaSdkErrorCode.INTERNAL_ERROR, "Internal error, " + ignored.getMessage()), null);
        }
    }
}
