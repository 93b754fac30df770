/*
 * Presents a full-screen dialog for picking a point of interest: a list of suggestions built from
 * the device location and, depending on launch arguments, a toolbar search over all points or a
 * filter over the suggestions. show() packs the options into arguments, onCreateView binds the
 * host listener, adapters and view model, and onViewCreated reads the remaining flags to set up
 * the toolbar, create button and both lists. Between onResume and onPause the fragment asks for
 * location permission and listens for fixes: a known last location fills the suggestions at once
 * and live updates start thirty seconds later, otherwise updates start right away. Queries of
 * three or more trimmed characters swap the suggestions panel for a debounced search panel. Row
 * clicks and the create button are passed back to the host through PoiSelectedListener.
 */
package info.obvobex.lib.pois.ui

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.ViewModelFactory
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.locationrepository.LocationCallback
import info.obvobex.locationrepository.LocationModule
import info.obvobex.locationrepository.LocationRepository
import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.toLocation
import info.obvobex.permissions.PermissionUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.app.Dialog
import android.content.DialogInterface
import android.location.Location

/**
 * Acts as its own click listener for both adapters, so a row in either list reaches the host
 * through onPoiClick or onAnyPlaceClick.
 */
class SelectPoiFragment : DialogFragment(), PoiListAdapter.PoiClickListener {

    /**
     * Set only when the hosting context implements PoiSelectedListener and cleared in
     * onDestroyView; every call on it uses ?. and does nothing otherwise.
     */
    private var poiSelectedListener: PoiSelectedListener? = null

    /**
     * searchAdapter feeds the search results list and suggestionsAdapter the location-based list;
     * both receive the POI groups from the view model.
     */
    private lateinit var searchAdapter: PoiListAdapter
    private lateinit var suggestionsAdapter: PoiListAdapter

    private lateinit var viewModel: SelectPoiViewModel

    /**
     * Read from arguments in onViewCreated and passed along with every suggestions update.
     */
    private var anyPlaceOptionEnabled: Boolean = false

    /**
     * Handler() binds to the looper of the thread that creates the fragment; it carries the
     * delayed search, and showSuggestions clears everything queued on it.
     */
    private val handler = Handler()

    /**
     * Fine-location permission helper configured with REQUEST_PERMISSIONS_CODE_LOCATION, the same
     * code onRequestPermissionsResult hands to handleResults.
     */
    private val permissionHandler = PermissionUtils(android.Manifest.permission.ACCESS_FINE_LOCATION).requestCode(REQUEST_PERMISSIONS_CODE_LOCATION)
    private var permissionRequested = false

    /**
     * Pending delayed start of live updates, kept so stopLocationUpdates can cancel it.
     */
    private var scheduledLocationUpdates: Job? = null

    private val locationCallback = object : LocationCallback {
        override fun onLocationChanged(location: PlainLocation) {
            if (location != null) {
                // Only fixes with an accuracy value of at most LOCATION_ACCURACY feed the
                // suggestions: 80.0 updates the list, 150.0 is ignored and the list keeps its
                // previous content.
                if (location.accuracy <= LOCATION_ACCURACY) {
                    updateSuggestions(location)
                }
            }
        }
    }

    /**
     * Resolved on first use from the application context; null when the application does not
     * implement LocationModule, and because every use goes through ?., location lookups and
     * updates are then skipped.
     */
    private val locationProvider: LocationRepository? by lazy {
        requireContext().applicationContext.let { context ->
            if (context is LocationModule) context.locationRepository
            else null
        }
    }

