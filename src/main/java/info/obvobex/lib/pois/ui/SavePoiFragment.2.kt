package info.obvobex.lib.pois.ui

import android.graphics.Bitmap
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import info.obvobex.lib.pois.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.math.min

/**
 * Adds this fragment on top of the container without replacing what is already there, so the
 * existing fragment stays underneath.
 */
fun Fragment.show(manager: FragmentManager, containerId: Int, tag: String, animate: Boolean = true) {
    val transaction = manager.beginTransaction()
    if (animate) {
        transaction.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_close_exit, R.anim.activity_open_enter, R.anim.activity_close_exit)
    }
    transaction.add(containerId, this, tag)
    // The back-stack entry lets Back undo the add; null leaves the entry unnamed.
    transaction.addToBackStack(null)
    transaction.commit()
}

fun Fragment.dismiss(allowStateLoss: Boolean = false, animate: Boolean = true) {
    val transaction = this.requireFragmentManager().beginTransaction()
    if (animate) {
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
    }
    transaction.remove(this)
    // A plain commit throws once the manager has saved its state, and commitAllowingStateLoss does
    // not.
    if (allowStateLoss) {
        transaction.commitAllowingStateLoss()
    } else {
        transaction.commit()
    }
}

/**
 * By default the block runs on the main dispatcher, so it may touch views. The block runs only if
 * await returns normally.
 */
fun <T> Deferred<T>.then(scope: CoroutineScope = GlobalScope + Dispatchers.Main, block: (T) -> Unit) {
    scope.launch { block(await()) }
}

/**
 * Adds the given color to the RGB channels of every pixel, clamped at 255, keeping each pixel's alpha.
 */
fun Bitmap.applyColorFilter(@ColorInt color: Int): Bitmap {
    val pixels = IntArray(width * height)
    val resultPixels = IntArray(width * height)
    try {
        this.getPixels(pixels, 0, this.width, 0, 0, this.width, this.height)
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
    } catch (e: ArrayIndexOutOfBoundsException) {
        e.printStackTrace()
    }

    val addColor = color
    for (y in 0 until this.height) {
        for (x in 0 until this.width) {
            val px = pixels[this.width * y + x]
            // Each channel is clamped separately, e.g. red 200 + 100 gives 255. The filter color's
            // own alpha is ignored.
            val r = min(255, Color.red(px) + Color.red(addColor))
            val g = min(255, Color.green(px) + Color.green(addColor))
            val b = min(255, Color.blue(px) + Color.blue(addColor))
            val alpha = Color.alpha(px)
            resultPixels[this.width * y + x] = Color.argb(alpha, r, g, b)
        }
    }

    // Builds a new bitmap in the source config and leaves the receiver unchanged.
    return Bitmap.createBitmap(resultPixels, this.width, this.height, this.config)
}
