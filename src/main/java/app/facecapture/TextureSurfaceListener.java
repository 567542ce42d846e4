/*
 * Forwards TextureView surface events to the Camera2 CameraFragment. An available surface triggers
 * setUpCamera with its size, and a size change updates the texture transform.
 */
package app.facecapture;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/* SurfaceTextureListener (A class that contains TextureView all required callbacks) to perform actions based on Texture states */
public final class TextureSurfaceListener implements TextureView.SurfaceTextureListener {
    public final CameraFragment listener;

    public TextureSurfaceListener(CameraFragment fragment) { listener = fragment; }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        listener.setUpCamera(width, height);
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        listener.updateTextureTransform(width, height);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false keeps the TextureView from releasing the SurfaceTexture, leaving that to
        // its owner.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { }
}
