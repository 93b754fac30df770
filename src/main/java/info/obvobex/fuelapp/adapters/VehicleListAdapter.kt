/*
 * Backs a searchable vehicle list: a Filter narrows the full vehicles list into filteredVehicles,
 * which getCount, getItem and getView read. Filtering runs off the UI thread, and publishResults
 * swaps the matches in and notifies the list; removeFilter restores the full list directly. Rows
 * are recycled through a ViewHolder kept in each view's tag. The companion's populateView fills a
 * row's name, plate and round image, and it can also be called on its own.
 */
package info.obvobex.fuelapp.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import info.obvobex.fuelapp.R
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.model.Vehicle

import java.util.Locale

class VehicleListAdapter(
    val vehicles: List<Vehicle>
) : BaseAdapter() {


    /**
     * Starts as a copy of all vehicles, so everything shows before any filter runs; it is cleared
     * and refilled in place, never replaced.
     */
    val filteredVehicles = ArrayList(vehicles)


    val filter = object : Filter() {
        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            filteredVehicles.clear()
            filteredVehicles += results.values as ArrayList<Vehicle>
            notifyDataSetChanged()
        }

        override fun performFiltering(charText: CharSequence): FilterResults {
            // Both the query and the fields are lowercased with the default locale, so "ab"
            // matches plate "AB-123".
            val filterString = charText.toString().lowercase(Locale.getDefault())

            val results = FilterResults()
            val matches = ArrayList<Vehicle>()

            // An empty query gives back every vehicle rather than none.
            if (filterString.isNotEmpty()) {
                synchronized(this@VehicleListAdapter) {
                    matches += this@VehicleListAdapter.vehicles.filter {
                        val description = it.description.lowercase(Locale.getDefault())
                        val licensePlate = it.license_plate.lowercase(Locale.getDefault())
                        // A vehicle matches when the query is a substring of its description or of
                        // its license plate.
                        description.contains(filterString) || licensePlate.contains(filterString)
                    }
                    results.count = matches.size
                    results.values = matches
                }
            } else {
                synchronized(this@VehicleListAdapter) {
                    matches += this@VehicleListAdapter.vehicles
                    results.values = matches
                    results.count = matches.size
                }
            }

            return results
        }
    }

    override fun getCount() = filteredVehicles.size

    override fun getItem(position: Int): Any = filteredVehicles[position]

    /**
     * Ids are positions in the filtered list, so the same vehicle can get a different id after the
     * filter changes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view = convertView

        // Only a freshly inflated row needs a new holder; a recycled convertView already carries
        // one in its tag.
        if (view == null) {
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.vehicle_list_item, parent, false)
            val holder = ViewHolder(view)
            view.tag = holder
        }

        val holder = view.tag as ViewHolder
        populateView(holder.name, holder.licensePlate, holder.image, getItem(position) as Vehicle)

        return view!!
    }

    fun removeFilter() {
        filteredVehicles.clear()
        filteredVehicles += vehicles
        notifyDataSetChanged()
    }

    private class ViewHolder(view: View) {
        val name: AppCompatTextView = view.findViewById(R.id.txtVehicleName)
        val image: CircleImageView = view.findViewById(R.id.imgVehiclePhoto)
        val licensePlate: TextView = view.findViewById(R.id.txtLicensePlate)
    }

    companion object {


        fun populateView(
            txtDescription: TextView, txtPlate: TextView, imgPhoto: ImageView, vehicle: Vehicle
        ) {

            var description = vehicle.description
            val licensePlate = vehicle.license_plate

            if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(licensePlate)) {
                // Drops the plate from the description so it isn't shown twice, e.g. "Van AB-123"
                // with plate "AB-123" becomes "Van". A description equal to the plate is kept so
                // the name line isn't left blank.
                if (description.contains(licensePlate) && description != licensePlate) {
                    description = description.replace(licensePlate, "").trim()
                }
            }
            txtDescription.text = description
            txtPlate.text = licensePlate

            // The fallback avatar is the description's first character on a colour derived from
            // the whole description, sized to the image view's layout params.
            val drawable = TextDrawable.builder().beginConfig().width(imgPhoto.layoutParams.width)
                .height(imgPhoto.layoutParams.height).bold().fontSize(50).endConfig()
                .buildRound(
                    vehicle.description.take(1),
                    ColorGenerator.MATERIAL.getColor(vehicle.description)
                )
            if (vehicle.picture.isNullOrEmpty()) {
                // A recycled row may still be loading another vehicle's picture.
                Picasso.get().cancelRequest(imgPhoto)
                imgPhoto.setImageDrawable(drawable)
            } else {
                // The picture path is appended to the API base URL, and the avatar shows as the
                // placeholder until the download finishes.
                Picasso.get().load(FuelApp.app.api.baseUrl + vehicle.picture)
                    .placeholder(drawable).into(imgPhoto)
            }
        }

    }
}
