@file:JvmName("DrawablePolygonOverlayKt")

package info.obvobex.lib.pois.newpoi

import android.graphics.Bitmap

/**
 * Returns a copy with each pixel's RGB replaced by color and its own alpha kept, so the icon's
 * shape survives the tint.
 */
fun Bitmap.applyColorFilter(color: Int): Bitmap {
    val pixels = IntArray(width * height)
    val returnedPixels = IntArray(width * height)
    // If reading the pixels fails, pixels stays all zero and the result is fully transparent.
    try {
        getPixels(pixels, 0, width, 0, 0, width, height)
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
    } catch (e: ArrayIndexOutOfBoundsException) {
        e.printStackTrace()
    }
    for (y in 0 until height) {
        for (x in 0 until width) {
            val alpha: Int =
                pixels[x + y * width] shr 24 and 0xFF shl 24 // keep the source pixel's alpha byte

            // Only color's RGB is used, so its own alpha byte never changes the result.
            returnedPixels[x + y * width] = color and 0xffffff or alpha
        }
    }
    return Bitmap.createBitmap(returnedPixels, width, height, config)
}
