/*
 * Computes the distance and the initial and final bearings between two latitude/longitude pairs on
 * an ellipsoid and returns them in a LocationBearingDistance holder. computeDistanceAndBearing
 * converts degrees to radians, iterates the longitude difference on an auxiliary sphere until it
 * settles, then applies series terms for the ellipsoid correction. The constant semi-axes fix the
 * ellipsoid for every call, and the object keeps no state between calls.
 */
package info.obvobex.locationrepository

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object LocationUtils {

    /**
     * Multiplying degrees by RAD gives radians; DEG goes the other way and is a Float, so the
     * bearing conversion runs in single precision.
     */
    private const val RAD = 0.017453292519943295               /* PI / 180 */
    private const val DEG = 57.29578f                       /* 180 / PI */

    /**
     * Semi-axes are in meters, so the distance comes out in meters.
     */
    private const val SEMIMAJOR_AXIS = 6378137.0                /* WGS84 approximation */
    private const val SEMIMINOR_AXIS = 6356752.3142
    /**
     * Works out to about 0.0033528, roughly 1/298.257.
     */
    private const val FLATTENING = (SEMIMAJOR_AXIS - SEMIMINOR_AXIS) / SEMIMAJOR_AXIS

    /**
     * Computes distance from lat/lon 1 to lat/lon 2, and bearing from 1 to 2.
     * @param lat1   The latitude of the first location.
     * @param lon1   The longitude of the first location
     * @param lat2   The latitude of the second location.
     * @param lon2   The longitude of the second location.
     */
    fun computeDistanceAndBearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): LocationBearingDistance {
        // Vincenty's inverse formula on the ellipsoid

        val MAX_ITERATIONS = 20
        val CONVERGENCE_THRESHOLD = 1e-12       // .000,000,000,001

        // Convert lat/long to radians
        var lat1Rad = lat1 * RAD
        var lon1Rad = lon1 * RAD
        var lat2Rad = lat2 * RAD
        var lon2Rad = lon2 * RAD

        val a = SEMIMAJOR_AXIS
        val b = SEMIMINOR_AXIS
        val f = FLATTENING
        val L = lon2Rad - lon1Rad
        // Reduced latitude: tan U = (1 - f) tan(lat); the cos and sin of atan below recover U's
        // cosine and sine from it.
        val tanU1 = (1 - f) * tan(lat1Rad)
        val tanU2 = (1 - f) * tan(lat2Rad)

        val cosU1 = cos(atan(tanU1))
        val cosU2 = cos(atan(tanU2))
        val sinU1 = sin(atan(tanU1))
        val sinU2 = sin(atan(tanU2))
        var cosSqAlpha: Double
        var sinSigma: Double
        var cosSigma: Double
        var cos2SigmaM: Double
        var sigma: Double
        var sinAlpha: Double
        var lambda = L

        val cosU1cosU2 = cosU1 * cosU2
        val cosU1sinU2 = cosU1 * sinU2
        val sinU1sinU2 = sinU1 * sinU2
        val sinU1cosU2 = sinU1 * cosU2
        var cosLambda: Double
        var sinLambda: Double
        var c: Double
        var lambdaPrime: Double
        var iter = 0
        // lambda starts at the plain longitude difference L and is refined each pass; the loop
        // stops once its relative change drops below the threshold or after 20 passes. Because the
        // test is negated, a NaN ratio never satisfies it and the loop runs all 20 passes, as when
        // lambda stays 0 for two points on one meridian.
        do {
            iter++
            cosLambda = cos(lambda)
            sinLambda = sin(lambda)
            var t1 = cosU2 * sinLambda
            var t2 = cosU1sinU2 - sinU1cosU2 * cosLambda
            val sinSqSigma = t1 * t1 + t2 * t2                    // (14)
            sinSigma = sqrt(sinSqSigma)
            cosSigma = sinU1sinU2 + cosU1cosU2 * cosLambda            // (15)
            sigma = atan2(sinSigma, cosSigma)                    // (16)
            // sinSigma is 0 when the two points coincide, so sinAlpha is set to 0 instead of
            // dividing by zero.
            sinAlpha = if (sinSigma == 0.0) 0.0 else cosU1cosU2 * sinLambda / sinSigma  // (17)
            cosSqAlpha = 1 - sinAlpha * sinAlpha
            // cosSqAlpha is 0 when the geodesic runs along the equator; cos2SigmaM is then taken
            // as 0.
            cos2SigmaM = if (cosSqAlpha == 0.0) 0.0 else cosSigma - 2 * sinU1sinU2 / cosSqAlpha // (18)
            c = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha))            // (10)
            lambdaPrime = lambda
            lambda = L + (1 - c) * f * sinAlpha *
                    (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)))
            // (11)
        } while (!(abs((lambda - lambdaPrime) / lambda) < CONVERGENCE_THRESHOLD) && iter < MAX_ITERATIONS)

        // Uses the cosSqAlpha, sinSigma, cosSigma and cos2SigmaM values left by the last loop
        // pass.
        val uSq = (a * a - b * b) / (b * b) * cosSqAlpha                    // (2)
        val A = 1 + uSq / 16384 *                            // (3)
                (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)))
        val B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)))    // (4)

        val deltaSigma = B * sinSigma *
                (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                        - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)))    // (6)

        val locBearDist = LocationBearingDistance()

        // Meters along the ellipsoid, narrowed to Float.
        locBearDist.distance = (b * A * (sigma - deltaSigma)).toFloat()

        // Both bearings use the final lambda; atan2 yields -pi..pi, so after DEG the values lie in
        // -180..180 degrees, with 0 meaning north.
        locBearDist.initialBearing = atan2(
                cosU2 * sinLambda,
                cosU1sinU2 - sinU1cosU2 * cosLambda
        ).toFloat() * DEG
        locBearDist.finalBearing = atan2(
                cosU1 * sinLambda,
                -sinU1 * cosU2 + cosU1sinU2 * cosLambda
        ).toFloat() * DEG

        // The stored coordinates are the radian values, not the degrees passed in.
        locBearDist.lat1 = lat1Rad
        locBearDist.lat2 = lat2Rad
        locBearDist.lng1 = lon1Rad
        locBearDist.lng2 = lon2Rad
        return locBearDist
    }

    /**
     * Mutable holder filled in by computeDistanceAndBearing; every field starts at zero.
     */
    class LocationBearingDistance {
        var distance: Float = 0f
        var lat1: Double = 0.0
        var lat2: Double = 0.0
        var lng1: Double = 0.0
        var lng2: Double = 0.0
        var initialBearing: Float = 0f
        var finalBearing: Float = 0f
    }
}
