/*
 * Base for POI list rows, tagging each with the PoiListItemType that decides its view.
 */
package info.obvobex.lib.pois.ui

abstract class Item (val type: PoiListItemType)
