// Stand-in for esafirm ImagePicker (com.esafirm.imagepicker.features.ImagePicker): opens the
// system image picker and reads its result. Written from this project's callers, with only what
// they use.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.esafirm.imagepicker.model.Image

class ImagePicker private constructor(private val fragment: Fragment) {

    fun start() {
        // This opens the system picker, not the library's own gallery screen.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        fragment.startActivityForResult(intent, RC_IMAGE_PICKER)
    }

    companion object {
        const val RC_IMAGE_PICKER = 553

        fun create(fragment: Fragment): ImagePicker = ImagePicker(fragment)

        fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
            requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null

        /** The picked images: a file Uri gives its path, any other Uri its text. */
        fun getImages(data: Intent?): List<Image> {
            if (data == null) return emptyList()
            val uris = ArrayList<Uri>()
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            } else {
                data.data?.let { uris.add(it) }
            }
            return uris.map { Image(if (it.scheme == "file") it.path ?: it.toString() else it.toString()) }
        }
    }
}
