/*
 * Lists three kinds of rows that a POI list can hold.
 */
package info.obvobex.lib.pois.ui

enum class PoiListItemType {
    HEADER,
    POI,
    ANY_LOCATION
}
