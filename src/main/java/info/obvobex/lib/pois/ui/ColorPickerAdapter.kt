package info.obvobex.lib.pois.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.utils.ImageUtils

import org.jetbrains.anko.dip
import org.jetbrains.anko.find

/**
 * Creates a GridView color picker Displays a row of selected colors
 */
internal class ColorPickerAdapter
/**
 * Constructor Takes an Integer array of selected colors to display and a string of the currently
 * selected color
 */
(private val context: Context, private val colors: IntArray, selectedColor: String?) : BaseAdapter() {

    // This holds the selected color as an int, not as a string. It defaults to the first color
    // when no color string is given.
    var selectedColor: Int = 0
        private set

    init {
        if (selectedColor == null) {
            this.selectedColor = colors[0]
        } else {
            // Color.parseColor throws on a string it cannot parse, and an empty colors array makes
            // colors[0] throw.
            this.selectedColor = Color.parseColor(selectedColor)
        }
    }

    override fun getCount(): Int {
        return colors.size
    }

    override fun getItem(position: Int): Any {
        return colors[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.color_grid_item, parent, false)
        }

        // convertView is never null here, because it is inflated just above when none is supplied.
        val status = convertView!!.find<ImageView>(R.id.imgStatus)
        val size = context.dip(30)
        val circle = ImageUtils.drawCircle(size, size, colors[position])
        status.setImageDrawable(circle)

        val checkedOverlay = convertView.find<View>(R.id.check)

        // If selectedColor and color are the same then show this view
        if (selectedColor == colors[position]) {
            checkedOverlay.visibility = View.VISIBLE
        } else {
            checkedOverlay.visibility = View.GONE
        }

        return convertView
    }

    // Any row can change its check mark, so the whole grid is redrawn.
    fun setSelected(position: Int) {
        selectedColor = colors[position]
        this.notifyDataSetChanged()
    }
}
