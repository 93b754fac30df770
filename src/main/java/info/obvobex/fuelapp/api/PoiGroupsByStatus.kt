package info.obvobex.fuelapp.api

import info.obvobex.fuelapp.db.entities.PoiGroup

/**
 * Result of splitting PoiGroups by their deactivated state.
 */
data class PoiGroupsByStatus(
    /**
     * Active PoiGroups
     */
    val active: List<PoiGroup> = emptyList(),
    /**
     * Inactive PoiGroups
     */
    val inactive: List<PoiGroup> = emptyList(),
    /**
     * Total number of both active and inactive PoiGroups
     */
    val total: Int = 0
)
