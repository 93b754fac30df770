/*
 * Holds the editable state of one point of interest, either a circle or a polygon, and turns that
 * state into a Poi to be stored. setStateFromPoi fills the fields from an existing Poi,
 * loadImagesForPoi adds its images, and generatePoi builds a Poi back from the fields.
 * storePoiAsync calls generatePoi, checks new points against the repository, inserts the Poi, and
 * then inserts the images tied to the inserted local id. circularPoint is lateinit, so it must be
 * set before generatePoi runs whenever points.bounds() gives null.
 */
package info.obvobex.lib.pois.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

import info.obvobex.lib.pois.api.ApiPoiRepository
import info.obvobex.lib.pois.data.PoiRepository
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.models.PoiImage

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateOrEditPoiViewModel(
    private val apiPoiRepository: ApiPoiRepository,
    private val poiRepository: PoiRepository
) : ViewModel() {
    internal var poiType = GeofenceType.CIRCULAR

    var poiGroup: PoiGroup? = null
    var hasGroup: Boolean = false
    var needsGroup: Boolean = true
    var isEditMode: Boolean = false
    var id: Long = -1L
    var name: String = ""
    var contact: String = ""
    var images = mutableSetOf<PoiImage>()
    var groupId: Long = -1L
    var localGroupId: Long = -1L
    var circularRadius: Int = 30
    var points = mutableListOf<LatLng>()
    lateinit var circularPoint: LatLng
    var localId: Long = 0L
    var remoteId: String = ""

    /**
     * A circle is always ready, while a polygon needs at least three vertices, so two points give
     * false.
     */
    fun isValidToGoNext(): Boolean {
        return when (poiType) {
            GeofenceType.CIRCULAR -> true
            GeofenceType.POLYGONAL -> points.size >= 3
        }
    }

    /**
     * The images arrive later on viewModelScope and are added to the set, so an image equal to one
     * already held is not added twice.
     */
    fun loadImagesForPoi(localPoiId: Long) {
        viewModelScope.launch {
            val loadedImages = withContext(Dispatchers.IO) {
                apiPoiRepository.getImagesForPoi(localPoiId)
            }
            images.addAll(loadedImages)
        }
    }

    /**
     * Callers await the Deferred. The duplicate check runs only for new points, and an insert id
     * of -1L counts as failure, in which case no images are stored.
     */
    fun storePoiAsync(): Deferred<StorePoiResult> {
        return viewModelScope.async {
            val poi = generatePoi()
            withContext(Dispatchers.IO) {
                if (poi.isNewPoint()) {
                    val isAllowed = isNewPoiAllowed(poi)
                    if (!isAllowed) {
                        return@withContext StorePoiResult.Duplicate
                    }
                }
                val insertedPoiId = poiRepository.insertPoi(poi)
                if (insertedPoiId == -1L) {
                    return@withContext StorePoiResult.Error
                } else {
                    // Each image is re-keyed to the new local id and to the server id, or -1 when
                    // there is none, so a Poi with no serverId gives poiId -1.
                    val poiImages = images.map {
                        it.copy(localPoiId = insertedPoiId, poiId = poi.serverId ?: -1)
                    }
                    poiRepository.insertPoiImageIfNotExist(poiImages)
                    return@withContext StorePoiResult.Success(poi, poiGroup)
                }
            }
        }
    }

    /**
     * The repository judges the Poi from its center, local id, name and both group ids, run on the
     * IO dispatcher.
     */
    private suspend fun isNewPoiAllowed(poi: Poi): Boolean {
        return withContext(Dispatchers.IO) {
            poiRepository.areParamsValidForNewPoi(
                LatLng(poi.latitude, poi.longitude),
                poi.localId,
                poi.name,
                poi.localGroupId,
                poi.serverGroupId
            )
        }
    }


    fun setStateFromPoi(poi: Poi) {
        poiType = if (poi.isRound) GeofenceType.CIRCULAR else GeofenceType.POLYGONAL
        val pointsList = poi.generateVertices()
        when (poiType) {
            GeofenceType.CIRCULAR -> {
                circularPoint = LatLng(poi.latitude, poi.longitude)
                // The radius is truncated and anything below 10 becomes 30, so 9.7 gives 9 and
                // then 30, while 12.4 gives 12.
                circularRadius = poi.radius.toInt().let {
                    if (it >= 10) it else 30
                }
                // Vertices from an earlier polygon state are cleared here.
                points = mutableListOf()
            }
            GeofenceType.POLYGONAL -> {
                // The center of the vertices' bounds is preferred, with the stored latitude and
                // longitude used when bounds() gives null.
                circularPoint = pointsList.bounds()?.center ?: LatLng(
                    poi.latitude,
                    poi.longitude
                ) //Fallback
                circularRadius = 30
                points = pointsList.toMutableList()
            }
        }
        // Null fields become sentinels: an empty contact, -1 for the server ids, 0 for the local
        // group and an empty remoteId, which generatePoi turns back into null.
        contact = poi.contact ?: ""
        groupId = poi.serverGroupId ?: -1
        localGroupId = poi.localGroupId ?: 0
        name = poi.name
        id = poi.serverId ?: -1
        localId = poi.localId
        remoteId = poi.remoteId ?: ""
    }

    fun generatePoi(): Poi {
        // The bounds of points win even for a circle, so circularPoint is used only when bounds()
        // gives null.
        val center = points.bounds()?.center ?: circularPoint
        return when (poiType) {
            GeofenceType.CIRCULAR -> {
                // A circle keeps its radius, empty corner text and an area of πr².
                Poi(
                    localId,
                    id,
                    name,
                    center.latitude,
                    center.longitude,
                    circularRadius.toDouble(),
                    true,
                    poiGroup?.localId,
                    poiGroup?.serverId,
                    "",
                    calculateCircleArea(circularRadius),
                    remoteId.ifEmpty { null },
                    contact.trim(),
                    useAsAddress = false
                )
            }
            GeofenceType.POLYGONAL -> {
                // A polygon gets radius 0, a corner string, and its area from SphericalUtil in
                // square metres.
                Poi(
                    localId,
                    id,
                    name,
                    center.latitude,
                    center.longitude,
                    0.0,
                    false,
                    poiGroup?.localId,
                    poiGroup?.serverId,
                    generateCornersString(points),
                    SphericalUtil.computeArea(points),
                    remoteId.ifEmpty { null },
                    contact.trim(),
                    useAsAddress = false
                )
            }
        }
    }
}

/**
 * Writes "longitude latitude" pairs joined by commas, so points (lat 1.0, lng 2.0) and (3.0, 4.0)
 * give "2.0 1.0,4.0 3.0". substring(1) drops the leading comma.
 */
internal fun generateCornersString(points: List<LatLng>?): String {
    if (points == null || points.isEmpty()) {
        return ""
    }

    val polygonString: StringBuilder = StringBuilder()
    for (point in points) {
        polygonString.append(",")
        polygonString.append(point.longitude)
        polygonString.append(" ")
        polygonString.append(point.latitude)
    }
    return polygonString.toString().substring(1)
}

/**
 * A radius of 30 gives about 2827.43.
 */
internal fun calculateCircleArea(circularRadius: Int) = Math.PI * circularRadius * circularRadius
