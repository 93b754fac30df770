/*
 * Contract for map overlays with a compute step that takes a ReadyToDrawCallback and a draw step
 * onto a Maps.
 */
package info.obvobex.lib.pois.newpoi

import info.obvobex.mapskit.factory.Maps

internal interface DrawableMapOverlay {
    fun compute(callback: ReadyToDrawCallback)
    fun draw(map: Maps)
}
