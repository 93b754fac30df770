/*
 * Lets the user pick a POI group from a list, or create a new one, and hands the chosen group back
 * to the caller as the activity result. onCreate takes both modules from the application context,
 * reads an optional preselected group from the intent, and fills the adapter from the repository
 * in a main-thread coroutine. Typing in the search view filters that adapter. Tapping a group or
 * creating one both end in finishAndReturnGroup. The two coroutine scopes live as long as the
 * activity and are cancelled in onDestroy.
 */
package info.obvobex.lib.pois.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import info.obvobex.lib.auth.AuthApiClient
import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.models.PoiGroup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.alert

class SearchPoiGroupActivity : AppCompatActivity(), GeofenceGroupListAdapter.PoiGroupAdapterOnClickListener {

    /**
     * Set only by initModules, so any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var poisModule : PoisModule
    private lateinit var authModule: AuthApiClient

    private var dialog: ProgressDialog? = null
    /**
     * MainScope runs on the main thread, so code that resumes after a repository call can update
     * views and the adapter directly.
     */
    private val groupFetchScope = MainScope()
    internal val createPoiGroupScope = MainScope()

    internal lateinit var mAdapter: GeofenceGroupListAdapter

    /**
     * Null when the intent carries no EXTRA_POI_GROUP; passed to the adapter as its initial
     * selection.
     */
    private var selectedGroup: PoiGroup? = null

    companion object {
        /**
         * Used both as the key read from the incoming intent and as the key of the group in the
         * result intent.
         */
        const val EXTRA_POI_GROUP = "extra_poi_group"
    }