    // Runs the search for the latest query once typing has paused
    private val searchPoiRunnable = object : Runnable {
        // Overwritten by schedulePoiSearch before each post, so the runnable searches whatever
        // query was set last, not the one typed when it was first posted.
        var textHint: String = ""

        override fun run() {
            // Blank text is skipped; otherwise the view model's result callback fills the search
            // list.
            if (textHint.isNotBlank()) {
                viewModel.searchPoi(textHint) { places: List<Item> ->
                    showSearchResult(places)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style is set here, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)

    }

    /**
     * Configures the toolbar's two search items from the launch flags; global search wins, so with
     * both flags true only the search item is shown, though the filter item still gets its
     * listener.
     */
    private fun prepareOptionsMenu(menu: Menu, globalSearchEnabled: Boolean, filterSuggestionsEnabled: Boolean) {

        val searchMenuItem = menu.findItem(R.id.action_search)
        val filterMenuItem = menu.findItem(R.id.action_filter)

        searchMenuItem.isVisible = globalSearchEnabled
        filterMenuItem.isVisible = !globalSearchEnabled && filterSuggestionsEnabled

        if (globalSearchEnabled && filterSuggestionsEnabled)
            Log.w("SelectPoiFragment", "Global search and Filter cannot be enabled at the same time. Enabling only Global search.")

        // Both action views are cast without a check, so the menu resource must give both items a
        // SearchView.
        val filterSearchView: SearchView = filterMenuItem.actionView as SearchView
        val poiSearchView: SearchView = searchMenuItem.actionView as SearchView

        filterSearchView.setIconifiedByDefault(true)
        poiSearchView.setIconifiedByDefault(true)


        if (filterSuggestionsEnabled) {
            filterSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Each keystroke refilters the suggestion list in place; trimming makes "
                    // cafe " and "cafe" filter the same, and a null query is passed on as null.
                    suggestionsAdapter.filter(newText?.trim())

                    return true
                }

                // Returning false leaves submit to SearchView's default handling; results come
                // only from text changes.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

            })

            filterSearchView.queryHint = getString(R.string.filter_hint)
        }


