/*
 * Backs a list of points of interest, one row per Poi. Each row shows the POI name and looks up
 * the POI's group among poiGroups by local id. When a group matches, the row shows the group name
 * and tints the tack icon with the group colour; otherwise the name is hidden and the tack stays
 * light grey. Rows are recycled through a ViewHolder kept in the view tag.
 */
package info.obvobex.lib.refuels.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.refuels.R

class POIAdapter(private val pois: List<Poi>,
			private val poiGroups: List<PoiGroup>) : BaseAdapter() {


	override fun getCount(): Int {
		return pois.size
	}


	override fun getItem(position: Int): Any {
		return pois[position]
	}


	/**
	 * The row id is simply the position, so ids are not stable if the list changes.
	 */
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}


	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val view: View
		val viewHolder: ViewHolder

		if (convertView == null) {
			view = LayoutInflater.from(parent.context).inflate(R.layout.poi_item, parent, false)
			viewHolder = ViewHolder(view)
			view.tag = viewHolder
		}
		else {
			view = convertView
			viewHolder = view.tag as ViewHolder
		}

		val poi = pois[position]
		viewHolder.name.text = poi.name


		var tackColor = Color.LTGRAY

		val groupLocalId = poi.localGroupId

		if (groupLocalId != null && groupLocalId > 0) {
			// The lookup map is rebuilt on every getView call; if two groups share a localId, the
			// last one wins.
			val groupById = poiGroups.associateBy({it.localId}, {it})
			val group = groupById[groupLocalId]

			if (group != null) {
				// Color.parseColor throws on a string it cannot parse, such as one missing the
				// leading '#'.
				tackColor = Color.parseColor(group.color)

				// Every branch sets visibility explicitly, because a recycled row may still show a
				// previous POI's group name.
				viewHolder.contact.visibility = View.VISIBLE
				viewHolder.contact.text = group.name
			}
			else {
				viewHolder.contact.visibility = View.GONE
			}
		}
		else {
			viewHolder.contact.visibility = View.GONE
		}

		viewHolder.image.setColorFilter(tackColor, PorterDuff.Mode.MULTIPLY)

		return view
	}


	inner class ViewHolder(view: View) {
		val name: TextView = view.findViewById(R.id.txtName)
		val contact: TextView = view.findViewById(R.id.txtContact)
		val image: ImageView = view.findViewById(R.id.imgTack)
	}
}
