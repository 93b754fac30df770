/*
 * Image helpers: one builds a solid colored oval drawable, and two read a picture's EXIF
 * orientation and turn it into a rotation in degrees. Both orientation readers first try to open a
 * content-resolver stream. They read EXIF from that stream above SDK 23 and otherwise from a file
 * path. The 90, 180 and 270 rotation tags map to those degrees, and any other tag or an
 * IOException gives 0.
 */
package info.obvobex.lib.pois.utils

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import java.io.InputStream

object ImageUtils {
    /**
     * The oval fills the given intrinsic size, so unequal width and height give an ellipse rather
     * than a circle.
     */
    fun drawCircle(
        width: Int,
        height: Int,
        color: Int
    ): ShapeDrawable {
        val circle = ShapeDrawable(OvalShape())
        circle.intrinsicHeight = height
        circle.intrinsicWidth = width
        circle.paint.color = color
        return circle
    }

    fun getOrientationFromPath(context: Context, path: String): Float {
        val uri = Uri.fromFile(File(path))
        var inputStream: InputStream? = null
        // If opening the stream fails, the error is swallowed and the EXIF is read from the file
        // path instead. An opened stream is closed once the EXIF is read.
        try {
            inputStream = context.contentResolver.openInputStream(uri)
        } catch (e: Exception) {
        }

        return try {
            // The stream is used only above SDK 23; on older levels, or when opening failed, the
            // EXIF is read from the path.
            val exif = if (Build.VERSION.SDK_INT > 23 && inputStream != null) ExifInterface(inputStream) else ExifInterface(path)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Only the pure rotations map to degrees, and every other tag, including normal,
            // undefined and the mirrored ones, yields 0.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (e: IOException) {
            0f
        } finally {
            inputStream?.close()
        }
    }

    /**
     * Works like getOrientationFromPath but starts from a URI string, so the resolver opens
     * whatever the URI points to.
     */
    fun getOrientationFromUri(context: Context, uriStr: String): Float {
        val pictureUri = Uri.parse(uriStr)

        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(pictureUri)
        } catch (e: Exception) {
        }

        return try {
            // The fallback uses the URI's path, and if it has none, 0 is returned; the finally
            // block still closes any stream that was opened.
            val exif = if (Build.VERSION.SDK_INT > 23 && inputStream != null) ExifInterface(inputStream) else ExifInterface(pictureUri.path ?: return 0f)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (e: IOException) {
            0f
        } finally {
            inputStream?.close()
        }
    }
}
