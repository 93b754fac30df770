package info.obvobex.locationrepository.providers.kalman

import kotlin.math.sqrt

/**
 * One-dimensional Kalman filter with a position/velocity state and a 2x2 covariance.
 * The process noise is a random acceleration with standard deviation [processNoise].
 */
class Tracker1D(private val timeStep: Double, processNoise: Double) {

    // state: position and velocity
    private var x0 = 0.0
    private var x1 = 0.0

    // covariance [[p00, p01], [p10, p11]]
    private var p00 = 0.0
    private var p01 = 0.0
    private var p10 = 0.0
    private var p11 = 0.0

    // process noise Q = q² * [[dt⁴/4, dt³/2], [dt³/2, dt²]]
    private val q00: Double
    private val q01: Double
    private val q11: Double

    init {
        val q2 = processNoise * processNoise
        val dt2 = timeStep * timeStep
        q00 = q2 * dt2 * dt2 / 4
        q01 = q2 * dt2 * timeStep / 2
        q11 = q2 * dt2
        p00 = q00
        p01 = q01
        p10 = q01
        p11 = q11
    }

    /** Filtered position. */
    val position: Double
        get() = x0

    /** Standard deviation of the filtered position, in the units of the position. */
    val accuracy: Double
        get() = sqrt(p00)

    fun setState(position: Double, velocity: Double, noise: Double) {
        x0 = position
        x1 = velocity
        val n2 = noise * noise
        p00 = n2
        p01 = 0.0
        p10 = 0.0
        p11 = n2 / (timeStep * timeStep)
    }

    /** x = F x + B a, P = F P Fᵀ + Q with F = [[1, dt], [0, 1]] and B = [dt²/2, dt]. */
    fun predict(acceleration: Double) {
        val dt = timeStep
        x0 += x1 * dt + acceleration * dt * dt / 2
        x1 += acceleration * dt

        val a00 = p00 + dt * (p10 + p01) + dt * dt * p11
        val a01 = p01 + dt * p11
        val a10 = p10 + dt * p11
        p00 = a00 + q00
        p01 = a01 + q01
        p10 = a10 + q01
        p11 += q11
    }

    /** Measurement of the position with standard deviation [noise]: H = [1, 0], R = noise². */
    fun update(position: Double, noise: Double) {
        val s = p00 + noise * noise
        val k0 = p00 / s
        val k1 = p10 / s
        val y = position - x0
        x0 += k0 * y
        x1 += k1 * y

        val n00 = (1 - k0) * p00
        val n01 = (1 - k0) * p01
        val n10 = p10 - k1 * p00
        val n11 = p11 - k1 * p01
        p00 = n00
        p01 = n01
        p10 = n10
        p11 = n11
    }
}
