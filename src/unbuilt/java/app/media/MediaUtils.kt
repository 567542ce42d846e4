/*
 * Gathers camera-frame and bitmap helpers, screen metrics, emoji-aware text deletion, and path and
 * HTTP helpers in a companion object. Beside them, the instance answers several callback roles
 * defined by the interfaces it implements. Images flow from NV21 frames or bitmaps through
 * rotateAndCrop, which rotates by the shared rotationDegrees, squares with cropToSquare and saves
 * JPEGs with saveBitmapAsJpeg. The instance picks typefaces, chooses between local and remote
 * module versions, rewrites a WorkSpec column after a Room migration, and fetches a location from
 * a LocationClient by trying two feature-gated binder calls before a blocking one. Apart from
 * instance, companion members carry no JVM annotations, so Java reaches them through
 * MediaUtils.Companion.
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
import android.graphics.Typeface
import android.graphics.YuvImage
import android.hardware.Camera
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.text.Editable
import android.text.Selection
import android.util.Size
import android.view.View
import android.view.WindowInsets
import androidx.datastore.preferences.protobuf.k0_2
import androidx.emoji2.text.EmojiSpan
import androidx.fragment.app.FragmentActivity
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase
import api.RemoteTask
import fusedlocation.ServiceProxy
import callbacks.SerializableCallback
import common.SharedComponent
import completion.ResultSource
import drawing.DrawContextState
import drawing.DrawDefaults
import drawing.DrawParams
import dynamite.ModuleSelection
import dynamite.ModuleVersionPolicy
import dynamite.ModuleVersions
import features.ApiFeature
import fonts.TypefaceFactory
import fonts.Weight
import fusedlocation.LocationClient
import fusedlocation.LocationReceiver
import fusedlocation.LocationServiceProxy
import fusedlocation.ParcelCodec
import fusedlocation.StatusCallback
import gms.BaseClient
import ime.ImeHelperApi30
import input.BatchEditConnection
import io.sentry.ILogger
import io.sentry.SentryLevel
import paths.FilePath
import paths.PathBuffer
import request.LastLocationQuery
import res.Styleables
import shape.CornerSize
import shape.Helper
import shape.ShapeSpec
import state.ResetListener
import support.PathParser
import support.SizeComparator
import tasks.FontStyleValues
import data.Analytics
import wrapper.HttpConnectionWrapper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Field
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * The shape value selects toString's text and depends on how the object was made: 3 from a View,
 * 16 with no arguments, 15 from createCalendarItemStyle, 0 from getInstance and 10 for
 * defaultInstance.
 */
class MediaUtils(val shape: Int): AutoMigrationSpec, ModuleVersionPolicy, RemoteTask, SerializableCallback, TypefaceFactory, ResetListener, SharedComponent {

    companion object {
        @JvmField
        var instance: MediaUtils? = null

        /**
         * Created eagerly with the companion object, independent of the lazily built instance.
         */
        val defaultInstance= MediaUtils(10)

        /**
         * Creation happens under the class monitor, so racing first callers end up with a single
         * shape-0 instance.
         */
        fun getInstance(): MediaUtils? {
            synchronized(MediaUtils::class.java) {
                if (instance == null) {
                    instance = MediaUtils(0)
                }
            }
            return instance
        }

        var rotationDegrees = 270

        /**
         * Expects exactly one 640x480 NV21 frame (640*480*3/2 = 460800 bytes) and encodes all of
         * it at JPEG quality 100. Closing the stream cannot lose data, because the bytes were
         * already copied.
         */
        fun yuvToJpeg(bytes: ByteArray): ByteArray {
            val rect = Rect(0, 0, 640, 480)
            val outB = ByteArrayOutputStream()
            val image = YuvImage(bytes, ImageFormat.NV21, 640, 480, null)
            image.compressToJpeg(rect, 100, outB)
            val bytArray = outB.toByteArray()
            try {
                outB.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return bytArray
        }

        /**
         * Fills outSize with the width in x and the height in y (the indexed assignment is
         * Point.set). API 30+ removes navigation-bar and cutout insets even while they are hidden;
         * e.g. 2400x1080 landscape bounds with a 126-pixel right-hand bar give 2274x1080.
         */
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
                outSize[size!!.getWidth()] = size.getHeight()
            } else {
                display.defaultDisplay.getSize(outSize)
            }
        }

