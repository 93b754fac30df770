/*
 * Compares two snapshots of POI list rows for DiffUtil, first matching rows by kind and identity,
 * then checking whether what they show has changed.
 */
package info.obvobex.lib.pois.ui

import androidx.recyclerview.widget.DiffUtil

internal class ItemDiffCallback(val old: List<Item>, val new: List<Item>) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int = old.size

    override fun getNewListSize(): Int = new.size

    /**
     * Headers always match each other, location rows match by location and POI rows by poi
     * localId; rows of different kinds never match.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = old[oldItemPosition]
        val newItem = new[newItemPosition]
        return when {
            oldItem is HeaderItem && newItem is HeaderItem -> true
            oldItem is AnyLocationItem && newItem is AnyLocationItem -> oldItem.location == newItem.location
            oldItem is PoiItem && newItem is PoiItem -> oldItem.poi.localId == newItem.poi.localId
            else -> false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = old[oldItemPosition]
        val newItem = new[newItemPosition]
        return when {
            oldItem is HeaderItem && newItem is HeaderItem -> true
            oldItem is AnyLocationItem && newItem is AnyLocationItem -> oldItem.location == newItem.location && oldItem.address == newItem.address
            // Only distance is compared, so a matched POI row is rebound when its distance
            // changes, such as from 120 to 150.
            oldItem is PoiItem && newItem is PoiItem -> oldItem.distance == newItem.distance
            else -> false
        }
    }

}
