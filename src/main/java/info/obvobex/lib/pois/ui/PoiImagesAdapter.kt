/*
 * Shows a POI's images, loading each from its URI with Picasso, and offers a delete button only on
 * images whose localId is 0. The adapter owns a mutable list: setData replaces it wholesale, while
 * a delete removes one image, animates its removal and then tells imageRemovedListener.
 */
package info.obvobex.lib.pois.ui

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.models.PoiImage

private typealias ImageRemovedListener = (image: PoiImage) -> Unit

internal class PoiImagesAdapter(
    var images: MutableList<PoiImage> = mutableListOf(),
    var imageRemovedListener: ImageRemovedListener = { }
) : RecyclerView.Adapter<ImageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.poi_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ImageViewHolder, position: Int) {
        val image = images[position]
        Picasso.get().load(image.uri).into(viewHolder.imageView)
        // Set on every bind because views are recycled.
        viewHolder.deleteView.visibility = if (image.localId == 0L) View.VISIBLE else View.GONE
        viewHolder.deleteView.setOnClickListener {
            // The index is looked up at click time rather than taken from the bound position,
            // because earlier removals shift positions; a second tap on an image already removed
            // finds -1 and only logs.
            val index = images.indexOf(image)
            if (index >= 0) {
                images.remove(image)
                notifyItemRemoved(index)
                imageRemovedListener.invoke(image)
            } else {
                Log.w(javaClass.simpleName, "Image already removed, skipping... $image")
            }
        }
    }

    override fun getItemCount(): Int = images.size

    // The set's iteration order becomes the row order.
    fun setData(images: Set<PoiImage>) {
        this.images = images.toMutableList()
        notifyDataSetChanged()
    }
}
