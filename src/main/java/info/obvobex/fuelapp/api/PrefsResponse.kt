/*
 * Response of prefs: the common StsaApiResponse fields plus optional StsaPrefs data.
 */
package info.obvobex.fuelapp.api

import info.obvobex.fuelapp.model.StsaPrefs

class PrefsResponse : StsaApiResponse() {
    val data: StsaPrefs? = null
}
