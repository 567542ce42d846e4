/*
 * Turns one camera frame from an ImageReader into a square RGB bitmap, and only while the
 * fragment's detectionEnabled flag is set. The flag is cleared at once, so later frames are closed
 * and dropped until something sets it again. The frame's YUV planes are packed into one NV21 byte
 * array held in a YuvState. The RenderScript intrinsic converts that array into the fragment's
 * capturedBitmap, which is cropped to a square and handed, with the still-open image, to a
 * MultiTaskRunnable on the UI thread.
 */
package app.facecapture

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.ImageReader
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.Type
import app.constraints.MultiTaskRunnable
import app.media.MediaUtils
import app.media.YuvState
import java.nio.ByteBuffer

class FrameConverter (@JvmField val fragment: CameraFragment): ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        val image =
            reader.acquireNextImage() ?: return
        if (!fragment.detectionEnabled) {
            image.close()
            return
        }
        val activity = fragment.activity.takeIf { it != null && it.applicationContext != null}?: run {
            image.close()
            return
        }

        // Clearing the flag before the heavy work means only this one frame is converted each time
        // detection is enabled.
        fragment.detectionEnabled = false

        if (fragment.capturedBitmap != null && !fragment.capturedBitmap!!.isRecycled) {
            fragment.capturedBitmap!!.recycle()
        }
        fragment.capturedBitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        val yuv = YuvState(activity.applicationContext)
        synchronized(yuv) {
            if (yuv.yuvBuffer == null) {
                // A 640x480 crop gives 307200 luma bytes, and YUV_420_888 at 12 bits per pixel
                // gives 307200 * 12 / 8 = 460800 bytes. That is room for the Y plane plus a
                // quarter-resolution V and U.
                val nbPixels = image.cropRect.width() * image.cropRect.height()
                yuv.pixelCount = image.cropRect.width() * image.cropRect.height()
                val bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)
                yuv.yuvBuffer = ByteBuffer.allocateDirect(nbPixels * bitsPerPixel / 8)
            }
            yuv.yuvBuffer!!.rewind()
            // Fill yuvBuffer with YUV bytes of the image
            val outputBuffer = yuv.yuvBuffer!!.array()
            val cropRect = image.cropRect
            for ((planeIndex, plane) in image.planes.withIndex()) {
                // Copy the Y plane, then interleave V and U after it (NV21 layout)
                var outputOffset: Int
                val outputStride: Int
                // Y goes first with stride 1. V (plane 2) starts at pixelCount and U (plane 1) at
                // pixelCount + 1, both with stride 2. With 307200 luma bytes, the chroma area
                // reads V at 307200, U at 307201, V at 307202, and so on.
                when (planeIndex) {
                    0 -> {
                        outputOffset = 0
                        outputStride = 1
                    }
                    1 -> {
                        outputOffset = yuv.pixelCount + 1
                        outputStride = 2
                    }
                    2 -> {
                        outputOffset = yuv.pixelCount
                        outputStride = 2
                    }
                    else -> continue
                }
                val planeBuffer = plane.buffer
                val rowStride = plane.rowStride
                val pixelStride = plane.pixelStride
                // Chroma planes are subsampled by two in both directions
                val planeCrop = if (planeIndex == 0) {
                    cropRect
                } else {
                    // A crop of (0, 0, 640, 480) becomes (0, 0, 320, 240) for each chroma plane.
                    Rect(cropRect.left / 2, cropRect.top / 2, cropRect.right / 2, cropRect.bottom / 2)
                }
                val planeWidth = planeCrop.width()
                val planeHeight = planeCrop.height()
                val rowBuffer = ByteArray(plane.rowStride)
                // Only the span up to the last needed sample is read, so the last row never reads
                // past the plane's end. A 320-wide chroma row with pixelStride 2 reads (320 - 1) *
                // 2 + 1 = 639 bytes.
                val rowLength = if (pixelStride == 1 && outputStride == 1) {
                    planeWidth
                } else {
                    (planeWidth - 1) * pixelStride + 1
                }
                for (row in 0 until planeHeight) {
                    // Rows are located by the plane's own rowStride, which can be larger than the
                    // visible width because of row padding.
                    planeBuffer.position((planeCrop.top + row) * rowStride + planeCrop.left * pixelStride)
                    if (pixelStride == 1 && outputStride == 1) {
                        planeBuffer.get(outputBuffer, outputOffset, rowLength)
                        outputOffset += rowLength
                    } else {
                        planeBuffer.get(rowBuffer, 0, rowLength)
                        for (col in 0 until planeWidth) {
                            outputBuffer[outputOffset] = rowBuffer[col * pixelStride]
                            outputOffset += outputStride
                        }
                    }
                }
            }
            // The allocations are built only when this YuvState has none yet; the output one takes
            // its size and format from capturedBitmap.
            if (yuv.inputAllocation == null) {
                // Configure input allocation
                val yuvType = Type.Builder(yuv.renderScript, Element.YUV(yuv.renderScript)).setYuvFormat(ImageFormat.NV21).create()
                yuv.inputAllocation = Allocation.createSized(yuv.renderScript, yuvType.element, yuv.yuvBuffer!!.array().size)
            }
            if (yuv.outputAllocation == null) {
                // Configure output allocation
                yuv.outputAllocation = Allocation.createFromBitmap(yuv.renderScript, fragment.capturedBitmap)
            }
            // Convert image from YUV to RGB
            yuv.inputAllocation!!.copyFrom(yuv.yuvBuffer!!.array())
            yuv.yuvToRgb.setInput(yuv.inputAllocation)
            yuv.yuvToRgb.forEach(yuv.outputAllocation)
            // Copy result from output allocation to output bitmap
            yuv.outputAllocation!!.copyTo(fragment.capturedBitmap)
        }

        val finalBitmap = MediaUtils.cropToSquare(fragment.capturedBitmap!!,50)
        // 13 selects the task the runnable performs on the UI thread
        activity.runOnUiThread(MultiTaskRunnable(13, this, finalBitmap, image, false))
    }

}
