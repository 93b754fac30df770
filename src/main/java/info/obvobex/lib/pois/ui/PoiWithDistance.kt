/*
 * Pairs a POI with a distance held as an Int.
 */
package info.obvobex.lib.pois.ui

import info.obvobex.lib.pois.models.Poi

data class PoiWithDistance(val poi: Poi, val distance: Int)
