// Stand-in for the camera frame path under Robolectric: android.graphics.YuvImage's JPEG
// encoder is native code that Robolectric does not run (compressToJpeg returns false and writes
// nothing). This shadow does the same work in Java: NV21 or YUY2 pixels of the rectangle to RGB
// (BT.601), written as a JPEG at the given quality. Register it with
// @Config(shadows = ShadowYuvImage.class).
package stubs.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage realYuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int width = realYuvImage.getWidth(), height = realYuvImage.getHeight();
        if (rectangle.left < 0 || rectangle.top < 0 || rectangle.right > width || rectangle.bottom > height
                || rectangle.width() <= 0 || rectangle.height() <= 0) {
            throw new IllegalArgumentException("rectangle is not inside the image");
        }
        if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be 0..100");
        }
        if (stream == null) {
            throw new IllegalArgumentException("stream cannot be null");
        }
        byte[] data = realYuvImage.getYuvData();
        int[] strides = realYuvImage.getStrides();
        int format = realYuvImage.getYuvFormat();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma, u, v;
                if (format == ImageFormat.NV21) {
                    luma = data[y * strides[0] + x] & 0xff;
                    int chroma = strides[0] * height + (y / 2) * strides[1] + (x & ~1);
                    v = data[chroma] & 0xff;
                    u = data[chroma + 1] & 0xff;
                } else {
                    // YUY2: Y0 U Y1 V for each pair of pixels
                    int pair = y * strides[0] + (x & ~1) * 2;
                    luma = data[pair + (x & 1) * 2] & 0xff;
                    u = data[pair + 1] & 0xff;
                    v = data[pair + 3] & 0xff;
                }
                int r = clamp(luma + 1.402 * (v - 128));
                int g = clamp(luma - 0.344136 * (u - 128) - 0.714136 * (v - 128));
                int b = clamp(luma + 1.772 * (u - 128));
                image.setRGB(x - rectangle.left, y - rectangle.top, (r << 16) | (g << 8) | b);
            }
        }
        // The JPEG comes from the JDK's ImageIO writer, with the quality mapped from 0..100 to
        // 0..1, not from Android's native encoder, so the bytes and the compression artefacts
        // differ from a device's output at the same quality.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
