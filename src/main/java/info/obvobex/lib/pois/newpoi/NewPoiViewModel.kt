/*
 * Holds the editing state for a new or existing point of interest, which is either a circle
 * (center and radius) or a polygon (vertices), and saves it through the repositories. The mutable
 * poiState is what storePoiAsync and createPoi turn into a Poi, while the LiveData fields mirror
 * parts of it (radius, vertices, type, images) together with the group, the JSON schema and button
 * visibility for observers. setStateFromPoi seeds both from a stored Poi and starts coroutines
 * that load its group, schema and images, so those values arrive later. validatePoi and
 * storePoiAsync read whatever those coroutines and the remote id check have produced by the time
 * they run.
 */
package info.obvobex.lib.pois.newpoi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import info.obvobex.lib.pois.data.PoiGroupRepository
import info.obvobex.lib.pois.data.PoiRepository
import info.obvobex.lib.pois.data.PoisJsonSchemaRepository
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.models.PoiImage
import info.obvobex.lib.pois.models.PoiJsonSchemaItem
import info.obvobex.lib.pois.ui.StorePoiResult
import info.obvobex.lib.pois.ui.bounds
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every repository call is wrapped in withContext(Dispatchers.IO) inside viewModelScope, so
 * results are written to LiveData back on the main dispatcher.
 */
