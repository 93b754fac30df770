// Stand-in for the TextDrawable library's ColorGenerator (com.amulyakhare.textdrawable.util):
// picks a colour from a fixed palette by the key's hash. Written from this project's callers.
package com.amulyakhare.textdrawable.util

/**
 * A null key gives the first colour here; the library throws.
 */
class ColorGenerator private constructor(private val colors: List<Int>) {

    /** The same key always gives the same colour. */
    fun getColor(key: Any?): Int = colors[Math.floorMod(key.hashCode(), colors.size)]

    companion object {
        val MATERIAL = ColorGenerator(
            listOf(
                0xffd32f2f, 0xffc2185b, 0xff7b1fa2, 0xff512da8, 0xff303f9f, 0xff1976d2,
                0xff0288d1, 0xff0097a7, 0xff00796b, 0xff388e3c, 0xff689f38, 0xfff57c00,
                0xffe64a19, 0xff5d4037, 0xff616161, 0xff455a64
            ).map { it.toInt() }
        )
    }
}
