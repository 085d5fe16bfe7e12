/*
 * Shows tags as rounded chips ahead of plain title text. Callers add Tag objects, usually made by
 * TagBuilder, set the title, then call build, which writes each tag's text into a
 * SpannableStringBuilder under that tag's own span and sets the result as the view's text; changes
 * made afterwards appear only after the next build. Each Tag is a ReplacementSpan, so the text
 * view asks it for a width and lets it draw the chip in place of the characters.
 */
package com.zenlelix.rocket.commonlibrary.view.tags

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A title preceded by tags, each drawn as a rounded chip: add the tags and the title, then build.
 */
class TapCompatTagTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Kept in the order added; build writes them left to right ahead of the title.
     */
    private val tags = ArrayList<Tag>()
    private var title: CharSequence = ""

    /**
     * Resets the title too, but the shown text stays until build runs again.
     */
    fun clearTags() {
        tags.clear()
        title = ""
    }

    fun addTags(tag: Tag) {
        tags.add(tag)
    }

    fun setTitle(title: CharSequence) {
        this.title = title
    }

    fun build() {
        val text = SpannableStringBuilder()
        tags.forEach {
            val start = text.length
            text.append(it.text)
            // EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the next tag or the title,
            // from falling inside this span.
            text.setSpan(it, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text.append(title)
        setText(text)
    }

    /**
     * Remeasures and redraws with the current text; the tag and title lists are not read again.
     */
    fun refresh() {
        requestLayout()
        invalidate()
    }

    class Tag(
        val text: String,
        private val textColor: Int,
        private val textSize: Float,
        private val bold: Boolean,
        private val bgColor: Int,
        private val borderColor: Int,
        private val borderWidth: Float,
        private val horizontalPadding: Float,
        private val cornerRadius: Float,
        private val leftMargin: Float,
        private val rightMargin: Float
    ) : ReplacementSpan() {

        /**
         * Works on a copy so that changing size and typeface leaves the view's paint, used for the
         * rest of the line, untouched.
         */
        private fun tagPaint(paint: Paint) = Paint(paint).also {
            it.textSize = textSize
            it.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            // Width is margins plus padding on both sides plus the measured text, truncated:
            // margins 4 and 4, padding 6 and text of 30.5 px give 50. fm is left as given, so the
            // line height comes from the view's own font rather than textSize.
            return (leftMargin + horizontalPadding * 2 + tagPaint(paint).measureText(this.text) + rightMargin).toInt()
        }

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val p = tagPaint(paint)
            val width = horizontalPadding * 2 + p.measureText(this.text)
            // The chip fills the line from top to bottom and starts after leftMargin; rightMargin
            // stays as empty space after it.
            val rect = RectF(x + leftMargin, top.toFloat(), x + leftMargin + width, bottom.toFloat())
            // A colour of 0 means no fill is drawn; other fills use the shared per-colour paint.
            if (bgColor != 0) {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, ImagePainterView.getInstance().fill(bgColor))
            }
            // Drawn after the fill so the border lies on top; the stroke is centred on the
            // rectangle's edge.
            if (borderWidth > 0 && borderColor != 0) {
                val border = Paint(Paint.ANTI_ALIAS_FLAG).also {
                    it.style = Paint.Style.STROKE
                    it.strokeWidth = borderWidth
                    it.color = borderColor
                }
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, border)
            }
            p.color = textColor
            // Centres the text vertically: with top 0, bottom 60, ascent -28 and descent 8 the
            // baseline is 30 + 10 = 40.
            val baseline = (top + bottom) / 2f - (p.descent() + p.ascent()) / 2f
            // The text starts horizontalPadding inside the chip's left edge.
            canvas.drawText(this.text, rect.left + horizontalPadding, baseline, p)
        }
    }

    /**
     * Every field defaults to 0, false or empty, so a tag built with no setters has no fill, no
     * border and a text size of 0.
     */
    class TagBuilder {
        private var text = ""
        private var textColor = 0
        private var textSize = 0f
        private var bold = false
        private var bgColor = 0
        private var borderColor = 0
        private var borderWidth = 0f
        private var horizontalPadding = 0f
        private var iconMargin = 0f
        private var cornerRadius = 0f
        private var leftMargin = 0f
        private var rightMargin = 0f

        fun setText(text: String) = apply { this.text = text }
        fun setTextColor(color: Int) = apply { textColor = color }
        fun setTextSize(size: Float) = apply { textSize = size }
        fun setBold(bold: Boolean) = apply { this.bold = bold }
        fun setBgColor(color: Int) = apply { bgColor = color }
        fun setBorderColor(color: Int) = apply { borderColor = color }
        /**
         * The Int overload only widens to Float; both set the same field.
         */
        fun setBorderWidth(width: Int) = apply { borderWidth = width.toFloat() }
        fun setBorderWidth(width: Float) = apply { borderWidth = width }
        fun setHorizontalPadding(padding: Float) = apply { horizontalPadding = padding }
        fun setIconMargin(margin: Int) = apply { iconMargin = margin.toFloat() }
        fun setIconMargin(margin: Float) = apply { iconMargin = margin }
        fun setCornerRadius(radius: Float) = apply { cornerRadius = radius }
        fun setLeftMargin(margin: Float) = apply { leftMargin = margin }
        fun setRightMargin(margin: Float) = apply { rightMargin = margin }

        fun build() = Tag(text, textColor, textSize, bold, bgColor, borderColor, borderWidth, horizontalPadding,
            cornerRadius, leftMargin, rightMargin)
    }
}
