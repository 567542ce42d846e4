package app.media

import android.content.Context
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import java.nio.ByteBuffer

/**
 * What FrameConverter needs to turn an NV21 frame into an ARGB bitmap with RenderScript: the
 * frame buffer and its pixel count, the two allocations, and the conversion script.
 */
class YuvState(context: Context) {
    var yuvBuffer: ByteBuffer? = null
    var pixelCount = 0
    var inputAllocation: Allocation? = null
    var outputAllocation: Allocation? = null
    val renderScript: RenderScript = RenderScript.create(context)
    val yuvToRgb: ScriptIntrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript))
}