class NewPoiViewModel(
    private val poiRepository: PoiRepository,
    private val poiGroupRepository: PoiGroupRepository,
    private val poisJsonSchemaRepository: PoisJsonSchemaRepository,
) : ViewModel() {

    /**
     * Some setters replace this with copy() and others mutate its var fields or collections in
     * place. copy() is shallow, so vertices, customFields and images stay the same instances
     * unless a new list is passed, as setImages does.
     */
    var poiState = PoiState()
    var poiLoadedFromBundle = false
    /**
     * Stays null for a brand-new POI, so only repository validation can accept a non-blank remote
     * id.
     */
    private var originalRemoteId: String? = null

    /**
     * Starts true, so a fresh POI with an empty remote id passes validatePoi without any check
     * running.
     */
    private val _validRemoteId = MutableLiveData(true)
    val validRemoteId: LiveData<Boolean> get() = _validRemoteId

    private val _poiGroup = MutableLiveData<PoiGroup?>(null)
    val poiGroup: LiveData<PoiGroup?> get() = _poiGroup

    private val _jsonSchema = MutableLiveData<Map<String, PoiJsonSchemaItem>>()
    val jsonSchema: LiveData<Map<String, PoiJsonSchemaItem>> get() = _jsonSchema

    private val _currentRadius = MutableLiveData(30.0)
    val currentRadius: LiveData<Double> get() = _currentRadius

    private val _currentVertices = MutableLiveData<List<LatLng>>(emptyList())
    val currentVertices: LiveData<List<LatLng>> get() = _currentVertices

    private val _selectedType = MutableLiveData(PoiType.Circle)
    internal val selectedType: LiveData<PoiType> get() = _selectedType

    private val _showResetPolygonButton = MutableLiveData(false)
    val showResetButton: LiveData<Boolean> get() = _showResetPolygonButton

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _images = MutableLiveData<List<PoiImage>>(emptyList())
    val images: LiveData<List<PoiImage>> get() = _images

    private val _showContinueButton = MutableLiveData(true)
    val showContinueButton: LiveData<Boolean> get() = _showContinueButton

    /**
     * localId -1 and id null are the defaults for an unsaved POI; isNewPoi treats an id of null or
     * -1 as new.
     */
    data class PoiState(
        val localId: Long = -1,
        val id: Long? = null,
        val name: String = "",
        val contact: String = "",
        var isRound: Boolean = true,
        var center: LatLng = LatLng(0.0, 0.0),
        var radius: Double = 30.0,
        var remoteId: String = "",
        val vertices: MutableList<LatLng> = mutableListOf(),
        val customFields: MutableMap<String, String> = mutableMapOf(),
        val images: MutableList<PoiImage> = mutableListOf(),
    )


    fun setPoiGroup(group: PoiGroup) {
        _poiGroup.value = group
    }

    fun setName(name: String) {
        poiState = poiState.copy(name = name)
    }

    fun setRadius(radius: Double) {
        // Writes both the saved state and the observed value so the map and the stored radius
        // agree.
        poiState.radius = radius
        _currentRadius.value = radius
    }

    fun setCoordinates(center: LatLng) {
        poiState.center = center
    }

    private fun loadImagesForPoi(localPoiId: Long) {
        viewModelScope.launch {
            val poiImages = withContext(Dispatchers.IO) {
                poiRepository.getImagesForPoi(localPoiId)
            }

            // Appends to poiState.images instead of replacing it, while _images shows only the
            // loaded images, so images added before the load stay in the state.
            poiState.images.addAll(poiImages)
            _images.value = poiImages
        }
    }

    fun loadJsonSchema() {
        viewModelScope.launch {
            val schema = withContext(Dispatchers.IO) {
                poisJsonSchemaRepository.fetchPoisJsonSchema()
            }

            _jsonSchema.value = schema
        }
    }

    /**
     * A blank id is always valid. Otherwise the id is trimmed and accepted if it matches the id
     * the POI was loaded with, which lets an existing POI keep its own remoteId. The result
     * arrives later, so validatePoi can see a stale value until then; a result for an id that was
     * replaced meanwhile is dropped.
     */
    fun setRemoteId(newRemoteId: String) {
        poiState.remoteId = newRemoteId

        if (newRemoteId.isBlank()) {
            _validRemoteId.value = true
        } else {
            viewModelScope.launch {
                val valid = withContext(Dispatchers.IO) {
                    originalRemoteId == newRemoteId.trim() ||
                            poiRepository.isValidRemoteId(newRemoteId.trim())
                }
                if (poiState.remoteId == newRemoteId) _validRemoteId.value = valid
            }
        }
    }

    /**
     * Runs on the main dispatcher, so LiveData is set directly and only the repository calls hop
     * to IO. When the group lookup returns null, isLoading is reset before the early return.
     */
    fun storePoiAsync(): Deferred<StorePoiResult> {
        return viewModelScope.async {
            _isLoading.value = true
            // Re-fetches the group by the ids of the selected one; if the lookup returns null, the
            // store returns Error.
            val group = withContext(Dispatchers.IO) {
                poiGroupRepository.getPoiGroup(
                    _poiGroup.value?.localId,
                    _poiGroup.value?.serverId,
                )
            } ?: return@async StorePoiResult.Error.also { _isLoading.value = false }

            val poi = poiState.toPoi(group)

            val result = withContext(Dispatchers.IO) {
                // A duplicate returns before anything is written; isLoading is still reset after
                // the withContext block.
                if (isNewPoiAllowed(poi).not()) {
                    return@withContext StorePoiResult.Duplicate
                }

                // The repository signals failure with -1, and no images are inserted in that case.
                val id = poiRepository.storePoi(poi)

                if (id == -1L) {
                    return@withContext StorePoiResult.Error
                }

                // Images are tied to the newly returned local id, and poiId falls back to -1 when
                // the POI has no server id yet.
                val imagesWithIds = poiState.images.map { image ->
                    image.copy(localPoiId = id, poiId = poi.serverId ?: -1)
                }

                poiRepository.insertPoiImageIfNotExist(imagesWithIds)

                // The Poi in the result was built before storing, so its localId is the state's
                // value, not the id just returned.
                return@withContext StorePoiResult.Success(poi, _poiGroup.value)
            }

            _isLoading.value = false

            return@async result
        }
    }

    private suspend fun isNewPoiAllowed(referencePoint: Poi): Boolean {
        return withContext(Dispatchers.IO) {
            val latLng = LatLng(referencePoint.latitude, referencePoint.longitude)
            // The repository decides from the center, name, local id and group ids whether the POI
            // may be stored; a false result becomes Duplicate.
            poiRepository.areParamsValidForNewPoi(
                latLng = latLng,
                localId = referencePoint.localId,
                name = referencePoint.name,
                localGroupId = referencePoint.localGroupId,
                serverGroupId = referencePoint.serverGroupId
            )
        }
    }

    fun setStateFromPoi(poi: Poi, loadImages: Boolean = true) {
        // Vertices are generated for round POIs too and published to _currentVertices below, even
        // though poiState.vertices stays empty for a circle.
        val vertices = poi.generateVertices()

        poiState = poiState.copy(
            localId = poi.localId,
            id = poi.serverId,
            name = poi.name,
            contact = poi.contact ?: "",
            isRound = poi.isRound,
            center = LatLng(poi.latitude, poi.longitude),
            radius = poi.radius,
            remoteId = poi.remoteId ?: "",
            vertices = if (poi.isRound) mutableListOf() else vertices.toMutableList(),
            customFields = poi.customFields.toMutableMap(),
        )

        // Must be set before setRemoteId so that the POI's own remote id validates as accepted.
        originalRemoteId = poi.remoteId
        setRemoteId(poi.remoteId ?: "")
        _selectedType.value = when (poi.isRound) {
            true -> PoiType.Circle
            false -> PoiType.Polygon
        }
        _currentRadius.value = poi.radius
        _currentVertices.value = vertices
        // Shown regardless of type; switching to a circle later hides it again.
        toggleResetButton(true)
        checkContinueButtonVisibility()
        _isLoading.value = false

        loadPoiGroup(poi.localGroupId, poi.serverGroupId)
        loadJsonSchema()

        if (loadImages) {
            loadImagesForPoi(poi.localId)
        }

        poiLoadedFromBundle = true
    }

    private fun loadPoiGroup(localPoiGroupId: Long?, serverPoiGroupId: Long?) {
        viewModelScope.launch {
            val group = withContext(Dispatchers.IO) {
                poiGroupRepository.getPoiGroup(localPoiGroupId, serverPoiGroupId)
            }
            _poiGroup.value = group
        }
    }

    internal fun validatePoi(): PoiValidationResult {
        return when {
            // A null validity value counts as invalid.
            !(_validRemoteId.value ?: false) -> PoiValidationResult.INVALID_REMOTE_ID
            _poiGroup.value == null -> PoiValidationResult.NO_GROUP_ASSIGNED
            poiState.name.trim().isEmpty() -> PoiValidationResult.NO_NAME
            // A circle passes no matter how many vertices exist; a polygon with 2 vertices yields
            // MISSING_VERTICES and one with 3 passes.
            poiState.isRound || poiState.vertices.size >= 3 -> PoiValidationResult.SUCCESS
            else -> PoiValidationResult.MISSING_VERTICES
        }
    }

    fun addVertex(point: LatLng) {
        poiState.vertices.add(point)
        // Extends the observed list rather than copying poiState.vertices, and the two can differ,
        // for example after a round POI has been loaded.
        val currentVertices = _currentVertices.value
        if (currentVertices.isNullOrEmpty()) {
            _currentVertices.value = listOf(point)
        } else {
            _currentVertices.value = currentVertices + listOf(point)
        }
        toggleResetButton(true)
        checkContinueButtonVisibility()
    }

    fun setVertices(points: List<LatLng>) {
        poiState.vertices.clear()
        poiState.vertices.addAll(points)
        _currentVertices.value = points
        // An empty list leaves the reset and continue buttons as they were.
        if (points.isNotEmpty()) {
            toggleResetButton(true)
            checkContinueButtonVisibility()
        }
    }

    fun removeVertices() {
        poiState.vertices.clear()
        _currentVertices.value = emptyList()
        toggleResetButton(false)
        checkContinueButtonVisibility()
    }

    internal fun setSelectedType(selectedType: PoiType) {
        val isCircle = selectedType == PoiType.Circle
        poiState.isRound = isCircle
        _selectedType.value = selectedType

        if (isCircle) {
            toggleResetButton(false)
        } else if (!_currentVertices.value.isNullOrEmpty()) {
            toggleResetButton(true)
        }

        checkContinueButtonVisibility()
    }

    private fun toggleResetButton(show: Boolean) {
        // Writes only when the current value is the opposite of show, so observers are not
        // notified again for an unchanged value, and a null value is left alone.
        if (_showResetPolygonButton.value == !show)
            _showResetPolygonButton.value = show
    }

    private fun checkContinueButtonVisibility() {
        if (_selectedType.value == PoiType.Circle) {
            toggleContinueButton(true)
        } else {
            // Counts the observed vertex list, not poiState.vertices; 2 vertices hide the continue
            // button and 3 show it.
            val vertexCount = _currentVertices.value?.size ?: 0

            if (vertexCount >= 3) {
                toggleContinueButton(true)
            } else {
                toggleContinueButton(false)
            }
        }
    }

    private fun toggleContinueButton(show: Boolean) {
        if (_showContinueButton.value == !show)
            _showContinueButton.value = show

    }

    fun setImages(images: List<PoiImage>) {
        // Replaces the image list with a fresh copy, so later removals do not touch the caller's
        // list.
        poiState = poiState.copy(images = images.toMutableList())
        _images.value = images
    }

    /**
     * Updates the displayed list and poiState.images, so storePoiAsync no longer saves the removed
     * image. Out-of-range positions are ignored.
     */
    fun removeImageAt(position: Int) {
        _images.value?.let { currentList ->
            if (position in currentList.indices) {
                // Removes the first image in the state that equals the displayed one at this
                // position.
                poiState.images.remove(currentList[position])
                val updatedList = currentList.toMutableList().also { it.removeAt(position) }
                _images.value = updatedList
            }
        }
    }

    fun setCustomField(key: String, checked: Boolean) {
        // Checkbox values are stored as the strings "true" or "false".
        poiState.customFields[key] = checked.toString()
    }

    fun setCustomField(key: String, value: String) {
        poiState.customFields[key] = value
    }

    fun setContact(contact: String) {
        poiState = poiState.copy(contact = contact)
    }

    fun createPoi(): Poi {
        // Uses the currently selected group, which may still be null if loadPoiGroup has not
        // finished.
        return poiState.toPoi(_poiGroup.value)
    }

    fun isNewPoi(): Boolean {
        return poiState.id == null || poiState.id == -1L
    }
}

