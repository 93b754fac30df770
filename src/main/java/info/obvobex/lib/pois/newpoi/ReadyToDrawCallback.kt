/*
 * Single-method callback that receives a DrawableMapOverlay through onOverlayReady.
 */
package info.obvobex.lib.pois.newpoi

internal interface ReadyToDrawCallback {
    fun onOverlayReady(drawableMapOverlay: DrawableMapOverlay)
}
