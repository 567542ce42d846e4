// Stand-in for the phone's camera under Robolectric, with ShadowYuvImage: Robolectric's camera
// shadows keep camera info and parameters and hand a byte[] to the preview callback, but no
// TextureView surface ever becomes available and no frames are made. This helper installs a
// front camera, tells the capture screen (Camera1 path, CameraPreviewFragment) that its surface is
// ready, and feeds an image file as NV21 preview frames: the whole picture, fitted into the frame
// and turned so that the camera's orientation turns it upright again, as a phone held upright
// would see it.
package stubs.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.facecapture.CameraPreviewFragment;

import org.robolectric.shadows.ShadowCamera;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

public final class CameraFeed {
    /** The camera's only preview size; the capture screen decodes frames as 640x480. */
    public static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 480;
    private static int orientation;

    private CameraFeed() {
    }

    /**
     * Gives the phone one front camera whose sensor sits at the given orientation (0, 90, 180 or
     * 270). Under Robolectric's default (legacy) graphics a Bitmap cannot be turned, so 0 is the
     * orientation to use there; any works under native graphics.
     */
    public static void install(Context context, int sensorOrientation) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = sensorOrientation;
        ShadowCamera.addCameraInfo(0, info);
        orientation = sensorOrientation;
    }

    /**
     * Once the capture screen has opened the camera: describes the camera (640x480 preview,
     * auto focus) and reports the preview surface ready, which starts the preview.
     */
    public static void surfaceReady(FragmentActivity activity) {
        Camera camera = fragment(activity).camera;
        if (camera == null) {
            throw new IllegalStateException("the capture screen has not opened the camera");
        }
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(FRAME_WIDTH, FRAME_HEIGHT);
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        TextureView textureView = findTextureView(activity.getWindow().getDecorView());
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), FRAME_WIDTH, FRAME_HEIGHT);
    }

    /** Sends the picture in the file to the camera's preview callback as one frame. */
    public static void sendFrame(FragmentActivity activity, File imageFile) throws IOException {
        Camera camera = fragment(activity).camera;
        if (camera == null) {
            throw new IllegalStateException("the camera is closed");
        }
        shadowOf(camera).invokePreviewCallback(toNv21(imageFile));
    }

    /** The file's picture as a 640x480 NV21 frame of the installed camera. */
    public static byte[] toNv21(File imageFile) throws IOException {
        BufferedImage picture = ImageIO.read(imageFile);
        if (picture == null) {
            throw new IOException("not an image: " + imageFile);
        }
        boolean sideways = orientation % 180 != 0;
        int uprightW = sideways ? FRAME_HEIGHT : FRAME_WIDTH, uprightH = sideways ? FRAME_WIDTH : FRAME_HEIGHT;
        // the whole picture in the middle of the upright frame, its edges going on to the frame's
        // edges (as the scene around a picture would)
        double scale = Math.min((double) uprightW / picture.getWidth(), (double) uprightH / picture.getHeight());
        int scaledW = (int) Math.round(picture.getWidth() * scale), scaledH = (int) Math.round(picture.getHeight() * scale);
        int left = (uprightW - scaledW) / 2, top = (uprightH - scaledH) / 2;
        BufferedImage scaled = new BufferedImage(scaledW, scaledH, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, 0, 0, scaledW, scaledH, null);
        g.dispose();
        // the sensor sees the upright picture turned back by its orientation
        int[] rgb = new int[FRAME_WIDTH * FRAME_HEIGHT];
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            for (int x = 0; x < FRAME_WIDTH; x++) {
                int ux, uy;
                switch (orientation) {
                    case 90: ux = FRAME_HEIGHT - 1 - y; uy = x; break;
                    case 180: ux = FRAME_WIDTH - 1 - x; uy = FRAME_HEIGHT - 1 - y; break;
                    case 270: ux = y; uy = FRAME_WIDTH - 1 - x; break;
                    default: ux = x; uy = y; break;
                }
                rgb[y * FRAME_WIDTH + x] = scaled.getRGB(Math.max(0, Math.min(scaledW - 1, ux - left)),
                        Math.max(0, Math.min(scaledH - 1, uy - top)));
            }
        }
        int size = FRAME_WIDTH * FRAME_HEIGHT;
        byte[] nv21 = new byte[size * 3 / 2];
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            for (int x = 0; x < FRAME_WIDTH; x++) {
                int c = rgb[y * FRAME_WIDTH + x];
                int r = (c >> 16) & 0xff, gr = (c >> 8) & 0xff, b = c & 0xff;
                nv21[y * FRAME_WIDTH + x] = (byte) clamp(0.299 * r + 0.587 * gr + 0.114 * b);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int chroma = size + (y / 2) * FRAME_WIDTH + x;
                    nv21[chroma] = (byte) clamp(0.5 * r - 0.418688 * gr - 0.081312 * b + 128);
                    nv21[chroma + 1] = (byte) clamp(-0.168736 * r - 0.331264 * gr + 0.5 * b + 128);
                }
            }
        }
        return nv21;
    }

    private static CameraPreviewFragment fragment(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CameraPreviewFragment) {
                return (CameraPreviewFragment) fragment;
            }
        }
        throw new IllegalStateException("no capture screen in " + activity);
    }

    private static TextureView findTextureView(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextureView found = findTextureView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
