/*
 * Seeds five round stations around a fixed point and sets a GPS last known location at that point,
 * then opens the picker from the refuel form's location row. The tests read the rows the picker's
 * RecyclerViews show and move the picker's lifecycle through its parent fragment manager. They
 * check ordering and distance labels, search, a polygon lot, and that location updates and
 * permission requests do not start when the picker is paused or has been refused.
 */
package info.obvobex.fuelapp

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.db.getAppDB
import info.obvobex.fuelapp.db.entities.Poi
import info.obvobex.lib.pois.ui.SelectPoiFragment
import info.obvobex.lib.refuels.ui.RefuelFormActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The gas station picker behind the form's location row, fed by the POIs in the local
 * database and the host's last known location.
 */
class SelectPoiTest : AppTest() {
    private val here = LatLng(25.6866, -100.3161)

    private fun poi(id: Long, name: String, meters: Double, heading: Double, radius: Double) =
        SphericalUtil.computeOffset(here, meters, heading).let {
            // The area is π·r², the value a round station of this radius has, and calculateBounds
            // derives the box from the position and radius.
            Poi(id, name, it.latitude, it.longitude, radius, 1, 0, "", Math.PI * radius * radius, 0.0, 0.0, 0.0, 0.0)
                .apply { calculateBounds() }
        }

    @Before
    fun stationsAroundTheDriver() {
        offMain {
            // Small (20 m north, radius 50) and Big (centered, radius 300) hold the point. Near
            // and Next lie 184.75 m and 198.75 m away with radius 50, so their edges are 134.75 m
            // and 148.75 m off. Far is 1100 m north.
            RoomDB.getInstance(app).poiDao().insert(listOf(
                poi(1, "Station Big", 0.0, 0.0, 300.0),
                poi(2, "Station Next", 198.75, 225.0, 50.0),
                poi(3, "Station Small", 20.0, 0.0, 50.0),
                poi(4, "Station Far", 1100.0, 0.0, 50.0),
                poi(5, "Station Near", 184.75, 45.0, 50.0)))
        }
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = here.latitude; longitude = here.longitude; accuracy = 5f; time = System.currentTimeMillis()
        }
        // The picker reads this fix as the driver's last known location.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    private fun RefuelFormActivity.openPicker(): SelectPoiFragment {
        rowOf(R.id.txtLocationValue).performClick()
        // Idles so the fragment transaction commits before the fragment is looked up by tag.
        runMainLooper()
        return supportFragmentManager.findFragmentByTag("select_poi_fragment") as SelectPoiFragment
    }

    /** Pauses ([Lifecycle.State.STARTED]) or resumes the picker, as its host going to the background and back does. */
    private fun SelectPoiFragment.moveTo(state: Lifecycle.State) =
        parentFragmentManager.beginTransaction().setMaxLifecycle(this, state).commitNow()

    /** The rows [list] shows: each row's title and, where shown, its distance. */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" / ") }

    @Test
    fun pickerListsStationsAroundTheLocationNearestFirstAndThePickFillsTheForm() {
        signedIn()
        val main = vehicleList()
        val form = main.openForm()
        val picker = form.openPicker()
        val list = picker.requireView().findViewById<RecyclerView>(R.id.suggestionsRecyclerView)
        waitUntil { list.childCount > 0 }
        // Stations holding the point come first, with no distance and the smaller area first
        // (Small before Big). The empty string is a row with no text. The nearby stations follow,
        // each with the distance to its edge cut to whole meters: 184.75 − 50 gives 134 m, and
        // 198.75 − 50 gives 148 m.
        assertEquals(listOf("Station Small", "Station Big", "", "Station Near / Distance: 134 m", "Station Next / Distance: 148 m"), rows(list))
        // Child 3 is Station Near.
        list.getChildAt(3).performClick()
        runMainLooper()
        assertEquals("Station Near", form.shownText(R.id.txtLocationValue))
        form.fill()
        form.saveTo(main)
        // Until the upload has also reached the timeline store, so no work of this test outlives it.
        waitUntil { server.refuels.isNotEmpty() && getAppDB(app).allRefuels().isNotEmpty() }
        // Station Near's id, 5, reaches the server as poi_id.
        assertEquals(5L, JSONObject(server.refuels.single()).getLong("poi_id"))
    }

    @Test
    fun searchFindsStationsByName() {
        signedIn()
        val picker = vehicleList().openForm().openPicker()
        val search = picker.requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("Far", false)
        // Moves the main looper's clock on by half a second before the results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val results = picker.requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        waitUntil { results.childCount > 0 }
        // Far's edge is 1050 m away, which is shown as 1 km.
        assertEquals(listOf("Station Far / Distance: 1 km"), rows(results))
    }

    @Test
    fun aLotWhoseCornersHaveASpaceAfterEachCommaHoldsTheDriver() {
        // Corners 283 m out on the four diagonals make a square about 400 m on each side, which is
        // the 160000 m² area passed below; the string puts a space after each comma.
        val corners = listOf(45.0, 135.0, 225.0, 315.0, 45.0).map { SphericalUtil.computeOffset(here, 283.0, it) }
            .joinToString(", ", "POLYGON((", "))") { "${it.longitude} ${it.latitude}" }
        offMain {
            RoomDB.getInstance(app).poiDao().insert(listOf(
                Poi(6, "Station Lot", here.latitude, here.longitude, 10.0, 0, 0, corners, 160000.0, 0.0, 0.0, 0.0, 0.0).apply { calculateBounds() }))
        }
        signedIn()
        val list = vehicleList().openForm().openPicker().requireView().findViewById<RecyclerView>(R.id.suggestionsRecyclerView)
        waitUntil { list.childCount > 0 }
        // The lot's area of 160000 falls between Small's (about 7854) and Big's (about 282743), so
        // the lot is listed between them.
        assertEquals(listOf("Station Small", "Station Lot", "Station Big"), rows(list).take(3))
    }

    @Test
    fun aPickerPausedBeforeItsLiveLocationStartsTakesNoUpdates() {
        signedIn()
        val picker = vehicleList().openForm().openPicker()
        picker.moveTo(Lifecycle.State.STARTED)
        // 31 seconds of looper time pass while the picker is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // No location listener was registered.
        assertEquals(emptyList<Any>(), shadowOf(app.getSystemService(LocationManager::class.java)).locationUpdateListeners)
    }

    @Test
    fun aRefusedLocationIsNotAskedForAgainOnResume() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        signedIn()
        val form = vehicleList().openForm()
        val picker = form.openPicker()
        val asked = shadowOf(form).lastRequestedPermission
        // With the permission denied, opening the picker asks the host for fine location.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        // The user refuses: the host's permission screen closes and the picker resumes.
        picker.moveTo(Lifecycle.State.STARTED)
        picker.moveTo(Lifecycle.State.RESUMED)
        // It is the same request object, so resuming did not ask again.
        assertSame(asked, shadowOf(form).lastRequestedPermission)
    }
}
