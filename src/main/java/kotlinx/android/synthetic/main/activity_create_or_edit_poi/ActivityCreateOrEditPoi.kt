// Stands in for the views that the kotlin-android-extensions plugin (no longer made) generated
// for R.layout.activity_create_or_edit_poi: only the ones the importing activity uses.
package kotlinx.android.synthetic.main.activity_create_or_edit_poi

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import info.obvobex.lib.pois.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.container: View get() = findViewById(R.id.container)
val Activity.saveRefPointBottomBar: View get() = findViewById(R.id.saveRefPointBottomBar)
val Activity.txtRadiusNumber: TextView get() = findViewById(R.id.txtRadiusNumber)
val Activity.btnRadiusUp: View get() = findViewById(R.id.btnRadiusUp)
val Activity.btnRadiusDown: View get() = findViewById(R.id.btnRadiusDown)
val Activity.btnCircular: View get() = findViewById(R.id.btnCircular)
val Activity.btnPolygonal: View get() = findViewById(R.id.btnPolygonal)
val Activity.radiusLayout: View get() = findViewById(R.id.radiusLayout)
val Activity.txtInstructions: TextView get() = findViewById(R.id.txtInstructions)
