/*
 * Shows POI groups as rows, each with a colored circle icon and a name, narrows them by a
 * case-insensitive substring filter, and marks the group given at construction as selected.
 * setPoiGroups replaces both the full and the filtered list, and filter always rebuilds the
 * filtered list from the full one. Binding and clicks both read the filtered list, so a row's
 * position always points into the list it was drawn from. A tap passes the tapped group to the
 * listener.
 */
package info.obvobex.lib.pois.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.utils.ImageUtils

import java.util.Locale

import org.jetbrains.anko.dip
import org.jetbrains.anko.setBackgroundColorResource

class GeofenceGroupListAdapter(
    val mClickListener: PoiGroupAdapterOnClickListener,
    private val selectedGroup: PoiGroup?
) : RecyclerView.Adapter<GeofenceGroupListAdapter.PoiGroupViewHolder>() {

    /**
     * Full list, kept so each filter starts from every group rather than narrowing an already
     * filtered result.
     */
    private var poiGroups = listOf<PoiGroup>()

    private var filteredPoiGroups = listOf<PoiGroup>()

    /**
     * Clears any active filter: after filtering to "ho", a new call shows every new group until
     * filter runs again.
     */
    fun setPoiGroups(groups: List<PoiGroup>) {
        poiGroups = groups
        filteredPoiGroups = groups
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiGroupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.geofence_group_item, parent, false)
        return PoiGroupViewHolder(view)
    }

    override fun getItemCount(): Int = filteredPoiGroups.size

    override fun onBindViewHolder(viewHolder: PoiGroupViewHolder, position: Int) {
        val poiGroup = filteredPoiGroups[position]
        viewHolder.mGeofenceGroupName.text = poiGroup.name
        // Draws a 30dp by 30dp circle filled with the group's color, with
        // R.color.poi_without_group passed to parseColor.
        viewHolder.mIcon.setImageDrawable(
            ImageUtils.drawCircle(
                viewHolder.itemView.context.dip(30),
                viewHolder.itemView.context.dip(30),
                poiGroup.color.parseColor(
                    viewHolder.itemView.context,
                    R.color.poi_without_group
                )
            )
        )
        // Views are recycled, so the check and the row's own background are restored first and
        // changed again only for the selected group.
        viewHolder.mCheck.visibility = View.GONE
        viewHolder.mView.background = viewHolder.mBackground
        // Matched by localId rather than by object, so a reloaded group with the same id still
        // shows as selected.
        if (selectedGroup != null && poiGroup.localId == selectedGroup.localId) {
            viewHolder.mCheck.visibility = View.VISIBLE
            viewHolder.mView.setBackgroundColorResource(R.color.gray_1)
        }
    }

    fun filter(query: String?) {
        // A null or blank query shows all groups; otherwise both sides are lowercased in the
        // default locale, so "Ho" matches "Home" and "Shop".
        filteredPoiGroups = if(query?.lowercase(Locale.getDefault())?.isNullOrBlank() == false) {
            poiGroups.filter{
                it.name.lowercase(Locale.getDefault())
                    .contains(query.lowercase(Locale.getDefault()))
            }
        } else {
            poiGroups
        }

        notifyDataSetChanged()
    }

    /**
     * Inner so onClick can read the adapter's filtered list and listener.
     */
    inner class PoiGroupViewHolder(val mView: View) : RecyclerView.ViewHolder(mView),
        View.OnClickListener {

        val mGeofenceGroupName = mView.findViewById<TextView>(R.id.geofenceGroupName)
        val mIcon = mView.findViewById<ImageView>(R.id.imgStatus)
        val mCheck = mView.findViewById<ImageView>(R.id.imgRemove)
        /**
         * Captured when the holder is created, before any selection tint, so binding can put it
         * back on a recycled row.
         */
        val mBackground = mView.background

        init {
            mView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Clicks index the filtered list, because bound positions come from it; a row with no
            // position yet, while a new filter is laid out, is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val item = filteredPoiGroups[adapterPosition]
            mClickListener.onPoiGroupClicked(item)
        }
    }

    interface PoiGroupAdapterOnClickListener {
        fun onPoiGroupClicked(poiGroup: PoiGroup)
    }
}
