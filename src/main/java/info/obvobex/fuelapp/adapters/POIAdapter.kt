/*
 * Binds a list of points of interest to a list view, one row per entry, and reuses inflated rows
 * through a holder stored in each view's tag. For each row it looks up the entry's group among the
 * groups in the app's stored preferences. A match tints the tack icon with the group's color and
 * shows the group name; otherwise the icon is tinted light gray and the second line is hidden.
 */
package info.obvobex.fuelapp.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import info.obvobex.fuelapp.R
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.model.POI

class POIAdapter internal constructor(private val pois: ArrayList<POI>) : BaseAdapter() {
    override fun getCount(): Int {
        return pois.size
    }

    override fun getItem(position: Int): Any {
        return pois[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so an id belongs to a different entry once the list changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.poi_item, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // A recycled row carries the holder set when it was first inflated, so its child views
            // are not looked up again.
            holder = convertView.tag as ViewHolder
        }
        val poi = pois[position]
        holder.name.text = poi.name
        // Light gray is the tint when the entry has no group id above zero or its group is not
        // found.
        var tackColor = Color.LTGRAY
        val prefs = (parent.context.applicationContext as FuelApp).storedStsaPrefs
        // Maps group id to group; it is null when no preferences are stored, which sends the row
        // to the no-group branch. With duplicate ids the last group wins.
        val groupsById = prefs?.poiGroups?.associateBy({it.id}, {it})

        // The contact line shows only a matched group's name, so a recycled row never keeps another
        // row's.
        if (poi.groupID > 0 && groupsById != null) {
            val group = groupsById[poi.groupID]
            if (group != null) {
                // Have group data
                tackColor = Color.parseColor(group.color)
                holder.contact.visibility = View.VISIBLE
                holder.contact.text = group.name
            } else {
                // Does not have cached group data
                holder.contact.visibility = View.GONE
            }
        } else {
            holder.contact.visibility = View.GONE
        }

        // The tint is set on every bind, so a recycled row never keeps the previous row's color;
        // MULTIPLY scales the icon's colors by the tint.
        holder.image.setColorFilter(tackColor, PorterDuff.Mode.MULTIPLY)

        return view
    }

    internal inner class ViewHolder(view: View) {
        val name: TextView = view.findViewById(R.id.txtName)
        val contact: TextView = view.findViewById(R.id.txtContact)
        val image: ImageView = view.findViewById(R.id.imgTack)
    }
}
