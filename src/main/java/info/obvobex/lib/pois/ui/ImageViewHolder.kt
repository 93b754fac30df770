/*
 * Holds one image row's picture and delete button, found once per inflated view so
 * PoiImagesAdapter binds without looking them up again.
 */
package info.obvobex.lib.pois.ui

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import info.obvobex.lib.pois.R

internal class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.poiImage)
    val deleteView: View = itemView.findViewById<ImageButton>(R.id.poiImageDelete)
}
