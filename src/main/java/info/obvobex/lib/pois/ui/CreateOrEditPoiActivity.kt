/*
 * Lets the user mark a point of interest on a Google Map, either as a circle (center plus radius
 * in meters) or as a polygon built from tapped vertices, and then opens SavePoiFragment to save
 * it. The shape itself lives in CreateOrEditPoiViewModel (poiType, circularPoint, circularRadius,
 * points), while the activity only holds the map objects drawn from it, which the switch and
 * remove methods discard and redraw. onCreate fills the view model from saved state, from an
 * intent extra in edit mode, or from the device's last location; onMapReady then draws the current
 * type and wires the buttons. Map clicks and marker drags update the view model and the drawing
 * together.
 */
package info.obvobex.lib.pois.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.NumberPicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.ViewModelFactory
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiImage
import info.obvobex.mapskit.MapsKitModule
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.synthetic.main.activity_create_or_edit_poi.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

/**
 * Returns the smallest bounds containing every point, or null for an empty list, because
 * LatLngBounds.Builder.build throws when nothing was included.
 */
fun List<LatLng>.bounds(): LatLngBounds? {
    if (isEmpty()) {
        return null
    }
    var builder = LatLngBounds.Builder()
    for (latLng in this) {
        builder = builder.include(latLng)
    }
    return builder.build()
}

// Maps a diameter to a map zoom level, clamped to the range 1..21
fun diameterToZoom(diameter: Double): Float {
    // Example: an argument of 1000 gives scaledDiameter 1 and ln(1) = 0, so the zoom is 14.5; each
    // doubling lowers it by one level, so 2000 gives 13.5 and 500 gives 15.5.
    val scaledDiameter = diameter/1000
    // ln(x) / ln(2) is the base-2 logarithm, because each map zoom level halves the distance shown
    // across the screen.
    val zoomLevel = 14.5 - ln(scaledDiameter) / ln(2.0)
    // An argument of 0 makes ln return negative infinity, so zoomLevel is positive infinity and is
    // clamped to 21.
    return min(21.0, max(1.0, zoomLevel)).toFloat()
}

/**
 * The activity is its own map listener: onMapReady stores the map, onMapClick adds a vertex or
 * moves the circle, and the drag callbacks reshape the polygon.
 */
class CreateOrEditPoiActivity : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {

    companion object {
        /**
         * Applied to every vertex marker in createMarker; the drag callbacks below fire only for
         * draggable markers.
         */
        const val ENABLE_MARKERS_DRAGGING = true
        /**
         * Used both as the intent extra for edit mode and as the saved-state key for the current
         * shape.
         */
        const val EXTRA_POI = "extra_poi"
        const val IS_EDIT_MODE = "is_edit"
        const val IMAGES = "images"
        const val PICK_CONTACT_REQUEST = 0
        const val REQUEST_POI_GROUP = 4
        const val EXTRA_POI_GROUP = "extra_poi_group"
        const val REQUEST_READ_CONTACTS = 3
        /**
         * Circle stroke width, which the Maps API reads in screen pixels.
         */
        private const val STROKE_WIDTH = 3
        /**
         * Center used when no device location is available or location permission is missing.
         */
        private val HOME_LOCATION = LatLng(14.641875, -90.513662)

        /**
         * Starts the activity without EXTRA_POI, so onCreate takes the create-mode branch.
         */
        fun startForResult(context: Activity, requestCode: Int) {
            context.startActivityForResult<CreateOrEditPoiActivity>(requestCode)
        }
    }

    /**
     * Step in meters for the radius up and down buttons.
     */
    private val radiusDif = 10
    private lateinit var mapsKitModule: MapsKitModule
    private lateinit var poisModule: PoisModule
    private lateinit var viewModel: CreateOrEditPoiViewModel
    /**
     * The map objects currently drawn for each type; null or empty while that type isn't shown.
     * removeCircular and removePolygonal reset them.
     */
    private var circularGeofence: Circle? = null
    /**
     * Kept in the same order as viewModel.points, because both drawMarkers and addPolygonPoint
     * append a marker alongside each point, and the drag callbacks rebuild the vertex list from
     * these markers in that order.
     */
    private var polygonMarkers = arrayListOf<Marker>()
    private var polygonalPath: Polyline? = null
    private var closedPolygon: Polygon? = null
    /**
     * Set only in onMapReady; every drawing method and the button listeners wired there depend on
     * it.
     */
    private lateinit var map: GoogleMap

