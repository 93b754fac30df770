package info.obvobex.lib.pois.ui

import info.obvobex.lib.pois.models.PoiImage

/**
 * A POI image, as kept by the create-or-edit POI screen.
 */
typealias ImageInfo = PoiImage
