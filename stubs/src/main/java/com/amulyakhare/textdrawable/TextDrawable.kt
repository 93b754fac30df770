// Stand-in for the TextDrawable library (com.amulyakhare.textdrawable): a round drawable with a
// letter in its centre. Written from this project's callers, with only what they use.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

class TextDrawable private constructor(
    private val text: String,
    color: Int,
    width: Int,
    height: Int,
    bold: Boolean,
    private val fontSize: Int
) : ShapeDrawable(OvalShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
        typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    init {
        paint.color = color
        // A size of zero or less (e.g. MATCH_PARENT) means the drawable takes its view's size.
        intrinsicWidth = if (width > 0) width else -1
        intrinsicHeight = if (height > 0) height else -1
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val r = bounds
        textPaint.textSize = if (fontSize > 0) fontSize.toFloat() else minOf(r.width(), r.height()) / 2f
        val baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint)
    }

    class Builder internal constructor() {
        private var width = -1
        private var height = -1
        private var bold = false
        private var fontSize = -1

        fun beginConfig(): Builder = this
        fun endConfig(): Builder = this

        fun width(width: Int): Builder = apply { this.width = width }
        fun height(height: Int): Builder = apply { this.height = height }
        fun bold(): Builder = apply { bold = true }
        fun fontSize(size: Int): Builder = apply { fontSize = size }

        fun buildRound(text: String, color: Int): TextDrawable =
            TextDrawable(text, color, width, height, bold, fontSize)
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
