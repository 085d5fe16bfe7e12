/*
 * Draws a scrolling multi-line chart: a left y axis with ticks, labels and dashed grid lines, a
 * unit label and title at the top left, and a right-aligned legend or icon row along the top.
 * Callers set lines, the y range and raw samples through setData before the first frame. On that
 * frame drawAxis builds the tick positions and converts the samples into screen points in datas.
 * Every frame then paints title, legend and axis straight onto the view canvas, while fills and
 * lines go into a cached offscreen bitmap that is cleared and composited over them. Gaps in the
 * data split each line into separate runs.
 */
package com.zenlelix.rocket.commonlibrary.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.View

import com.blankj.utilcode.util.ScreenUtils
import kotlin.math.abs

class PingView: View {

    fun setAxisFillLine(fill: Boolean){

    }

    //数据区和x区绘制的bitmap
    private var bitmapCache: Bitmap? = null
    /**
     * Offscreen target for fills and lines, created together with bitmapCache on the first draw
     * with a nonzero width and reused afterwards, so the bitmap keeps that first size.
     */
    private var canvasCache: Canvas? = null

    //y 单位区域基线
    private var unitTextBaseline = 0f
    /**
     * Both baselines use 0 as "not yet computed" and are then cached, so changing unitTextSize or
     * titleSize after the first draw does not move the text.
     */
    private var titleBaseline = 0f

    //icon 宽度
    private var iconWidth = 0f
    /**
     * Created once on the first drawAxis call from dashIntervals: 3dp dashes with 1.5dp gaps.
     */
    private var dashEffect: DashPathEffect? = null

    //y坐标轴刻度
    private var textX = 0f
    /**
     * Together with textX, this is the scratch position of the current tick label, rewritten for
     * every tick in drawAxis.
     */
    private var textY = 0f
    private var scaleText: String? = null

    //渲染的图表数据(x轴为正整数)
    private var rawData: List<List<Int?>>? = null
    /**
     * One list per line, in the order of lines, holding the screen points built by fillDataPoints.
     * The outer index is the line and the inner index the sample; null entries mark missing
     * samples and split the drawn line.
     */
    private val datas: MutableList<MutableList<PointF?>> by lazy {
        mutableListOf<MutableList<PointF?>>()
    }

    //图标模式
    private var iconStyle = false

    fun setIconStyle(iconStyle: Boolean) {
        this.iconStyle = iconStyle
    }

    //读取的特殊x轴坐标
    private val specialXAxis: MutableList<Pair<Int, Int>> by lazy {
        mutableListOf<Pair<Int, Int>>()
    }

    /**
     * Each call appends a pair. A tick whose value equals the first element gets the second as its
     * dashed line colour, and when several pairs share a value the last one added wins. Pairs only
     * take effect on the first draw, when the ticks are built.
     */
    fun setSpecialXAxis(value: Int, color: Int) {
        specialXAxis.add(value to color)
    }

    /**
     * Shallow copy of the outer list taken on each access; the per-line lists and their PointF
     * objects are still the ones in datas.
     */
    private val safeData: List<MutableList<PointF?>>
        get() = datas.toMutableList()

    //x 是否显示——底部
    var xAxisVisible = true

    //y 最小值
    var yMinValue = 0

    //y 最大值
    var yMaxValue = 500

    //y 刻度值都
    var yInterval = 100

    //两个x坐标之间滑动平滑的次数
    var frame = 30

    //每一次平滑移动的距离
    private val moveSpace: Float
        get() = xSpacing / frame

    //y轴刻度点
    private val points = mutableListOf<YAxisPoint>()

    //屏幕上最多显示的点数
    var maxShowPairs = 8 * 2 - 1

    //单位文字颜色
    var unitTextColor = Color.WHITE

    //单位文字大小
    var unitTextSize = 12f

    //刻度文字
    var scaleTextColor = Color.WHITE
    var scaleTextSize = 12f

    //标题
    var titleColor = Color.WHITE
    var titleSize = 12f

    //y轴颜色
    var yAxisColor = 0

