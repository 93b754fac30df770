// Stand-in for esafirm ImagePicker's picked-image item (com.esafirm.imagepicker.model.Image).
// Written from this project's callers, which read only its path.
package com.esafirm.imagepicker.model

class Image(val path: String)
