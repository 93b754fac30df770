/*
 * Shows the user's fuel-using vehicles in a searchable, pull-to-refresh list and turns a tap on
 * one into a refuel form whose result is saved locally and queued for upload. onCreate schedules
 * the POI download and calls refreshList, which fetches vehicles off the main thread and passes
 * them through showData to setUpList. setUpList installs a fresh VehicleListAdapter and keeps the
 * list in FuelApp.app.vehicles, which onSaveInstanceState saves for onRestoreInstanceState to
 * rebuild. The search listener, the timeline action and item clicks all read that adapter, so they
 * rely on setUpList having run. onActivityResult hands the returned Refuel to storeRefuel, which
 * inserts it into Room and then schedules its upload by row id.
 */
package info.obvobex.fuelapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import info.obvobex.fuelapp.adapters.VehicleListAdapter
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.databinding.ActivityMainBinding
import info.obvobex.fuelapp.db.DownloadPoisWorker
import info.obvobex.fuelapp.db.RefuelsUploadWorker
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.db.entities.toRefuelEntity
import info.obvobex.fuelapp.fragments.HelpDialog
import info.obvobex.fuelapp.model.Vehicle
import info.obvobex.lib.refuels.models.Refuel
import info.obvobex.lib.refuels.models.Vehicle as RefuelVehicle
import info.obvobex.lib.refuels.ui.RefuelFormActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class MainActivity : AppCompatActivity(), AdapterView.OnItemClickListener {

    private lateinit var binding: ActivityMainBinding

    private var searchView: SearchView? = null
    /**
     * Runs refuel saves on the main dispatcher; it is separate from refreshListScope, so
     * cancelling the refresh in onDestroy does not stop a save that is in progress.
     */
    private val refuelScope = MainScope()
    /**
     * Parent job of refreshListScope; onDestroy cancels it so a pending vehicle fetch does not go
     * on to update views after the activity is destroyed.
     */
    private val refreshListTask = Job()
    private val refreshListScope = CoroutineScope(Dispatchers.Main + refreshListTask)

    companion object {
        // Matched in onActivityResult to tell results of the refuel form apart from any other
        // result.
        private const val REQUEST_REFUEL_ACTIVITY = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.colorAccent)
        )
        // dip turns 100 dp into pixels for this screen's density, so the pull needed to refresh is
        // the same physical length on every device.
        binding.swipeRefreshLayout.setDistanceToTriggerSync(dip(100f))
        binding.swipeRefreshLayout.setOnRefreshListener { refreshList() }
        DownloadPoisWorker.schedulePoisDownload()
        refreshList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.vehicles_menu, menu)
        // onPrepareOptionsMenu attaches the query listener after this runs, so searchView has to
        // be assigned here first.
        searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView?.setIconifiedByDefault(true)
        searchView?.queryHint = getString(R.string.vehicle_or_plate)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The listener is set again each time the menu is prepared, replacing the earlier one, so
        // at most one listener is attached at a time.
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                hideKeyboard()
                // Returning false leaves SearchView's default submit handling in place after the
                // keyboard is hidden.
                return false
            }

            override fun onQueryTextChange(filterText: String): Boolean {
                val adapter = binding.listView.adapter as VehicleListAdapter
                // An empty query restores the full list through removeFilter instead of filtering
                // with empty text.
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_help -> {
                HelpDialog.newInstance()
                    .show(supportFragmentManager, "help_dialog_fragment")
                return true
            }
            R.id.action_settings -> {
                startActivity<SettingsActivity>()
                // The settings screen is started, then the result from super is returned.
                super.onOptionsItemSelected(item)
            }
            R.id.action_timeline -> {
                val adapter = binding.listView.adapter as VehicleListAdapter
                startActivity<TimelineActivity>(
                        "vehicles" to adapter.vehicles
                )
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS hides the keyboard only if it was not shown explicitly.
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onBackPressed() {
        // While the search box is expanded, back collapses it; only when it is already collapsed
        // does back leave the activity.
        if (searchView?.isIconified == true) {
            super.onBackPressed()
        } else {
            searchView?.isIconified = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved while the shared list is null, so the restore step then finds no copy.
        FuelApp.app.vehicles?.let {
            outState.putParcelableArrayList("vehicles", ArrayList(it))
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Rebuilds the list from the copy saved in onSaveInstanceState, so rotating the screen
        // needs no new network call; with no copy (the list had not loaded), onCreate's refresh fills it.
        val vehicles = savedInstanceState.getParcelableArrayList<Vehicle>("vehicles") ?: return
        setUpList(vehicles)
    }

    private fun refreshList() {
        binding.swipeRefreshLayout.isRefreshing = true
        // Collapsing the search box here means no stale query stays visible over the new adapter
        // that setUpList installs, since a new adapter drops any filter.
        searchView?.isIconified = true
        refreshListScope.launch {
            val vehicles = withContext(Dispatchers.IO) {
                // The network call runs on the IO dispatcher and keeps only vehicles whose
                // usesFuel is true; the result is then shown back on the main dispatcher.
                FuelApp.app.api.vehicleList().filter { it.usesFuel() }
            }
            showData(vehicles)
        }
    }

    override fun onDestroy() {
        refreshListTask.cancel()
        super.onDestroy()
    }

    private fun showData(vehicles: List<Vehicle>?) {

        if (vehicles != null) {
            setUpList(vehicles)
        } else {
            goToLogin()
        }

        hideSwipeRefresh()
    }

    private fun hideSwipeRefresh() {
        // showData already runs on the main dispatcher, so runOnUiThread runs this at once rather
        // than posting it.
        runOnUiThread { binding.swipeRefreshLayout.isRefreshing = false }
    }

    private fun goToLogin() {
        val intent = intentFor<LoginActivity>()
                //following flags erase activity stack
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // finish closes this activity as well, so back from the login screen does not return to
        // the list.
        finish()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val adapter = binding.listView.adapter as VehicleListAdapter
        // position indexes the adapter's current items, which may be a filtered subset of the full
        // list.
        val vehicle = adapter.getItem(position) as Vehicle

        val refuelVehicle = vehicle.toRefuelVehicle()
        // The tapped row's vehicle layout becomes the shared element of the transition, under the
        // transition name from resources.
        val content = view.findViewById<View>(R.id.vehicleLayout)
        val transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this, content, getString(R.string.vehicle_transition)
        )

        startActivityForResult(
            RefuelFormActivity.intent(this, refuelVehicle, false),
            REQUEST_REFUEL_ACTIVITY,
            transitionOptions.toBundle()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_REFUEL_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing extra gives null here, and storeRefuel then stores nothing.
                val refuel: Refuel? = data.getParcelableExtra(
                    "extra_refuel"
                )

                storeRefuel(refuel)
                Snackbar.make(binding.toolbar, R.string.success_save, Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    private fun setUpList(vehicles: List<Vehicle>) {
        // The list is kept on the app object so onSaveInstanceState can save it across recreation.
        FuelApp.app.vehicles = vehicles
        binding.listView.adapter = VehicleListAdapter(vehicles)
        binding.listView.onItemClickListener = this
    }

    private fun storeRefuel(refuel: Refuel?) {
        if (refuel != null) {
            refuelScope.launch {
                // The insert runs on the IO dispatcher and returns the new row id; the upload is
                // scheduled only after the insert finishes, so the worker receives the id of a
                // stored row.
                val refuelId = withContext(Dispatchers.IO) {
                    RoomDB.getInstance(this@MainActivity)
                        .refuelsDao()
                        .insert(refuel.toRefuelEntity())
                }
                RefuelsUploadWorker.scheduleRefuelUpload(this@MainActivity, refuelId)
            }
        }
    }
}

/**
 * Copies the list vehicle's fields into the refuel library's Vehicle type, which
 * RefuelFormActivity takes; the fourth argument is always 1, whatever the vehicle.
 */
fun Vehicle.toRefuelVehicle(): RefuelVehicle {
    return RefuelVehicle(
        id,
        description,
        license_plate,
        1,
        picture,
        make,
        model
    )
}
