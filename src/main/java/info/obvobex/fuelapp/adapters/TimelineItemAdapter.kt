/*
 * Feeds a sticky-header list of refuel records, with a text search across them. The full list
 * stays in refuels, while rows and headers are read from filteredItems, which the filter replaces
 * when it publishes and removeFilter resets. Vehicles are indexed by id at construction, so each
 * row can replace the record's stored vehicle name and plate with the current vehicle's and load
 * that vehicle's picture over a letter badge. Header ids come from each record's timestamp passed
 * through FuelApp.setToMidnight, and neighbouring records with equal ids share one header.
 */
package info.obvobex.fuelapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.TextView

import androidx.collection.LongSparseArray

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import info.obvobex.fuelapp.R
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.databinding.TimelineItemLayoutBinding
import info.obvobex.fuelapp.databinding.TimelineListHeaderBinding
import info.obvobex.fuelapp.model.RefuelFormDB
import info.obvobex.fuelapp.model.Vehicle
import info.obvobex.fuelapp.utils.DateUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

class TimelineItemAdapter(vehicles: List<Vehicle>, refuels: List<RefuelFormDB>) : BaseAdapter(), StickyListHeadersAdapter {
    val refuels: List<RefuelFormDB> = refuels
    /**
     * Starts as a copy of every record, so clearing and refilling it never touches refuels.
     */
    val filteredItems = ArrayList(refuels)
    /**
     * Keyed by vehicle id; a later vehicle with the same id replaces the earlier one.
     */
    val vehiclesMap: LongSparseArray<Vehicle> = LongSparseArray()

    init {
        for (vehicle in vehicles) {
            vehiclesMap.put(vehicle.id, vehicle)
        }
    }

