/*
 * Header row of a POI list, holding nothing beyond its type.
 */
package info.obvobex.lib.pois.ui

class HeaderItem : Item(PoiListItemType.HEADER)