    /**
     * The application object has to implement both interfaces; otherwise this throws before any
     * view is built.
     */
    private fun initModules() {
        if (applicationContext is PoisModule) {
            poisModule = applicationContext as PoisModule
        } else {
            throw IllegalArgumentException("Must implement ${PoisModule::class.simpleName} in your application class")
        }

        if (applicationContext is MapsKitModule) {
            mapsKitModule = applicationContext as MapsKitModule
        } else {
            throw IllegalArgumentException("Must implement ${MapsKitModule::class.simpleName} in your application class")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initModules()
        val factory = ViewModelFactory(application as PoisModule)
        viewModel =
                ViewModelProvider(this, factory).get(CreateOrEditPoiViewModel::class.java)

        // Must precede the synthetic view references (toolbar, tabs) used below.
        setContentView(R.layout.activity_create_or_edit_poi)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Two untitled tabs: index 0 is selected for the circle and index 1 for the polygon by the
        // switch methods.
        tabs.addTab(tabs.newTab())
        tabs.addTab(tabs.newTab())

        val mapFragment = (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
        // onMapReady receives the map once it is ready; all drawing waits for it.
        mapFragment.getMapAsync(this)

        val extras = intent.extras
        // Saved state is checked first, so after a rotation the edited shape is kept rather than
        // reloaded from the original intent extra.
        when {
            savedInstanceState != null && savedInstanceState.containsKey(EXTRA_POI) -> {
                val poi: Poi = savedInstanceState.getParcelable(EXTRA_POI)!!
                viewModel.setStateFromPoi(poi)
                // A missing image list gives an empty set.
                val savedImages: MutableSet<PoiImage>? = savedInstanceState.getParcelableArrayList<PoiImage>(IMAGES)?.toMutableSet()
                viewModel.images = savedImages ?: mutableSetOf()
                viewModel.isEditMode = savedInstanceState.getBoolean(IS_EDIT_MODE)
                if (viewModel.isEditMode) toolbar.setTitle(R.string.edit_poi)
            }
            // An intent extra with a Poi opens an existing POI in edit mode, and its images are
            // loaded separately.
            extras != null && extras.containsKey(EXTRA_POI) -> {
                val poi: Poi = extras.getParcelable(EXTRA_POI)!!
                toolbar.setTitle(R.string.edit_poi)
                viewModel.isEditMode = true
                viewModel.setStateFromPoi(poi)
                viewModel.loadImagesForPoi(viewModel.localId)
            }
            else -> viewModel.circularPoint = systemLastLocation()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_EDIT_MODE, viewModel.isEditMode)
        // The current shape is stored as a Poi from generatePoi, so the first branch in onCreate
        // can rebuild it.
        outState.putParcelable(EXTRA_POI, viewModel.generatePoi())
        outState.putParcelableArrayList(IMAGES, ArrayList(viewModel.images))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.create_or_edit_poi_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // change Action bar options at runtime
        menu?.findItem(R.id.action_next)?.isEnabled = viewModel.isValidToGoNext()
        // The refresh item, which clears the polygon, is visible only for the polygonal type.
        menu?.findItem(R.id.action_refresh)?.isVisible = viewModel.poiType == GeofenceType.POLYGONAL

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Clears the polygon's points and map objects, then returns whatever the superclass
            // returns.
            R.id.action_refresh -> {
                invalidateOptionsMenu()
                if (viewModel.poiType == GeofenceType.POLYGONAL) {
                    resetPolygonalGeofence()
                }
                super.onOptionsItemSelected(item)
            }
            R.id.action_next -> {
                showSaveDialog()
                return true
            }

            // The toolbar's up arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)

        }
    }

    private fun showSaveDialog() {
        val fragment = SavePoiFragment()
        fragment.show(supportFragmentManager, container.id, "POI_SAVE")
    }

    // maps
    override fun onMapReady(map: GoogleMap) {
        map.setOnMapClickListener(this)
        // Passing null restores the map's default marker click handling.
        map.setOnMarkerClickListener(null)
        map.setOnMarkerDragListener(this)
        map.uiSettings.isZoomControlsEnabled = true
        map.uiSettings.setAllGesturesEnabled(true)

        // The map type comes from the preference held by MapsKitModule.
        val savedMapType = mapsKitModule.getMapType()
        map.mapType = savedMapType

        // Initial zoom; the switch methods called through drawAvailableMarkers move the camera
        // again.
        map.moveCamera(CameraUpdateFactory.zoomTo(15f))
        this.map = map
        val bottomGap = saveRefPointBottomBar.height
        // Bottom padding the size of the bottom bar keeps the camera center and the map controls
        // above it.
        this.map.setPadding(0, 0, 0, bottomGap)
        // Needs this.map, assigned just above.
        drawAvailableMarkers()
        setRadiusBar()
        setupButtons()
    }

    /**
     * Redraws whichever shape type the view model currently holds.
     */
    private fun drawAvailableMarkers() {
        when (viewModel.poiType) {
            GeofenceType.CIRCULAR -> switchToCircularRefPoint()
            GeofenceType.POLYGONAL -> switchToPolygonalRefPoint()
        }
    }

    /**
     * The outline is always drawn as this polyline, 5 px wide; the filled polygon has an invisible
     * stroke.
     */
    private fun createPolyline(points: List<LatLng>): Polyline {
        val color = ContextCompat.getColor(this, R.color.theme_lightblue)
        val polyOptions = PolylineOptions()
                .addAll(points)
                .width(5f)
                .color(color)
        return map.addPolyline(polyOptions)
    }

    /**
     * The 0.5/0.5 anchor centers the vertex icon on the point instead of the default
     * bottom-center.
     */
    private fun createMarker(point: LatLng) = MarkerOptions()
            .position(point)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_vertex))
            .anchor(0.5f, 0.5f)
            .draggable(ENABLE_MARKERS_DRAGGING)


    // radius label and buttons
    private fun setRadiusBar() {
        // Tapping the label opens a number picker from 10 to 5000 meters.
        txtRadiusNumber.text = getRadiusString(viewModel.circularRadius)

        txtRadiusNumber.setOnClickListener {
            val view: View = View.inflate(this, R.layout.time_dialog_layout, null)
            val picker: NumberPicker = view.findViewById(R.id.npckrRadius)
            picker.maxValue = 5000
            picker.minValue = 10
            picker.value = viewModel.circularRadius
            picker.isFocusable = true
            picker.isFocusableInTouchMode = true
            AlertDialog.Builder(this)
                    .setView(view)
                    .setTitle(R.string.modify_radius)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        val newRadius = picker.value
                        if (newRadius >= 10) {
                            viewModel.circularRadius = newRadius
                            // The previous circle is removed first, so only one circle stays on
                            // the map.
                            removeCircular()
                            txtRadiusNumber.text = getRadiusString(viewModel.circularRadius)
                            circularGeofence = map.addCircle(CircleOptions()
                                    .center(viewModel.circularPoint)
                                    .radius(viewModel.circularRadius.toDouble())
                                    .fillColor(ContextCompat.getColor(this, R.color.lightblue_semi_transparent))
                                    .strokeColor(ContextCompat.getColor(this, R.color.theme_lightblue))
                                    .strokeWidth(STROKE_WIDTH.toFloat()))
                        } else {
                            Toast.makeText(this, R.string.radius_low_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                    .setNeutralButton(R.string.cancel, null)
                    .show()
        }
    }

    private fun getRadiusString(radius: Int): String {
        return "${getString(R.string.radius)}: $radius ${getString(R.string.meters)}"
    }

    private fun setupButtons() {
        btnRadiusUp.setOnClickListener {
            // The up button has no upper limit.
            viewModel.circularRadius = viewModel.circularRadius + radiusDif
            setNewRadius()
        }

        btnRadiusDown.setOnClickListener {
            // Keeps the radius at 10 or more: 25 becomes 15, 15 becomes 10, and 10 stays 10.
            if (viewModel.circularRadius >= 20) {
                viewModel.circularRadius = viewModel.circularRadius - radiusDif
            } else {
                viewModel.circularRadius = 10
            }
            setNewRadius()
        }
        // These two buttons switch the shape type, and each one redraws from the view model.
        btnCircular.setOnClickListener { switchToCircularRefPoint() }
        btnPolygonal.setOnClickListener { switchToPolygonalRefPoint() }
    }

    private fun setNewRadius() {
        txtRadiusNumber.text = "${resources.getString(R.string.radius)}: ${viewModel.circularRadius} ${resources.getString(R.string.meters)}"
        // removeCircular nulls the field, so the second call inside bindCircularGeofence does
        // nothing.
        removeCircular()
        bindCircularGeofence()
    }

    /**
     * Draws the circle at the view model's center and radius, replacing any circle already shown.
     */
    private fun bindCircularGeofence() {
        removeCircular()
        val circleOptions = CircleOptions().center(viewModel.circularPoint)
                .radius(viewModel.circularRadius.toDouble())
                .fillColor(ContextCompat.getColor(this, R.color.lightblue_semi_transparent))
                .strokeColor(ContextCompat.getColor(this, R.color.theme_lightblue))
                .strokeWidth(STROKE_WIDTH.toFloat())
        circularGeofence = map.addCircle(circleOptions)
    }

    // POI type Circular / Polygonal
    private fun systemLastLocation(): LatLng {
        // Without either location permission the activity finishes and the lookup below is
        // skipped, since it would throw a SecurityException.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The caller still gets a value; the activity then closes.
            finish()
            return HOME_LOCATION
        }
        // Fallback order: network fix if it beats GPS, then GPS fix, then the module's last
        // location, then HOME_LOCATION.
        var location: LatLng? = null
        try {
            val locationManager: LocationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            val locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            location = when {
                locationNetwork != null && isBetterLocation(locationNetwork, locationGPS) -> LatLng(locationNetwork.latitude, locationNetwork.longitude)
                locationGPS != null -> LatLng(locationGPS.latitude, locationGPS.longitude)
                else -> {
                    poisModule.lastLocation?.let {
                        LatLng(it.latitude, it.longitude)
                    }
                }
            }

        } catch (ex: IllegalArgumentException) {
            // unknown provider: fall back to the default location
        }
        if (location == null) {
            location = HOME_LOCATION
        }
        return location
    }

    /**
     * Prefers the network fix if there is no GPS fix, if it is more than 30 s newer (times are in
     * milliseconds, so network time 100000 against GPS time 60000 gives 40000 > 30000), or if its
     * accuracy radius in meters is smaller.
     */
    private fun isBetterLocation(coarseLocation: Location, gpsLocation: Location?): Boolean {
        return gpsLocation == null ||
                coarseLocation.time.minus(gpsLocation.time) > 30000 ||
                coarseLocation.accuracy < gpsLocation.accuracy
    }

    private fun switchToCircularRefPoint() {
        // Rebuilds the menu so that the refresh item is hidden again.
        invalidateOptionsMenu()
        tabs.getTabAt(0)?.select()
        // Switching types removes the other shape's map objects but leaves viewModel.points
        // intact, so switching back redraws the same polygon. A circle already drawn is removed
        // too, so a repeated tap does not stack a second one.
        removePolygonal()
        removeCircular()
        circularGeofence = map.addCircle(CircleOptions()
                .center(viewModel.circularPoint)
                .radius(viewModel.circularRadius.toDouble())
                .fillColor(ContextCompat.getColor(this, R.color.lightblue_semi_transparent))
                .strokeColor(ContextCompat.getColor(this, R.color.theme_lightblue))
                .strokeWidth(STROKE_WIDTH.toFloat()))
        // Example: a radius of 100 m gives diameterToZoom(100) = 14.5 + 3.32 = 17.82, and
        // getZoomLevel subtracts 1, giving 16.82.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(viewModel.circularPoint, getZoomLevel(viewModel.circularRadius)))

        // Fades in only if the radius bar is hidden, so a repeated tap does not replay the
        // animation. The bar becomes visible at the start of the fade, which starts from alpha 0.
        if (radiusLayout.visibility != View.VISIBLE) {
            val fadeInAnimation = AlphaAnimation(0f, 1f)
            fadeInAnimation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    radiusLayout.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {}

                override fun onAnimationRepeat(animation: Animation) {}
            })
            radiusLayout.startAnimation(fadeInAnimation)
        }

        txtInstructions.text = getText(R.string.circular_instructions)
        viewModel.poiType = GeofenceType.CIRCULAR
    }

    /**
     * Passes the radius as diameterToZoom's argument and zooms out one further level.
     */
    private fun getZoomLevel(radius: Int): Float {
        return diameterToZoom(radius.toDouble()) - 1
    }

    private fun switchToPolygonalRefPoint() {
        invalidateOptionsMenu()
        tabs.getTabAt(1)?.select()
        removeCircular()
        // Markers and lines already drawn are removed, since they are all drawn again below.
        removePolygonal()

        // Fades out only if the radius bar is still visible.
        if (radiusLayout.visibility == View.VISIBLE) {
            val fadeOutAnimation = AlphaAnimation(1f, 0f)
            fadeOutAnimation.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                // The view is set to GONE once the fade ends, so the fade-out itself is seen;
                // not if the circular type was picked again meanwhile.
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    if (viewModel.poiType == GeofenceType.POLYGONAL) radiusLayout.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            radiusLayout.startAnimation(fadeOutAnimation)
        }

        txtInstructions.text = getText(R.string.polygon_instructions)
        viewModel.poiType = GeofenceType.POLYGONAL

        // With existing vertices the camera is fitted to them, with 80 dp of padding on each side;
        // bounds is non-null here because the list isn't empty. Width and height are the full
        // display size, not the map view's size.
        if (viewModel.points.isNotEmpty()) {
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels
            val polygonBounds = viewModel.points.bounds()
            val bottomGap = dip(80)
            if (polygonBounds != null) map.moveCamera(CameraUpdateFactory.newLatLngBounds(polygonBounds, width, height, bottomGap))
        } else {
            // With no vertices the camera frames the circle's area, the same way as in circle
            // mode.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(viewModel.circularPoint, getZoomLevel(viewModel.circularRadius)))
        }

        // Redraws entirely from viewModel.points, markers first, then the outline and fill.
        drawMarkers(viewModel.points)
        drawPolygon(viewModel.points)
    }

    /**
     * A null result from addMarker is skipped rather than stored.
     */
    private fun drawMarkers(points: List<LatLng>) {
        points.forEach { point ->
            val marker = map.addMarker(createMarker(point))
            if (marker != null) {
                polygonMarkers.add(marker)
            }
        }

    }

    private fun removeCircular() {
        circularGeofence?.remove()
        circularGeofence = null
    }

    // Create POI functions
    private fun resetPolygonalGeofence() {
        // The points are cleared from the view model as well as from the map; nothing is drawn
        // again until the next tap.
        viewModel.points.clear()
        removePolygonal()
    }

    private fun removePolygonal() {
        closedPolygon?.remove()
        closedPolygon = null
        polygonalPath?.remove()
        polygonalPath = null
        for (marker: Marker in polygonMarkers) marker.remove()
        // Clearing the list after removing the markers keeps polygonMarkers in step with the map.
        polygonMarkers.clear()
    }

    /**
     * In polygon mode a tap adds a vertex; in circle mode it moves the center and keeps the
     * radius.
     */
    override fun onMapClick(latLng: LatLng) {
        if (viewModel.poiType == GeofenceType.POLYGONAL) {
            addPolygonPoint(latLng)
        } else if (viewModel.poiType == GeofenceType.CIRCULAR) {
            viewModel.circularPoint = latLng
            bindCircularGeofence()
        }
    }

    /**
     * Adds the marker, stores the point, refreshes the menu because Next may now be valid, and
     * then redraws the outline.
     */
    private fun addPolygonPoint(latLng: LatLng) {
        val marker = map.addMarker(createMarker(latLng))
        if (marker != null) {
            polygonMarkers.add(marker)
        }
        viewModel.points.add(latLng)
        invalidateOptionsMenu()
        drawPolygon(viewModel.points)
    }

    /**
     * Closes the ring by repeating the first vertex once there are 3 or more: 2 vertices give an
     * open line with no fill, while 3 vertices give A, B, C, A, four points, which is more than 3,
     * so a filled triangle is drawn. With fill false only the outline is drawn.
     */
    private fun drawPolygon(vertices: List<LatLng>, fill: Boolean = true) {
        val closedPoints = ArrayList<LatLng>()
        closedPoints.addAll(vertices)

        if (vertices.size >= 3) {
            closedPoints.add(vertices[0])
        }

        // The previous fill is removed on every call, so at most one fill is shown.
        closedPolygon?.remove()
        if (fill && closedPoints.size > 3) {
            closedPolygon = createPolygon(closedPoints)
        }

        // The polyline is created once and then reused, with its points replaced on each call.
        if (polygonalPath == null) {
            polygonalPath = createPolyline(closedPoints)
        } else {
            polygonalPath?.points = closedPoints
        }
    }

    private fun createPolygon(closedPoints: ArrayList<LatLng>): Polygon {
        val polygonFillColor = ContextCompat.getColor(this, R.color.lightblue_semi_transparent)
        // Same RGB as the fill but with alpha 0, so the polygon has no visible stroke; the
        // polyline draws the outline.
        val polygonStrokeColor = Color.argb(0x00, Color.red(polygonFillColor), Color.green(polygonFillColor), Color.blue(polygonFillColor))

        val polygonOptions = PolygonOptions()
                .addAll(closedPoints)
                .fillColor(polygonFillColor)
                .strokeColor(polygonStrokeColor)

        return map.addPolygon(polygonOptions)
    }

    override fun onMarkerDragStart(marker: Marker) {
        // While a drag is in progress the outline follows the marker positions, unfilled, and
        // viewModel.points is left unchanged.
        drawPolygon(polygonMarkers.map { it.position }, fill = false)
    }

    override fun onMarkerDrag(marker: Marker) {
        drawPolygon(polygonMarkers.map { it.position }, fill = false)
    }

    override fun onMarkerDragEnd(marker: Marker) {
        val vertices = polygonMarkers.map { it.position }
        // On release the filled shape is redrawn, and the marker positions are copied to
        // viewModel.points, so the shape that gets saved matches what is shown.
        drawPolygon(vertices)
        viewModel.points = vertices.toMutableList()
    }
}