    val filter: Filter = object : Filter() {
        // Matches case-insensitively as a substring of the vehicle description, license plate,
        // fuel type or gas station name. For example, the query "ab" keeps a record with the plate
        // "XAB-12". An empty query returns every record.
        override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
            val query = charSequence.toString().lowercase(Locale.getDefault()) // Lowercase the string
            val results = Filter.FilterResults()

            val filtered = ArrayList<RefuelFormDB>()
            if (query.isNotEmpty()) {
                // Locks on the adapter while reading refuels and vehiclesMap, because
                // performFiltering runs on the filter's worker thread.
                synchronized(this@TimelineItemAdapter) {
                    for (item in refuels) {
                        val vehicle = vehiclesMap[item.vehicle_id]

                        // A record without a known vehicle, or a vehicle with a null description,
                        // only skips that field and can still match on the others.
                        if (vehicle?.description?.lowercase(Locale.getDefault())?.contains(query) == true ||
                                item.licensePlate.lowercase(Locale.getDefault()).contains(query) ||
                                item.fuelType.lowercase(Locale.getDefault()).contains(query) ||
                                item.gasStationName.lowercase(Locale.getDefault()).contains(query))
                        {
                            filtered.add(item)
                        }
                    }

                    results.count = filtered.size
                    results.values = filtered
                }
            } else {
                synchronized(this@TimelineItemAdapter) {
                    filtered.addAll(refuels)
                    results.values = filtered
                    results.count = filtered.size
                }
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            // Runs on the UI thread: the filtered list is replaced in place and the view is told
            // to redraw.
            val published = results.values as ArrayList<RefuelFormDB>
            filteredItems.clear()
            filteredItems.addAll(published)
            notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(parent?.context)

        val holder: ViewHolder
        if (convertView == null) {
            // A row is inflated through view binding only when no view is offered for recycling;
            // the holder is kept in the root's tag for later reuse.
            val binding = TimelineItemLayoutBinding.inflate(inflater, parent, false)
            holder = ViewHolder(binding)
            binding.root.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        populateView(parent!!.context, holder, getItem(position) as RefuelFormDB)

        return holder.binding.root
    }

    private fun populateView(context: Context, holder: ViewHolder, item: RefuelFormDB) {
        val vehicle = vehiclesMap[item.vehicle_id]

        var vehicleName = item.vehicle_name
        var vehicleLicensePlate = item.licensePlate

        // The badge color comes from the stored vehicle name, so the same name always gets the
        // same color, even when the vehicle's current description differs.
        val badgeColor = ColorGenerator.MATERIAL.getColor(item.vehicle_name)

        // The badge is sized to the image view's layout width and height and shows the first
        // character of the stored vehicle name.
        val textDrawable = TextDrawable.builder()
                .beginConfig()
                .width(holder.image.layoutParams.width)
                .height(holder.image.layoutParams.height)
                .bold()
                .fontSize(50)
                .endConfig()
                .buildRound(item.vehicle_name.substring(0, 1), badgeColor)

        // A recycled row may still be loading another vehicle's picture.
        Picasso.get().cancelRequest(holder.image)
        holder.image
                .setImageDrawable(textDrawable)

        // With no matching vehicle, the row keeps the name and plate stored on the record and
        // shows only the letter badge.
        if (vehicle != null) {
            vehicleName = vehicle.description
            vehicleLicensePlate = vehicle.license_plate

            if (!vehicle.picture
                    .isNullOrEmpty()) {
                // The picture path is appended to the API base URL, and the badge shows as the
                // placeholder until the picture loads.
                Picasso.get()
                        .load(FuelApp.app.api.baseUrl + vehicle.picture)
                        .placeholder(textDrawable)
                        .into(holder.image)
            }
        }

        var nameText = vehicleName

        // Hides an eventually replicated license plate in the vehicle name on the timeline list
        if (vehicleName.contains(vehicleLicensePlate) && vehicleName != vehicleLicensePlate) {
            // For example, a name "Van ABC123" with the plate "ABC123" shows as "Van"; a name
            // equal to the plate is shown unchanged.
            nameText = vehicleName.replace(vehicleLicensePlate, "").trim()
        }
        holder.name.text = nameText

        var volume = item.liters
        // Only the "gal" unit converts; any other unit, or no stored preferences, shows liters.
        // For example, 40 liters shows as about 10.57 gallons.
        val volumeUnit: String = if (FuelApp.app.storedStsaPrefs?.fuelUnits == "gal") {
            volume = (item.liters * 0.2641720523581484).toFloat()
            context.getString(R.string.gallons)
        } else {
            context.getString(R.string.liters)
        }

        // Reads as plate, bullet, currency symbol and total, bullet, then volume and unit.
        holder.data.text = "$vehicleLicensePlate " + "\u2022"+ " " + FuelApp.app.currencySymbol + " " + item.total + " " + "\u2022"+ " " + volume + " " + volumeUnit

        val date = Date(item.timestamp)
        // Time is 12-hour with an AM/PM marker, and the date is day/full month name/year, both in
        // the default locale.
        val refuelTime = SimpleDateFormat("hh:mma", Locale.getDefault()).format(date)
        val formattedDate = SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault()).format(date)
        holder.dateTime.text = "$refuelTime "+  "\u2022"+ " $formattedDate"
    }

    override fun getItem(position: Int): Any {
        return filteredItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return filteredItems.size
    }

    /**
     * The timestamp is read into a calendar in the default time zone before FuelApp.setToMidnight
     * produces the id.
     */
    override fun getHeaderId(position: Int): Long {
        val cal = Calendar.getInstance()
        val refuel = getItem(position) as RefuelFormDB

        cal.timeInMillis = refuel.timestamp

        return FuelApp.setToMidnight(cal).timeInMillis
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(parent?.context)

        val holder: HeaderViewHolder
        if (convertView == null) {
            val binding = TimelineListHeaderBinding.inflate(inflater, parent, false)
            holder = HeaderViewHolder(binding)
            binding.root.tag = holder
        } else {
            holder = convertView.tag as HeaderViewHolder
        }

        val refuel = getItem(position) as RefuelFormDB
        // The header title is the record's date relative to today, as DateUtils formats it.
        holder.title.text = DateUtils.relativeToToday(
                Date(refuel.timestamp),parent!!.context)

        return holder.binding.root
    }

    /**
     * Restores every record directly on the caller's thread, without running the filter.
     */
    fun removeFilter() {
        filteredItems.clear()
        filteredItems.addAll(refuels)
        notifyDataSetChanged()
    }

    internal inner class ViewHolder(val binding: TimelineItemLayoutBinding) {
        val name: TextView = binding.txtVehicleName
        val image: CircleImageView = binding.imgVehiclePhoto
        val data: TextView = binding.txtData
        val dateTime: TextView = binding.txtDateTime
    }

    internal inner class HeaderViewHolder(val binding: TimelineListHeaderBinding) {
        val title: TextView = binding.title
    }
}
