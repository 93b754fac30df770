/*
 * Shows a RecyclerView list that mixes header rows, POI rows and free-location rows, plus a helper
 * that turns a color string into a color int. setData shows a list as given. setDataWithFilter
 * keeps a copy in rawData and shows the rows that pass the current name filter, and filter()
 * changes that text and filters rawData again. Header rows get the header layout, and both other
 * kinds share the POI layout. Binding takes each POI's group name and color from the map built by
 * setPoiGroups and sends clicks to the listener, if one is set.
 */
package info.obvobex.lib.pois.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.locationrepository.PlainLocation

/**
 * Adapter personalizado para lista de POIs
 */
class PoiListAdapter(private val context: Context) : RecyclerView.Adapter<PoiListAdapter.BaseViewHolder>() {

    /**
     * View type codes from getItemViewType; HEADER is the fallback for any item that is neither a
     * PoiItem nor an AnyLocationItem.
     */
    companion object {
        private const val HEADER = 0
        private const val ITEM = 1
        private const val ANY_LOCATION_ITEM = 2
    }

    /**
     * rawData holds only the last list given to setDataWithFilter; filteredData is the list
     * actually shown and indexed by adapter position.
     */
    private var rawData: MutableList<Item> = mutableListOf()
    private var filteredData: MutableList<Item> = mutableListOf()
    private var poiClickListener: PoiClickListener? = null

    /**
     * Interface que define el comportamiento al hacer clic en un elemento de la lista
     */
    interface PoiClickListener {
        fun onPoiClick(poi: Poi, poiGroup: PoiGroup?)
        fun onAnyPlaceClick(location: PlainLocation, address: String?)
    }

    private var poiGroupsById: Map<Long, PoiGroup> = mapOf()

    /**
     * A null list is ignored and the previous map is kept. With duplicate localIds, associateBy
     * keeps the last group. The full refresh rebinds rows so group names and colors update.
     */
    fun setPoiGroups(groups: List<PoiGroup>?) {
        if (groups != null) {
            poiGroupsById = groups.associateBy { it.localId }
            notifyDataSetChanged()
        }
    }

    private var filterText = ""

    /**
     * A blank filter returns rawData itself; filterData then copies it, so filteredData never
     * shares rawData's list. Rows that are not POIs always pass. Names match case-insensitively,
     * so "caf" keeps "Café Central".
     */
    private fun filterDataResult() =
        if (filterText.isBlank())
            rawData
        else {
            rawData.filter { it !is PoiItem || it.poi.name.contains(filterText, true) }
        }

    /**
     * Replaces the shown rows directly and leaves rawData unchanged, so a later filter() works
     * from the last setDataWithFilter list instead.
     */
    fun setData(data: List<Item>) {
        filteredData = data.toMutableList()
        notifyDataSetChanged()
    }

    fun setDataWithFilter(data: List<Item>) {
        // Copies the caller's elements into rawData, so later changes to the caller's list do not
        // reach the adapter.
        rawData.clear()
        rawData.addAll(data)
        filterData()
    }

