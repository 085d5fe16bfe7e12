/*
 * Draws a vertical progress list of check steps and animates moving from one step to the next.
 * Callers start it with startWithTitle and append steps with addStep. layoutSteps turns the step
 * texts into icon centres, icon rects and text positions, and draw renders them down to the point
 * the connecting line has reached (lineY). Each advance runs as a fixed chain: a coroutine waits 3
 * or 4 seconds, the current step's check icon and description fade in, the line grows to the next
 * centre, and the next dot fades in and starts pulsing. The chain then calls itself again until it
 * reaches the last step and fires the finish callback. All animation state lives in fields that
 * the draw methods read, so animator updates only change fields and invalidate.
 */
package com.zenlelix.rocket.moudle.boost.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.moudle.boost.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Step data is kept in four lists indexed by step: stepItems, stepPoints, stepPositions and
 * iconRects. layoutSteps grows them one step at a time, startWithTitle clears all four before
 * rebuilding, and the draw code indexes them with the same index.
 */
class NetworkCheckStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val linePaint: Paint = Paint()
    private val iconPaint: Paint = Paint()
    private val titlePaint: Paint = Paint()

    private val descPaint: Paint = Paint()

    /**
     * Supplies the colours, paddings, margins and the pulse minimum radius and alpha used by
     * layout and drawing.
     */
    private val style: StepViewConfig = StepViewConfig()


    /**
     * Bitmap drawn as a separator to the left of a step's right description when that description
     * stays on the same line.
     */
    private var verticalLineIcon: Bitmap? = null

    /**
     * After layoutSteps this holds the bounds of the newest step's title, and onMeasure adds its
     * height below the last icon centre.
     */
    private val titleBounds: Rect = Rect()
    private val descBounds: Rect = Rect()

    private var selectedIcon: Bitmap? = null
    /**
     * Width of the check bitmap, or 16dp when it is null; used both for the full-size icon rects
     * and for the scaled icon of the current step.
     */
    private var iconSize: Float = 0f
    /**
     * Treated as dp: drawIcons converts it with dpToPx and uses it as the stroke width of the
     * round halo point.
     */
    private var pulseRadius: Float = style.minRadius
    private var pulseAlpha: Float = style.minAlpha
    /**
     * Alpha of the current step's centre dot; while the dot fades in it also drives descAlpha and
     * the halo alpha.
     */
    private var pointAlpha: Int = 255
    /**
     * iconAlpha, textAlpha and iconScale belong to the current (last drawn) step;
     * resetAnimationState returns them to 0, 0 and 0.4, so a newly reached step shows no check
     * icon until the next advance.
     */
    private var iconAlpha = 0
    private var textAlpha = 0
    private var iconScale: Float = 0.4f
    /**
     * Despite its name, drawTexts uses this as the title alpha of the current step.
     */
    private var descAlpha: Int = 255
    /**
     * Kept after creation so startPulseAnimation can restart the same set instead of building new
     * animators.
     */
    private var pulseAnimatorSet: AnimatorSet? = null

    /**
     * One ContentText per step; a step's descLeft and descRight are filled in only when the
     * following step is added.
     */
    private val stepItems: MutableList<ContentText> = mutableListOf()

    /**
     * 每个步骤图标的中心点
     */
    private val stepPoints: MutableList<PointF> = mutableListOf()

    /**
     * 存放文字信息
     */
    private val stepPositions: MutableList<TextLocation> = mutableListOf()

    /**
     * 保存图标大小
     */
    private val iconRects: MutableList<RectF> = mutableListOf()

    /**
     * 记录竖线完成动画时的点
     */
    private var lineY: Float = 0f
    /**
     * Chooses the wait before each advance: 3000 ms when true, 4000 ms otherwise.
     */
    private var useShortDelay: Boolean = true

    /**
     * 正在执行的动画
     */
    private val runningAnimators = mutableListOf<ValueAnimator>()
    /**
     * The icon and text set of the advance in progress, held so stopAllAnimations can detach its
     * listeners and cancel it.
     */
    private var stageAnimatorSet: AnimatorSet? = null
    /**
     * Coroutine that waits out the delay and then starts the stage set; it is active only until
     * the set is started.
     */
    private var moveJob: Job? = null
    /**
     * Invoked by startMoveAnimation each time the chain finds no step after the current one while
     * steps exist.
     */
    private var animationFinishCallback: (() -> Unit)? = null


    /**
     * Runs after all the property initialisers above, which startWithTitle relies on because it
     * clears and fills the step lists; properties declared below this block would still be unset
     * when it runs.
     */
    init {
        initPaints(context)
    }

    private fun initPaints(context: Context) {
        linePaint.isAntiAlias = true
        linePaint.strokeJoin = Paint.Join.ROUND
        // Round caps make drawPoint render a filled circle whose diameter is the stroke width,
        // which is how the halo and the centre dot are drawn.
        linePaint.strokeCap = Paint.Cap.ROUND
        iconPaint.isAntiAlias = true

        titlePaint.isAntiAlias = true
        titlePaint.color = style.titleColor
        titlePaint.textSize = SystemUtils.dpToPx(14).toFloat()
        titlePaint.textAlign = Paint.Align.LEFT

        descPaint.isAntiAlias = true
        descPaint.color = style.contentColor
        descPaint.textSize = SystemUtils.dpToPx(12).toFloat()
        descPaint.textAlign = Paint.Align.LEFT

        selectedIcon = SystemUtils.drawableToBitmap(context, R.drawable.ic_selected);
        verticalLineIcon = SystemUtils.drawableToBitmap(context, R.drawable.ic_vertical_line_svg);
        iconSize = (selectedIcon?.width ?: SystemUtils.dpToPx(16)).toFloat()

        // Lays out the default first step and starts its pulse, so the view shows one pulsing step
        // as soon as it is created.
        startWithTitle()
    }

    /**
     * 计算图标位置
     */
    private fun getIconRect(point: PointF, size: Float): RectF {
        // A square of side size centred on point; for example, point (20, 50) with size 16 gives
        // (12, 42, 28, 58).
        val halfSize = size / 2
        return RectF(
            point.x - halfSize,
            point.y - halfSize,
            point.x + halfSize,
            point.y + halfSize
        )
    }

    /**
     * Number of steps whose centre the line has reached, which is how many steps draw shows; the
     * last of them is the current step.
     */
    private fun getDrawSize(): Int {
        val defaultListSize = stepPoints.size
        if (defaultListSize > 1) {
            // Walks backwards from the end. previous() returns element k and leaves nextIndex() at
            // k, so k + 1 counts steps 0..k. For centres at y 30, 90 and 150 with lineY 100, the
            // check fails at 150, passes at 90, and the result is 2.
            val iterator = stepPoints.listIterator(stepPoints.size);
            while (iterator.hasPrevious()) {
                if (iterator.previous().y <= lineY) {
                    return iterator.nextIndex() + 1;
                }
            }
            // No centre lies at or above lineY, so nothing is drawn.
            return 0
        } else {
            // With zero or one step the count is returned as is, whatever lineY holds.
            return defaultListSize
        }
    }

    private fun removeAnimator(animator: Animator) {
        runningAnimators.remove(animator)
    }

    /**
     * Entries that have already ended count as idle even though they stay in the list.
     */
    private fun isAnyAnimatorRunning(): Boolean =
        runningAnimators.any { it.isRunning }

    private fun isPulseRunning(): Boolean =
        pulseAnimatorSet?.isRunning == true

    private fun cancelMoveJob() {
        moveJob?.cancel()
    }

    /**
     * Hides the current step's check icon and description text and returns the icon to its
     * starting 40% scale.
     */
    private fun resetAnimationState() {
        textAlpha = 0
        iconAlpha = 0
        iconScale = 0.4f
    }

    /**
     * Cancels the pulse but keeps the set so it can be restarted, and puts radius and alpha back
     * to the style minimums.
     */
    private fun resetPulseState() {
        pulseAnimatorSet?.cancel()
        pulseAnimatorSet?.removeAllListeners()
        pulseRadius = style.minRadius
        pulseAlpha = style.minAlpha
    }

    private fun startPulseAnimation() {
        // A set already exists, so start() replays it from the beginning with its original update
        // listeners.
        if (pulseAnimatorSet != null) {
            pulseAnimatorSet?.start()
            return
        }
        // Alpha runs 0.2→0.5→0.2 and radius 12→16→12 over 1.5 s, both repeating forever. Only the
        // alpha animator invalidates; the radius change is picked up on the same redraws because
        // both play together.
        val pulseAlphaAnimator = ValueAnimator.ofFloat(0.2f, 0.5f, 0.2f).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animation ->
                pulseAlpha = animation.animatedValue as Float
                invalidate()
            }
        }
        val pulseRadiusAnimator = ValueAnimator.ofFloat(12.0f, 16.0f, 12.0f).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animation ->
                pulseRadius = animation.animatedValue as Float
            }
        }

        pulseAnimatorSet = AnimatorSet().apply {
            playTogether(pulseAlphaAnimator, pulseRadiusAnimator)
        }
        pulseAnimatorSet?.start()
    }

    /**
     * Listeners are detached before cancel because Animator.cancel also calls onAnimationEnd, and
     * the end handlers here start the next stage; without this, stopping would immediately start
     * the line or dot animation.
     */
    private fun stopAllAnimations() {
        cancelMoveJob()
        stageAnimatorSet?.removeAllListeners()
        stageAnimatorSet?.cancel()
        stageAnimatorSet = null
        runningAnimators.forEach {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        runningAnimators.clear()
        resetPulseState()
    }

    fun setAnimationFinishCallBack(callBack: () -> Unit) {
        animationFinishCallback = callBack
    }

    /**
     * Counts the coroutine delay as animating too, so this is true from the moment an advance is
     * scheduled until its last animator ends.
     */
    fun isAnimating(): Boolean {
        return moveJob?.isActive == true || isAnyAnimatorRunning()
    }

    /**
     * 延时后依次播放图标、竖线和圆点动画，推进到下一步骤
     */
    private fun startMoveAnimation() {
        // Only one advance chain runs at a time. A call made while one is pending or running does
        // nothing, and the chain calls back here when it ends, which picks up any steps added
        // meanwhile.
        if (moveJob?.isActive == true || isAnyAnimatorRunning()) return
        val startY = lineY
        // Finds the current step by an exact match of its centre y with lineY; startWithTitle sets
        // lineY to a centre, and each line animation ends at the next centre.
        val indexOfCurrent = stepPoints.indexOfFirst { it.y == lineY }
        val nextStep = indexOfCurrent + 1
        // The current step is the last one, so there is nothing to advance to; the callback fires
        // only if at least one step exists.
        if (nextStep > stepPoints.size - 1) {
            // 动画完成或者到底ui不动的时候回调
            if (stepItems.size > 0) {
                animationFinishCallback?.invoke()
            }
            return
        }
        val delayTime: Long = if (useShortDelay) 3000L else 4000L
        // Launched on the main dispatcher, so the animators below are created and started on the
        // UI thread; cancelling moveJob during the delay prevents them from starting.
        moveJob = CoroutineScope(Dispatchers.Main).launch {
            delay(delayTime)
            // Stage 1, with all three playing together for 300 ms: the current step's check icon
            // fades from 0 to 255 and grows from 40% to full size while its description fades in.
            val iconAnimator = ValueAnimator.ofInt(0, 255).apply {
                duration = 300
                addUpdateListener { animation ->
                    iconAlpha = animation.animatedValue as Int
                    invalidate()
                }
            }
            val iconScaleAnimator = ValueAnimator.ofFloat(0.4f, 1.0f).apply {
                duration = 300
                addUpdateListener { animation ->
                    iconScale = animation.animatedValue as Float
                }
            }
            val textAnimator = ValueAnimator.ofInt(0, 255).apply {
                duration = 300
                addUpdateListener {
                    textAlpha = it.animatedValue as Int
                }
            }

            val pointColorAlpha: ValueAnimator = ValueAnimator.ofInt(0, 255).apply {
                duration = 300
                addUpdateListener {
                    pointAlpha = it.animatedValue as Int
                    // Ties the halo alpha to the dot fade; for example, pointAlpha 128 with
                    // minAlpha 0.2 gives about 0.1.
                    pulseAlpha = (pointAlpha * 1.0f / 255) * style.minAlpha
                    // descAlpha follows the dot, so the new step's title fades in along with it.
                    descAlpha = pointAlpha
                    invalidate()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        removeAllUpdateListeners()
                        removeAllListeners()
                        // Stage 4: the new current step starts pulsing, then startMoveAnimation
                        // schedules the next advance or, at the last step, calls the finish
                        // callback.
                        startPulseAnimation()
                        removeAnimator(this@apply)
                        startMoveAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }

            // Stage 2: grows the line from the old centre to the next one; getDrawSize adds the
            // next step to the drawing once lineY reaches its y.
            val lineAnimator = ValueAnimator.ofFloat(startY, stepPoints[nextStep].y).apply {
                duration = 300
                addUpdateListener { animation ->
                    lineY = animation.animatedValue as Float
                    invalidate()
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Stage 3 setup: the new current step starts with its icon and text
                        // hidden, and its dot fades in next from alpha 0.
                        resetAnimationState()
                        removeAllUpdateListeners()
                        removeAllListeners()
                        pointColorAlpha.start()
                        removeAnimator(this@apply)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }

            val animatorSet: AnimatorSet = AnimatorSet().apply {
                playTogether(iconAnimator, iconScaleAnimator, textAnimator)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The old step's pulse stops before the line moves, because that step is
                        // about to be drawn as completed.
                        resetPulseState()
                        iconAnimator.removeAllUpdateListeners()
                        iconAnimator.removeAllListeners()
                        iconScaleAnimator.removeAllUpdateListeners()
                        iconScaleAnimator.removeAllListeners()
                        textAnimator.removeAllUpdateListeners()
                        textAnimator.removeAllListeners()
                        // Stage 1 listeners are dropped first, then stage 2 begins.
                        lineAnimator.start()
                        removeAnimator(this@apply)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
            // Registered before they start so isAnimating and stopAllAnimations see every stage,
            // including those still waiting to run.
            runningAnimators.add(iconAnimator)
            runningAnimators.add(iconScaleAnimator)
            runningAnimators.add(textAnimator)
            runningAnimators.add(lineAnimator)
            runningAnimators.add(pointColorAlpha)
            stageAnimatorSet = animatorSet
            animatorSet.start()
        }
    }


    /**
     * The line is drawn first so the icons and dots cover it; in edit mode the editor background
     * colour is filled before anything else.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (isInEditMode) {
            canvas?.drawColor(style.editorBgColor)
        }
        drawLine(canvas)
        drawIcons(canvas)
        drawTexts(canvas)
    }

    /**
     * A running pulse means nothing needs restarting; otherwise every pending animation is cleared
     * and only the pulse is started.
     */
    private fun restartAnimations() {
        if (isPulseRunning()) {
            return
        }
        stopAllAnimations()
        startPulseAnimation()
    }

    /**
     * Draws a 2dp line from the first step's centre straight down to lineY, with alpha 153 (0.6 ×
     * 255) on the centre point colour.
     */
    private fun drawLine(canvas: Canvas?) {
        linePaint.strokeWidth = SystemUtils.dpToPx(2).toFloat()
        linePaint.color =
            SystemUtils.makeColor((255 * 0.6f).toInt(), style.centerPointDefaultColor)
        canvas?.apply {
            drawLine(
                stepPoints.first().x,
                stepPoints.first().y,
                stepPoints.first().x,
                lineY,
                linePaint
            )
        }

    }

    private fun drawIcons(canvas: Canvas?) {
        val defaultSize = getDrawSize()
        (0 until defaultSize).forEach { index: Int ->
            val it = stepPoints[index]
            // Steps before the current one get the full-size check icon at their precomputed rect.
            if (index != defaultSize - 1) {
                iconPaint.alpha = 255
                selectedIcon?.apply { canvas?.drawBitmap(this, null, iconRects[index], iconPaint) }
            } else {
                // For the current step, draws a halo circle pulseRadius dp wide, then a 6dp centre
                // dot, then the check icon scaled by iconScale around the centre; all three follow
                // animated fields.
                linePaint.color =
                    SystemUtils.makeColor(
                        (pulseAlpha * 255).toInt(),
                        style.bgPointDefaultColor,
                    )
                linePaint.strokeWidth = SystemUtils.dpToPx(pulseRadius)
                canvas?.drawPoint(it.x, it.y, linePaint)
                linePaint.color =
                    SystemUtils.makeColor(
                        pointAlpha,
                        style.centerPointDefaultColor,
                    )
                linePaint.strokeWidth = SystemUtils.dpToPx(6).toFloat()
                canvas?.drawPoint(it.x, it.y, linePaint)
                iconPaint.alpha = iconAlpha
                selectedIcon?.apply {
                    canvas?.drawBitmap(
                        this,
                        null,
                        getIconRect(it, iconSize * iconScale),
                        iconPaint
                    )
                }
            }
        }
    }

    /**
     * Draws the title and both descriptions of each shown step at the positions from layoutSteps.
     * Completed steps use full title alpha and the content colour, while the current step follows
     * descAlpha and textAlpha.
     */
    private fun drawTexts(canvas: Canvas?) {
        val defaultSize = getDrawSize()
        val stepItemList: List<ContentText> = stepItems.toList()
        if (defaultSize - 1 > stepItemList.size) return
        (0 until defaultSize).forEach { index ->
            val text = stepItemList[index]
            if (index != defaultSize - 1) {
                titlePaint.alpha = 255
                descPaint.color = style.contentColor
            } else {
                titlePaint.alpha = descAlpha
                // The current step's description is white at up to 60% alpha: textAlpha 255 gives
                // 153, and 128 gives about 76.
                val textColorAlpha = (textAlpha * 1.0f / 255) * 153
                descPaint.color = SystemUtils.makeColor(textColorAlpha.toInt(), Color.WHITE)
            }
            canvas?.apply {
                drawText(
                    text.titleText,
                    stepPositions[index].titlePointF.x,
                    stepPositions[index].titlePointF.y,
                    titlePaint
                )
            }

            // 绘制描述文字（左文字）
            text.descLeft?.let { descLeft ->
                stepPositions[index].leftDescPointF?.let {
                    canvas?.apply { drawText(descLeft, it.x, it.y, descPaint) }
                }
            }

            // 绘制描述文字（右文字）
            text.descRight?.let { descRight ->
                stepPositions[index].rightDescPointF?.let {
                    // The separator is drawn only when the right text shares a line with the left
                    // text.
                    if (!stepPositions[index].needWrap) {
                        // 绘制右文字左边的竖线
                        verticalLineIcon?.apply {
                            // Placed 8dp left of the right text, with its top 6/7 of its height
                            // above the baseline; for example, a 14 px bitmap starts 12 px above
                            // it.
                            canvas?.drawBitmap(
                                this, it.x - SystemUtils.dpToPx(8),
                                it.y - height * 6.0f / 7.0f,
                                descPaint
                            )
                        }
                    }

                    canvas?.apply { drawText(descRight, it.x, it.y, descPaint) }
                }
            }
        }
    }


    /**
     * Stops the delay coroutine and all animators so none keeps updating a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelMoveJob()
        stopAllAnimations()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 获取宽度
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // 获取高度模式
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // With a non-exact height mode, the view is as tall as the last icon centre plus the
        // newest title's height.
        if (heightMode != MeasureSpec.EXACTLY) {
            val desiredHeight = stepPoints.last().y.toInt() + titleBounds.height()
            setMeasuredDimension(widthSize, desiredHeight)
        }
    }

    /**
     * 追加一个步骤，并重新计算各步骤的位置
     */
    private fun layoutSteps(title: String, descLeft: String?, descRight: String?) {
        // The new descriptions belong to the step before the new one, so they are stored on the
        // current last item before the new title is appended.
        stepItems.lastOrNull()?.descLeft = descLeft
        stepItems.lastOrNull()?.descRight = descRight
        stepItems.add(ContentText(title))
        val defaultSize = stepItems.size
        // A point already exists for every item, so the positions are left unchanged.
        if (stepPoints.size == defaultSize) return
        // 图标中心x坐标
        val xStart: Float =
            SystemUtils.dpToPx(style.leftPadding + (style.minRadius * 1.0f / 2))
        // 文字x坐标
        val xTxt: Float =
            xStart + SystemUtils.dpToPx(style.iconTextHorizontalMargin + (style.minRadius * 1.0f / 2))
        // 第一行 y坐标
        var yStart = 0.0f
        // Recomputes yStart from the top over all steps. At the start of iteration i, yStart is
        // the centre y of step i−1 (0 for i = 0), and each iteration adds the distance to the next
        // centre.
        for (index in 0 until defaultSize) {
            // Gap from the previous centre to this step's centre.
            var itemHeight = SystemUtils.dpToPx(style.topPadding + (style.minRadius * 1.0f / 2))
            val title = stepItems[index].titleText
            val descLeftText = stepItems[index].descLeft
            val descRightText = stepItems[index].descRight
            // After the loop, titleBounds holds the bounds of the last (new) step's title.
            titlePaint.getTextBounds(title, 0, title.length, titleBounds)
            // Only completed steps have descriptions; the last step contributes only its top gap.
            if (index != defaultSize - 1) {
                // Half the minimum radius below the centre, before the first description row.
                itemHeight += SystemUtils.dpToPx(style.minRadius * 1.0f / 2)
                descLeftText?.let {
                    descPaint.getTextBounds(descLeftText, 0, descLeftText.length, descBounds)
                    // The left description's baseline sits one text height plus
                    // titleDescTextMargin lower, at xTxt.
                    itemHeight += (descBounds.height() + SystemUtils.dpToPx(style.titleDescTextMargin))
                    stepPositions[index].leftDescPointF =
                        PointF(xTxt, yStart + itemHeight)
                }
                descRightText?.let {
                    // 计算描述文本位置
                    val leftTextWidth = if (descLeftText != null) descBounds.width() else 0

                    descPaint.getTextBounds(
                        descRightText,
                        0,
                        descRightText.length,
                        descBounds
                    )

                    // 计算右描述文本是否超出屏幕
                    val belowCoordinateX = xTxt + leftTextWidth +
                            SystemUtils.dpToPx(style.rightLeftDescriptionMargin)
                    // If the right text would run past the view's current width, it moves to its
                    // own row under the left text and adds another row of height; otherwise it
                    // shares the baseline, placed after the left text plus
                    // rightLeftDescriptionMargin. For example, xTxt 40 with a left width of 100
                    // and a 10 px margin gives x 150, and with a right width of 200 in a 300 px
                    // view the sum of 350 wraps.
                    if (belowCoordinateX + descBounds.width() > width) {
                        descPaint.getTextBounds(
                            descRightText,
                            0,
                            descRightText.length,
                            descBounds
                        )

                        itemHeight += (descBounds.height() + SystemUtils.dpToPx(style.titleDescTextMargin))
                        stepPositions[index].needWrap = true
                        stepPositions[index].rightDescPointF =
                            PointF(xTxt, yStart + itemHeight)
                    } else {
                        stepPositions[index].needWrap = false
                        stepPositions[index].rightDescPointF = PointF(
                            belowCoordinateX,
                            yStart + itemHeight
                        )
                    }
                }
                // Spacing between this step's last row and the next step's top gap.
                itemHeight += SystemUtils.dpToPx(style.itemMargin)
            }

            yStart += itemHeight
        }

        // 添加起止顶点和绘制点信息
        stepPositions.add(
            TextLocation(
                PointF(xTxt, yStart + SystemUtils.dpToPx(style.minRadius * 1.0f / 2)),
            )
        )
        // The new step's centre sits at the accumulated yStart, with its title baseline half the
        // minimum radius below it; earlier entries keep their title positions, and only the new
        // one is appended.
        stepPoints.add(PointF(xStart, yStart))
        // Full-size icon rect, used once this step has been completed.
        iconRects.add(getIconRect(stepPoints.last(), iconSize))
    }


    /**
     * Appends a step whose title is shown next; descLeft and descRight describe the step that is
     * current before this call. requestLayout lets onMeasure grow the height, and
     * startMoveAnimation begins advancing if the view is idle, or the running chain reaches the
     * new step later.
     */
    fun addStep(nextStepTitle: String, descLeft: String?, descRight: String?) {
        layoutSteps(nextStepTitle, descLeft, descRight)
        requestLayout()
        startMoveAnimation()
    }

    /**
     * Resets the view to a single step titled initTitle and starts its pulse; useShortDelay sets
     * the wait for every following advance.
     */
    fun startWithTitle(
        initTitle: String = StringUtils.getString(R.string.boost_check_network_state),
        useShortDelay: Boolean = true
    ) {
        // In the layout editor only a fixed sample step is laid out, with no animation.
        if (isInEditMode) {
            layoutSteps("网络连接状态", null, null)
            return
        }
        this.useShortDelay = useShortDelay
        // All pending work is stopped and the lists are emptied before the new first step is laid
        // out.
        cancelMoveJob()
        stopAllAnimations()
        stepItems.clear()
        stepPoints.clear()
        stepPositions.clear()
        iconRects.clear()
        layoutSteps(initTitle, null, null)
        // Puts the line end exactly on the first centre, which startMoveAnimation needs in order
        // to find the current step.
        lineY = stepPoints.last().y
        resetAnimationState()
        descAlpha = 255
        invalidate()
        // stopAllAnimations has just cancelled the pulse, so this call restarts it.
        restartAnimations()
    }

}