    /**
     * Both interfaces must be implemented by the application object itself; if either is missing,
     * IllegalArgumentException is thrown and the activity fails during onCreate.
     */
    private fun initModules(){
        val application = applicationContext
        if (application !is PoisModule)
            throw IllegalArgumentException("Must implement ${PoisModule::class.simpleName} in your application class")
        poisModule = application
        if (application !is AuthApiClient)
            throw IllegalArgumentException("Must implement ${AuthApiClient::class.simpleName} in your application class")
        authModule = application

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initModules()

        setContentView(R.layout.activity_search_poi_group)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        val extras = intent.extras
        if (extras != null && extras.containsKey(EXTRA_POI_GROUP)) {
            selectedGroup = extras.getParcelable(EXTRA_POI_GROUP)
        }
        mAdapter = GeofenceGroupListAdapter(this, selectedGroup)

        // The list stays empty until the repository returns its groups.
        groupFetchScope.launch {
            val groups = poisModule.poiGroupRepository.getPoiGroups()
            mAdapter.setPoiGroups(groups)
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun onDestroy() {
        // Cancelling here keeps an unfinished fetch or creation from touching the activity after
        // it is destroyed.
        groupFetchScope.cancel()
        createPoiGroupScope.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.select_poi_group, menu)
        
        // Filter the group list as the user types in the SearchView
        val searchView = menu?.findItem(R.id.action_search)?.actionView as SearchView?
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting only collapses the search view; filtering has already happened in
                // onQueryTextChange.
                searchView.setIconified (true)
                return true
            }

            override fun onQueryTextChange(query: String?): Boolean {
                // Runs on every keystroke, so the list narrows as the user types; query may be
                // null.
                mAdapter.filter(query)
                return true
            }
        })
        return true
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        val id = item.itemId
        // The up arrow sets no result, so the caller gets RESULT_CANCELED, the Activity default.
        if (id == android.R.id.home){
            onBackPressed()
            return true
        }

        if (id == R.id.action_new_poi_group) {
            // Creating groups is gated on a stored permission flag; without it the user only sees
            // a toast.
            if (authModule.stsaPrefs.getGeofenceGroupsPermission()) {
                showNewGroupDialog()
            } else {
                Toast.makeText(this, R.string.no_poi_groups_permission, Toast.LENGTH_LONG).show()
            }
        }

        // The new-group branch also falls through to here, so the result of the superclass call is
        // returned.
        return super.onOptionsItemSelected(item)
    }


    override fun onPoiGroupClicked(poiGroup: PoiGroup) {
        finishAndReturnGroup(poiGroup)
    }

    private fun finishAndReturnGroup(poiGroup: PoiGroup) {
        val result = Intent()
        result.putExtra(EXTRA_POI_GROUP, poiGroup)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun showNewGroupDialog() {
        // The dialog starts on the first color of this array, so the array must not be empty.
        val colors = resources.getIntArray(R.array.geofence_groups_colors)
        val context = this
        val dialogLayout = View.inflate(this, R.layout.create_geofence_group, null)
        val nameField = dialogLayout.findViewById<EditText>(R.id.edtName)
        val btnColor = dialogLayout.findViewById<Button>(R.id.btnColor)
        val imgColor = dialogLayout.findViewById<ImageView>(R.id.imgColor)
        var newColor = colors[0]

        val builder = alert {
            titleResource = R.string.create_geofence_group
            customView = dialogLayout
            negativeButton(android.R.string.cancel) {}
        }

        // Cambiar color de icono
        imgColor.setColorFilter(newColor)

        // On Changecolor
        val onChangeColor = View.OnClickListener {
            val colorDialogLayout = View.inflate(context, R.layout.change_color_dialog, null)
            val colorDialog = alert {
                titleResource = R.string.select_color
                customView = colorDialogLayout
            }.show()
            val gridView = colorDialogLayout.findViewById<GridView>(R.id.gridView)
            // The mask drops the alpha byte, giving a six-digit hex string; for example 0xFF3366CC
            // becomes "#3366CC". The adapter receives it as the current color.
            val currentColorHtml = String.format("#%06X", 0xffffff and newColor)
            gridView.adapter = ColorPickerAdapter(context, colors, currentColorHtml)
            gridView.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    newColor = gridView.adapter.getItem(position) as Int
                    imgColor.setColorFilter(newColor)
                    colorDialog.dismiss()
                }
        }

        btnColor.setOnClickListener(onChangeColor)
        imgColor.setOnClickListener(onChangeColor)

        // Mostrar diálogo
        builder.positiveButton(R.string.ok) {}
        val newGroupDialog = builder.show()
        // The OK button's listener is replaced on the shown dialog, so a tap no longer closes
        // it by itself; it closes only through newGroupDialog.dismiss() below.
        newGroupDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {

            nameField.error = null
            val nameStr = nameField.text.toString().trim()

            // The name is checked against a fresh list from the repository. Names are compared
            // trimmed and case-insensitively, so "Home " counts as a duplicate of "home". The
            // error is shown on the field and the dialog stays open.
            createPoiGroupScope.launch {
                val poiGroups = poisModule.poiGroupRepository.getPoiGroups()
                for (group in poiGroups){
                    if (group.name.trim().equals(nameStr, ignoreCase = true)){
                        nameField.error = getString(R.string.duplicated_name)
                        return@launch
                    }
                }

                // An empty name is caught only after the duplicate check; it shows a toast and
                // leaves the dialog open.
                if (nameStr.length == 0) {
                    Toast.makeText(this@SearchPoiGroupActivity, R.string.write_a_name, Toast.LENGTH_LONG).show()
                } else {
                    newGroupDialog.dismiss()
                    // Same masked hex format as the color picker uses.
                    var colorStr: String = String.format("#%06X", 0xffffff and newColor)
                    createPoiGroup(nameStr, colorStr)
                }
            }
        }
    }

    internal suspend fun createPoiGroup(name: String, colorStr: String){
        // The progress dialog is indeterminate and cannot be cancelled, so the user waits until
        // the insert returns.
        dialog = ProgressDialog.show(this, null, getString(R.string.creating_geofence_group), true, false)
        val poiGroup = withContext(Dispatchers.IO) {
            // The group is built with 0 and null for its first two arguments. The repository's
            // return value is then written into localId, so the caller receives the group with its
            // stored id.
            val group = PoiGroup(0, null, name, colorStr)
            val localId = poisModule.poiGroupRepository.insertOrUpdatePoiGroup(group)
            group.localId = localId
            group
        }

        dialog?.dismiss()
        // A newly created group is returned the same way as a tapped one, and the activity
        // finishes.
        finishAndReturnGroup(poiGroup)
    }

}