    private fun filterData() {
        filteredData = filterDataResult().toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    fun setItemClickListener(listener: PoiClickListener): PoiListAdapter {
        poiClickListener = listener
        return this
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = filteredData[position]
        return when {
            item is PoiItem -> ITEM
            item is AnyLocationItem -> ANY_LOCATION_ITEM
            else -> HEADER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // ITEM and ANY_LOCATION_ITEM both fall into the else branch and share the POI layout and
        // holder.
        return when (viewType) {
            HEADER -> BaseViewHolder(inflater.inflate(R.layout.poislib_header_item, parent, false))
            else -> PoiViewHolder(inflater.inflate(R.layout.poislib_poi_item_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = filteredData[position]

        // Header rows match neither branch, so nothing is bound for them here.
        if (holder is PoiViewHolder && item is AnyLocationItem) {

            holder.groupName.visibility = View.GONE

            holder.remoteId.visibility = View.GONE

            holder.title.text = context.getString(R.string.without_poi)
            holder.imgTack.setImageResource(R.drawable.ic_location_24)
            setAddress(item, holder)

            if (poiClickListener != null) {
                holder.itemView.setOnClickListener {
                    // The listener is read again when the click happens, through a safe call.
                    poiClickListener?.onAnyPlaceClick(item.location, item.address)
                }
            }

        } else if (holder is PoiViewHolder && item is PoiItem) {

            val poi = item.poi

            // --- Título del POI ---
            holder.title.text = poi.name

            // --- Grupo ---
            val poiGroup = poiGroupsById[poi.localGroupId]
            // Hidden and shown states are both set because holders are reused for other POIs.
            if (poiGroup != null) {
                holder.groupName.visibility = View.VISIBLE
                holder.groupName.text = poiGroup.name
            } else {
                holder.groupName.visibility = View.GONE
                holder.groupName.text = context.getString(R.string.no_group)
            }

            // --- Color del grupo / tachuela ---
            val color = poiGroup?.color.parseColor(context)
            holder.imgTack.setImageResource(R.drawable.ic_poi_tack)
            holder.imgTack.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            holder.groupName.setTextColor(color)

            // --- Distancia ---
            holder.distanceOrAddress.visibility = View.VISIBLE

            val dist = item.distance
            val distanceLabel = context.getString(R.string.distance)
            // Values of 1000 and above show in km, 1 to 999 in metres, and zero or less hides the
            // label.
            when {
                dist >= 1000 -> holder.distanceOrAddress.text = "$distanceLabel: ${dist / 1000} km"
                dist > 0 -> holder.distanceOrAddress.text = "$distanceLabel: $dist m"
                else -> holder.distanceOrAddress.visibility = View.GONE
            }

            // --- RemoteId opcional ---
            val remoteIdText = item.poi.remoteId
            // Both null and "" hide the row.
            if (remoteIdText.isNullOrEmpty()) {
                holder.remoteId.visibility = View.GONE
            } else {
                val prefix = context.getString(R.string.remote_id_colon)
                holder.remoteId.visibility = View.VISIBLE
                holder.remoteId.text = "$prefix $remoteIdText"
            }

            // --- Click Listener ---
            if (poiClickListener != null) {
                holder.itemView.setOnClickListener {
                    poiClickListener?.onPoiClick(poi, poiGroup)
                }
            }

        }

    }

    private fun setAddress(
        item: AnyLocationItem,
        holder: PoiViewHolder
    ) {
        val address = item.address
        // A blank or null address hides the text view.
        if (address.isNullOrBlank()) {
            holder.distanceOrAddress.visibility = View.GONE
        } else {
            holder.distanceOrAddress.visibility = View.VISIBLE
            holder.distanceOrAddress.text = address
        }
    }


    /**
     * Used as the header holder, so both layouts need a view with id title.
     */
    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
    }

    /**
     * Each view lookup happens once per holder and is reused on every rebind.
     */
    class PoiViewHolder(view: View) : BaseViewHolder(view) {
        val groupName: TextView = view.findViewById(R.id.txtPoiGroup)
        val distanceOrAddress: TextView = view.findViewById(R.id.txtDistance)
        val remoteId: TextView = view.findViewById(R.id.txtRemoteId)
        val imgTack: AppCompatImageView = view.findViewById(R.id.imgTack)
    }

    /**
     * Filtra el contenido de la lista de POIs cuyo nombre contiene el parámetro text
     */
    fun filter(text: String?) {
        // A null text clears the filter.
        filterText = text ?: ""
        filterData()
    }

}

// Helper para generar el color desde el string
fun String?.parseColor(context: Context, defaultColorRes: Int = R.color.poi_without_group): Int {
    // Color.parseColor accepts strings such as "#RRGGBB" and "#AARRGGBB". Any string it rejects
    // throws, and the catch falls back to the default resource color.
    return if (this.isNullOrEmpty()) {
        ContextCompat.getColor(context, defaultColorRes)
    } else {
        try {
            Color.parseColor(this)
        } catch (e: Exception) {
            ContextCompat.getColor(context, defaultColorRes)
        }
    }
}
