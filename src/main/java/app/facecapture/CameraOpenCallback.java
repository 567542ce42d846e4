/*
 * Opens a Camera2 preview pipeline once the device is ready. onOpened stores the device on the
 * fragment and builds a preview request that targets both the TextureView surface and a 640x480
 * YUV ImageReader. It then asks for a capture session, and the CaptureSessionCallback given to
 * that session starts the repeating request. The output surfaces are collected twice, as a plain
 * list and as OutputConfigurations, so the session can be made with the API 30+
 * SessionConfiguration form or with the older surface-list form. onError and onDisconnected close
 * the device, and onError also clears the fragment's reference.
 */
package app.facecapture;

import app.media.MediaUtils;
import app.work.executor.HandlerExecutor;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.ImageReader;
import android.os.Build;
import android.view.Surface;

import java.util.ArrayList;

/* CameraDeviceStateCallback (A class containing Camera2 API) that handles Camera operations and configurations */
public final class CameraOpenCallback extends CameraDevice.StateCallback {
    public final CameraFragment fragment;

    public CameraOpenCallback(CameraFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onDisconnected(final CameraDevice camera) {
        camera.close();
    }

    @Override
    public final void onError(CameraDevice camera, int error) {
        camera.close();
        // The fragment may hold the same device that was passed in. Clearing the field makes
        // CaptureSessionCallback.onConfigured see no device and skip the session.
        if (fragment.cameraDevice != null) {
            fragment.cameraDevice.close();
            fragment.cameraDevice = null;
        }
    }

    @Override
    public final void onOpened(CameraDevice camera) {
        fragment.cameraDevice = camera;
        try {
            SurfaceTexture texture = fragment.textureView.getSurfaceTexture();
            // The preview buffer is sized to fragment.previewSize before the Surface wraps it, so
            // previewSize must already be set when the device opens. getSurfaceTexture returns
            // null while the TextureView has no texture.
            texture.setDefaultBufferSize(fragment.previewSize.getWidth(), fragment.previewSize.getHeight());

            ArrayList<Surface> outputs = new ArrayList<>();
            ArrayList<OutputConfiguration> configurations = new ArrayList();
            Surface previewSurface = new Surface(texture);
            // Each surface is added to both lists, so whichever createCaptureSession form runs
            // gets the same two outputs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                configurations.add(new OutputConfiguration(previewSurface));
            outputs.add(previewSurface);
            fragment.requestBuilder = fragment.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            fragment.requestBuilder.addTarget(previewSurface);

            int rotation = 0;
            if (fragment.getActivity() != null && fragment.getActivity().getWindowManager() != null)
                rotation = MediaUtils.getDisplayRotation(fragment.getActivity());

            fragment.requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, CameraFragment.ORIENTATIONS.get(rotation));
            // With maxImages 2, at most two frames can be held from this reader at once. New
            // frames are announced to fragment.captureSessionCallback on the background handler.
            fragment.imageReader = ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 2);
            fragment.imageReader.setOnImageAvailableListener(fragment.captureSessionCallback, fragment.backgroundHandler);
            fragment.requestBuilder.addTarget(fragment.imageReader.getSurface());
            outputs.add(fragment.imageReader.getSurface());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                configurations.add(new OutputConfiguration(fragment.imageReader.getSurface()));
            }

            CaptureSessionCallback sessionCallback = new CaptureSessionCallback(fragment);
            // The CaptureSessionCallback created above receives the session on either path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SessionConfiguration sessionConfiguration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
                        configurations, new HandlerExecutor(fragment.backgroundHandler, 1), sessionCallback);
                fragment.cameraDevice.createCaptureSession(sessionConfiguration);
            } else
                fragment.cameraDevice.createCaptureSession(outputs, sessionCallback, fragment.backgroundHandler);
        } catch (CameraAccessException e) {
            // A failure to build the request or create the session is only logged here, so no
            // session callback follows.
            e.printStackTrace();
        }
    }
}
