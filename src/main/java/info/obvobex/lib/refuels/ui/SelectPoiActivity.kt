/*
 * Lets the user pick a point of interest, either from places around the device's current location
 * or by typing part of a name, and returns the choice to the caller. The result starts as
 * cancelled, and a text watcher switches between the nearby layout and the search layout. When
 * location permission is held, fused location updates feed each better fix into a background
 * nearby lookup. Both the search path and the nearby path fill the shared poiGroups list once,
 * under poiGroupsLock on the IO dispatcher, and then bind a POIAdapter on the main thread. Tapping
 * an item sets RESULT_OK with "poi_id" and "poi_name" extras and finishes the activity.
 */
package info.obvobex.lib.refuels.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.refuels.R

import kotlinx.android.synthetic.main.activity_select_poi.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.jetbrains.anko.alert

class SelectPoiActivity : AppCompatActivity() {

    /**
     * Set in onCreate before checkPermissions runs, so every later location call finds it
     * initialized.
     */
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * The last fix accepted by isBetterLocation. While it is null, the first fix is always
     * accepted.
     */
    private var mLastLocation: Location? = null

    /**
     * Each scope runs on the main dispatcher under its own Job, so cancelling that Job in
     * onDestroy cancels every coroutine launched in the scope.
     */
    private val poisNearbyTask = Job()
    private val poisNearbyScope = CoroutineScope(Dispatchers.Main + poisNearbyTask)
    private val searchPoisByNameTask = Job()
    private val searchPoisByNameScope = CoroutineScope(Dispatchers.Main + searchPoisByNameTask)

