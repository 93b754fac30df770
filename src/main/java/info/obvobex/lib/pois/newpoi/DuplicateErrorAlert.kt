/*
 * Configures an Anko alert reporting a duplicate POI, with title and message from resources and an
 * OK button bound to DuplicateErrorOkClick. As a function object, it can be passed wherever an
 * alert builder block is expected.
 */
package info.obvobex.lib.pois.newpoi

import android.content.DialogInterface

import info.obvobex.lib.pois.R

import org.jetbrains.anko.AlertBuilder

internal object DuplicateErrorAlert : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.apply {
            titleResource = R.string.duplicate_poi_title
            messageResource = R.string.duplicate_poi_message

            positiveButton(android.R.string.ok, DuplicateErrorOkClick)
        }
    }
}