        /**
         * Returns a Surface.ROTATION_* value from the activity's display on API 30+ or from the
         * default display earlier; !! turns a null display into a NullPointerException.
         */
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
         * Matches camera heights against the screen's shorter side. Example: screen 1080x2274,
         * aspectRatio 4/3, sizes 640x480, 1440x1080 and 1920x1080: the first two pass the 0.001
         * ratio check, and 1440x1080 wins with a difference of 0. With aspectRatio 2.0 none
         * passes, and the second loop still picks 1440x1080, because it comes before 1920x1080
         * with an equal difference.
         */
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
                minDiff = Double.MAX_VALUE
                for (size in sizes) {
                    if (Math.abs(size!!.height - targetHeight_2) < minDiff) {
                        optimalSize = size
                        minDiff = Math.abs(size.height - targetHeight_2).toDouble()
                    }
                }
            }
            // An empty list also ends as null, since neither loop assigns a value.
            return optimalSize
        }

        /**
         * The square side is the shorter side minus crop, offset as if centered on the unshortened
         * side. E.g. 480x640 with crop 0 takes 480x480 from y = 80, and crop 10 makes it 470x470
         * at that same y.
         */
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
            os.use { inputStream -> inputStream.write(jpegByteArray) }

            return Uri.fromFile(File(filename))
        }

        /**
         * Drops sizes above maxW or maxH or off the ratio. The test height == width*h/w uses
         * integer math, so for 16:9 1280x720 passes (1280*9/16 = 720), and so does 1366x768 (12294
         * / 16 truncates to 768). SizeComparator(2) defines the order used by min and max.
         */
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
                // With no survivor, the first choice is returned unfiltered; an empty array throws
                // ArrayIndexOutOfBoundsException here.
                return choices[0]
            }
        }

        /**
         * Rotates by rotationDegrees, squares the result and saves it as a timestamped JPEG in
         * cacheDir. Given rect, it also saves a _crop JPEG cut from the square, with rect widened
         * 50 pixels right and up and clamped 5 pixels inside the edges. rect changes in place, and
         * the input bitmap is recycled whenever rotation produced a new one.
         */
        fun rotateAndCrop(context: Context, bitmap: Bitmap, rect: Rect?): Array<Uri?> {
            val degrees = rotationDegrees

            //Matrix
            val matrix = Matrix()
            matrix.postRotate(degrees.toFloat())

            //rotate a Bitmap
            val bitmapRotated:Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            // Release the memory of before rotated bitmap
            if (bitmapRotated !== bitmap) bitmap.recycle()

            // cropToSquare may return bitmapRotated itself, hence the identity check before
            // recycling it.
            val squareBitmap = cropToSquare(bitmapRotated, 0)


            if (squareBitmap !== bitmapRotated && !bitmapRotated.isRecycled) {
                bitmapRotated.recycle()
            }

            val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            // Timestamps have one-second resolution, so two calls within the same second write to
            // the same file names.
            val dir = context.cacheDir.toString() + "/" + format.format(Date())
            val uri = saveBitmapAsJpeg(squareBitmap, "${dir}.jpg")
            val c_cropped = "${dir}_crop.jpg"
            var uri_cropped: Uri? = null

            if (rect != null){
                // widen the rectangle and keep it inside the bitmap
                val w = squareBitmap.width
                val h = squareBitmap.height
                // Example on a 480x480 square with rect (0, 40, 300, 200): right becomes 350, top
                // becomes -10 and is clamped to 5, left 0 is clamped to 5, and bottom stays,
                // giving a 345x195 crop at (5, 5).
                rect.right += 50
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

            // Both slots hold the full image's Uri when no rect was given, so callers can always
            // read index 1.
            return(if(uri_cropped != null) arrayOf(uri, uri_cropped) else arrayOf(uri, uri))
        }

        /**
         * Returns the accessible field named tag declared on className itself. When the class or
         * field lookup throws an Exception, it logs a Sentry WARNING and returns null.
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
         * Passes itemStyle != 0 to Analytics.checkArgument, then reads insets and shape appearance
         * ids from the style, and returns a fresh MediaUtils with shape 15. In the
         * Styleables.CALENDAR_ITEM array, index 0 is read as left, 2 as top, 1 as right and 3 as
         * bottom, each defaulting to 0.
         */
        fun createCalendarItemStyle(context: Context, itemStyle: Int): MediaUtils {

            Analytics.checkArgument(
                itemStyle != 0, "Cannot create a CalendarItemStyle with a styleResId of 0"
            )
            val a = context.obtainStyledAttributes(itemStyle, Styleables.CALENDAR_ITEM)

            val left = a.getDimensionPixelOffset(0, 0)
            val top = a.getDimensionPixelOffset(2, 0)
            val right = a.getDimensionPixelOffset(1, 0)
            val bottom = a.getDimensionPixelOffset(3, 0)
            val insets = Rect(left, top, right, bottom)

            k0_2.x(context, a, 4)
            k0_2.x(context, a, 9)
            k0_2.x(context, a, 7)

            val itemMinWidth = a.getDimensionPixelSize(8, 0)

            val itemShapeAppearance = a.getResourceId(5, 0)
            val itemShapeAppearanceOverlay = a.getResourceId(6, 0)
            ShapeSpec.builder(context, itemShapeAppearance, itemShapeAppearanceOverlay, CornerSize(0)).build()

            // All reads from the TypedArray come before recycle, since reading a recycled array
            // throws. The checks below use the already copied Rect.
            a.recycle()


            Analytics.checkNonNegative(insets.left)
            Analytics.checkNonNegative(insets.top)
            Analytics.checkNonNegative(insets.right)
            Analytics.checkNonNegative(insets.bottom)

            return MediaUtils(15)
        }

        /**
         * Opens and connects a GET request synchronously, so on Android's main thread this throws
         * NetworkOnMainThreadException. A malformed string throws MalformedURLException, and a
         * non-HTTP scheme such as file: fails the HttpURLConnection cast with ClassCastException.
         */
        fun openHttpConnection(urlString: String): HttpConnectionWrapper {
            val url = URL(urlString)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connect()
            return HttpConnectionWrapper(conn)
        }

        /**
         * Copies the string as UTF-8 into a PathBuffer and lets PathParser.toPath build the
         * FilePath, passing lenient through unchanged.
         */
        fun sourceFromString(input: String, lenient: Boolean): FilePath {
            val separatorBytes = PathParser.SEPARATOR_BYTES
            val buffer = PathBuffer()
            buffer.writeUtf8(input)
            return PathParser.toPath(buffer, lenient)
        }

        /**
         * Parses the File's path string with lenient set to false.
         */
        fun sourceFromFile(file: File): FilePath {
            val separator = FilePath.SEPARATOR
            val p = file.toString()
            val pathString = p.toString()
            return sourceFromString(pathString, false)
        }

        /**
         * Removes text around a collapsed cursor only when the range reaches an EmojiSpan, widened
         * to cover each such span fully, and returns true only in that case. A null editable,
         * negative counts, no selection, a non-empty selection, or a broken surrogate pair in
         * logical mode all return false without an edit.
         */
        fun deleteCharactersAround(inputConnection : BatchEditConnection, editable: Editable?, beforeCount: Int, afterCount: Int, deleteLogicalCharacters: Boolean ): Boolean {
            var result = false
            val eventEditable = editable
            if (eventEditable != null && beforeCount >= 0 && afterCount >= 0) {
                var beforeDeleteStart =
                    Selection.getSelectionStart(eventEditable)
                var afterDeleteEnd = Selection.getSelectionEnd(eventEditable)
                if (beforeDeleteStart != -1 && afterDeleteEnd != -1
                    && beforeDeleteStart == afterDeleteEnd
                ) {
                    if (deleteLogicalCharacters) {
                        // Walk back over whole code points; -1 marks a broken surrogate pair or a bad start
                        var beforeRemainingLogicalCharacterCount = max(beforeCount, 0)
                        val eventEditableLength = eventEditable.length
                        if (beforeDeleteStart < 0 || eventEditableLength < beforeDeleteStart
                            || beforeRemainingLogicalCharacterCount < 0
                        ) {
                            beforeDeleteStart = -1
                        } else {
                            // Going back, a low surrogate sets low, and the next char must then be
                            // its high half; meeting a high surrogate first means the cursor sits
                            // mid-pair and aborts with -1. Example: x, then U+1F44D at indexes
                            // 1-2, with the cursor at 3 and beforeCount 1, ends with start 1.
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
                            // Going forward, a high surrogate must be followed by a low one before
                            // the count drops; e.g. with the cursor at 0 before U+1F44D at 0-1 and
                            // afterCount 1, the end becomes 2.
                            var high = false
                            while (afterRemainingLogicalCharacterCount != 0) {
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
                        if (beforeDeleteStart == -1 || afterDeleteEnd == -1) {
                            return false
                        }
                    } else {
                        // Counts here are UTF-16 units, clamped to [0, length]; e.g. cursor 2 in a
                        // 3-char text with afterCount 5 ends at 3.
                        beforeDeleteStart = max(beforeDeleteStart - beforeCount, 0)
                        afterDeleteEnd =
                            min(afterDeleteEnd + afterCount, eventEditable.length)
                    }
                    val spans =
                        eventEditable.getSpans(
                            beforeDeleteStart,
                            afterDeleteEnd, EmojiSpan::class.java
                        )
                    if (spans != null && spans.size > 0) {
                        for (span in spans) {
                            val spanStart = eventEditable.getSpanStart(span)
                            val spanEnd = eventEditable.getSpanEnd(span)
                            // Each overlapping emoji span stretches the range to its own bounds,
                            // so no emoji is cut in half.
                            beforeDeleteStart = min(spanStart, beforeDeleteStart)
                            afterDeleteEnd = max(spanEnd, afterDeleteEnd)
                        }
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

    //region Constructor
    constructor(view: View) : this(3) {
        // Shape 3; uses ImeHelperApi30 on API 30 (R) and above and Helper below it, both built
        // from the same view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImeHelperApi30(view)
        } else {
            Helper(view)
        }
    }

    /**
     * Shape 16; prepares a DrawParams with the DrawDefaults density and layout direction and a
     * size of 0.
     */
    constructor() : this(16) {
        DrawContextState()
        val drawParams = DrawParams()
        drawParams.density = DrawDefaults.DENSITY
        drawParams.layoutDirection = DrawDefaults.LAYOUT_DIRECTION
        drawParams.size = 0
    }
    //endregion

    fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        // getPackageInfo throws PackageManager.NameNotFoundException for an unknown package, and
        // the returned signatures array may be null.
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    /**
     * Only shape 2 has a fixed name; all other values use Any.toString.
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
     * Returns Typeface.DEFAULT only for Weight.NORMAL with a style matching 0. Otherwise bold
     * means a weight at least Weight.BOLD's, italic means a style matching 1, and the pair maps to
     * one of four defaultFromStyle typefaces. Example: a weight at or above bold with a style
     * matching 1 gives BOLD_ITALIC, while normal weight with a style matching 1 gives ITALIC.
     */
    override fun createTypeface(weight: Weight, style: Int): Typeface {
        return if (FontStyleValues.matches(style, 0) && weight == Weight.NORMAL) {
            Typeface.DEFAULT
        } else {
            val bold = weight.weight >= Weight.BOLD.weight
            val italic = FontStyleValues.matches(style, 1)
            when {
                bold && italic -> Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
                bold -> Typeface.defaultFromStyle(Typeface.BOLD)
                italic -> Typeface.defaultFromStyle(Typeface.ITALIC)
                else -> Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
    }

    /**
     * The remote lookup gets true as its last argument only when no local version exists (local
     * 0). Examples: local 5 and remote 7 select 1; local 7 and remote 7 select -1, because ties
     * favor local; local 0 and remote 0 select 0.
     */
    override fun selectModule(context: Context, moduleId: String, versions: ModuleVersions): ModuleSelection {
        val result = ModuleSelection()
        result.localVersion = versions.getLocalVersion(context, moduleId)
        if (result.localVersion != 0) {
            result.remoteVersion = versions.getRemoteVersion(context, moduleId, false)
        } else {
            result.remoteVersion = versions.getRemoteVersion(context, moduleId, true)
        }
        // -1 picks the local version, 1 the remote one, 0 when neither is present
        if (result.localVersion == 0 && result.remoteVersion == 0) {
            result.selection = 0
        } else if (result.localVersion >= result.remoteVersion) {
            result.selection = -1
        } else {
            result.selection = 1
        }
        return result
    }


    override fun onCallback(code: Int, data: Serializable?) {
    }
    override fun onReset() {
    }
    /**
     * Room runs this after the automatic migration; it sets last_enqueue_time to -1 in WorkSpec
     * rows where it was 0.
     */
    override fun onPostMigrate(db: SupportSQLiteDatabase) {
        db.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
    }


    /**
     * Delivers a location to the ResultSource in cause, using the LocationClient in element;
     * arguments of the wrong types throw ClassCastException. It tries, in order, a feature-gated
     * call with a LocationReceiver (code 90), a feature-gated call that passes the callback binder
     * (code 82), and a blocking transact with code 7 whose reply carries the location. Only the
     * blocking path calls setResult itself; the other two hand callback to a StatusCallback.
     */
    override fun requestLocation(element: Any?, cause: Any?) {
        val callback = cause as ResultSource

        val client: BaseClient = element as LocationClient
        var requestLocationUpdateWithCallbackSupported = false
        val request = LastLocationQuery(
            Long.MAX_VALUE,
            0, false, null
        )
        // A feature counts only if its name matches and its version is at least 1. The loop stops
        // at the first name match, and a null feature list counts as unsupported.
        val allFeatures: Array<ApiFeature>? = client.getAvailableFeatures()
        if (allFeatures != null) {
            for (f in allFeatures) {
                if ("location_updates_with_callback".equals(f.name)) {
                    requestLocationUpdateWithCallbackSupported =
                        f.getVersion() >= 1L
                    break
                }
            }
        }
        if (requestLocationUpdateWithCallbackSupported) {
            val callback_ = StatusCallback(1, callback)
            val locationRequestInternal: LocationReceiver = LocationReceiver(
                4,
                null,
                callback_, null, null
            )
            val service: ServiceProxy = client.getService() as LocationServiceProxy
            val _data = service.obtainData()
            // A Parcel is read back in the order it was written, so the query must come before the
            // receiver.
            ParcelCodec.writeTypedObject(_data, request)
            ParcelCodec.writeTypedObject(_data, locationRequestInternal)
            service.transactOneway(_data, 90)
        } else {
            // The same feature check repeats for the next fallback, with getAvailableFeatures
            // called again.
            var getLastLocationWithRequestSupported = false
            val allApis: Array<ApiFeature>? = client.getAvailableFeatures()
            if (allApis != null) {
                for (f in allApis) {
                    if ("get_last_location_with_request".equals(f.name)) {
                        getLastLocationWithRequestSupported = f.getVersion() >= 1L
                        break
                    }
                }
            }
            if (getLastLocationWithRequestSupported) {
                val callback_ = StatusCallback(1, callback)
                val service: ServiceProxy = client.getService() as LocationServiceProxy
                val _data = service.obtainData()
                ParcelCodec.writeTypedObject(_data, request)
                // The StatusCallback goes in as a binder, so the remote side can call back into
                // this process.
                _data.writeStrongBinder(callback_)
                service.transactOneway(_data, 82)
            } else {
                val service: ServiceProxy = client.getService() as LocationServiceProxy
                val _data = service.obtainData()
                val _reply = Parcel.obtain()
                try {
                    // Flags 0 make transact wait for the reply, and readException rethrows any
                    // exception the remote side wrote. On a RuntimeException the reply is recycled
                    // before rethrowing, and the request parcel is recycled in every case.
                    service.remote.transact(7, _data, _reply, 0)
                    _reply.readException()
                } catch (e: RuntimeException) {
                    _reply.recycle()
                    throw e
                } finally {
                    _data.recycle()
                }
                // The cast allows null, and setResult receives that null unchanged.
                val location = ParcelCodec.createTypedObject(_reply, Location.CREATOR) as Location?
                _reply.recycle()
                callback.setResult(location)
            }
        }
    }

}