    /**
     * A cache shared by both paths and filled by whichever runs first. Adapters receive this same
     * list through the result pairs.
     */
    internal val poiGroups = ArrayList<PoiGroup>()
    private val poiGroupsLock = Mutex()
    /**
     * Holds the most recent search coroutine so the next keystroke can cancel it.
     */
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_poi)

        // Starting with RESULT_CANCELED means leaving without tapping an item reports a cancel to
        // the caller.
        setResult(Activity.RESULT_CANCELED)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any non-empty text runs a search. Clearing the field hides the search progress
                // and brings the nearby layout back.
                if (s.toString().isNotEmpty()) {
                    searchPoisByName(s.toString())
                } else {
                    progressBar.visibility = ProgressBar.INVISIBLE
                    nearByLayout.visibility = RelativeLayout.VISIBLE
                    searchLayout.visibility = RelativeLayout.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // The nearby spinner is hidden here, and onResume shows it again only when permission is
        // already held.
        progressNearBy.visibility = ProgressBar.GONE

        checkPermissions()
    }

    private fun checkPermissions() {
        if (hasPermissions()) {
            startLocationUpdates()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            alert {
                titleResource = R.string.location_permission_reason_title
                messageResource = R.string.location_permission_reason_message

                positiveButton(android.R.string.ok) {
                    requestLocationPermission()
                }

            }.show()
        } else {
            // Without a rationale, the not-granted text with its settings link is shown, and
            // permission is still requested.
            txtLocationPermissionNotGranted.visibility = TextView.VISIBLE

            setUpClickableText()

            requestLocationPermission()
        }
    }

    private fun requestLocationPermission() {
        // The request code lets onRequestPermissionsResult recognize the answer to this request.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            LOCATION_PERMISSION_REQUEST
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST -> {
                // grantResults can be empty if the request is interrupted. Only index 0 is checked
                // because only one permission is requested.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates()
                }
            }
        }
    }

    private fun searchPoisByName(constraint: String) {
        nearByLayout.visibility = RelativeLayout.GONE
        searchLayout.visibility = RelativeLayout.VISIBLE
        progressBar.visibility = ProgressBar.VISIBLE

        // Each keystroke starts a new search and cancels the one before, so the list shows the
        // matches for the latest text.
        searchJob?.cancel()
        searchJob = searchPoisByNameScope.launch {
            val possibleMatches = withContext(Dispatchers.IO) {
                // If the application does not implement PoisModule, the search yields an empty
                // list and the screen shows no matches.
                if (application !is PoisModule) {
                    return@withContext emptyList<Poi>()
                }

                val poisModule = application as PoisModule

                // The groups are loaded only the first time and then reused for every later
                // search. This list is also filled from the nearby path, and both fill it on the
                // IO dispatcher, so the fill holds a lock and happens once.
                poiGroupsLock.withLock {
                    if (poiGroups.isEmpty()) {
                        poiGroups.addAll(poisModule.poiGroupRepository.getPoiGroups())
                    }
                }

                // The typed text is wrapped in % on both sides, so "shell" is passed as "%shell%".
                poisModule.poiRepository.getPoisByHint("%${constraint}%")
            }

            // Returning from withContext checks for cancellation, so a search replaced by a newer
            // keystroke does not reach this line.
            showPlacesFound(Pair(possibleMatches, poiGroups))
        }
    }

    /**
     * Binds the search matches, or shows an error toast when given null. The spinner is hidden in
     * both cases.
     */
    private fun showPlacesFound(result: Pair<List<Poi>, List<PoiGroup>>?) {
        if (result != null) {
            val (possibleMatches, poiGroups) = result
            list.adapter = POIAdapter(possibleMatches, poiGroups)

            list.setOnItemClickListener { _, _, position, _ ->
                val selectedPOI = list.adapter.getItem(position) as Poi
                val intent = Intent()
                    .putExtra("poi_id", selectedPOI.localId)
                    .putExtra("poi_name", selectedPOI.name)

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
        }

        progressBar.visibility = ProgressBar.GONE
    }

    override fun onDestroy() {
        // Cancelling both parent jobs stops pending searches and nearby lookups so they cannot
        // touch views after destruction.
        searchPoisByNameTask.cancel()
        poisNearbyTask.cancel()

        super.onDestroy()
    }

    private fun startLocationUpdates() {
        // Requests high-accuracy fixes about every 30 s, and accepts them as often as every 5 s.
        val mLocationRequest = LocationRequest()
        mLocationRequest.interval = 30000
        mLocationRequest.fastestInterval = 5000
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // A null looper delivers callbacks on the calling thread's looper, here the main thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null)
    }

    private fun stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
    }

    private val mLocationCallback = object: LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            if (locationResult.locations != null) {
                // Fixes in one batch are checked in order. An accepted fix becomes mLastLocation,
                // so later fixes in the same batch are compared against it.
                for (location in locationResult.locations) {
                    if (isBetterLocation(location)) {
                        mLastLocation = location

                        // Every accepted fix launches its own lookup, so several can overlap, and
                        // the last one to finish sets the list.
                        poisNearby(location)

                        // Updates stop once a fix is accurate to 30 m or better. Until then, every
                        // fix that is better starts another nearby search.
                        if (location.accuracy <= 30f) {
                            stopLocationUpdates()
                        }
                    }
                }
            }
        }
    }

    private fun poisNearby(location: Location) {
        poisNearbyScope.launch {
            val result = withContext(Dispatchers.IO) {
                getPossiblePlaces(location)
            }

            showPlacesNearBy(result)
        }
    }

    /**
     * An empty result only shows the no-places message. The list's visibility is left as it was.
     */
    private fun showPlacesNearBy(result: Pair<ArrayList<Poi>, ArrayList<PoiGroup>>) {
        progressNearBy.visibility = ProgressBar.GONE

        val (poisNearby, poiGroups) = result
        if (poisNearby.isNotEmpty()) {
            listNearBy.visibility = ListView.VISIBLE
            txtNoNearByPOIs.visibility = TextView.GONE
            listNearBy.adapter = POIAdapter(poisNearby, poiGroups)

            listNearBy.setOnItemClickListener { _, _, position, _ ->
                val selectedPOI = listNearBy.adapter.getItem(position) as Poi
                val intent = Intent()
                    .putExtra("poi_id", selectedPOI.localId)
                    .putExtra("poi_name", selectedPOI.name)

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            txtNoNearByPOIs.visibility = TextView.VISIBLE
        }
    }

    /**
     * A null location returns an empty list together with poiGroups as it stands, which may still
     * be empty.
     */
    internal suspend fun getPossiblePlaces(location: Location?): Pair<ArrayList<Poi>, ArrayList<PoiGroup>> {
        val possiblePlaces = arrayListOf<Poi>()
        if (location == null) {
            return Pair(possiblePlaces, poiGroups)
        }

        val possiblePlacesBasedOnLocation = if (application !is PoisModule) {
            emptyList<Poi>()
        } else {
            val poisModule = application as PoisModule
            val poiGroupRepository = poisModule.poiGroupRepository

            poiGroupsLock.withLock {
                if (poiGroups.isEmpty()) {
                    poiGroups.addAll(poiGroupRepository.getPoiGroups())
                }
            }

            // The repository returns the points whose bounds contain the coordinates of the fix.
            poisModule.poiRepository.getPoisWhichBoundsContainLocation(
                location.latitude,
                location.longitude
            )
        }

        if (possiblePlacesBasedOnLocation.isNotEmpty()) {
            // Sorts nearest first by the straight-line distance in metres from
            // Location.distanceBetween, so a place 120 m away comes before one 450 m away. Both
            // distances are recomputed for every comparison.
            possiblePlaces.addAll(possiblePlacesBasedOnLocation.sortedWith(Comparator { poi1, poi2 ->
                val distance1 = FloatArray(1)
                Location.distanceBetween(
                    location.latitude,
                    location.longitude,
                    poi1.latitude,
                    poi1.longitude,
                    distance1
                )

                val distance2 = FloatArray(1)
                Location.distanceBetween(
                    location.latitude,
                    location.longitude,
                    poi2.latitude,
                    poi2.longitude,
                    distance2
                )

                java.lang.Float.compare(distance1[0], distance2[0])
            }))
        }

        return Pair(possiblePlaces, poiGroups)
    }

    /**
     * A fix is accepted when there is no previous one, when it is over 60000 ms newer, or when its
     * accuracy radius is no larger. With a previous fix at 50 m, a new 40 m fix 10 s later is
     * accepted. A 60 m fix 10 s later is rejected, but a 60 m fix 70 s later is accepted.
     */
    private fun isBetterLocation(location: Location?): Boolean {
        if (location == null) {
            return false
        }

        if (mLastLocation == null) {
            return true
        }

        // More than a minute has passed from last location found.
        if (location.time - mLastLocation!!.time > 60 * 1000) {
            return true
        }

        return location.accuracy <= mLastLocation!!.accuracy
    }

    override fun onResume() {
        super.onResume()

        // onPause stops updates, so they are restarted here. This also starts them after the user
        // grants permission in settings and returns.
        if (hasPermissions()) {
            listNearBy.visibility = ListView.GONE
            txtLocationPermissionNotGranted.visibility = TextView.GONE
            progressNearBy.visibility = ProgressBar.VISIBLE

            startLocationUpdates()
        } else {
            progressNearBy.visibility = ProgressBar.GONE
            txtLocationPermissionNotGranted.visibility = TextView.VISIBLE

            setUpClickableText()
        }
    }

    private fun hasPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun setUpClickableText() {
        // The clickable span runs from after the last space to the end, so only the final word
        // opens the app's settings page. If the text has no space, lastIndexOf gives -1 and the
        // whole text becomes the link.
        val ss = SpannableString(txtLocationPermissionNotGranted.text)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(
                    Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", packageName, null))
                )
            }
        }

        ss.setSpan(clickableSpan, ss.lastIndexOf(" ") + 1, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        txtLocationPermissionNotGranted.text = ss
        // Without LinkMovementMethod, taps on the span are not delivered to onClick.
        txtLocationPermissionNotGranted.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onPause() {
        super.onPause()

        // Stops location work while the activity is not in the foreground. onResume starts it
        // again.
        stopLocationUpdates()
    }

    companion object {
        const val EXTRA_POI_GROUPS = "extra_poi_groups"

        /**
         * Passed to requestPermissions and matched in onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST = 1
    }

}
