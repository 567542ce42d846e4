/*
 * Collects camera-frame, bitmap, screen-metric, reflection and text-editing helpers in a companion
 * object, next to a small instance that is also a Room AutoMigrationSpec. Images enter as a raw
 * NV21 preview frame through yuvToJpeg, or as a Bitmap through rotateAndCrop. rotateAndCrop
 * rotates by the shared mutable rotationDegrees, squares the result with cropToSquare, optionally
 * cuts a padded sub-rectangle, and writes each result to the cache directory through
 * saveBitmapAsJpeg. For preview sizing, getRealScreenSize supplies the screen's short side to
 * chooseOptimalPreviewSize, while chooseBestSize filters sizes by bounds and aspect ratio.
 * deleteCharactersAround edits text around a collapsed cursor only when the range touches an emoji
 * span.
 */
package app.media

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Selection
import android.util.Size
import android.view.View
import android.view.inputmethod.InputConnection
import android.view.WindowInsets
import androidx.emoji2.text.EmojiSpan
import androidx.fragment.app.FragmentActivity
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase
import io.sentry.ILogger
import io.sentry.SentryLevel
import app.util.SizeComparator
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * shape is read only by toString; getInstance builds an instance with shape 0 and defaultInstance
 * one with shape 10.
 */
class MediaUtils(val shape: Int): AutoMigrationSpec {