        if (globalSearchEnabled) {
            poiSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    val newTextClean = newText?.trim()

                    // Three trimmed characters is the threshold: "ab" keeps the suggestions panel,
                    // "abc" hides it and queues a search.
                    if (newTextClean != null && newTextClean.length >= 3) {
                        hideSuggestions()
                        schedulePoiSearch(newTextClean)
                    } else {
                        // Dropping below the threshold also cancels any queued search, because
                        // showSuggestions clears the handler.
                        showSuggestions()
                    }

                    return true
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }
            })

            poiSearchView.queryHint = getString(R.string.search_hint)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {


        // Reuses the full-screen style for window animations and stretches the dialog window to
        // match its parent in both directions.
        dialog?.window?.attributes?.windowAnimations = R.style.FullScreenDialogStyle
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


        // A host that does not implement the interface gets no callbacks at all.
        if (requireContext() is PoiSelectedListener) {
            poiSelectedListener = requireContext() as PoiSelectedListener
        }

        // Fails early because setupViewModel casts the application to PoisModule to build its
        // factory.
        if (requireContext().applicationContext !is PoisModule) {
            throw ClassCastException("Application must implement PoisModule interface.")

        }

        searchAdapter = PoiListAdapter(requireContext()).setItemClickListener(this@SelectPoiFragment)
        suggestionsAdapter = PoiListAdapter(requireContext()).setItemClickListener(this@SelectPoiFragment)

        // Must run after both adapters exist, because the poiGroups observer writes into them.
        setupViewModel()

        val filterByPoiIds: ArrayList<Int>? = arguments?.getIntegerArrayList(EXTRA_FILTER_POI_IDS)
        val filterByPoiGroupIds: ArrayList<Int>? = arguments?.getIntegerArrayList(EXTRA_FILTER_POI_GROUP_IDS)

        Log.d("SelectPoiFragment", "Filter Poi IDs: $filterByPoiIds")
        Log.d("SelectPoiFragment", "Filter Poi Group IDs: $filterByPoiGroupIds")

        // A missing argument list arrives as null and is handed to the view model as null.
        viewModel.setFilterByPoiIds(filterByPoiIds)
        viewModel.setFilterByPoiGroupIds(filterByPoiGroupIds)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.poislib_select_poi_fragment, container, false)
    }

    /**
     * Builds the view model through ViewModelFactory scoped to this fragment, so it outlives
     * configuration changes, and ties the group observer to the view's lifecycle.
     */
    private fun setupViewModel() {
        val app =
                activity?.application ?: throw IllegalArgumentException("getViewModel has to be called after fragment is attached to activity")


        val factory = ViewModelFactory(app as PoisModule)
        viewModel = ViewModelProvider(this, factory)
                .get(SelectPoiViewModel::class.java)

        // Each emission of groups replaces the groups in both adapters.
        viewModel.poiGroups.observe(viewLifecycleOwner, Observer { poiGroups ->
            suggestionsAdapter.setPoiGroups(poiGroups)
            searchAdapter.setPoiGroups(poiGroups)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }

        // Every flag falls back to false when arguments or the key are missing.
        val globalSearchEnabled: Boolean = arguments?.getBoolean(EXTRA_GLOBAL_SEARCH_ENABLED, false) ?: false
        val filterSuggestionsEnabled: Boolean = arguments?.getBoolean(EXTRA_FILTER_SUGGESTIONS_ENABLED, false) ?: false
        val createPoiEnabled = arguments?.getBoolean(EXTRA_CREATE_POI_ENABLED, false) ?: false
        anyPlaceOptionEnabled = arguments?.getBoolean(EXTRA_ANY_PLACE_OPTION_ENABLED, false) ?: false

        // Empty-suggestions text: the caller's message, or the library default when none was
        // given.
        val customSuggestionsEmptyMessage = arguments?.getString(EXTRA_CUSTOM_SUGGESTIONS_EMPTY_MESSAGE)
                ?: getString(R.string.no_pois_found)

        view.findViewById<TextView>(R.id.txtSuggestionsError).text = customSuggestionsEmptyMessage

        // The menu is inflated only when a search mode is requested; with both flags false no
        // toolbar menu exists.
        if (globalSearchEnabled || filterSuggestionsEnabled) {
            view.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.poislib_select_pois_menu)
            prepareOptionsMenu(view.findViewById<Toolbar>(R.id.toolbar).menu, globalSearchEnabled, filterSuggestionsEnabled)
        }

        if (createPoiEnabled) {
            view.findViewById<FloatingActionButton>(R.id.createPoiFAB).visibility = View.VISIBLE

            view.findViewById<FloatingActionButton>(R.id.createPoiFAB).setOnClickListener {

                // The click is only forwarded to the host with the dialog; the fragment does not
                // dismiss itself here.
                poiSelectedListener?.onCreatePoiFABClicked(dialog)
            }
        }

        // Each list gets its own linear layout manager, since a RecyclerView lays out nothing
        // without one.
        view.findViewById<RecyclerView>(R.id.searchResultsRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.searchResultsRecyclerView).adapter = searchAdapter

        view.findViewById<RecyclerView>(R.id.suggestionsRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.suggestionsRecyclerView).adapter = suggestionsAdapter
    }


    override fun onResume() {
        super.onResume()
        // Location work starts on every resume and stops on every pause, so updates run only while
        // the dialog is in the foreground.
        initLocationStuff()
    }

    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Later callbacks become no-ops once the host reference is dropped, because each uses ?..
        poiSelectedListener = null
    }

    private fun stopLocationUpdates() {
        // Covers both stages: a start still waiting in its delay is cancelled, and updates already
        // registered are removed.
        scheduledLocationUpdates?.cancel()
        locationProvider?.removeLocationUpdates(locationCallback)
    }

    private fun initLocationStuff() {
        // if has permissions
        if (hasPermissions()) {
            // determineLocation receives the view model's stored location; a non-null result shows
            // suggestions immediately and live updates then wait thirty seconds.
            val lastSavedLocation = locationProvider?.determineLocation(viewModel.location)

            if (lastSavedLocation != null) {
                updateSuggestions(lastSavedLocation)
                scheduleLocationUpdates()
            } else {
                // With no location to start from, updates begin at once so the first fix accurate
                // enough fills the list.
                startLocationUpdates()
            }
        } else {
            requestPermissions()
        }
    }

    private fun scheduleLocationUpdates() {
        // Cancelled by stopLocationUpdates, so a pause before thirty seconds pass stops the delayed
        // start, and the next resume schedules it again.
        scheduledLocationUpdates = lifecycleScope.launch {
            delay(THIRTY_SECONDS)
            startLocationUpdates()
        }
    }

    private fun startLocationUpdates() {
        // Passes 120000 ms, 30000 ms and 0f to the repository; fixes arrive in locationCallback
        // until stopLocationUpdates removes it.
        locationProvider?.requestLocationUpdates(TWO_MINUTES, THIRTY_SECONDS, locationCallback, 0f)
    }

    private fun hasPermissions(): Boolean {
        return permissionHandler.granted(requireContext())
    }

    private fun requestPermissions() {
        // Asked once per dialog, so a refusal is not met by another request at once or on resume.
        if (permissionRequested) return
        permissionRequested = true
        permissionHandler.requestPermission(activity = requireActivity(), rationaleResourceId = R.string.location_permission_rationale)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A denied result stands: requestPermissions asks only once per dialog, so the call below
        // makes no new request.
        permissionHandler.handleResults(requestCode, grantResults) { allGranted: Boolean ->
            if (allGranted) {
                initLocationStuff()
            } else
                requestPermissions()
        }
    }

    /**
     * Notifies the host before the normal dismissal, which the toolbar's navigation click also
     * goes through.
     */
    override fun dismiss() {
        poiSelectedListener?.onDismissSelectPoiDialog()
        super.dismiss()
    }

    override fun onPoiClick(poi: Poi, poiGroup: PoiGroup?) {
        // The location sent with a POI is the view model's stored one converted by toLocation, or
        // null when none is stored.
        poiSelectedListener?.onPoiSelected(dialog, poi, poiGroup, viewModel.location?.toLocation())
    }

    /**
     * Forwards the chosen location and its optional address unchanged.
     */
    override fun onAnyPlaceClick(location: PlainLocation, address: String?) {
        poiSelectedListener?.onAnyLocationSelected(dialog, location, address)
    }

    private fun hideSuggestions() {
        // Swaps the visible panel to search results; showSuggestions does the reverse.
        requireView().findViewById<LinearLayout>(R.id.suggestionsLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE
    }

    private fun updateSuggestions(currentLocation: PlainLocation) {
        // The view model recomputes items for the new location, taking the any-place flag, and
        // hands them to showSuggestionsResult.
        viewModel.updatePois(currentLocation, anyPlaceOptionEnabled) { items ->
            showSuggestionsResult(items)
        }
    }

    private fun showSuggestions() {
        // A null token removes every callback and message on the handler, which cancels a pending
        // search before the suggestions panel returns.
        handler.removeCallbacksAndMessages(null)
        requireView().findViewById<LinearLayout>(R.id.suggestionsLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE

    }

    /**
     * The spinner is hidden on the first result, even an empty one; an empty list shows the
     * empty-suggestions message in place of the list.
     */
    private fun showSuggestionsResult(items: List<Item>) {

        val progress = requireView().findViewById<ProgressBar>(R.id.suggestionsProgress)

        progress.visibility = View.GONE

        if (items.isNotEmpty()) {
            suggestionsAdapter.setDataWithFilter(items)
            requireView().findViewById<TextView>(R.id.txtSuggestionsError).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.suggestionsRecyclerView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.txtSuggestionsError).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.suggestionsRecyclerView).visibility = View.GONE
        }
    }

    /**
     * Debounces search: each call replaces the query, removes the queued runnable and posts it
     * again for 500 ms, so typing "abcd" quickly runs one search for "abcd" 500 ms after the last
     * key.
     */
    private fun schedulePoiSearch(textHint: String) {

        val progress = requireView().findViewById<ProgressBar>(R.id.searchProgress)

        progress.visibility = View.VISIBLE
        searchPoiRunnable.textHint = textHint
        handler.removeCallbacks(searchPoiRunnable)
        handler.postDelayed(searchPoiRunnable, 500)

    }

    /**
     * Shows results or the empty-results message, then hides the spinner that schedulePoiSearch
     * turned on.
     */
    private fun showSearchResult(items: List<Item>) {
        if (items.isNotEmpty()) {
            searchAdapter.setData(items)
            requireView().findViewById<TextView>(R.id.txtSearchResultsError).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.txtSearchResultsError).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.searchResultsRecyclerView).visibility = View.GONE
        }

        val progress = requireView().findViewById<ProgressBar>(R.id.searchProgress)

        progress.visibility = View.GONE
    }

    /**
     * Also notifies the host here, covering closes that do not go through dismiss().
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        poiSelectedListener?.onDismissSelectPoiDialog()
    }

    /**
     * Host callbacks; each Dialog parameter receives the fragment's dialog, which can be null.
     */
    interface PoiSelectedListener {
        fun onPoiSelected(dialog: Dialog?, poi: Poi, poiGroup: PoiGroup?, location: Location?)
        fun onAnyLocationSelected(dialog: Dialog?, location: PlainLocation, address: String?)
        fun onDismissSelectPoiDialog()
        fun onCreatePoiFABClicked(dialog: Dialog?)
    }

    companion object {
        private const val EXTRA_GLOBAL_SEARCH_ENABLED = "extra_search_enabled"
        private const val EXTRA_FILTER_SUGGESTIONS_ENABLED = "extra_filter_suggestions_enabled"
        private const val EXTRA_CREATE_POI_ENABLED = "extra_create_poi_enabled"
        private const val EXTRA_ANY_PLACE_OPTION_ENABLED = "extra_any_place_option_enabled"
        private const val EXTRA_CUSTOM_SUGGESTIONS_EMPTY_MESSAGE = "extra_custom_suggestions_empty_message"

        private const val EXTRA_FILTER_POI_IDS = "extra_filter_poi_ids"
        private const val EXTRA_FILTER_POI_GROUP_IDS = "extra_filter_poi_group_ids"

        /**
         * Fixes whose accuracy value exceeds 100.0 are ignored by locationCallback.
         */
        private const val LOCATION_ACCURACY: Double = 100.0
        /**
         * 2 * 60 * 1000 = 120000 ms, the first value passed to requestLocationUpdates.
         */
        private const val TWO_MINUTES = 2L * 60L * 1000L // In milliseconds
        /**
         * 30 * 1000 = 30000 ms, both the delay before live updates start and the second value
         * passed to requestLocationUpdates.
         */
        private const val THIRTY_SECONDS = 30L * 1000L // In milliseconds
        private const val REQUEST_PERMISSIONS_CODE_LOCATION = 1

        /**
         * Creates the fragment, stores every option in its arguments so they survive recreation,
         * shows it under the tag select_poi_fragment and returns the instance.
         */
        fun show(manager: FragmentManager, showGlobalSearch: Boolean = false, showSuggestionsFiltering: Boolean = false,
                 showCreatePoiFAB: Boolean = false, showAnyPlaceOption: Boolean = false, customSuggestionsEmptyMessage: String? = null,
                 filterPoiIds: List<Int>? = null,
                 filterPoiGroupIds: List<Int>? = null): SelectPoiFragment {

            if (showGlobalSearch && showSuggestionsFiltering) {
                Log.e("SelectPoiFragment", "Global search and Filter cannot be enabled at the same time.")
            }

            val fragment = SelectPoiFragment()

            val args = Bundle().apply {
                putBoolean(EXTRA_GLOBAL_SEARCH_ENABLED, showGlobalSearch)
                // Filter is stored as false whenever global search is on, so show(manager, true,
                // true) yields search only and prepareOptionsMenu never gets both flags from this
                // path.
                putBoolean(EXTRA_FILTER_SUGGESTIONS_ENABLED, showSuggestionsFiltering && !showGlobalSearch)
                putBoolean(EXTRA_CREATE_POI_ENABLED, showCreatePoiFAB)
                putBoolean(EXTRA_ANY_PLACE_OPTION_ENABLED, showAnyPlaceOption)
                putString(EXTRA_CUSTOM_SUGGESTIONS_EMPTY_MESSAGE, customSuggestionsEmptyMessage)
                // toMutableList yields an ArrayList, which the Bundle call requires; a null list
                // stays null.
                putIntegerArrayList(EXTRA_FILTER_POI_IDS, filterPoiIds?.toMutableList() as ArrayList<Int>?)
                putIntegerArrayList(EXTRA_FILTER_POI_GROUP_IDS, filterPoiGroupIds?.toMutableList() as ArrayList<Int>?)
            }

            fragment.arguments = args

            fragment.show(manager, "select_poi_fragment")

            return fragment
        }
    }
}
