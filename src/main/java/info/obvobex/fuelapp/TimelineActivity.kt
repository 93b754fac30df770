/*
 * Shows the refuel history as a list, pairing rows from the local database with the vehicle list
 * held on the app object, and shows an empty layout when either is missing. On creation it cleans
 * the database, then either fetches vehicles over the API inside a main-thread coroutine scope or
 * builds the list at once. A swipe refresh repeats that choice. The scope's job is cancelled in
 * onDestroy, so a pending fetch is cancelled along with the screen. A toolbar search field filters
 * the adapter as its text changes, and tapping a row converts it to a library Refuel and opens
 * EntryActivity with it.
 */
package info.obvobex.fuelapp

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import info.obvobex.fuelapp.adapters.TimelineItemAdapter
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.databinding.ActivityTimelineBinding
import info.obvobex.fuelapp.db.getAppDB
import info.obvobex.fuelapp.model.RefuelFormDB
import info.obvobex.lib.refuels.models.Refuel
import info.obvobex.lib.refuels.ui.EntryActivity
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

class TimelineActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTimelineBinding
    /**
     * Parent job of every coroutine launched from vehicleListScope; cancelling it cancels them
     * all.
     */
    private val vehicleListTask: CompletableJob = Job()
    private val vehicleListScope = CoroutineScope(Dispatchers.Main + vehicleListTask)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTimelineBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        getAppDB(this).clean()
        tryToPopulateList()

        binding.swipeRefreshLayout.setOnRefreshListener {
            tryToPopulateList()
        }
    }

    override fun onDestroy() {
        vehicleListTask.cancel()
        super.onDestroy()
    }

    private fun tryToPopulateList() {
        // Only a null list triggers a fetch here. A non-null empty list goes straight to
        // populateList, which then shows the empty layout.
        if (FuelApp.app.vehicles == null) {
            fetchVehicleList()
        } else {
            populateList()
        }
    }

    private fun fetchVehicleList() {
        vehicleListScope.launch {
            // Checked again inside the coroutine, so an empty list is also fetched, and a list
            // filled in the meantime skips the API call.
            if (FuelApp.app.vehicles.isNullOrEmpty()) {
                val app = FuelApp.app
                // The API call runs on the IO dispatcher; execution resumes on Main, so the
                // assignment and the view updates below run on the UI thread.
                val vehicles = withContext(Dispatchers.IO) {
                    FuelApp.app.api.vehicleList()
                }

                app.vehicles = vehicles
            }

            populateList()
            binding.swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun populateList() {
        val vehicles = FuelApp.app.vehicles
        val rowCount = getAppDB(this).countRefuels()

        // Both conditions are needed: 5 refuel rows with a null or empty vehicle list still show
        // the empty layout, and so does a vehicle list with 0 rows.
        if (rowCount > 0 && !vehicles.isNullOrEmpty()) {
            binding.emptyLayout.visibility = View.GONE
            binding.swipeRefreshLayout.visibility = View.VISIBLE

            // A new adapter is built on every populate, so a filter applied to the previous
            // adapter does not carry over.
            binding.listView.adapter = TimelineItemAdapter(vehicles, getAppDB(this).allRefuels())
            binding.listView.setOnItemClickListener { _, _, position, _ ->
                val item = binding.listView.adapter.getItem(position) as RefuelFormDB
                startActivity<EntryActivity>("extra_refuel" to item.toLibRefuel())
            }
        } else {
            binding.swipeRefreshLayout.visibility = View.GONE
            binding.emptyLayout.visibility = View.VISIBLE
        }

        // Runs on both branches and ends the spinner of a user-started swipe refresh.
        binding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Closes this screen and returns to whatever started it; the View parameter lets it serve as a
     * click handler.
     */
    fun clickedGoToMainView(view: View) {
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.timeline_menu, menu)
        val searchEntry = menu.findItem(R.id.action_search).actionView as SearchView
        searchEntry.setIconifiedByDefault(true)
        searchEntry.setQueryHint(getString(R.string.filter_timeline))
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val searchItem = menu?.findItem(R.id.action_search)
        val searchEntry = searchItem?.actionView as SearchView?

        searchEntry?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // hide keyboard
                hideKeyboard()
                // Returning false leaves the SearchView free to also run its default submit
                // handling.
                return false
            }

            override fun onQueryTextChange(filterText: String): Boolean {
                // the list has no adapter while the empty layout is shown
                val adapter = binding.listView.adapter as? TimelineItemAdapter ?: return true

                // Clearing the field removes the filter instead of filtering by it.
                if (!TextUtils.isEmpty(filterText)) {
                    adapter.filter.filter(filterText)
                } else {
                    adapter.removeFilter()
                }

                return true
            }
        })

        return super.onPrepareOptionsMenu(menu)
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // currentFocus may be null, and then a null window token is passed.
        imm.hideSoftInputFromWindow(this.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Event Handling for Individual menu item selected
     * Identifier single item event management
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            // The up arrow enabled in onCreate acts like Back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}

/**
 * Copies a database refuel into the library model field by field, in the constructor's order; a
 * null receiptId is replaced by an empty string.
 */
internal fun RefuelFormDB.toLibRefuel(): Refuel {
    return Refuel(
            this.id,
            this.vehicle_id,
            this.vehicle_name,
            this.licensePlate,
            this.total,
            this.liters,
            this.poi_id,
            this.gasStationName,
            this.fuelType,
            this.receiptId ?: "",
            this.odometer,
            this.notes,
            this.timestamp,
            this.app)
}