    //y轴线的单位
    var yAxisUnit: String? = null


    //图表上方的标题
    var title: String? = null

    //坐标轴线与刻度的颜色
    var axisColor = 0

    //颜色值为int类型
    var lines: List<LineConfig>? = null

    /**
     * Style and legend settings for one series. Its position in lines picks the matching column of
     * the raw samples and the matching list in datas.
     */
    class LineConfig() {
        //区分不同的线
        var id = 0

        //线的颜色
        var lineColor = 0

        //线的宽度
        var lineWidth = 0f

        //阴影颜色
        var shadowColor = 0

        //折线线是否使用弧度效果
        var isArc = false

        //标题
        var desc: String? = null

        //标题颜色
        var descTextColor = 0

        //标题大小
        var descTextSize = 0f

        //icon资源
        var icon: Bitmap? = null

        //icon资源_无数据
        var iconNoData: Bitmap? = null

        //icon大小
        var iconSize = 0f

        //是否显示
        var isShow = false

        /**
         * Compares every property. Floats go through compareTo so they match the toBits values
         * hashed below, and bitmaps are compared with their own equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LineConfig) return false
            return id == other.id &&
                    lineColor == other.lineColor &&
                    lineWidth.compareTo(other.lineWidth) == 0 &&
                    shadowColor == other.shadowColor &&
                    isArc == other.isArc &&
                    desc == other.desc &&
                    descTextColor == other.descTextColor &&
                    descTextSize.compareTo(other.descTextSize) == 0 &&
                    icon == other.icon &&
                    iconNoData == other.iconNoData &&
                    iconSize.compareTo(other.iconSize) == 0 &&
                    isShow == other.isShow
        }

        /**
         * Mixes every field compared in equals with the usual 31 multiplier, so equal configs give
         * equal hashes.
         */
        override fun hashCode(): Int {
            var result = id
            result = 31 * result + lineColor
            result = 31 * result + lineWidth.toBits()
            result = 31 * result + shadowColor
            result = 31 * result + (if (isArc) 1 else 0)
            result = 31 * result + (desc?.hashCode() ?: 0)
            result = 31 * result + descTextColor
            result = 31 * result + descTextSize.toBits()
            result = 31 * result + (icon?.hashCode() ?: 0)
            result = 31 * result + (iconNoData?.hashCode() ?: 0)
            result = 31 * result + iconSize.toBits()
            result = 31 * result + (if (isShow) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Line(id=$id, lineColor=$lineColor, lineWidth=$lineWidth, shadowColor=$shadowColor, isArc=$isArc, desc=$desc, descTextColor=$descTextColor, descTextSize=$descTextSize, icon=$icon, iconNoData=$iconNoData, iconSize=$iconSize, isShow=$isShow)"
        }

    }

    /**
     * One tick of the y axis: x is the axis position, y the screen row, color the dashed grid
     * colour and value the label.
     */
    private class YAxisPoint(val x: Float, val y: Float, val color: Int, val value: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is YAxisPoint) return false
            return x.compareTo(other.x) == 0 && y.compareTo(other.y) == 0 && color == other.color && value == other.value
        }

        override fun hashCode(): Int {
            var result = x.toBits()
            result = 31 * result + y.toBits()
            result = 31 * result + color
            result = 31 * result + value
            return result
        }

