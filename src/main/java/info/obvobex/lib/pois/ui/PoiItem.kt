/*
 * Wraps a Poi with its distance as a whole number for a POI row.
 */
package info.obvobex.lib.pois.ui

import info.obvobex.lib.pois.models.Poi

class PoiItem(val poi: Poi, val distance: Int) : Item(PoiListItemType.POI)
