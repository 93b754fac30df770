/*
 * Lazily created shared wrapper over the default SharedPreferences, holding the optionsExpanded
 * flag.
 */
package info.obvobex.lib.refuels.data

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class PrefsManager private constructor(private val sharedPrefs: SharedPreferences) {

    companion object {
        private var instance: PrefsManager? = null

        /**
         * The first call fixes the instance, so later contexts are ignored.
         */
        fun get(context: Context): PrefsManager {
            return (instance ?: PrefsManager(PreferenceManager.getDefaultSharedPreferences(context))
                .also { instance = it })
        }

        private const val OPTIONS_EXPANDED = "options_expanded"
    }

    var optionsExpanded: Boolean
        get() = sharedPrefs.getBoolean(OPTIONS_EXPANDED, false)
        set(value) {
            // apply writes to disk in the background, but the getter sees the new value at once.
            sharedPrefs.edit().putBoolean(OPTIONS_EXPANDED, value).apply()
        }
}
