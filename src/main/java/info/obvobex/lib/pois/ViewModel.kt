/*
 * Helpers that fetch ViewModels through ViewModelProvider, using a ViewModelFactory built from the
 * Application cast to PoisModule. That cast throws ClassCastException if the Application does not
 * implement PoisModule. The activity versions scope the model to the activity. The Fragment
 * version scopes it to the fragment and needs an attached activity.
 */
package info.obvobex.lib.pois

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Function to simplify the retrieval of activity scoped ViewModels
 */
inline fun <reified T : ViewModel> getActivityViewModel(activity: FragmentActivity): T = ViewModelProvider(
    activity,
    ViewModelFactory((activity.application as PoisModule))
).get(T::class.java)



/**
 * Extension function to simplify the retrieval of ViewModels
 */
inline fun <reified T : ViewModel> Fragment.getViewModel(): T = if (this.activity != null) {
    ViewModelProvider(this, ViewModelFactory((activity!!.application as PoisModule))).get(T::class.java)
} else {
    // Reached when activity is null, before attach or after detach.
    throw IllegalArgumentException(
        "getViewModel has to be called after fragment is attached to activity"
    )
}

inline fun <reified T : ViewModel> FragmentActivity.getViewModel(): T =
    ViewModelProvider(this, ViewModelFactory((application as PoisModule))).get(T::class.java)