fun NewPoiViewModel.PoiState.toPoi(poiGroup: PoiGroup?): Poi {
    // A circle keeps its center and radius. A polygon uses the center of its vertex bounds with
    // radius 0, falling back to the state's center when bounds returns null.
    val (center, radius) = if (isRound) (center to radius) else vertices.bounds()?.center?.let { it to 0.0 }
            ?: center to 0.0

    // An empty remote id becomes null and the contact is trimmed; corners are empty for circles.
    return Poi(
            localId = this.localId,
            serverId = this.id,
            name = this.name,
            latitude = center.latitude,
            longitude = center.longitude,
            radius = radius,
            isRound = isRound,
            localGroupId = poiGroup?.localId,
            serverGroupId = poiGroup?.serverId,
            corners = if (isRound) "" else vertices.serialize(),
            0.0,
            remoteId = this.remoteId.ifEmpty { null },
            contact = this.contact.trim(),
            useAsAddress = false,
            customFields = customFields
    )
}

/**
 * Writes longitude before latitude per point, so vertices (lat 1.0, lng 2.0) and (lat 3.0, lng
 * 4.0) become "2.0 1.0,4.0 3.0".
 */
private fun List<LatLng>.serialize() =  this.joinToString(",") { "${it.longitude} ${it.latitude}" }
