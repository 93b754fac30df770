/*
 * Shows a list of picture URIs as removable thumbnails in a RecyclerView. setImages replaces the
 * whole list and lets DiffUtil compare URIs as strings, so only rows that changed are animated.
 * onBindViewHolder loads each URI through Picasso, rotated by the orientation ImageUtils reads for
 * it, cropped to fill the view and given 8 dp rounded corners. A tap on a row's remove button
 * passes that row's position to the optional listener; the adapter removes nothing itself, and the
 * list changes only through setImages.
 */
package info.obvobex.lib.pois.newpoi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.utils.ImageUtils

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.jetbrains.anko.dip
import org.jetbrains.anko.find

class PicturesAdapter(
        private val pictureClickListener: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<PicturesAdapter.PictureViewHolder>() {

    private val pictureUris = mutableListOf<String>()

    fun setImages(uris: List<String>) {
        // This is the same list object, not a copy, so the diff has to finish before the clear
        // below; calculateDiff runs synchronously, so it does.
        val oldPictureUris = pictureUris
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldPictureUris.size
            override fun getNewListSize() = uris.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    oldPictureUris[oldItemPosition] == uris[newItemPosition]

            // A row holds nothing but its URI, so equal URIs mean equal contents too.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    areItemsTheSame(oldItemPosition, newItemPosition)
        })
        pictureUris.clear()
        pictureUris.addAll(uris)
        // Dispatched after the list is replaced, so getItemCount already reports the new size when
        // RecyclerView applies the updates.
        result.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = pictureUris.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        return PictureViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.selected_picture_item, parent, false))
    }

    override fun onBindViewHolder(holder: PictureViewHolder, position: Int) {
        val uri = pictureUris[position]
        // Converts 8 dp to pixels for this display's density.
        val radius = holder.itemView.context.dip(8)
        val rotation = ImageUtils.getOrientationFromUri(holder.itemView.context, uri)
        Picasso.get()
                .load(uri)
                .rotate(rotation)
                .fit()
                .centerCrop()
                .transform(RoundedCornersTransformation(radius, 0))
                .into(holder.image)

        // The position is read at click time, so a row shifted by an earlier removal reports its
        // current index, not the one from bind time.
        holder.removeButton.setOnClickListener { pictureClickListener?.invoke(holder.adapterPosition) }
    }

    class PictureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.find(R.id.image)
        val removeButton: ImageView = view.find(R.id.remove_button)
    }
}
