/*
 * Enumerates POI validation outcomes: SUCCESS or one of four specific problems.
 */
package info.obvobex.lib.pois.newpoi

internal enum class PoiValidationResult {
    INVALID_REMOTE_ID,
    NO_GROUP_ASSIGNED,
    NO_NAME,
    MISSING_VERTICES,
    SUCCESS
}
