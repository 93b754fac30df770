/*
 * Builds the POI view models, each from the repositories of one PoisModule.
 */
package info.obvobex.lib.pois

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import info.obvobex.lib.pois.newpoi.NewPoiViewModel
import info.obvobex.lib.pois.ui.CreateOrEditPoiViewModel
import info.obvobex.lib.pois.ui.SelectPoiViewModel

class ViewModelFactory(
    poisModule: PoisModule
) : ViewModelProvider.Factory {

    /**
     * The repositories are read once here, so all view models made by this factory share the same
     * instances.
     */
    private val poiRepository = poisModule.poiRepository
    private val poiGroupRepository = poisModule.poiGroupRepository
    private val apiPoiRepository = poisModule.apiPoiRepository
    private val poisJsonSchemaRepository = poisModule.poisJsonSchemaRepository

    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // The first matching branch wins. isAssignableFrom is also true for supertypes, so
        // requesting ViewModel::class.java matches the first branch and yields a
        // SelectPoiViewModel.
        val viewModel = when {
            modelClass.isAssignableFrom(SelectPoiViewModel::class.java) -> SelectPoiViewModel(
                poiRepository,
                poiGroupRepository,
                apiPoiRepository
            )

            modelClass.isAssignableFrom(CreateOrEditPoiViewModel::class.java) -> CreateOrEditPoiViewModel(
                apiPoiRepository,
                poiRepository
            )
            modelClass.isAssignableFrom(NewPoiViewModel::class.java) -> NewPoiViewModel(
                poiRepository,
                poiGroupRepository,
                poisJsonSchemaRepository
            )
            else -> throw IllegalArgumentException("Unknown view model " + modelClass)
        }

        // The cast is unchecked, but the chosen branch only builds a subtype of modelClass.
        return viewModel as T
    }

}
