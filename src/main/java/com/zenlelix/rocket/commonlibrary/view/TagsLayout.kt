/*
 * Lays out tag text views left to right and wraps them onto new lines, with a limit on the number
 * of lines. onMeasure walks the children, finds which ones fit within maxLines, stores the last
 * fitting index in lastChildIndex and adds up the line heights. onLayout then places only children
 * 0..lastChildIndex by the same wrapping rule, so measuring must happen before layout. Tags are
 * built from TagInfo entries by inflating one TextView each and wrapping it in a TagView. They are
 * kept in `tags` and added as children in one batch, followed by a single requestLayout.
 */
package com.zenlelix.rocket.commonlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.zenlelix.rocket.base.util.inflate
import com.zenlelix.rocket.commonlibrary.R
import kotlin.math.max

class TagsLayout : ViewGroup {

    /**
     * These are the gaps between tags on a line and between lines. Outside edit mode the
     * constructor replaces both from attributes, which default to 0 dp.
     */
    private var paddingVertical: Int = SizeUtils.dp2px(8f)
    private var paddingHorizontal: Int = SizeUtils.dp2px(8f)
    /**
     * This cap in pixels is used for a tag's maxWidth when no tagMaxWidth attribute is set.
     */
    private val maxWidth = 9999

    /**
     * A value of 0 or less removes the line limit, because lineCount starts at 0, only grows, and
     * so never equals maxLines - 1.
     */
    private var maxLines: Int = 0
    private var tagMaxWidth: Float = 0f
    /**
     * onMeasure writes this as the index of the last child that fits; a value of -1 makes the
     * range in onLayout empty.
     */
    private var lastChildIndex: Int = 0

    var tagClickListener: TagsListener? = null

