/*
 * Keeps the newest preview frame on the fragment for capture and sends at most one frame at a time
 * to face detection. A frame is processed only while awaitingFrame is true; that flag is cleared
 * here and set again through LiveDataObserver.
 */
package app.facecapture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import app.media.MediaUtils;

/* Frame handler that processes the incoming video preview data */
public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public final CameraPreviewFragment fragment;

    public PreviewFrameCallback(CameraPreviewFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        fragment.frameData = data;
        if (fragment.awaitingFrame) {
            // Cleared before the slow conversion, so later frames are only stored until the
            // detector signals it is ready again.
            fragment.awaitingFrame = false;
            final byte[] jpeg = MediaUtils.getInstance().yuvToJpeg(data);
            final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            final Bitmap scaled = MediaUtils.scaleBitmap(bitmap, 50);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            fragment.faceDetector.processFrame(scaled, null, fragment.zoomLevel);
        }
    }
}