    companion object {
        /**
         * Public static field for Java callers; getInstance fills it lazily, and any code can also
         * assign it directly.
         */
        @JvmField
        var instance: MediaUtils? = null

        /**
         * Built eagerly when the companion object initializes, so it is a different object from
         * the one getInstance creates.
         */
        val defaultInstance= MediaUtils(10)

        @JvmStatic
        fun getInstance(): MediaUtils? {
            // The null check and the creation share the class lock, so concurrent first calls end
            // up with a single shape-0 instance.
            synchronized(MediaUtils::class.java) {
                if (instance == null) {
                    instance = MediaUtils(0)
                }
            }
            return instance
        }

        /**
         * Rotation read by rotateAndCrop; as a mutable static field, a change applies to every
         * later call in the process. 270 turns a landscape 640x480 frame into a 480x640 portrait
         * one.
         */
        @JvmField
        var rotationDegrees = 270

        /**
         * Treats bytes as exactly one NV21 frame of fixed 640x480 size, which in NV21 is
         * 640*480*3/2 = 460800 bytes, and encodes the whole frame as JPEG at quality 100.
         */
        @JvmStatic
        fun yuvToJpeg(bytes: ByteArray): ByteArray {
            val rect = Rect(0, 0, 640, 480)
            val outB = ByteArrayOutputStream()
            val image = YuvImage(bytes, ImageFormat.NV21, 640, 480, null)
            image.compressToJpeg(rect, 100, outB)
            val bytArray = outB.toByteArray()
            try {
                // toByteArray has already copied the bytes and closing a ByteArrayOutputStream has
                // no effect, so the catch only logs.
                outB.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return bytArray
        }

        /**
         * Writes the usable window size into outSize instead of returning it. On API 30+ it
         * subtracts navigation-bar and display-cutout insets from the window bounds, counting them
         * even while hidden; e.g. 1080x2400 bounds with a 126-pixel bottom bar give 1080x2274.
         * Older releases use Display.getSize.
         */
        @JvmStatic
        fun getRealScreenSize(activity: FragmentActivity, outSize: Point) {
            val currentapiVersion = Build.VERSION.SDK_INT
            val display = activity.windowManager
            if (currentapiVersion >= 30) {
                val bounds = display.currentWindowMetrics
                val windowInsets = bounds.windowInsets
                val insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars()
                            or WindowInsets.Type.displayCutout()
                )
                val insetsWidth = insets.right + insets.left
                val insetsHeight = insets.top + insets.bottom
                val b = bounds.bounds
                val size = Size(b.width() - insetsWidth, b.height() - insetsHeight)
                // The indexed assignment calls Point.set(x, y), so x receives the width and y the
                // height.
                outSize[size!!.getWidth()] = size.getHeight()
            } else {
                display.defaultDisplay.getSize(outSize)
            }
        }

        /**
         * Returns a Surface.ROTATION_* value from the activity's own display on API 30+, or from
         * the window manager's default display before that; !! turns a null display into a
         * NullPointerException.
         */
        @JvmStatic
        fun getDisplayRotation(activity: FragmentActivity): Int {
            val currentapiVersion = Build.VERSION.SDK_INT
            val display =
                if (currentapiVersion >= 30) {
                    activity.display
                } else {
                    activity.windowManager.defaultDisplay
                }
            return display!!.rotation
        }

        /**
         * Returns null for a null or empty list. Camera sizes are compared by height against the
         * screen's shorter side. The first pass keeps only sizes whose width/height is within
         * 0.001 of aspectRatio and picks the closest height, and the strict < keeps the earlier of
         * equal candidates. Example: screen 1080x2274 with aspectRatio 16/9 and sizes 1280x720 and
         * 1920x1080: both match the ratio, and 1920x1080 wins with a difference of 0.
         */
        @JvmStatic
        fun chooseOptimalPreviewSize(
            activity: FragmentActivity,
            sizes: List<Camera.Size>?,
            aspectRatio: Double
        ): Camera.Size? {
            val ASPECT_TOLERANCE = 0.001
            if (sizes == null) return null
            var optimalSize: Camera.Size? = null
            var minDiff = Double.MAX_VALUE
            val point = Point()
            getRealScreenSize(activity, point)
            val targetHeight = min(point.y, point.x)
            var targetHeight_2 = targetHeight
            // A non-positive shorter side falls back to point.y as the target height.
            if (targetHeight <= 0) {
                targetHeight_2 = point.y
            } // Try to find an size fot match aspect ratio and size

            for (size in sizes) {
                val ratio = size!!.width.toDouble() / size.height
                if (Math.abs(ratio - aspectRatio) > ASPECT_TOLERANCE) continue
                if (Math.abs(size.height - targetHeight_2) < minDiff) {
                    optimalSize = size
                    minDiff = Math.abs(size.height - targetHeight_2).toDouble()
                }
            }

            // Cannot find the one match the aspect ratio, ignore the requirement
            if (optimalSize == null) {
                // Runs only when no size matched the ratio; resetting minDiff guarantees that the
                // first size qualifies.
                minDiff = Double.MAX_VALUE
                for (size in sizes) {
                    if (Math.abs(size!!.height - targetHeight_2) < minDiff) {
                        optimalSize = size
                        minDiff = Math.abs(size.height - targetHeight_2).toDouble()
                    }
                }
            }
            return optimalSize
        }

        /**
         * Cuts a square from the middle of the longer side, with a side length equal to the
         * shorter side minus crop. The offset is centered on the full shorter side, so a positive
         * crop trims only the right and bottom. Example: 640x480 with crop 0 gives a 480x480
         * square at x = 320 - 240 = 80; crop 20 gives 460x460 at the same x. Bitmap.createBitmap
         * may return the source itself when the region covers all of it.
         */
        @JvmStatic
        fun cropToSquare(bitmap: Bitmap, crop : Int): Bitmap {
            val cropBitmap: Bitmap
            val w = bitmap.width
            val h = bitmap.height
            val cropWidth: Int
            val cropHeight: Int

            if (w >= h) {
                cropWidth = bitmap.width / 2 - h / 2
                cropHeight = 0
                cropBitmap = Bitmap.createBitmap(bitmap, cropWidth, cropHeight, h - crop, h - crop)
            } else {
                cropWidth = 0
                cropHeight = bitmap.height / 2 - w / 2
                cropBitmap = Bitmap.createBitmap(bitmap, cropWidth, cropHeight, w - crop, w - crop)
            }
            return cropBitmap
        }

        /**
         * Scales both sides to the given percentage, e.g. 50 turns a 640x480 frame into 320x240.
         */
        @JvmStatic
        fun scaleBitmap(bitmap: Bitmap, percent: Int): Bitmap {
            // Integer math truncates: 33% of 641 is 21153 / 100 = 211. A result of 0 on either
            // side makes createScaledBitmap throw IllegalArgumentException. The last argument
            // turns on filtering.
            return Bitmap.createScaledBitmap(bitmap, bitmap.width * percent / 100, bitmap.height * percent / 100, true)
        }

        @JvmStatic
        fun saveBitmapAsJpeg(bitmap: Bitmap, filename: String): Uri? {
            val jpegStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75,  jpegStream)
            val jpegByteArray = jpegStream.toByteArray()
            try {
                jpegStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val os = FileOutputStream(File(filename))
            // use closes the file stream even when write throws.
            os.use { inputStream -> inputStream.write(jpegByteArray) }

            return Uri.fromFile(File(filename))
        }

        /**
         * The aspect test height == width*h/w uses integer math. For 4:3, 1440x1080 passes
         * (1440*3/4 = 1080), and 1366x1024 also passes because 4098 / 4 truncates to 1024.
         * SizeComparator(2) defines the ordering for min and max. An aspectRatio width of 0 throws
         * ArithmeticException once choices is non-empty.
         */
        @JvmStatic
        fun chooseBestSize(
            choices: Array<Size>, minW: Int, minH: Int, maxW: Int, maxH: Int, aspectRatio: Size
        ): Size {
            // 创建两个集合,分别用于存储不足和超出所需大小的尺寸列表
            val bigEnough: MutableList<Size> = ArrayList()
            val notBigEnough: MutableList<Size> = ArrayList()
            val w = aspectRatio.getWidth()
            val h = aspectRatio.getHeight()

            // 遍历所有可用尺寸列表
            for (size in choices) {
                // 如果尺寸大小小于预定义大小, 并且宽高比一样
                if (size.getWidth() <= maxW && size.getHeight() <= maxH && size.getHeight() == size.getWidth() * h / w) {
                    if (size.getWidth() >= minW && size.getHeight() >= minH) bigEnough.add(size) else notBigEnough.add(
                        size
                    )
                }
            }
            // 选择bigEnough集合中最小的一个, 如果没有则返回notBigEnough集合中最大的一个
            if (bigEnough.size > 0) {
                return Collections.min(bigEnough, SizeComparator(2)) as Size
            } else if (notBigEnough.size > 0) {
                return Collections.max(notBigEnough, SizeComparator(2)) as Size
            } else {
                // With no survivor, the first choice is returned unfiltered, even if it is out of
                // bounds or has another ratio; an empty array throws
                // ArrayIndexOutOfBoundsException here.
                return choices[0]
            }
        }

        /**
         * Produces one or two JPEGs in the cache directory from a single bitmap and returns their
         * Uris. The caller's bitmap is recycled whenever rotation yields a new bitmap, so the
         * caller must not draw it afterwards. rect is modified in place.
         */
        @JvmStatic
        fun rotateAndCrop(context: Context, bitmap: Bitmap, rect: Rect?): Array<Uri?> {
            val degrees = rotationDegrees

            //Matrix
            val matrix = Matrix()
            // createBitmap with this matrix shifts the rotated image back into view, so a 640x480
            // input becomes 480x640.
            matrix.postRotate(degrees.toFloat())

            //rotate a Bitmap
            val bitmapRotated:Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            // Release the memory of before rotated bitmap
            if (bitmapRotated !== bitmap) bitmap.recycle()

            // For a 480x640 rotated image, this takes 480x480 starting at y = 320 - 240 = 80.
            val squareBitmap = cropToSquare(bitmapRotated, 0)


            // The identity check is needed because createBitmap may return its input; recycling
            // the bitmap still held as squareBitmap would break the save below.
            if (squareBitmap !== bitmapRotated && !bitmapRotated.isRecycled) {
                bitmapRotated.recycle()
            }

            // Names are stamped to the second, so two calls within the same second reuse the names
            // and the later files overwrite the earlier ones. Locale.US keeps the digits ASCII.
            val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            val dir = context.cacheDir.toString() + "/" + format.format(Date())
            val uri = saveBitmapAsJpeg(squareBitmap, "${dir}.jpg")
            val c_cropped = "${dir}_crop.jpg"
            var uri_cropped: Uri? = null

            if (rect != null){
                // widen the rectangle and keep it inside the bitmap
                val w = squareBitmap.width
                val h = squareBitmap.height
                // Only right and top are widened; left and bottom are only clamped. Worked case on
                // a 480x480 square with rect (10, 30, 400, 470): right becomes 450, top becomes
                // -20 and is clamped to 5, left and bottom stay, so the crop is 440x465 from (10,
                // 5).
                rect.right += 50
                // xr and yt hold the widened values that the clamps test; the clamps keep the crop
                // 5 pixels inside the edges.
                val xr = rect.right
                rect.top -= 50
                val yt = rect.top
                if(rect.left <= 0) rect.left = 5
                if(yt <= 0) rect.top = 5
                if(xr >= w) rect.right = w - 5
                if(rect.bottom >= h) rect.bottom = h - 5

                //Crop the bitmap to the rectangle
                val cropped =
                    Bitmap.createBitmap(
                        squareBitmap,
                        rect.left,
                        rect.top,
                        rect.right - rect.left,
                        rect.bottom - rect.top
                    )

                // The crop file shares the timestamp stem, with a _crop suffix.
                uri_cropped = saveBitmapAsJpeg(cropped, c_cropped)
                // Release the memory of the cropped bitmap
                if (!cropped.isRecycled) {
                    cropped.recycle()
                }
            }

            // Release the memory of the square bitmap
            if (!squareBitmap.isRecycled) {
                squareBitmap.recycle()
            }

            // Index 0 is always the full square image. Index 1 is the crop, or the same Uri again
            // when rect was null.
            return(if(uri_cropped != null) arrayOf(uri, uri_cropped) else arrayOf(uri, uri))
        }

        /**
         * Finds a field named tag declared on the named class itself (getDeclaredField does not
         * see inherited fields) and makes it accessible. ClassNotFoundException,
         * NoSuchFieldException and any other Exception are logged at WARNING through the Sentry
         * logger, and the method returns null instead of throwing.
         */
        fun loadTagField(logger: ILogger, className: String): Field? {
            var field: Field? = null
            try {
                val aClass: Class<*> = Class.forName(className)
                field = aClass.getDeclaredField("tag")
                field.isAccessible = true
            } catch (e: Exception) {
                logger.log(SentryLevel.WARNING, "Could not load $className.tag field")
                field = null
            }
            return field
        }
        /**
         * Deletes only around a collapsed cursor, and only when the computed range overlaps at
         * least one EmojiSpan; the range is then widened to cover each such span whole. Otherwise
         * it edits nothing and returns false. A null editable, negative counts, a missing
         * selection and a non-empty selection also return false.
         */
        fun deleteCharactersAround(inputConnection : InputConnection, editable: Editable?, beforeCount: Int, afterCount: Int, deleteLogicalCharacters: Boolean ): Boolean {
            var result = false
            val eventEditable = editable
            if (eventEditable != null && beforeCount >= 0 && afterCount >= 0) {
                var beforeDeleteStart =
                    Selection.getSelectionStart(eventEditable)
                var afterDeleteEnd = Selection.getSelectionEnd(eventEditable)
                if (beforeDeleteStart != -1 && afterDeleteEnd != -1
                    && beforeDeleteStart == afterDeleteEnd
                ) {
                    // Logical mode counts code points, so a surrogate pair counts as one
                    // character.
                    if (deleteLogicalCharacters) {
                        // Walk back over whole code points; -1 marks a broken surrogate pair or a bad start
                        var beforeRemainingLogicalCharacterCount = max(beforeCount, 0)
                        val eventEditableLength = eventEditable.length
                        if (beforeDeleteStart < 0 || eventEditableLength < beforeDeleteStart
                            || beforeRemainingLogicalCharacterCount < 0
                        ) {
                            beforeDeleteStart = -1
                        } else {
                            // low is true after stepping over a low surrogate, so the next char
                            // back must be its high half. Example: text a, U+1F600 (chars 1 and
                            // 2), b with the cursor at 3 and beforeCount 1: index 2 is a low
                            // surrogate, so low turns true; index 1 is a high surrogate, so the
                            // count reaches 0 and the start is 1.
                            var low = false
                            while (beforeRemainingLogicalCharacterCount != 0) {
                                beforeDeleteStart--
                                if (beforeDeleteStart < 0) {
                                    if (low) {
                                        beforeDeleteStart = -1
                                    } else {
                                        beforeDeleteStart = 0
                                    }
                                    break
                                }
                                val character = eventEditable[beforeDeleteStart]
                                if (low) {
                                    if (!Character.isHighSurrogate(character)) {
                                        beforeDeleteStart = -1
                                        break
                                    }
                                    low = false
                                    beforeRemainingLogicalCharacterCount--
                                } else if (!Character.isSurrogate(character)) {
                                    beforeRemainingLogicalCharacterCount--
                                } else {
                                    if (Character.isHighSurrogate(character)) {
                                        beforeDeleteStart = -1
                                        break
                                    }
                                    low = true
                                }
                            }
                        }
                        // Walk forward over whole code points; -1 marks a broken surrogate pair or a bad start
                        var afterRemainingLogicalCharacterCount = max(afterCount, 0)
                        val eventEditableLength2 = eventEditable.length
                        if (afterDeleteEnd < 0 || eventEditableLength2 < afterDeleteEnd
                            || afterRemainingLogicalCharacterCount < 0
                        ) {
                            afterDeleteEnd = -1
                        } else {
                            // high is true after stepping over a high surrogate; the next char
                            // must be its low half before the count drops.
                            var high = false
                            while (afterRemainingLogicalCharacterCount != 0) {
                                // Reaching the end clamps to the length, unless a high surrogate
                                // was left without its low half.
                                if (afterDeleteEnd >= eventEditableLength2) {
                                    if (high) {
                                        afterDeleteEnd = -1
                                    } else {
                                        afterDeleteEnd = eventEditableLength2
                                    }
                                    break
                                }
                                val character = eventEditable[afterDeleteEnd]
                                if (high) {
                                    if (!Character.isLowSurrogate(character)) {
                                        afterDeleteEnd = -1
                                        break
                                    }
                                    high = false
                                    afterRemainingLogicalCharacterCount--
                                    afterDeleteEnd++
                                } else if (!Character.isSurrogate(character)) {
                                    afterRemainingLogicalCharacterCount--
                                    afterDeleteEnd++
                                } else {
                                    if (Character.isLowSurrogate(character)) {
                                        afterDeleteEnd = -1
                                        break
                                    }
                                    high = true
                                    afterDeleteEnd++
                                }
                            }
                        }
                        // A broken pair or a bad start in either direction aborts before any span
                        // lookup.
                        if (beforeDeleteStart == -1 || afterDeleteEnd == -1) {
                            return false
                        }
                    } else {
                        // Character mode only clamps to [0, length] and can land inside a
                        // surrogate pair; the span widening below still removes a whole emoji when
                        // a span covers it. E.g. cursor 3 with beforeCount 1 gives start 2, and a
                        // span over 1..3 pulls the start back to 1.
                        beforeDeleteStart = max(beforeDeleteStart - beforeCount, 0)
                        afterDeleteEnd =
                            min(afterDeleteEnd + afterCount, eventEditable.length)
                    }
                    val spans =
                        eventEditable.getSpans(
                            beforeDeleteStart,
                            afterDeleteEnd, EmojiSpan::class.java
                        )
                    // No emoji span in the range means no deletion and a false result.
                    if (spans != null && spans.size > 0) {
                        for (span in spans) {
                            val spanStart = eventEditable.getSpanStart(span)
                            val spanEnd = eventEditable.getSpanEnd(span)
                            // A span may reach past the range on either side; min and max grow the
                            // range to include every one.
                            beforeDeleteStart = min(spanStart, beforeDeleteStart)
                            afterDeleteEnd = max(spanEnd, afterDeleteEnd)
                        }
                        // The final bounds are clamped to the text before deleting.
                        val deleteStart = max(beforeDeleteStart, 0)
                        val deleteEnd = min(afterDeleteEnd, eventEditable.length)
                        inputConnection.beginBatchEdit()
                        eventEditable.delete(deleteStart, deleteEnd)
                        inputConnection.endBatchEdit()
                        result = true
                    }
                }
            }
            return result
        }


        
    }


    /**
     * Reads signing certificates with the GET_SIGNATURES flag. getPackageInfo throws
     * PackageManager.NameNotFoundException for a package that is not installed, and signatures may
     * be null.
     */
    fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    /**
     * Only shape 2 gets a fixed name; every other value falls back to Any.toString, the class name
     * plus a hash code.
     */
    override fun toString(): String {
        when(shape) {
            2 -> return "RectangleShape"
            else ->
                return super.toString()
        }
    }

    fun matches(sequence: CharSequence): Boolean {
        return false
    }

    /**
     * Room calls this after applying the automatic migration. It sets last_enqueue_time to -1 in
     * WorkSpec rows where it was 0 and leaves all other rows as they are.
     */
    override fun onPostMigrate(db: SupportSQLiteDatabase) {
        db.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
    }



}
