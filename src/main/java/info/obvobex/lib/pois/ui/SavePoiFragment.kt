/*
 * Shows a form for creating or editing a POI, with its name, contact, remote id, an optional group
 * and a set of images. Every edit goes straight into the activity-scoped CreateOrEditPoiViewModel.
 * Results from the contact picker, the group search screen and the image picker come back through
 * onActivityResult and are written to that same view model. Saving validates the view model, shows
 * a blocking progress dialog and awaits storePoiAsync. On success it finishes the host activity
 * with the saved POI and its group as extras. The file also holds extension helpers for adding and
 * removing fragments, for running a callback on a Deferred result and for adding a color to a
 * bitmap.
 */
package info.obvobex.lib.pois.ui

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.textfield.TextInputEditText
import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.ViewModelFactory
import info.obvobex.lib.pois.models.ContactInfo
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.models.PoiImage
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor

/**
 * ProgressDialog, startActivityForResult, onActivityResult and requestPermissions are deprecated
 * framework calls, and this suppression silences those warnings for the whole class.
 */
@Suppress("DEPRECATION")
internal class SavePoiFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in initModules from onCreateView, and onViewCreated reads it, so touching it before
     * the view is created throws UninitializedPropertyAccessException.
     */
    private lateinit var poisModule: PoisModule
    /**
     * Kept so that onDestroyView can dismiss a save dialog that is still showing, and so that the
     * save callback can dismiss it once the result arrives.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Created once per fragment instance, and setupImages attaches it again to each newly created
     * ViewPager2.
     */
    private val imagesAdapter = PoiImagesAdapter()

    /**
     * The application object must implement PoisModule; any other application fails fast with an
     * IllegalArgumentException that names the interface.
     */
    private fun initModules() {
        val application = requireContext().applicationContext
        if (application is PoisModule) {
            poisModule = application
        } else {
            throw IllegalArgumentException("Must implement ${PoisModule::class.simpleName} in your application class")
        }
    }

    /**
     * initModules runs before inflation, so poisModule is ready by the time onViewCreated reads
     * the repository.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initModules()
        return inflater.inflate(R.layout.fragment_save_poi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val repository = poisModule.poiGroupRepository

        view.setOnClickListener { /* disable background click */ }

        // The toolbar's back arrow only removes this fragment through the dismiss extension; it
        // does not finish the activity.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { dismiss() }
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(
            if (viewModel.isEditMode) R.string.edit_poi else R.string.new_poi
        )

        // Read once, so that the coroutine below reads the group from this instance instead of
        // resolving the provider again.
        val viewModel = viewModel
        // The group row stays hidden unless the repository reports at least one group;
        // bindGroupLayout makes it visible and wires its buttons. The query is cancelled with the
        // view, so it never binds a destroyed one.
        viewLifecycleOwner.lifecycleScope.launch {
            if (repository.hasGroups()) {
                bindGroupLayout(viewModel.poiGroup)
            }
        }

        // Binding the fields does not depend on the group query, so the form is filled whether or
        // not any groups exist.
        bindView()
    }

    /**
     * Dismissing here keeps the dialog from outliving the view, and the null makes the later
     * dialog?.dismiss() in the save callback do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.dismiss()
        dialog = null
    }

    /**
     * The view model is the single source of the form's values: fields are filled from it, and
     * each text change writes the whole text back, so values survive recreation of the view.
     */
    private fun bindView() {
        val viewModel = viewModel

        requireView().findViewById<Button>(R.id.btnSaveRefPoint).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnAddContact).setOnClickListener(this)

        requireView().findViewById<TextInputEditText>(R.id.edtRefPointName).setText(viewModel.name)
        requireView().findViewById<TextInputEditText>(R.id.edtRefPointContact).setText(viewModel.contact)
        requireView().findViewById<TextInputEditText>(R.id.edtRefPointRemoteId).setText(viewModel.remoteId)

        requireView().findViewById<TextInputEditText>(R.id.edtRefPointName).doAfterTextChanged { viewModel.name = it.toString() }
        requireView().findViewById<TextInputEditText>(R.id.edtRefPointContact).doAfterTextChanged { viewModel.contact = it.toString() }
        requireView().findViewById<TextInputEditText>(R.id.edtRefPointRemoteId).doAfterTextChanged { viewModel.remoteId = it.toString() }

        setupImages()
    }

    /**
     * Called only after the repository reports at least one group. With a null group the row shows
     * its no-group state, and both buttons route to onClick, which opens the group search.
     */
    internal fun bindGroupLayout(geofenceGroup: PoiGroup?) {
        requireView().findViewById<LinearLayout>(R.id.groupLayout).visibility = View.VISIBLE
        updateGeofenceGroup(geofenceGroup)

        requireView().findViewById<Button>(R.id.btnChangeGeofenceGroup).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnAssignGeofenceGroup).setOnClickListener(this)
    }

    private fun setupImages() {
        requireView().findViewById<Button>(R.id.poiImageAdd).setOnClickListener(this)
        // Removing an image in the adapter also removes that PoiImage from the view model's list,
        // so a later save leaves it out.
        imagesAdapter.imageRemovedListener = { viewModel.images.remove(it) }
        requireView().findViewById<ViewPager2>(R.id.poiImages).adapter = imagesAdapter
        bindImages()

        // Moves one page forward; updatePrevNextIndicators hides this button on the last page, so
        // it is normally tapped only when a further page exists.
        requireView().findViewById<ImageButton>(R.id.poiImageNext).setOnClickListener {
            requireView().findViewById<ViewPager2>(R.id.poiImages).currentItem =
                (requireView().findViewById<ViewPager2>(R.id.poiImages).currentItem + 1).coerceAtMost(imagesAdapter.itemCount)
        }

        // Moves one page back, never below page 0.
        requireView().findViewById<ImageButton>(R.id.poiImagePrev).setOnClickListener {
            requireView().findViewById<ViewPager2>(R.id.poiImages).currentItem =
                (requireView().findViewById<ViewPager2>(R.id.poiImages).currentItem - 1).coerceAtLeast(0)
        }

        // Each page selection recomputes which arrows are visible; scroll-state changes are
        // ignored.
        requireView().findViewById<ViewPager2>(R.id.poiImages).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                updatePrevNextIndicators(imagesAdapter.itemCount, position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Arrows appear only when there are at least two images. For example, with count 3 at position
     * 0 only Next shows, at position 2 only Prev shows, and with count 1 both are hidden.
     */
    private fun updatePrevNextIndicators(count: Int, position: Int) {
        requireView().findViewById<ImageButton>(R.id.poiImagePrev).visibility = if (count > 1 && position > 0) View.VISIBLE else View.GONE
        requireView().findViewById<ImageButton>(R.id.poiImageNext).visibility = if (count > 1 && position < count - 1) View.VISIBLE else View.GONE
    }

    /**
     * Each read resolves the provider again, with the activity as owner, so every access yields
     * the one instance shared with the host activity. It requires an attached fragment, and the
     * cast throws a ClassCastException if the application is not a PoisModule.
     */
    private val viewModel get() = ViewModelProvider(
        requireActivity(),
        ViewModelFactory(requireActivity().application as PoisModule)
    ).get(CreateOrEditPoiViewModel::class.java)

    /**
     * One listener handles the contact, save, group and add-image buttons by view id, while the
     * image arrows have their own lambdas.
     */
    override fun onClick(v: View) {
        val viewModel = viewModel

        when (v.id) {
            R.id.btnAddContact -> {
                val permissionGranted = ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
                // With the permission already granted, the contact picker opens at once.
                if (permissionGranted) {
                    pickContact()
                } else {
                    // The rationale dialog appears only when the system says an explanation is
                    // due; otherwise the request goes straight out. It is made through this
                    // fragment, so its result reaches onRequestPermissionsResult below.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            requireActivity(),
                            Manifest.permission.READ_CONTACTS
                        )
                    ) {
                        requireActivity().alert {
                            titleResource = R.string.permission_needed_title
                            messageResource = R.string.read_contacts_permission_needed
                            negativeButton(android.R.string.cancel) { it.dismiss() }
                            positiveButton(android.R.string.ok) {
                                requestPermissions(
                                    arrayOf(Manifest.permission.READ_CONTACTS),
                                    CreateOrEditPoiActivity.REQUEST_READ_CONTACTS
                                )
                            }
                        }.show()
                    } else {
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_CONTACTS),
                            CreateOrEditPoiActivity.REQUEST_READ_CONTACTS
                        )
                    }
                }
            }
            R.id.btnSaveRefPoint -> {
                // Nothing is stored unless validation passes.
                if (validatePoi(viewModel))
                    storePoi()
            }
            R.id.btnChangeGeofenceGroup, R.id.btnAssignGeofenceGroup -> {
                // Opens the group search with the current group, which may be null, under
                // extra_poi_group; the chosen group comes back in onActivityResult under
                // REQUEST_POI_GROUP.
                startActivityForResult(
                    requireActivity().intentFor<SearchPoiGroupActivity>(
                        "extra_poi_group" to viewModel.poiGroup
                    ),
                    CreateOrEditPoiActivity.REQUEST_POI_GROUP
                )
            }
            R.id.poiImageAdd -> {
                pickImage()
            }
        }
    }

    /**
     * The group check comes first: when a group is required and none is assigned, only the toast
     * appears and the name is not checked. A name of only spaces counts as empty and sets an error
     * on the name field.
     */
    private fun validatePoi(viewModel: CreateOrEditPoiViewModel): Boolean {
        if (viewModel.needsGroup && !viewModel.hasGroup) {
            Toast.makeText(requireActivity(), R.string.pois_lib_error_assign_group, Toast.LENGTH_LONG).show()
            return false
        } else if (viewModel.name.trim().isEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.edtRefPointName).error = resources.getString(R.string.pois_lib_enter_name_error)
            return false
        }

        return true
    }

    /**
     * A non-null group is copied into the view model. A null one leaves the view model unchanged,
     * so an existing assignment is kept and bindGroup still renders it.
     */
    private fun updateGeofenceGroup(poiGroup: PoiGroup?) {
        if (poiGroup != null) {
            viewModel.apply {
                this.poiGroup = poiGroup
                // A group that has no server id is stored with groupId -1.
                groupId = poiGroup.serverId?: -1L
                localGroupId = poiGroup.localId
                hasGroup = true
            }
        }
        bindGroup()
    }

    /**
     * Renders one of two states: no group shows the no-group text and the assign button and hides
     * the icon row; a group shows its name, a tinted icon and the change button.
     */
    private fun bindGroup() {
        val group = viewModel.poiGroup
        if (group == null) {
            requireView().findViewById<TextView>(R.id.txtGeofenceGroup).setText(R.string.no_group)
            requireView().findViewById<Button>(R.id.btnAssignGeofenceGroup).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnChangeGeofenceGroup).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.poi_group_layout).visibility = View.GONE
        } else {
            val color = group.color.parseColor(requireContext(), R.color.poi_without_group)
            requireView().findViewById<TextView>(R.id.txtGeofenceGroup).text = group.name
            requireView().findViewById<ImageView>(R.id.img_poi_group_icon).imageTintList =
                ColorStateList.valueOf(color)
            requireView().findViewById<Button>(R.id.btnAssignGeofenceGroup).visibility =
                View.GONE
            requireView().findViewById<Button>(R.id.btnChangeGeofenceGroup).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.poi_group_layout).visibility = View.VISIBLE
        }
    }

    private fun storePoi() {
        // The dialog is indeterminate and not cancelable, so the form is blocked until the store
        // call completes.
        dialog = ProgressDialog.show(
            requireContext(), null, getString(R.string.savingReferencePoint), true, false
        )
        // The callback runs through then, whose default scope is GlobalScope on the main
        // dispatcher, so it is not tied to this fragment's lifecycle.
        viewModel.storePoiAsync().then { result ->
            dialog?.dismiss()
            // A duplicate gets a modal alert and any other error gets a short toast; in both cases
            // the form stays open with its values, so the user can retry.
            when (result) {
                is StorePoiResult.Success -> finishSuccessfully(result.poi)
                is StorePoiResult.Duplicate -> showDuplicateError()
                is StorePoiResult.Error -> Toast.makeText(
                    requireActivity(),
                    R.string.referencePointNotSaved,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Uses the same not-saved message as the error toast, but in an alert that must be
     * acknowledged.
     */
    private fun showDuplicateError() {
        requireActivity().alert {
            messageResource = R.string.referencePointNotSaved
            positiveButton(android.R.string.ok) {}
        }.show()
    }

    /**
     * The view model is read once up front, before the fragment removes itself. The result intent
     * carries the saved Poi as extra_poi and the group as extra_poi_group, and the activity then
     * finishes with RESULT_OK.
     */
    private fun finishSuccessfully(refPoint: Poi) {
        val viewModel = viewModel

        dismiss()
        Toast.makeText(requireActivity(), R.string.referencePointSaved, Toast.LENGTH_SHORT)
            .show()
        requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("extra_poi", refPoint)
            putExtra("extra_poi_group", viewModel.poiGroup)
        })
        requireActivity().finish()
    }

    /**
     * Contact and group results have fixed request codes, and every other code is offered to the
     * image picker. Super is called last for every code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CreateOrEditPoiActivity.PICK_CONTACT_REQUEST -> {
                if (resultCode == Activity.RESULT_OK && data != null
                ) {
                    // The result is split into three strings, and each of them may be empty.
                    val (name, number, email) = ContactInfo.getContactInfo(requireContext(), data)

                    // Builds the contact text from whichever parts are present. Name N, number P
                    // and email E give "N: P - E"; only N and E give "N: E"; only P gives "P".
                    val contact = StringBuilder()
                    if (name.isNotEmpty()) {
                        contact.append(name)
                        if (number.isNotEmpty() || email.isNotEmpty()) {
                            contact.append(": ")
                        }
                    }
                    if (number.isNotEmpty()) {
                        contact.append(number)
                        if (email.isNotEmpty()) {
                            contact.append(" - ")
                        }
                    }
                    if (email.isNotEmpty()) {
                        contact.append(email)
                    }

                    // The view model is set directly, and the text watcher then writes the same
                    // value again when the field text changes.
                    viewModel.contact = contact.toString()
                    requireView().findViewById<TextInputEditText>(R.id.edtRefPointContact).setText(contact.toString())
                }
            }
            CreateOrEditPoiActivity.REQUEST_POI_GROUP -> {
                if (resultCode == Activity.RESULT_OK && data != null)
                    // If the extra is missing, the null group leaves the current assignment as it
                    // is.
                    updateGeofenceGroup(data.getParcelableExtra("extra_poi_group"))
            }
            else -> {
                // Only results the picker claims are handled. Each picked path becomes a file URI
                // string inside a PoiImage, is appended to the view model's list, and the pager is
                // bound again.
                if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                    val images = ImagePicker.getImages(data).map {
                        PoiImage(uri = Uri.fromFile(File(it.path)).toString())
                    }
                    viewModel.images.addAll(images)
                    bindImages()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun pickImage() {
        // Started from the fragment, so the result arrives in this onActivityResult and is handled
        // by its else branch.
        ImagePicker.create(this)
            .start()
    }

    /**
     * Pushes the full list to the adapter and recomputes the arrows for the current page, because
     * adding images does not by itself select a page.
     */
    private fun bindImages() {
        imagesAdapter.setData(viewModel.images)
        updatePrevNextIndicators(imagesAdapter.itemCount,
            requireView().findViewById<ViewPager2>(R.id.poiImages).currentItem
        )
    }

    /**
     * The picked contact comes back under PICK_CONTACT_REQUEST and is formatted in
     * onActivityResult.
     */
    private fun pickContact() {
        val contactPickerIntent = Intent(
            Intent.ACTION_PICK,
            ContactsContract.Contacts.CONTENT_URI
        )
        startActivityForResult(
            contactPickerIntent,
            CreateOrEditPoiActivity.PICK_CONTACT_REQUEST
        )
    }

    /**
     * A grant from either request path in onClick opens the picker. A denial, or an empty result
     * array from an interrupted request, does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == CreateOrEditPoiActivity.REQUEST_READ_CONTACTS && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact()
        }
    }
}

/**
 * Adds the fragment on top of the container's content instead of replacing it, and records an
 * unnamed back-stack entry so that Back can pop it. The commit runs asynchronously.
 */
fun Fragment.show(manager: FragmentManager, containerId: Int, tag: String, animate: Boolean = true) {
    val transaction = manager.beginTransaction()
    if (animate) {
        transaction.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_close_exit, R.anim.activity_open_enter, R.anim.activity_close_exit)
    }
    transaction.add(containerId, this, tag)
    transaction.addToBackStack(null)
    transaction.commit()
}

/**
 * Removes the fragment through its own fragment manager with fade animations. allowStateLoss lets
 * the removal commit even after state has been saved.
 */
fun Fragment.dismiss(allowStateLoss: Boolean = false, animate: Boolean = true) {
    val transaction = this.requireFragmentManager().beginTransaction()
    if (animate) {
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
    }
    transaction.remove(this)
    if (allowStateLoss) {
        transaction.commitAllowingStateLoss()
    } else {
        transaction.commit()
    }
}

/**
 * Launches in the given scope, by default GlobalScope on the main dispatcher, awaits the result
 * and passes it to block on that dispatcher. Nothing cancels it unless the caller passes a scope
 * of its own.
 */
fun <T> Deferred<T>.then(scope: CoroutineScope = GlobalScope + Dispatchers.Main, block: (T) -> Unit) {
    scope.launch { block(await()) }
}

/**
 * Adds the given color to the RGB channels of every pixel, clamped at 255, keeping each pixel's alpha.
 */
fun Bitmap.applyColorFilter(@ColorInt color: Int): Bitmap {
    // Two buffers of width times height pixels, one holding the source and one holding the result.
    val pixels = IntArray(width * height)
    val resultPixels = IntArray(width * height)
    // If getPixels throws, the error is printed and the source buffer stays all zeros, so every
    // output pixel gets alpha 0 and the added color's RGB.
    try {
        this.getPixels(pixels, 0, this.width, 0, 0, this.width, this.height)
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
    } catch (e: ArrayIndexOutOfBoundsException) {
        e.printStackTrace()
    }

    val addColor = color
    for (y in 0 until this.height) {
        for (x in 0 until this.width) {
            val px = pixels[this.width * y + x]
            // Each channel is clamped at 255: a red of 200 plus an added red of 100 gives 255. The
            // alpha of the added color is never used.
            val r = min(255, Color.red(px) + Color.red(addColor))
            val g = min(255, Color.green(px) + Color.green(addColor))
            val b = min(255, Color.blue(px) + Color.blue(addColor))
            val alpha = Color.alpha(px)
            resultPixels[this.width * y + x] = Color.argb(alpha, r, g, b)
        }
    }

    // Returns a new bitmap with the source's config and leaves the receiver unmodified.
    return Bitmap.createBitmap(resultPixels, this.width, this.height, this.config)
}
