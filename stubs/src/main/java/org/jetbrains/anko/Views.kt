// Stand-in for Anko (org.jetbrains.anko) view, dimension and colour helpers: dip, find,
// colorAttr, withAlpha, setBackgroundColorResource. Written from this project's callers.
package org.jetbrains.anko

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.IdRes

/** Converts dp to whole pixels for this context's screen density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun <T : View> View.find(@IdRes id: Int): T =
    findViewById<T>(id) ?: throw IllegalArgumentException("No view with id $id")

/** The colour a theme attribute names, following a reference to a colour resource. */
fun Context.colorAttr(@AttrRes attribute: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attribute, value, true)) {
        throw IllegalArgumentException("Attribute $attribute is not set in the theme")
    }
    return if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
        value.data
    } else if (value.resourceId != 0) {
        resources.getColor(value.resourceId, theme)
    } else {
        throw IllegalArgumentException("Attribute $attribute is not a colour")
    }
}

/** This colour with its alpha byte replaced by [alpha] (0..255). */
infix fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha shl 24)

fun View.setBackgroundColorResource(@ColorRes colorId: Int) =
    setBackgroundColor(resources.getColor(colorId, context.theme))
