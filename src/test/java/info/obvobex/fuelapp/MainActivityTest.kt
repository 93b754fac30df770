/*
 * Checks the vehicle list under Robolectric. openList signs in, builds MainActivity and waits for
 * the adapter that the server's vehicles fill, and rows renders each position through that adapter
 * to read its texts. The tests cover which vehicles show and how their names are trimmed, the
 * served photo, and pull-to-refresh picking up a vehicle added on the server. They also cover
 * loading after recreation, search, the menu's targets and the help dialog.
 */
package info.obvobex.fuelapp

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fleetserver.FleetServer
import info.obvobex.fuelapp.adapters.VehicleListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    private fun openList(): MainActivity {
        signedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.findViewById<ListView>(R.id.listView).adapter != null }
        return main
    }

    /** Name and plate of each row as the list draws it. */
    private fun rows(main: MainActivity): List<List<String>> {
        val list = main.findViewById<ListView>(R.id.listView)
        // Each row is drawn fresh with no view to reuse, so the texts come from the adapter's
        // current data and not from whatever the ListView has laid out.
        return (0 until list.adapter.count).map { texts(list.adapter.getView(it, null, list)) }
    }

    @Test
    fun listsFuelVehiclesWithPlateAndPullToRefreshFetchesAgain() {
        val main = openList()
        // The phone (type 14) uses no fuel and is left out.
        assertEquals(listOf(listOf("Truck", "ABC-123"), listOf("Van", "XYZ-789")), rows(main))
        // The van's picture, as the server serves it, takes the letter avatar's place.
        val list = main.findViewById<ListView>(R.id.listView)
        // Position 1 is the van, following the order the first assertion checks.
        val photo = list.adapter.getView(1, null, list).findViewById<ImageView>(R.id.imgVehiclePhoto)
        waitUntil { photo.drawable is BitmapDrawable }
        // The top-left pixel matches the server's picture color, which shows the drawable is the
        // served image and not a generated avatar.
        assertEquals(FleetServer.PICTURE_COLOR, (photo.drawable as BitmapDrawable).bitmap.getPixel(0, 0))

        server.addVehicle(4, "Bus BUS-4", "BUS-4", 1, "Volvo", "B7")
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // SwipeRefreshLayout has no getter for its refresh listener, and setRefreshing does not
        // call it, so the listener is read by reflection and called the way a pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        // A third row shows only once the refetch has reached the adapter.
        waitUntil { main.findViewById<ListView>(R.id.listView).adapter.count == 3 }
        // A plate repeated in the name is cut from it.
        assertEquals(listOf("Bus", "BUS-4"), rows(main)[2])
        // The spinner is off again once the refetch is done.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun recreatedBeforeTheListLoadedStillLoadsIt() {
        signedIn()
        // The activity went away before its list came, so nothing was saved under "vehicles".
        val main = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        waitUntil { main.findViewById<ListView>(R.id.listView).adapter?.count == 2 }
    }

    @Test
    fun searchFiltersByNameOrPlate() {
        val main = openList()
        val search = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Expands the search view so that its query reaches the list.
        search.isIconified = false
        val shown = { (main.findViewById<ListView>(R.id.listView).adapter as VehicleListAdapter).filteredVehicles.map { it.description } }

        // "VAN" finds "Van" and "abc-1" finds the plate "ABC-123", so matching ignores case and
        // accepts part of a name or plate; an empty query shows every vehicle again.
        search.setQuery("VAN", false)
        // Waits rather than asserting at once, because the filtered list may change after setQuery
        // returns.
        waitUntil { shown() == listOf("Van") }
        search.setQuery("abc-1", false)
        waitUntil { shown() == listOf("Truck") }
        search.setQuery("", false)
        waitUntil { shown() == listOf("Truck", "Van") }
    }

    @Test
    fun menuOpensTimelineAndSettings() {
        val main = openList()
        shadowOf(main).clickMenuItem(R.id.action_timeline)
        assertEquals(TimelineActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        shadowOf(main).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun helpNamesTheServerAndCloses() {
        val main = openList()
        shadowOf(main).clickMenuItem(R.id.action_help)
        waitUntil { main.supportFragmentManager.findFragmentByTag("help_dialog_fragment") != null }
        val help = main.supportFragmentManager.findFragmentByTag("help_dialog_fragment") as DialogFragment
        val view = help.dialog!!.window!!.decorView
        // The help text names the test server's host and port together with the server's name.
        assertTrue(texts(view).contains("This app reports to localhost:${server.port} ($SERVER_NAME)."))

        view.findViewById<ImageView>(R.id.imgClose).performClick()
        // Comparing with != true also passes once the dialog is gone and reads as null.
        waitUntil { help.dialog?.isShowing != true }
    }
}
