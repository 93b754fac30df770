/*
 * List item of type ANY_LOCATION holding a location and an optional address.
 */
package info.obvobex.lib.pois.ui

import info.obvobex.locationrepository.PlainLocation

internal class AnyLocationItem(val location: PlainLocation, val address: String?): Item(PoiListItemType.ANY_LOCATION)
