/*
 * Turns server JSON into POI and POI-group records and parses corner strings of the form "lng lat,
 * lng lat" (optionally wrapped in "((...))") into LatLng vertices. It then uses a POI's geofence,
 * either a circle or those vertices, to build map bounds, test containment or nearness, and find
 * the closest geofence point. generateVertices feeds both the polygon containment test and
 * getClosestPointToGeofence, and getClosestPointToGeofence in turn feeds the range check and
 * shortestDistanceToGeofence. All functions sit in the companion object and share no state, so any
 * call order works.
 */
package info.obvobex.lib.pois.utils

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil

import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.network.ApiPoi
import info.obvobex.lib.pois.network.ApiPoiGroup
import info.obvobex.locationrepository.LocationUtils

import java.util.LinkedList

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PoiUtils {

    /**
     * Thrown by poiFromJson when a required key is missing or JSON null; poisFromJsonArray catches
     * it and drops only that entry.
     */
    class InvalidPOIException(message: String) : Exception(message)
    companion object {
        /**
         * Calculate LatLngBounds for the POI
         *
         * The corners of the bounds are extended by at least 100 meters
         */

        fun generateLatLngBounds(
            origin: LatLng,
            radius: Double,
            corners: String,
            isRound: Boolean,
        ): LatLngBounds {

            // Each branch assigns all three values: a polygon yields its own bounding-box corners,
            // while a circle collapses both corners onto the origin.
            val northEast: LatLng
            val southWest: LatLng
            val diagonalDistance: Double
            if (!isRound) {
                val vertices = verticesFromCornersString(corners)

                val latLngBuilder = LatLngBounds.Builder()

                // If the corners string yields no vertices, the box degenerates to the origin
                // point, so padding alone gives the bounds their size.
                if (vertices.isEmpty()) {
                    latLngBuilder.include(origin)
                } else {
                    for (position in vertices) {
                        latLngBuilder.include(position)
                    }
                }

                val latLngBounds = latLngBuilder.build()

                northEast = latLngBounds.northeast
                southWest = latLngBounds.southwest

                val halfExtend = 100.0

                // Offsetting d·√2 at 45° moves the corner about d north and d east. For example,
                // radius 30 is raised to 100, giving about 141.4 m, so the box grows roughly 100 m
                // on each side.
                diagonalDistance = radius.coerceAtLeast(halfExtend) * sqrt(2.0)
            } else {
                // A circle is padded beyond its radius. For example, radius 50 gives (50+100)·√2 ≈
                // 212.1 m, so the corners sit about 150 m from the centre in each axis.
                val halfExtend = 100

                diagonalDistance = (radius + halfExtend) * sqrt(2.0)

                northEast = origin
                southWest = origin
            }

            // This is a fresh builder holding only the two pushed-out corners, so the result spans
            // from the shifted south-west corner to the shifted north-east corner.
            val latLngBuilder = LatLngBounds.Builder()

            val LATLNG_BOUNDS_NORTH_EAST_DEGREE = 45.0
            latLngBuilder.include(
                SphericalUtil.computeOffset(
                    northEast, diagonalDistance, LATLNG_BOUNDS_NORTH_EAST_DEGREE
                )
            )

            val LATLNG_BOUNDS_SOUTH_WEST_DEGREE = 225.0
            latLngBuilder.include(
                SphericalUtil.computeOffset(
                    southWest, diagonalDistance, LATLNG_BOUNDS_SOUTH_WEST_DEGREE
                )
            )
            return latLngBuilder.build()
        }

        /**
         * Unlike generateLatLngBounds, this adds no padding. Radius 0 on the circular path puts
         * both offsets on the origin and yields a zero-size box.
         */
        fun generateTightLatLngBounds(
            origin: LatLng,
            radius: Double,
            vertices: List<LatLng>,
            isRound: Boolean,
        ): LatLngBounds {

            val latLngBuilder = LatLngBounds.Builder()

            // Polygon vertices are used only when some were supplied; otherwise the circle's
            // square is used even for a non-round POI. For example, radius 100 puts the corners
            // about 141.4 m away diagonally.
            if (!isRound && vertices.isNotEmpty()) {
                for (position in vertices) {
                    latLngBuilder.include(position)
                }
            } else {
                val diagonalDistance = radius * sqrt(2.0)

                val LATLNG_BOUNDS_NORTH_EAST_DEGREE = 45.0
                latLngBuilder.include(
                    SphericalUtil.computeOffset(
                        origin, diagonalDistance, LATLNG_BOUNDS_NORTH_EAST_DEGREE
                    )
                )

                val LATLNG_BOUNDS_SOUTH_WEST_DEGREE = 225.0
                latLngBuilder.include(
                    SphericalUtil.computeOffset(
                        origin, diagonalDistance, LATLNG_BOUNDS_SOUTH_WEST_DEGREE
                    )
                )
            }

            return latLngBuilder.build()
        }

        /**
         * Transforms WKT format to list of [LatLng]
         */
        private fun verticesFromCornersString(corners: String): LinkedList<LatLng> {
            val vertices = LinkedList<LatLng>()

            var cornersHelper = corners
            if (cornersHelper.isNotEmpty()) {
                if (cornersHelper.contains("((")) {
                    // For "POLYGON((13.4 52.5, 13.5 52.5))" this keeps "13.4 52.5, 13.5 52.5",
                    // which gives LatLng(52.5, 13.4) and LatLng(52.5, 13.5).
                    cornersHelper = cornersHelper.substring(
                        cornersHelper.indexOf("((") + 2, cornersHelper.lastIndexOf("))")
                    )
                }

                // dropLastWhile removes only trailing empty pieces, so a trailing comma adds no
                // vertex.
                val stringPairs =
                    cornersHelper.split(",")
                        .dropLastWhile { it.isEmpty() }.toTypedArray()

                for (stringPair in stringPairs) {
                    // Each piece is split at every single whitespace character; the first token is
                    // longitude and the second is latitude.
                    val stringPairArray =
                        stringPair.trim().split("\\s".toRegex())
                    // Pieces with fewer than two tokens are skipped silently. A non-numeric token
                    // is logged and skipped, so one bad pair never aborts the whole list.
                    if (stringPairArray.size >= 2) {
                        try {
                            val lng = stringPairArray[0].toDouble()
                            val lat = stringPairArray[1].toDouble()
                            vertices.add(LatLng(lat, lng))
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
            return vertices
        }

        @Throws(InvalidPOIException::class)
        private fun poiFromJson(json: JSONObject): ApiPoi {

            // Optional fields get defaults: radius 10, round, group 0, area 10, not deactivated.
            val radius =
                json.optDouble("radius", 10.0)
            val isRound = json.optInt("is_round", 1)
            val groupId = json.optLong("group_id", 0L)

            // isNull is true for both an absent key and a JSON null, so either one rejects the
            // entry.
            if (json.isNull("id")) {
                throw InvalidPOIException("No id found")
            }
            val id = json.optLong("id", 0L)

            if (json.isNull("name")) {
                throw InvalidPOIException("No name found")
            }
            val name = json.optString("name", "N/A")

            // "y" carries latitude and "x" carries longitude, matching the x=lng, y=lat order of
            // the corner strings.
            if (json.isNull("y")) {
                throw InvalidPOIException("No latitude found")
            }
            val latitude = json.optDouble("y", 0.0)
            if (json.isNull("x")) {
                throw InvalidPOIException("No longitude found")
            }
            val longitude = json.optDouble("x", 0.0)
            val corners = json.optString(
                "corners", "",
            )

            val area = json.optDouble("area", 10.0)

            // A missing key gives null for remoteId and contact.
            val remoteId = json.optString("remoteId", null)
            val contact = json.optString("c", null)
            // Any non-zero "uaa" means true; when the key is absent it defaults to true.
            val useAsAddress =
                json.optInt("uaa", 1) != 0

            val deactivated = json.optInt("deactivated", 0)


            return ApiPoi(
                id,
                name,
                latitude,
                longitude,

                radius,
                isRound,
                groupId,

                corners,
                area,

                deactivated,

                remoteId,
                contact,

                useAsAddress
            )

        }

        /**
         * Entries that are not JSON objects make getJSONObject throw JSONException, which ends the
         * whole parse. Entries missing required fields are skipped, and the remaining entries keep
         * their input order.
         */
        @Throws(JSONException::class)
        fun poisFromJsonArray(json: JSONArray): LinkedList<ApiPoi> {
            val result = LinkedList<ApiPoi>()

            val length = json.length()
            for (i in 0 until length) {
                try {
                    val poi = poiFromJson(json.getJSONObject(i))
                    result.add(poi)
                } catch (ignore: InvalidPOIException) {
                    /* skip invalid entries */
                }
            }
            return result
        }

        /**
         * Missing fields fall back to defaults (id -1, colour "#000000"), so every object element
         * yields a group.
         */
        private fun poiGroupFromJson(data: JSONObject): ApiPoiGroup {

            val id = data.optLong("id", -1)

            val name = data.optString("name", "")
            val color = data.optString("color", "#000000")

            val deactivated = data.optInt("deactivated", 0)
            return ApiPoiGroup(id, name, color, deactivated)
        }

        @Throws(JSONException::class)
        fun poiGroupsFromJsonArray(json: JSONArray): List<ApiPoiGroup> {
            val ret = mutableListOf<ApiPoiGroup>()

            val length = json.length()
            for (i in 0 until length) {
                try {
                    val group = poiGroupFromJson(json.getJSONObject(i))
                    ret.add(group)
                } catch (ignore: InvalidPOIException) {
                    /* skip invalid entries */
                }
            }
            return ret
        }

        /**
         * This differs from verticesFromCornersString: brackets are stripped only when both "(("
         * and "))" appear, and tokens are split on runs of spaces. A blank string returns an empty
         * list.
         */
        fun generateVertices(corners: String): List<LatLng> {
            val vertices = LinkedList<LatLng>()
            if (corners.isNotBlank()) {
                var cornersHelper = corners
                if (cornersHelper.contains("((") && cornersHelper.contains("))")) {
                    cornersHelper = cornersHelper.substring(
                        cornersHelper.indexOf("((") + 2, cornersHelper.lastIndexOf("))")
                    )
                }
                val stringPairs = cornersHelper.split(",")
                for (stringPair in stringPairs) {
                    // Trimmed first, so a space after the comma leaves no empty first token.
                    val stringPairArray = stringPair.trim().split(" +".toRegex())
                    try {
                        val lng = stringPairArray[0].toDouble()
                        val lat = stringPairArray[1].toDouble()
                        vertices.add(LatLng(lat, lng))
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    }
                }
            }
            return vertices
        }

        fun isInsidePoi(location: LatLng, poi: Poi): Boolean {
            return if (!poi.isRound) {
                isInsidePolygonal(location, poi)
            } else {
                // A round POI with a non-positive radius contains nothing.
                if (poi.radius > 0) isInsideCircular(
                    location.toInternal(), InternalLatLng(poi.latitude, poi.longitude), poi.radius
                )
                else false
            }
        }

        /**
         * For example, a round POI of radius 50 with the user 120 m from its centre is not inside,
         * but the closest circle point is about 70 m away, and 70 ≤ 100, so the result is true.
         */
        fun isInRangeOfPoi(location: LatLng, poi: Poi): Boolean {
            val isInside = if (!poi.isRound) {
                isInsidePolygonal(location, poi)
            } else {
                if (poi.radius > 0) isInsideCircular(
                    location.toInternal(), InternalLatLng(poi.latitude, poi.longitude), poi.radius
                )
                else false
            }

            return isInside || isDistanceToPoiLessThanRadius(location, poi)
        }

        private fun isDistanceToPoiLessThanRadius(location: LatLng, poi: Poi): Boolean {
            val closestLocationToPoi = getClosestPointToGeofence(location, poi)
            val distance = LocationUtils.computeDistanceAndBearing(
                location.latitude, location.longitude,
                closestLocationToPoi.latitude, closestLocationToPoi.longitude
            ).distance
            // The tolerance is never below 100 m. A polygon with radius 10 still counts locations
            // within 100 m of its nearest point.
            return distance <= poi.radius.coerceAtLeast(100.0)
        }

        private fun isInsidePolygonal(location: LatLng, poi: Poi): Boolean {
            val vertices = generateVertices(poi.corners)
            // Geodesic edges are used. Points on the boundary, within the library's tolerance,
            // also count as inside.
            val isInPolygon = PolyUtil.containsLocation(location, vertices, true)

            val isOnEdge = PolyUtil.isLocationOnEdge(location, vertices, true)

            return isInPolygon || isOnEdge
        }

        /**
         * Check if given location is within [radius] meters of the POI position
         *
         * @param location  user location to check
         * @param poiLocation poi location info
         * @return  true if the user is in the POI area
         */
        internal fun isInsideCircular(
            location: InternalLatLng, poiLocation: InternalLatLng, radius: Double,
        ): Boolean {

            val distance = LocationUtils.computeDistanceAndBearing(
                location.latitude, location.longitude, poiLocation.latitude, poiLocation.longitude
            ).distance

            // The comparison is inclusive, so a point exactly radius metres away is inside.
            return distance <= radius
        }

        /**
         * @return return closest point inside geofence of POI, or center point if the radius of a round POI is not positive
         */
        @JvmStatic
        fun getClosestPointToGeofence(location: LatLng, poi: Poi, insideDelta: Double = 0.0): LatLng {
            // For a round POI the returned point lies on the circle even when the location is
            // inside it, so the distance measured to it is distance to the boundary.
            if (!poi.isRound) {
                return PolygonUtils.closestLocationToPolygon(location, generateVertices(poi.corners))
            } else if (poi.radius > 0) {
                val poiLatLng = InternalLatLng(poi.latitude, poi.longitude)
                // insideDelta shrinks the circle. For example, radius 50 and delta 5 give a point
                // 45 m from the centre toward the location.
                return closestPointToCircle(location.toInternal(), poiLatLng, poi.radius - insideDelta)
            }
            return LatLng(poi.latitude, poi.longitude)
        }

        private fun closestPointToCircle(
            origin: InternalLatLng, poiCenter: InternalLatLng, radius: Double,
        ): LatLng {
            // If the location equals the centre, atan2(0, 0) is 0, so the point is taken due
            // north.
            val heading = computeHeading(poiCenter, origin)
            return computeOffset(poiCenter, radius, heading)
        }

        /**
         * This is the spherical destination formula. The longitude is not wrapped here, but LatLng
         * normalises longitude into [-180, 180) and clamps latitude into [-90, 90].
         */
        private fun computeOffset(from: InternalLatLng, distance: Double, heading: Double): LatLng {
            /**
             * A radius of Earth in meters, mean radius defined by WGS84.
             */
            val EARTH_RADIUS = 6371009.0

            val angularDistance = distance / EARTH_RADIUS
            val headingRad = Math.toRadians(heading)
            val lat1 = Math.toRadians(from.latitude)
            val lng1 = Math.toRadians(from.longitude)
            val cosDistance = Math.cos(angularDistance)
            val sinDistance = Math.sin(angularDistance)
            val sinLat1 = Math.sin(lat1)
            val cosLat1 = Math.cos(lat1)
            // The sine of the destination latitude, from the spherical law of cosines.
            val sinLat2 = cosDistance * sinLat1 + sinDistance * cosLat1 * Math.cos(headingRad)
            val lng2 = lng1 + Math.atan2(sinDistance * cosLat1 * Math.sin(headingRad), cosDistance - sinLat1 * sinLat2)

            return LatLng(Math.toDegrees(Math.asin(sinLat2)), Math.toDegrees(lng2))
        }

        /**
         * Returns the initial bearing in degrees clockwise from north; for example, a target due
         * east gives 90.
         */
        private fun computeHeading(from: InternalLatLng, to: InternalLatLng): Double {
            val fromLat = Math.toRadians(from.latitude)
            val fromLng = Math.toRadians(from.longitude)
            val toLat = Math.toRadians(to.latitude)
            val toLng = Math.toRadians(to.longitude)
            val dLng = toLng - fromLng
            val heading = atan2(
                sin(dLng) * cos(toLat),
                cos(fromLat) * sin(toLat) - sin(fromLat) * cos(toLat) * cos(dLng)
            )
            return wrap(Math.toDegrees(heading), -180.0, 180.0)
        }

        /**
         * For example, 190 becomes mod(370, 360) + (-180) = -170.
         */
        private fun wrap(n: Double, min: Double, max: Double): Double {
            return if (n >= min && n < max) n else mod(n - min, max - min) + min
        }

        private fun mod(x: Double, m: Double): Double {
            // Adding m before the second % keeps the result in [0, m) for negative x; for example,
            // mod(-10, 360) is 350.
            return (x % m + m) % m
        }

        /**
         * The four compass offsets give a box reaching distance metres from latLng in each
         * direction; for example, 1000 gives about 2 km per side.
         */
        fun boundsFromPois(latLng: LatLng, distance: Double): LatLngBounds {

            return LatLngBounds.Builder()
                .include(computeOffset(latLng.toInternal(), distance, 0.0))
                .include(computeOffset(latLng.toInternal(), distance, 90.0))
                .include(computeOffset(latLng.toInternal(), distance, 180.0))
                .include(computeOffset(latLng.toInternal(), distance, 270.0)).build()
        }

        /**
         * Gets the distance from the [latLng] to the closest point of the geofence of the poi
         */
        fun shortestDistanceToGeofence(latLng: LatLng, poi: Poi): Int {
            // A round POI with a non-positive radius resolves to its centre, so this measures the
            // distance to the centre.
            val closestPoint = getClosestPointToGeofence(latLng, poi)
            val distanceAndBearing = LocationUtils.computeDistanceAndBearing(
                latLng.latitude,
                latLng.longitude,
                closestPoint.latitude,
                closestPoint.longitude
            )
            // toInt truncates toward zero, so 99.9 m becomes 99.
            return distanceAndBearing.distance.toInt()
        }
    }
}

/**
 * This copies the coordinates into InternalLatLng, the type the circular helpers take.
 */
internal fun LatLng.toInternal(): InternalLatLng {
    return InternalLatLng(latitude, longitude)
}