    /**
     * Holds the tags created through addTags, in child order; setChildTagsView leaves it
     * untouched.
     */
    var tags: List<TagView> = emptyList()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (!isInEditMode) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.TagsLayout)

            a.getResourceId(R.styleable.TagsLayout_unSelectedBg, R.drawable.feedback_type_tag_idle_background)
            a.getResourceId(R.styleable.TagsLayout_selectedTextColor, R.color.GB_Gray_06)

            // The attribute is read as a plain integer and then treated as dp, so 4 becomes 8 px
            // at density 2.
            paddingVertical = SizeUtils.dp2px(a.getInt(R.styleable.TagsLayout_paddingChildVertical, 0).toFloat())
            paddingHorizontal = SizeUtils.dp2px(a.getInt(R.styleable.TagsLayout_paddingChildHorizontal, 0).toFloat())

            this.maxLines = a.getInt(R.styleable.TagsLayout_tagMaxLine, 2)
            this.tagMaxWidth = a.getDimension(R.styleable.TagsLayout_tagMaxWidth, 0f)

            a.recycle()
        }
    }

    data class TagInfo(
        val id: String,
        val tag: String,
    )

    class TagView(id: String, tag: String, customView: TextView) {
        private val tagText: String = tag

        val text: String
            get() {
                return tagText
            }

        val view: TextView = customView

        /**
         * The listener receives this TagView, not the View that was clicked.
         */
        fun setClickListener(listener: TagsListener?) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onTagSelected(this@TagView)
                }
            })
        }
    }

    /**
     * The click listener is captured when the tag is created. Set tagClickListener before adding
     * tags, because later changes do not reach existing tags.
     */
    fun createTag(id: String, tag: String): TagView {
        return TagView(
            id,
            tag,
            createTagView(tag),
        ).apply {
            setClickListener(tagClickListener)
        }
    }

    fun createTagView(text: String): TextView {
        val view = context.inflate(
            R.layout.item_tag_view,
            this
        ) as TextView
        view.text = text
        view.tag = text
        // A tagMaxWidth of 0 counts as unset, and the 9999 px cap applies instead.
        view.maxWidth = if (tagMaxWidth == 0f) maxWidth else tagMaxWidth.toInt()
        return view
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(
            MarginLayoutParams.WRAP_CONTENT,
            MarginLayoutParams.WRAP_CONTENT
        )
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        var x = 0
        // Lines start at the top padding but at x = 0, and the wrap test below compares against
        // the full width.
        var y = paddingTop
        var lineHeight = 0
        for (i in 0..lastChildIndex) {
            val child = getChildAt(i)
            val params = child.layoutParams as MarginLayoutParams
            val lm = params.marginStart
            val rm = params.marginEnd
            val tm = params.topMargin
            val bm = params.bottomMargin
            val childW = child.measuredWidth
            val childH = child.measuredHeight
            val widthWithMargin = childW + lm + rm
            val heightWithMargin = childH + tm + bm
            // This uses the same wrap rule as onMeasure. On overflow the child starts a new line
            // at the left edge, and x moves past it plus one gap.
            if (x + widthWithMargin > width) {
                x = widthWithMargin + paddingHorizontal
                // y moves down by the tallest child of the finished line plus paddingVertical.
                y += lineHeight + paddingVertical
                lineHeight = heightWithMargin
                child.layout(lm, y + tm, lm + childW, y + tm + childH)
            } else {
                lineHeight = max(lineHeight, heightWithMargin)
                child.layout(x + lm, y + tm, x + lm + childW, y + tm + childH)
                x += widthWithMargin + paddingHorizontal
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        // An unspecified width is treated as unbounded, so no tag ever wraps.
        val sizeWidth = if (modeWidth == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else MeasureSpec.getSize(widthMeasureSpec)

        val sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)

        val tmpWidth = widthMeasureSpec
        val tmpHeight = heightMeasureSpec

        val count = childCount

        var lineH: Int = 0
        var lineContentW: Int = 0
        var lineCount: Int = 0
        var totalH: Int = 0
        // This is reset so that, if no child gets measured, onLayout places nothing.
        lastChildIndex = -1

        for (i in 0 until count) {
            val child = getChildAt(i)
            measureChild(child, tmpWidth, tmpHeight)
            val lm = (child.layoutParams as MarginLayoutParams).marginStart
            val rm = (child.layoutParams as MarginLayoutParams).marginEnd
            val tm = (child.layoutParams as MarginLayoutParams).topMargin
            val bm = (child.layoutParams as MarginLayoutParams).bottomMargin

            val widthWithMargin = child.measuredWidth + lm + rm
            val heightWithMargin = child.measuredHeight + tm + bm

            // Each child adds a gap before its width, and the test below subtracts one gap, so it
            // checks the line width without a trailing gap. Example with width 300, gap 16 and
            // three 100 px tags: after two tags, 232 - 16 = 216 fits; the third gives 348 - 16 =
            // 332 > 300, so it wraps.
            lineContentW = lineContentW + paddingHorizontal + widthWithMargin


            if (lineContentW - paddingHorizontal > sizeWidth) {
                // On the last allowed line, the first tag that does not fit ends the loop. That
                // tag and every later child stay beyond lastChildIndex and are never laid out.
                if (lineCount == maxLines - 1) break

                // The new line starts with this child plus one gap, matching the running-sum rule
                // above.
                lineContentW = widthWithMargin + paddingHorizontal

                totalH += lineH + paddingVertical
                lineH = heightWithMargin

                lineCount++
            } else {
                lineH = max(lineH, heightWithMargin)
            }

            lastChildIndex = i
        }

        // With an unspecified width, the reported width is the summed width of the final line;
        // otherwise the given width is used as is.
        setMeasuredDimension(
            if (modeWidth == MeasureSpec.UNSPECIFIED) max(0, lineContentW - paddingHorizontal) else sizeWidth,
            totalH + lineH + paddingBottom + paddingTop
        )
    }

    fun clearTags()  {
        tags = emptyList()
        removeAllViews()
    }

    /**
     * Shows ready-made views instead of TagInfo entries. A single view is added with addView,
     * while several are added without layout passes and then followed by one requestLayout.
     */
    fun setChildTagsView(views: List<TextView>) {
        removeAllViewsInLayout()
        if (views.size == 1) {
            addView(views.first())
        } else {
            views.forEach { addViewInLayout(it, -1, it.layoutParams) }
            requestLayout()
        }
    }

    fun setChildTags(tags: List<TagInfo>) {
        clearTags()
        addTags(tags)
    }

    /**
     * Appends rather than replaces: the new TagViews go after the existing tags and children.
     */
    fun addTags(tags: List<TagInfo>) {
        val startIndex = this.tags.size
        val newTags = ArrayList<TagView>(tags.size)
        tags.mapTo(newTags) {
            createTag(it.id, it.tag)
        }
        this.tags = this.tags + newTags

        newTags.forEach {
            addViewInLayout(it.view, -1, it.view.layoutParams) }
        requestLayout()
    }
}
