/*
 * Draws an editable polygon on a Maps. Each vertex gets a tinted marker, and the outline is a
 * polyline that becomes closed and gets a translucent filled polygon once there are three or more
 * vertices. addVertex appends one vertex, drawVertices replaces the whole list, and removeVertices
 * clears what is drawn. The vertex list, markers and current shapes are kept as state, so that
 * each redraw can remove the previous shapes before adding new ones. The file also has a Bitmap
 * extension that recolours an icon while keeping its alpha.
 */
package info.obvobex.lib.pois.newpoi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.ColorInt
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions
import info.obvobex.lib.pois.R
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonMarker
import info.obvobex.mapskit.model.CommonMarkerOptions
import info.obvobex.mapskit.model.CommonPolygon
import info.obvobex.mapskit.model.CommonPolyline
import info.obvobex.mapskit.model.CommonPolylineOptions
import org.jetbrains.anko.withAlpha

class DrawablePolygonOverlay(private val context: Context, private val map: Maps, @ColorInt private val color: Int) {
    private val vertices = mutableListOf<LatLng>()
    private val polygonMarkers = mutableListOf<CommonMarker>()
    private var polygonalPath: CommonPolyline? = null
    private var closedPolygon: CommonPolygon? = null

    fun addVertex(vertex: LatLng) {
        vertices.add(vertex)
        map.addMarker(createMarker(vertex))?.let {
            polygonMarkers.add(it)
        }
        // Old shapes are removed before new ones are added, otherwise every added vertex would
        // stack another outline on the map.
        polygonalPath?.remove()
        closedPolygon?.remove()

        if (vertices.size >= 3) {
            // Repeating the first point closes the ring, e.g. A,B,C becomes A,B,C,A, so the
            // polyline also draws the edge C to A.
            val closedVertices = vertices + vertices[0]
            closedPolygon = createPolygon(closedVertices)
            polygonalPath = createPolyline(closedVertices)
        } else {
            polygonalPath = createPolyline(vertices)
        }
    }

    /**
     * Returns a copy, so callers cannot change the internal marker list.
     */
    fun markers(): List<CommonMarker> = polygonMarkers.toList()

    /**
     * Replaces the whole vertex set: the old markers are removed first, then one marker is added
     * per new vertex, and the shapes are rebuilt just as addVertex does.
     */
    fun drawVertices(vertices: List<LatLng>) {
        this.vertices.clear()
        this.vertices.addAll(vertices)
        polygonMarkers.forEach { marker -> marker.remove() }
        polygonMarkers.clear()
        for(vertex in vertices) {
            map.addMarker(createMarker(vertex))?.let {
                polygonMarkers.add(it)
            }
        }

        polygonalPath?.remove()
        closedPolygon?.remove()

        if (vertices.size >= 3) {
            val closedVertices = vertices + vertices[0]
            closedPolygon = createPolygon(closedVertices)
            polygonalPath = createPolyline(closedVertices)
        } else {
            polygonalPath = createPolyline(vertices)
        }
    }

    private fun createMarker(point: LatLng): CommonMarkerOptions {
        // The vertex drawable is decoded and tinted again for every marker.
        val rawBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_vertex)
        val resBitmap = rawBitmap.applyColorFilter(color)
        // Anchor (0.5, 0.5) centres the icon on the vertex.
        return CommonMarkerOptions(point, "", resBitmap, anchor = Pair(0.5f, 0.5f), flat = true)
    }

    private fun createPolygon(points: List<LatLng>): CommonPolygon {
        // The fill is the colour with alpha 44 of 255. Stroke width 0 leaves the visible edge to
        // the polyline.
        val options = PolygonOptions().addAll(points).fillColor(color withAlpha 44).strokeWidth(0f)
        return map.addPolygon(options)
    }

    private fun createPolyline(points: List<LatLng>): CommonPolyline {
        return map.addPolyline(CommonPolylineOptions().add(points).width(5f).color(color))
    }

    /**
     * Only drawn objects are cleared; the vertices list is kept, so a later addVertex continues
     * from the old points.
     */
    fun removeVertices() {
        polygonMarkers.forEach { marker -> marker.remove() }
        polygonMarkers.clear()
        polygonalPath?.remove()
        closedPolygon?.remove()
    }
}

/**
 * Returns a new bitmap of the same size and config. Every pixel takes its RGB from color and its
 * alpha from the source, so the icon's shape survives the tint.
 */
fun Bitmap.applyColorFilter(color: Int): Bitmap {
    val pixels = IntArray(width * height)
    val returnedPixels = IntArray(width * height)
    // If getPixels throws, pixels stays all zero and the result is fully transparent.
    try {
        getPixels(pixels, 0, width, 0, 0, width, height)
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
    } catch (e: ArrayIndexOutOfBoundsException) {
        e.printStackTrace()
    }
    for (y in 0 until height) {
        for (x in 0 until width) {
            val alpha: Int =
                pixels[x + y * width] shr 24 and 0xFF shl 24 // keep the source pixel's alpha byte

            // Masking with 0xffffff drops color's own alpha, e.g. color 0xFF2196F3 with source
            // alpha 0x80 gives 0x802196F3.
            returnedPixels[x + y * width] = color and 0xffffff or alpha
        }
    }
    return Bitmap.createBitmap(returnedPixels, width, height, config)
}
