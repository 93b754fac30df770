/*
 * Loads POIs for a location or a search hint, filters them by POI or group ids, and hands ranked
 * items to a callback the caller passes in. updatePois and searchPoi both do their repository work
 * on the IO dispatcher inside viewModelScope. Both apply the same id filter, fill in missing local
 * group ids, and split POIs into those containing the point and those outside via byDistanceTo.
 * The filter setters and the stored location are shared state read by later calls, so they must be
 * set before the load or search they should affect.
 */
package info.obvobex.lib.pois.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import info.obvobex.lib.pois.api.ApiPoiRepository
import info.obvobex.lib.pois.data.PoiGroupRepository
import info.obvobex.lib.pois.data.PoiRepository
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.utils.PoiUtils
import info.obvobex.locationrepository.PlainLocation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pairs each POI with its distance, then splits on distance 0: those go to inside, sorted by
 * ascending area, and the rest go to outside, sorted by ascending distance. Example: distances 0,
 * 120 and 40 give one inside item and outside ordered 40 then 120. A geofence distance of exactly
 * 0 also lands in inside, since only the number is checked.
 */
fun List<Poi>.byDistanceTo(latLng: LatLng): PoisWithDistanceLists {
    val mapped = this.map { poi ->
        PoiItem(
            poi = poi,
            distance = poi.distanceToLocation(latLng)
        )
    }
    val pair = mapped.partition { it.distance == 0 }
    return PoisWithDistanceLists(
        inside = pair.first.sortedBy { it.poi.area },
        outside = pair.second.sortedBy { it.distance }
    )
}

fun PlainLocation.toLatLng(): LatLng = LatLng(latitude, longitude)

/**
 * Returns 0 when the location is within range of this POI, otherwise the shortest distance to its
 * geofence from PoiUtils; byDistanceTo relies on 0 meaning inside.
 */
fun Poi.distanceToLocation(location: LatLng): Int {
    return if (PoiUtils.isInRangeOfPoi(location, this)) {
        0
    } else {
        PoiUtils.shortestDistanceToGeofence(location, this)
    }
}

class SelectPoiViewModel(
    private val poiRepo: PoiRepository,
    private val poiGroupRepo: PoiGroupRepository,
    private val apiPoiRepository: ApiPoiRepository
) : ViewModel() {

    /**
     * Group list from the repository flow, collected on the IO dispatcher and exposed as LiveData;
     * collection starts once the LiveData gains an active observer.
     */
    val poiGroups: LiveData<List<PoiGroup>> = poiGroupRepo.poiGroupsFlow().flowOn(Dispatchers.IO).asLiveData()

    private var filterText: String = ""

    /**
     * Null or empty means no filtering by that kind of id. The list reference is kept, so later
     * changes the caller makes to the same list affect subsequent loads.
     */
    private var filterPoiIds: ArrayList<Int>? = null
    private var filterPoiGroupIds: ArrayList<Int>? = null
    /**
     * Last known position, set by updateLocation and updatePois. searchPoi reads it to rank
     * results, and its results stay unranked while it is null.
     */
    var location: PlainLocation? = null

    fun updateLocation(location: PlainLocation) {
        this.location = location
    }

    /**
     * fetch near pois for given [location] and update [block] with the result
     *
     * @param [loadAddress] if true, also fetch address for location and update result
     */
    fun updatePois(location: PlainLocation, loadAddress: Boolean, block: (items: List<Item>) -> Unit) {
        // Stored before loading so a later searchPoi ranks its results against this position.
        this.location = location
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) {
                val loadedPois = poiRepo.getPoisWhichBoundsContainLocation(location.latitude, location.longitude)
                // Filtering happens before group association, so only the kept POIs are mutated.
                val pois = filterByPoiAndPoiGroupIds(loadedPois)
                associateLocalPoiGroupId(pois)
                val items = pois.byDistanceTo(location.toLatLng())
                if (!loadAddress) {
                    return@withContext items.unified()
                } else {
                    val address = withContext(Dispatchers.IO) {
                        apiPoiRepository.fetchAddress(location.latitude, location.longitude)
                    }
                    // The address item is appended after all POI items, and the address call runs
                    // only when loadAddress is true.
                    return@withContext items.unified() + AnyLocationItem(location, address)
                }
            }
            // Runs after the IO block returns, back on the scope's own dispatcher, so the callback
            // receives the finished list.
            block(items)
        }
    }

    /**
     * search filtered pois for given [hint]
     */
    fun searchPoi(hint: String, block: (items: List<Item>) -> Unit) {
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) {
                val loadedPois = poiRepo.getPoisByHint(hint)
                val pois = filterByPoiAndPoiGroupIds(loadedPois)
                associateLocalPoiGroupId(pois)
                // Without a stored location, every POI becomes a PoiItem with distance 0, kept in
                // repository order rather than split and sorted.
                return@withContext location?.let {
                    pois.byDistanceTo(it.toLatLng()).unified()
                } ?: pois.map { PoiItem(it, 0) }
            }
            block(items)
        }
    }

    /**
     * Fills localGroupId in place, only for POIs whose value is null or not positive, using the
     * group whose serverId equals the POI's serverGroupId. Example: a POI with localGroupId 0
     * whose serverGroupId matches a group with localId 7 gets 7; with no matching group it gets
     * null. If the repository returns no groups, nothing is changed.
     */
    private suspend fun associateLocalPoiGroupId(pois: List<Poi>) {
        val groups = poiGroupRepo.getPoiGroups()
        if (!groups.isNullOrEmpty()) {
            val map = groups.associateBy { it.serverId }
            pois.forEach {
                if (it.localGroupId == null || it.localGroupId!! <= 0) {
                    val localGroup = map[it.serverGroupId]
                    it.localGroupId = localGroup?.localId
                }
            }
        }
    }

    /**
     * only return [Poi]s that match one of the given ids in [poiIds]
     */
    fun setFilterByPoiIds(poiIds: ArrayList<Int>?) {
        // Takes effect on the next updatePois or searchPoi call; items already delivered are not
        // refiltered.
        filterPoiIds = poiIds
    }

    /**
     * only return [Poi]s that match one of the given ids in [poiGroupIds]
     */
    fun setFilterByPoiGroupIds(poiGroupIds: ArrayList<Int>?) {
        filterPoiGroupIds = poiGroupIds
    }

    /**
     * only return [Poi]s whose id is contained in [filterPoiIds] or whose group id is contained in
     * [filterPoiGroupIds]; without any filter all [Poi]s are returned
     */
    private fun filterByPoiAndPoiGroupIds(pois: List<Poi>): List<Poi> {
        val ids = filterPoiIds
        val groupIds = filterPoiGroupIds
        if (ids.isNullOrEmpty() && groupIds.isNullOrEmpty()) return pois
        // Keeps a POI if either filter matches, so the two filters combine as a union, and a null
        // or empty filter matches nothing here. Example: ids [3] with no group ids keep only the
        // POI with serverId 3.
        return pois.filter { poi ->
            val serverId = poi.serverId?.toInt()
            // Both server ids are converted to Int to compare with the Int filter lists, and a
            // missing id cannot match its filter.
            val serverGroupId = poi.serverGroupId?.toInt()
            (serverId != null && ids?.contains(serverId) == true) || (serverGroupId != null && groupIds?.contains(serverGroupId) == true)
        }
    }
}