        override fun toString(): String {
            return "YAxis(x=$x, y=$y, color=$color, value=$value)"
        }
    }

    //渲染Y轴使用的Paint
    private val textPaint = Paint().apply { isAntiAlias = true }
    /**
     * Shared by the axis, the icon separators, line strokes and fills; each drawing step sets its
     * own colour, width and style before use.
     */
    private val linePaint = Paint().apply { isAntiAlias = true }
    /**
     * Used for the dashed grid lines and also as the paint when the cached bitmap is composited.
     */
    private val dashPaint = Paint().apply { isAntiAlias = true }
    /**
     * Plot area: left at yWidth, top at topPadding, right at the view width and bottom 5dp above
     * the view bottom. It is set in buildAxisPoints and used both as the clip and as the base of
     * the fills.
     */
    private val chartRect = RectF()
    /**
     * Horizontal pixels between two samples, set in buildAxisPoints together with yScale, the
     * vertical pixels per data unit.
     */
    private var xSpacing = 0f
    private var yScale = 0f
    /**
     * Derived from the screen width reported by ScreenUtils, not from the view's own width.
     */
    private val topPadding = (ScreenUtils.getScreenWidth() - dpToPx(30f)) * 0.10666667f //图表距离上面的距离
    /**
     * Left margin for the tick labels; the y axis line is drawn at this x.
     */
    private val yWidth = dpToPx(34f) * 1f //图表距离左面的距离
    private val titleBound = Rect()
    private val iconRect = RectF()

    private val textBound = Rect() //描述文字的边界
    private val scaleBound = Rect() //Y轴刻度文字的边界
    private val dashIntervals = FloatArray(2)

    //用于曲线绘制
    private val path = Path()
    /**
     * Scratch list of null-free runs for the line currently being drawn, cleared before and after
     * each line.
     */
    private val pathList = mutableListOf<List<PointF>>()

    //按满足条件的元素切分列表，切分元素本身被丢弃
    private fun <T> List<T>.split(isSeparator: (T) -> Boolean): List<List<T>> {
        // Example: [a, null, b, c, null] gives [[a], [b, c], []]. Consecutive or trailing
        // separators produce empty lists, which the callers filter out.
        val result = mutableListOf<List<T>>()
        var current = mutableListOf<T>()
        for (item in this) {
            if (isSeparator(item)) {
                result.add(current)
                current = mutableListOf()
            } else {
                current.add(item)
            }
        }
        // The last run is added even when empty, so the result always has one more list than there
        // are separators.
        result.add(current)
        return result
    }

    /**
     * Builds the tick list and plot geometry from yMinValue, yMaxValue, yInterval and the view
     * size, so it needs a laid-out view. drawAxis calls it only while points is empty, so it runs
     * once.
     */
    private fun buildAxisPoints() {
        //虚线的y轴集合
        val startX = yWidth //y轴显示的X坐标
        val maxY = yMaxValue
        val minY = yMinValue
        val preSplit = yInterval
        // Tick count rounded up. With the defaults 0..500 step 100 it is 5, giving six ticks 0,
        // 100, ..., 500; a range of 450 with step 100 also gives 5.
        val size = if ((maxY - minY) % preSplit == 0) (maxY - minY) / preSplit else (maxY - minY) / preSplit + 1

        val startY = topPadding //y轴显示坐标最高点的Y坐标
        // Same bottom as the axis line drawn in drawAxis.
        val endY = (height - dpToPx(5f)).toFloat() //y轴显示坐标最低点的Y坐标
        // With the default range, a plot 500px tall gives 100px between ticks.
        val yPerSpace = (endY - startY) / size //y轴每一个间隔的值

        for (i in 0..size step 1) {
            val x = startX
            var color = axisColor

            // i = 0 is the bottom tick at endY, so points runs from the lowest value upward.
            // drawFills relies on points.first() being the bottom.
            val y = endY - i * yPerSpace

            val value = minY + preSplit * i //每一个刻度的值

            // Later matching pairs overwrite earlier ones.
            for (pair in specialXAxis) {
                if (pair.first == value) {
                    color = pair.second
                }
            }
            points.add(YAxisPoint(x, y, color, value))

        }

        chartRect.set(startX, startY, width.toFloat(), endY)
        // maxShowPairs intervals span the plot width. With the default of 15 and a plot 900px
        // wide, xSpacing is 60px.
        xSpacing = (width - startX) / maxShowPairs
        // Pixels per data unit: 500px over the range 0..500 gives 1px per unit. Unlike the tick
        // count, this uses the exact range.
        yScale = (endY - startY) / (maxY - minY).toFloat()

    }

    /**
     * 填充数据的坐标点
     */
    private fun fillDataPoints() {
        // Needs the geometry from buildAxisPoints. It converts rawData, where each outer element
        // is one sample holding one value per line, into one point list per line in datas. It is
        // reached only from the first draw, so data given after that is never converted.
        if (points.isEmpty()) {
            return
        }

        // 开始根据数据坐标填充数据列表(rawData -> datas)
        rawData?.let { inputData ->
            val lineCount = lines?.size ?: 0
            // Columns past the end of a sample, and null values, become null points, so each line
            // list gets one entry per sample before trimming.
            for (i in 0 until lineCount) {
                val list = mutableListOf<PointF?>()
                inputData.forEachIndexed { index, item ->
                    //缺失的数据用null占位
                    item.getOrNull(i)?.let { rawData ->
                        val preX = xSpacing * index + chartRect.right
                        //如果数据值大于Y轴最大值，那么Y坐标就和最大值的Y坐标相同
                        val preY = if (rawData >= yMaxValue) {
                            // Values at or above yMaxValue are pinned to the top edge. Values
                            // below yMinValue are not clamped and land under the plot, where the
                            // clip hides them.
                            chartRect.top
                        } else {
                            // Example with 0..500 on a 500px plot: a value of 250 sits 250px below
                            // the top, half way down.
                            chartRect.top + yScale * (yMaxValue - rawData)
                        }
                        list.add(PointF(preX, preY))
                        // Keeps at most 2 * maxShowPairs entries (30 by default) by dropping the
                        // oldest. The check runs only after a real point is added, so nulls alone
                        // never trim the list.
                        if (list.size > maxShowPairs * 2) {
                            (list as? ArrayList)?.removeAt(0)
                        }
                    } ?: list.add(null)
                }

                // The x set above is temporary; here it becomes right + xSpacing * (k - (count -
                // 1)). With count 30, k = 29 sits on the right edge and k = 14 lands 15 spacings
                // left, on the axis, so earlier points fall outside the clip.
                val count = list.size
                //所有点左移，使最后一个点位于图表最右侧
                list.forEachIndexed { k, p ->
                    if (p != null) p.x = chartRect.right + xSpacing * k - xSpacing * (count - 1)
                }

                //构造坐标成功
                datas.add(list)
            }
        }
    }

    /**
     * 动画点
     */
    private fun shiftDataPoints() {
        // Re-applies the same right-anchored x layout as fillDataPoints to every line, then
        // requests a redraw; the y values are untouched.
        val count = lines?.size ?: 0
        for (i in 0 until count) {
            val pieceList = datas.getOrNull(i) ?: continue

            //按索引重置每个数据点的x坐标
            val allX = pieceList.mapIndexed { index, pointF ->
                pointF?.x = chartRect.right + xSpacing * index
                pointF
            }

            // The first pass placed index k at right + xSpacing * k. Subtracting (count - 1)
            // spacings moves the last point onto the right edge.
            val count = pieceList.size

            //所有点左移，使最后一个点位于图表最右侧
            pieceList.map { pointF ->
                if (pointF != null) pointF.x -= xSpacing * (count - 1)
                pointF
            }
        }

        invalidate()
    }

    /**
     * 绘制背景区域
     */
    private fun drawAxis(canvas: Canvas) {
        // The first draw builds the axis and data points here because width and height are known
        // only after layout.
        if (points.isEmpty()) {
            //虚线的y轴集合
            buildAxisPoints()
            //填充数据点
            fillDataPoints()
        }

        linePaint.strokeWidth = dpToPx(1f).toFloat()
        linePaint.color = axisColor
        // Axis line at the left margin, spanning the same rows as the plot area.
        canvas.drawLine(yWidth, topPadding, yWidth, height - dpToPx(5f).toFloat(), linePaint)

        textPaint.color = scaleTextColor
        textPaint.textSize = dpToPx(scaleTextSize).toFloat()

        for (yAxis in points) {
            scaleText = yAxis.value.toString()
            // Each tick gets a 10dp mark left of the axis and a label.
            scaleText?.let { yValue ->
                canvas.drawLine(yAxis.x - dpToPx(10f), yAxis.y, yAxis.x, yAxis.y, linePaint)
                textPaint.getTextBounds(yAxis.value.toString(), 0, yValue.length, scaleBound)
                // Labels end 15dp left of the axis. A label 30px wide on a tick at x = 102 with
                // density 3 starts at 102 - 30 - 45 = 27.
                textX = yAxis.x - scaleBound.width() - dpToPx(15f)
                // Adds half the visible text height so the label is vertically centred on the tick
                // row.
                textY = yAxis.y + (abs(textPaint.fontMetrics.ascent) - textPaint.fontMetrics.descent) / 2
                canvas.drawText(yValue, textX, textY, textPaint)
                scaleText = null
            }
        }

        // Adds a 5dp half-tick midway between each pair of neighbouring ticks, so n ticks give n -
        // 1 of them.
        for (index in 0 until points.size - 1) {
            val lastLine = points[index]
            val currentLine = points[index + 1]
            //画小横线
            canvas.drawLine(
                lastLine.x - dpToPx(5f),
                lastLine.y + (currentLine.y - lastLine.y) / 2,
                lastLine.x,
                lastLine.y + (currentLine.y - lastLine.y) / 2,
                linePaint
            )
        }


        // Built once and kept, so the dash lengths follow the density at the first draw.
        if (dashEffect == null) {
            dashIntervals[0] = dpToPx(3f).toFloat()
            dashIntervals[1] = dpToPx(1.5f).toFloat()
            dashEffect = DashPathEffect(dashIntervals, 0f)
        }

        //画虚线
        dashPaint.pathEffect = dashEffect
        dashPaint.strokeWidth = dpToPx(1f).toFloat()
        // One dashed grid line per tick, from 2dp right of the axis to the view edge, in the
        // tick's colour.
        for (yAxis in points) {
            dashPaint.color = yAxis.color

            canvas.drawLine(yAxis.x + dpToPx(2f), yAxis.y, width.toFloat(), yAxis.y, dashPaint)
        }
    }

    /**
     * 绘制左上角单位标准
     */
    private fun drawTitle(canvas: Canvas) {

        // Nothing is drawn without a unit. That includes the title, which is placed relative to
        // the unit text.
        yAxisUnit?.let {
            textPaint.color = unitTextColor
            textPaint.textSize = dpToPx(unitTextSize).toFloat()
            textPaint.textAlign = Paint.Align.LEFT

            if (unitTextBaseline == 0f) {
                // Centres the text in a band unitTextSize dp tall: half the band plus half the
                // text height above the descent.
                unitTextBaseline = (dpToPx(unitTextSize) / 2f + (abs(textPaint.fontMetrics.ascent) - textPaint.fontMetrics.descent) / 2)
            }

            canvas.drawText(it, 0f, unitTextBaseline, textPaint)

            // The title shows only in icon mode.
            if (title != null && iconStyle) {
                // Measured while the paint still has the unit size, so the title starts 7dp after
                // the unit text.
                textPaint.getTextBounds(it, 0, it.length, titleBound)
                val unitEndX = titleBound.width() + dpToPx(7f).toFloat()
                textPaint.color = titleColor
                textPaint.textSize = dpToPx(titleSize).toFloat()
                textPaint.textAlign = Paint.Align.LEFT

                if (titleBaseline == 0f) {
                    titleBaseline = (dpToPx(titleSize) / 2f + (abs(textPaint.fontMetrics.ascent) - textPaint.fontMetrics.descent) / 2)
                }

                //绘制右侧的大标题
                canvas.drawText(title!!, unitEndX, titleBaseline, textPaint)
            }


        }
    }

    /**
     * 绘制顶部icon
     * 默认靠右对齐
     */
    private fun drawIcons(canvas: Canvas) {
        // Lays items out right to left from the view's right edge, moving startX left after each
        // one. Icon mode draws one bitmap per line; otherwise it draws a text and dot legend for
        // lines with isShow.
        val itemPadding = dpToPx(5.5f)
        var startX = width
        lines?.forEachIndexed { index, line ->
            if (iconStyle) {

                //可根据功能设置icon 设置为icon 或者 无数据中间一条灰色的横线
                val icon = if (datas.getOrNull(index)?.lastOrNull() != null) {
                    // The line's icon is used while its newest point exists. If the last entry is
                    // null or no data is built yet, iconNoData is used.
                    line.icon
                } else {
                    line.iconNoData
                }

                //重新计算icon长宽
                if (iconWidth == 0f) {
                    // Computed once from the first line drawn, so every icon uses that size.
                    iconWidth = dpToPx(line.iconSize).toFloat()
                }

                // Square icon area at the top, its right edge at startX.
                iconRect.right = startX.toFloat()
                iconRect.left = iconRect.right - iconWidth
                iconRect.top = 0f
                iconRect.bottom = iconWidth

                icon?.let {
                    // A null bitmap leaves an empty slot of the same width.
                    canvas.drawBitmap(icon, null, iconRect, textPaint)
                }

                //更新startX
                startX -= iconWidth.toInt()

                //不是最后一个时绘制分隔竖线
                if (index != (lines?.size ?: 0) - 1) {

                    //绘制小竖线
                    startX -= itemPadding
                    linePaint.color = Color.parseColor("#414453")
                    linePaint.strokeWidth = dpToPx(1f).toFloat()
                    // An 8dp vertical divider centred on the icon height, 1dp left of startX.
                    // Afterwards startX moves a further 7.5dp left.
                    canvas.drawLine(
                        startX - dpToPx(1f).toFloat(), (iconWidth - dpToPx(8f).toFloat()) / 2,
                        startX - dpToPx(1f).toFloat(), (iconWidth - dpToPx(8f).toFloat()) / 2 + dpToPx(8f).toFloat(),
                        linePaint
                    )

                    //更新startX
                    startX -= dpToPx(1f) + dpToPx(6.5f)
                }
            } else {
                // Lines with isShow false take no space; desc must be set when isShow is true.
                if (line.isShow) {
                    //绘制desc
                    textPaint.color = line.descTextColor
                    textPaint.textSize = dpToPx(line.descTextSize).toFloat()

                    val labelText = line.desc!!
                    //动态计算宽度
                    textPaint.getTextBounds(labelText, 0, labelText.length, textBound)

                    // Text is right-aligned at startX and vertically centred in a 15dp band.
                    val textStart = startX - textBound.width()
                    val textY = dpToPx(15f) / 2f + (abs(textPaint.fontMetrics.ascent) - textPaint.fontMetrics.descent) / 2
                    canvas.drawText(labelText, textStart.toFloat(), textY, textPaint)

                    //绘制小色块
                    val circleRadius = dpToPx(7.5f).toInt()
                    // Example at density 3 with the view 1080px wide and a label 60px wide: the
                    // radius is 23 and the label starts at 1020. circleStart = 1020 - 12 - 46 =
                    // 962, the dots centre at 985, and the next item starts at 932.
                    val circleStart = textStart - dpToPx(4f).toInt() - circleRadius * 2
                    // circleEnd holds the centre of both dots, one radius right of circleStart.
                    val circleEnd = circleStart + circleRadius

                    //绘制大圆圈
                    textPaint.color = line.shadowColor
                    canvas.drawCircle(
                        circleEnd.toFloat(), dpToPx(15f) / 2f,
                        circleRadius.toFloat(), textPaint
                    )

                    //绘制小圆圈
                    val littleRadius = dpToPx(3.5f)

                    // The inner 3.5dp dot in the line colour is drawn over the outer one in the
                    // shadow colour.
                    textPaint.color = line.lineColor
                    canvas.drawCircle(
                        circleEnd.toFloat(), dpToPx(15f) / 2f,
                        littleRadius.toFloat(), textPaint
                    )

                    //更新startX
                    startX = circleStart - dpToPx(10f).toInt()

                }
            }
        }
    }

    private fun drawLines(canvas: Canvas) {
        // Strokes each line into the given canvas, clipped to the plot area so points pushed off
        // the left edge or below it are hidden.
        canvas.apply {
            save()
            clipRect(chartRect, Region.Op.INTERSECT)

            //可能有多条线,在这里循环绘制
            lines?.forEachIndexed { index, line ->
                val pieceList = safeData.getOrNull(index) ?: return@forEachIndexed

                if (pieceList.isEmpty()) return@forEachIndexed

                pathList.clear()

                // Splits the line at null points into runs of consecutive real points; empty runs
                // from adjacent gaps are dropped.
                pathList.addAll(pieceList.split {
                    return@split it == null
                }.filter {
                    it.isNotEmpty()
                }.map { lines ->
                    lines.map { pointF ->
                        pointF ?: return@map null
                        pointF
                    }.filterNotNull()
                })

                // Each segment is a cubic with both control points at the horizontal midpoint, the
                // first at the start height and the second at the end height, which gives flat
                // tangents at every point. A run of one point has no segments and draws nothing.
                if (line.isArc) {
                    pathList.forEach { listF ->
                        path.reset()

                        for (index in 0 until listF.size - 1) {
                            path.moveTo(listF[index].x, listF[index].y)
                            path.cubicTo(
                                (listF[index].x + listF[index + 1].x) / 2, listF[index].y,
                                (listF[index].x + listF[index + 1].x) / 2, listF[index + 1].y,
                                listF[index + 1].x, listF[index + 1].y
                            )
                        }

                        linePaint.style = Paint.Style.STROKE
                        linePaint.color = line.lineColor
                        linePaint.strokeWidth = dpToPx(line.lineWidth).toFloat()
                        drawPath(path, linePaint)
                    }
                } else {
                    // The path is reset once per line, so each run is appended to it and every
                    // drawPath call draws all runs appended so far.
                    path.reset()
                    linePaint.style = Paint.Style.STROKE
                    linePaint.color = line.lineColor
                    linePaint.strokeWidth = dpToPx(line.lineWidth).toFloat()

                    pathList.forEach { listF ->

                        listF.forEachIndexed { i, p ->
                            if (i == 0) {
                                path.moveTo(p.x, p.y)
                            } else {
                                path.lineTo(p.x, p.y)
                            }
                        }
                        drawPath(path, linePaint)

                    }

                }

                pathList.clear()

            }

            // Restores the clip for later drawing.
            restore()
        }

    }

    private fun drawFills(canvas: Canvas) {
        // Fills the area between each run and the plot bottom in the line's shadow colour. onDraw
        // calls this before drawLines so the strokes sit on top.
        canvas.apply {
            save()
            clipRect(chartRect, Region.Op.INTERSECT)
            lines?.forEachIndexed { index, line ->
                val pieceList = safeData.getOrNull(index)?.toList()
                    ?: return@forEachIndexed

                if (pieceList.isEmpty()) return@forEachIndexed

                pathList.clear()

                pathList.addAll(pieceList.split {
                    return@split it == null
                }.filter {
                    it.isNotEmpty()
                }.map { lines ->
                    lines.map { pointF ->
                        pointF ?: return@map null
                        pointF
                    }.filterNotNull()

                })

                // Each segment adds its own shape: the curve, then down to the bottom at the end x
                // and back along the bottom to the start x. The next moveTo starts a new contour,
                // which the fill closes.
                if (line.isArc) {
                    pathList.forEach { listF ->

                        path.reset()
                        for (index in 0 until listF.size - 1) {
                            val start = listF[index]
                            val end = listF[index + 1]

                            val controlPointStart = PointF((start.x + end.x) / 2, start.y)
                            val controlPointEnd = PointF((start.x + end.x) / 2, end.y)
                            path.moveTo(start.x, start.y)
                            path.cubicTo(
                                controlPointStart.x, controlPointStart.y,
                                controlPointEnd.x, controlPointEnd.y,
                                end.x, end.y
                            )
                            path.lineTo(end.x, chartRect.bottom)
                            path.lineTo(start.x, chartRect.bottom)
                        }

                        path.close()
                        // Switches the shared paint to FILL; drawLines sets STROKE again before it
                        // strokes.
                        linePaint.style = Paint.Style.FILL
                        linePaint.color = line.shadowColor
                        drawPath(path, linePaint)
                    }

                } else {
                    pathList.forEach { listF ->
                        path.reset()
                        // points.first() is the bottom tick, whose y equals chartRect.bottom, so
                        // the polygon starts on the bottom edge under the first point.
                        val yStart = points.first()
                        path.moveTo(listF.first().x, yStart.y)

                        //绘制路径
                        listF.forEach { pointF ->
                            path.lineTo(pointF.x, pointF.y)
                        }

                        //闭合路径
                        path.lineTo(listF.last().x, chartRect.bottom)
                        // Going down at the last point and back along the bottom closes the area
                        // under the polyline; a one-point run gives a zero-width shape.
                        path.lineTo(listF.first().x, chartRect.bottom)
                        path.close()

                        linePaint.style = Paint.Style.FILL
                        linePaint.color = line.shadowColor
                        drawPath(path, linePaint)
                    }
                }

                pathList.clear()

            }
            restore()
        }

    }

    /**
     * Rounds to the nearest pixel using the system density rather than the view's context: 1.5dp
     * at density 2.75 is 4.125 + 0.5, truncated to 4.
     */
    private fun dpToPx(dp: Float) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * 取消订阅动画更新事件
     */
    fun cancelSubscription() {
        // Does nothing while subscription is null.
        subscription?.dispose()
    }

    private var subscription: io.reactivex.disposables.Disposable? = null

    /**
     * Only pausing has an effect; resuming from the app side does nothing here.
     */
    fun setPauseByApp(pause: Boolean) {
        if (pause) {
            cancelSubscription()
        }
    }

    /**
     * Pausing disposes the subscription. Resuming realigns the points if the first or last line
     * has more than one point at one spacing past the right edge.
     */
    fun setPauseByUser(pause: Boolean) {
        if (pause) {
            cancelSubscription()
        } else {
            // Exact float comparison against right + xSpacing, one spacing past the right edge.
            val count1 = datas.firstOrNull()?.count { it?.x == chartRect.right + xSpacing } ?: 0
            val count2 = datas.lastOrNull()?.count { it?.x == chartRect.right + xSpacing } ?: 0

            if (count1 > 1 || count2 > 1)
                shiftDataPoints()

        }
    }

    //构造函数
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {

    }

    override fun onDraw(canvas: Canvas?) {

        // Nothing is drawn until at least one line is configured, and until then the axis and data
        // are not built either.
        lines?.let {
            if (it.isEmpty()) {
                return
            }

            // Created at the current size on the first draw with a nonzero width, and kept from
            // then on.
            if (bitmapCache == null && width != 0) {
                bitmapCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bitmapCache?.let {
                    canvasCache = Canvas(it)
                }
            }


            // Title, icons and axis go straight to the view canvas. Icons are drawn before
            // drawAxis, so on the first frame they see no data and show iconNoData.
            canvas?.apply {
                //绘制左上角单位
                drawTitle(canvas)
                //绘制icon
                drawIcons(canvas)
                //绘制背景区域
                drawAxis(canvas)
            }

            // Inside this block canvas is the offscreen one. It is cleared to transparent each
            // frame so old lines do not remain, and fills go first so lines cover them.
            canvasCache?.let { canvas ->
                bitmapCache?.eraseColor(Color.TRANSPARENT)
                //绘制阴影区域
                drawFills(canvas)
                //绘制折线
                drawLines(canvas)
            }

            bitmapCache?.let {
                // Composites the cached fills and lines over the axis at the view origin.
                canvas?.drawBitmap(it, 0f, 0f, dashPaint)
            }
        }
    }

    //仅在还没有数据时设置
    fun setData(data: List<List<Int?>>) {
        // Raw data is accepted only until fillDataPoints has built datas; later calls are ignored.
        // A call after the first frame is stored but never converted, since conversion runs only
        // once.
        if (datas.isNotEmpty()) {
            return
        } else {
            rawData = data
        }
    }
}
