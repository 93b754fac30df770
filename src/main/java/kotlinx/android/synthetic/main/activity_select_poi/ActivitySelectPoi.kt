// Stands in for the views that the kotlin-android-extensions plugin (no longer made) generated
// for R.layout.activity_select_poi: only the ones the importing activity uses.
package kotlinx.android.synthetic.main.activity_select_poi

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import info.obvobex.lib.refuels.R

val Activity.edtSearch: EditText get() = findViewById(R.id.edtSearch)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.progressNearBy: ProgressBar get() = findViewById(R.id.progressNearBy)
val Activity.nearByLayout: View get() = findViewById(R.id.nearByLayout)
val Activity.searchLayout: View get() = findViewById(R.id.searchLayout)
val Activity.txtLocationPermissionNotGranted: TextView get() = findViewById(R.id.txtLocationPermissionNotGranted)
val Activity.list: ListView get() = findViewById(R.id.list)
val Activity.listNearBy: ListView get() = findViewById(R.id.listNearBy)
val Activity.txtNoNearByPOIs: TextView get() = findViewById(R.id.txtNoNearByPOIs)
