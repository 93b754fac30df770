package info.obvobex.lib.pois.newpoi

/** Type of the Poi: either Circle or Polygon.  */
internal enum class PoiType {
    Circle, Polygon
}
