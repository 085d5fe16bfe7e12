/*
 * Draws an animated network route diagram. A left icon and a right icon sit at mid-height, and two
 * routes join them: a top route through a mid-top icon and a bottom route through a mid-bottom
 * icon, each built from two L-shaped path segments. The animation has nine steps (0 to 8) that run
 * as a chain: an animator's end callback calls moveToStep, which sets step and calls
 * playStepAnimation to start the next step's animators, and step 8 resets the state and loops back
 * to step 0 after the configured delay. Animator update listeners write shared fields such as
 * phoneScale, midIconScale, serverScale, progress, dotAlpha and pointScale, and onDraw reads them
 * each frame to size the icons, grow the progress paths and place the moving dots. While no listed
 * animator is running, onDraw can instead draw latency labels from the values given to
 * updateConfig, coloured against thresholds held in the config. Callers drive the view through
 * updateConfig, setDisplayFlags, markStopped and stopAnimations.
 */
package com.zenlelix.rocket.moudle.boost.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.interpolator.CosineInterpolator
import com.zenlelix.rocket.moudle.boost.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fields below are shared mutable drawing state: animator listeners and the public methods write
 * them, and onDraw reads them, so a new animated value only appears on screen once something calls
 * invalidate.
 */
class NetworkCheckRouteView : View {

    /**
     * Holds the layout sizes, colours, durations, thresholds, display flags and the four latency
     * values; updateConfig and setDisplayFlags overwrite parts of it at runtime.
     */
    private val config = NetWorkCheckConfigData()
    /**
     * Base stroke paint. initPaints copies it into the other paints, and resetPaintFromStroke
     * copies its current state, so a colour or alpha left on it by drawLines carries into those
     * copies until the callers override it.
     */
    private val linePaint: Paint = Paint()
    /**
     * Despite its name, it strokes the top progress path in drawProgressPaths; it copies
     * linePaint's stroke settings and corner effect and changes only the colour and text fields.
     */
    private var leftTextPaint = Paint()
    /**
     * Strokes the bottom progress path in drawProgressPaths, set up the same way as leftTextPaint
     * but with the bottom route colour.
     */
    private var rightTextPaint = Paint()
    /**
     * Dot paints for drawPoints; each call to drawPoints sets strokeWidth to the dot size and the
     * colour to the faded alpha.
     */
    private var leftDotPaint = Paint()
    private var rightDotPaint = Paint()
    /**
     * Scratch paint for drawLatencyLabels, reset and reconfigured by resetPaintFromStroke,
     * setupFillPaint and setupTextPaint before each use.
     */
    private var labelPaint: Paint =  Paint()
    /**
     * Four open segments built in updatePaths. The left ones run from the left icon's top or
     * bottom edge to the side of the mid icon, and the right ones run from the other side of the
     * mid icon to the right icon, so distance 0 on each is its start in travel direction.
     */
    private var leftTopPath      = Path()
    private var rightTopPath     = Path()
    private var leftBottomPath   = Path()
    private var rightBottomPath  = Path()

    /**
     * Each holds both segments of one route, so drawLines strokes a whole route in one call.
     */
    private var topPath      = Path()
    private var bottomPath   = Path()

    /**
     * Rebuilt every frame in drawProgressPaths to hold the part of a route the dot has already
     * covered.
     */
    private var topProgressPath    = Path()
    private var bottomProgressPath = Path()

    /**
     * Bound to the four segments in updatePaths; getSegment cuts the covered part out of a segment
     * and getPosTan finds the dot position at a distance along it.
     */
    private var leftTopMeasure      = PathMeasure()
    private var rightTopMeasure     = PathMeasure()
    private var leftBottomMeasure   = PathMeasure()
    private var rightBottomMeasure  = PathMeasure()

    /**
     * Dot centres as {x, y}, written by getPosTan. drawPoints skips a route while its x + y is 0,
     * which is the value before any position has been measured.
     */
    private var topPos = floatArrayOf( 0f, 0f )
    private var bottomPos = floatArrayOf( 0f, 0f )
    /**
     * Receives the tangent from every getPosTan call; only the position arrays are read.
     */
    private var posTan = floatArrayOf( 0f, 0f )

    /**
     * Size factors for the left, both mid and right icons, each animated around 1 and applied in
     * updateIconRects.
     */
    private var phoneScale = 1f
    private var midIconScale = 1f
    private var serverScale = 1f

    /**
     * Gaps in pixels between an icon's edge and the line end next to it, horizontal at the mid
     * icons and vertical at the left and right icons.
     */
    private var horizontalOffset: Float = 0f
    private var verticalOffset: Float = 0f

    /**
     * Icon centres set by updatePoints during the first onDraw. updateIconRects, updatePaths and
     * the drawing helpers read them, so they must not run before updatePoints.
     */
    private lateinit var leftIconPointF: PointF
    private lateinit var rightIconPointF: PointF
    private lateinit var midTopIconPointF:PointF
    private lateinit var midBottomPointF:PointF

    /**
     * Destination rectangles for the icon bitmaps, recomputed each frame from the centres,
     * iconSize and the current scales.
     */
    private var leftIconRect:RectF = RectF()
    private var midTopIconRect:RectF = RectF()
    private var midBottomIconRect:RectF = RectF()
    private var rightIconRect:RectF = RectF()

    /**
     * Side of an unscaled icon in pixels. initPaints takes it from the left bitmap's width,
     * falling back to SystemUtils.dpToPx(32) when there is no bitmap.
     */
    private var iconSize:Float = 0f

    /**
     * Current animation step, 0 to 8. drawProgressPaths also reads it to tell the second half of
     * the route from the first.
     */
    private var step: Int = 0

    /**
     * Distance the dot has travelled along a route, from 0 to routeLength. The first half lies on
     * the left segment and the second half on the right one, so routeLength / 2 is the mid icon.
     */
    private var progress = 0f

    //蓝点的透明度动画
    private var dotAlpha = 0
    //蓝点的大小缩放
    private var pointScale = 0f

    // 每帧刷新间隔（毫秒）
    private val refreshTime: Long by lazy {
        (1000f / config.frame).toLong()
    }

    /**
     * Sum of the two top segment lengths, set by computeRouteLength; the bottom route's progress
     * uses the same value.
     */
    private var routeLength = 0f

    /**
     * Pending coroutine that starts step 0 after config.animationDelay. stopAnimations and a new
     * delayed start cancel it.
     */
    private var stepJob: Job? = null

    /**
     * Animators of the current step. isAnimating reports whether any of them is running, and
     * removeAnimator drops finished ones, so this list decides whether labels or moving dots are
     * drawn.
     */
    private val animators = mutableListOf<ValueAnimator>()
    /**
     * Eases the scale and alpha changes; the dot's travel uses the linear interpolator so it moves
     * at constant speed.
     */
    private val animInterpolator = CosineInterpolator()
    private val linearInterpolator = LinearInterpolator()

    /**
     * Bitmaps decoded once in the constructor from the XML attributes or their default drawables;
     * a null bitmap is simply not drawn.
     */
    private var leftIconBitmap: Bitmap? = null
    private var rightIconBitmap: Bitmap? = null
    private var midTopIconBitmap:Bitmap? = null
    private var midBottomIconBitmap:Bitmap? = null
    /**
     * Drawn in place of the normal mid icons while that route's flag is off and the view is not
     * stopped.
     */
    private var midTopUnavailableBitmap:Bitmap? = null
    private var midBottomUnavailableBitmap:Bitmap? = null
    //check Line Interrupt
    private var disconnectBitmap: Bitmap?       = null

    /**
     * Set by markStopped and cleared by restart. While set, drawLines uses the unavailable line
     * colour, drawIcons shows the normal mid icons, and drawDisconnectIcons draws nothing.
     */
    private var stopped = false

    /**
     * Code-only constructor; it passes null attributes down, so every icon falls back to its
     * default drawable.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Full constructor that every other constructor delegates to; it reads the icons and then
     * starts the animation through initPaints.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        // Reads the optional icon overrides; each getResourceId below falls back to a built-in
        // drawable when the attribute is absent.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.boost_NetworkCheckRouteView)
        val leftIconId = typedArray.getResourceId(R.styleable.boost_NetworkCheckRouteView_boost_leftIcon,R.drawable.ic_phone_svg)
        val rightIconId = typedArray.getResourceId(R.styleable.boost_NetworkCheckRouteView_boost_rightIcon,R.drawable.ic_server_svg)

        val midTopAvailableIconId = typedArray.getResourceId(R.styleable.boost_NetworkCheckRouteView_boost_midTopAvailableIcon,R.drawable.ic_router_svg)
        val midBottomAvailableIconId = typedArray.getResourceId(R.styleable.boost_NetworkCheckRouteView_boost_midBottomAvailableIcon,R.drawable.ic_station_svg)

        val midTopUnavailableIconId =  typedArray.getResourceId(R.styleable.boost_NetworkCheckRouteView_boost_midTopUnAvailableIcon,R.drawable.ic_unavailable_router_svg)
        val midBottomUnavailableIconId = typedArray.getResourceId(R.styleable.boost_NetworkCheckRouteView_boost_midBottomUnAvailableIcon,R.drawable.ic_unavailable_station_svg)


        // Converted to bitmaps once here so onDraw only scales existing bitmaps into rectangles.
        leftIconBitmap = SystemUtils.drawableToBitmap(context,leftIconId)
        rightIconBitmap = SystemUtils.drawableToBitmap(context,rightIconId)
        midTopIconBitmap = SystemUtils.drawableToBitmap(context,midTopAvailableIconId)
        midBottomIconBitmap = SystemUtils.drawableToBitmap(context,midBottomAvailableIconId)
        midTopUnavailableBitmap = SystemUtils.drawableToBitmap(context,midTopUnavailableIconId)
        midBottomUnavailableBitmap = SystemUtils.drawableToBitmap(context,midBottomUnavailableIconId)

        // Recycled after all six resource ids are read; the typed array must not be used after
        // this.
        typedArray.recycle()

        // The disconnect marker is fixed and cannot be overridden by an attribute.
        disconnectBitmap = SystemUtils.drawableToBitmap(context, R.drawable.ic_router_disconnect_svg)
        // Must run after the bitmaps are loaded, because it takes iconSize from leftIconBitmap's
        // width; it ends by calling restart, which starts step 0.
        initPaints()
    }

    /**
     * Turns each centre into a square of side iconSize × scale. For example, iconSize 96 and
     * phoneScale 1.2 give a 115.2 px square whose left edge is 57.6 px left of the centre. The mid
     * icons use midIconScale only while their route's flag is on, and otherwise stay at the base
     * size.
     */
    private fun updateIconRects() {
        val iconSize = iconSize
        val leftIconSize = iconSize * phoneScale
        leftIconRect.left = leftIconPointF.x - (leftIconSize / 2f)
        leftIconRect.top = leftIconPointF.y - (leftIconSize / 2f)
        leftIconRect.right = leftIconRect.left + leftIconSize
        leftIconRect.bottom = leftIconRect.top + leftIconSize

        val midTopIconSize = iconSize * (if(config.isShowTopAnimation) midIconScale else 1f)
        midTopIconRect.left = midTopIconPointF.x - (midTopIconSize / 2f)
        midTopIconRect.top = midTopIconPointF.y - (midTopIconSize / 2f)
        midTopIconRect.right = midTopIconRect.left + midTopIconSize
        midTopIconRect.bottom = midTopIconRect.top + midTopIconSize

        val midBottomIconSize = iconSize * (if(config.isShowBottomAnimation) midIconScale else 1f)
        midBottomIconRect.left = midBottomPointF.x - (midBottomIconSize / 2f)
        midBottomIconRect.top = midBottomPointF.y - (midBottomIconSize / 2f)
        midBottomIconRect.right = midBottomIconRect.left + midBottomIconSize
        midBottomIconRect.bottom = midBottomIconRect.top +midBottomIconSize

        val rightIconSize = iconSize * serverScale
        rightIconRect.left = rightIconPointF.x - (rightIconSize / 2f)
        rightIconRect.top = rightIconPointF.y - (rightIconSize / 2f)
        rightIconRect.right = rightIconRect.left + rightIconSize
        rightIconRect.bottom = rightIconRect.top + rightIconSize

    }

    /**
     * Builds each segment as an L-shape: a vertical run from the left or right icon's edge, then a
     * horizontal run that stops horizontalOffset short of the mid icon. The top horizontal line
     * sits horizontalLineYOffset above the mid-top icon's centre, and the bottom one sits the same
     * distance below the mid-bottom icon's centre.
     */
    private fun updatePaths(){
        val iconRadius = (iconSize / 2f)
        val horizontalLineOffsetY = SystemUtils.dpToPx(config.horizontalLineYOffset)

        //path
        leftTopPath.moveTo(leftIconPointF.x,   leftIconPointF.y - iconSize / 2f - verticalOffset)
        leftTopPath.lineTo(leftIconPointF.x  , midTopIconPointF.y - horizontalLineOffsetY)
        leftTopPath.lineTo(midTopIconPointF.x - iconSize / 2f - horizontalOffset, midTopIconPointF.y - horizontalLineOffsetY)

        // The right segments start at the mid icon and end at the right icon, so progress beyond
        // the halfway point grows toward the server side.
        rightTopPath.moveTo(midTopIconPointF.x + iconSize/2f + horizontalOffset,   midTopIconPointF.y - horizontalLineOffsetY)
        rightTopPath.lineTo(rightIconPointF.x,            midTopIconPointF.y - horizontalLineOffsetY)
        rightTopPath.lineTo(rightIconPointF.x,            rightIconPointF.y - iconRadius - verticalOffset)

        leftBottomPath.moveTo(leftIconPointF.x,            leftIconPointF.y + iconRadius + verticalOffset)
        leftBottomPath.lineTo(leftIconPointF.x,            midBottomPointF.y + horizontalLineOffsetY)
        leftBottomPath.lineTo(midBottomPointF.x - iconSize / 2f - horizontalOffset,      midBottomPointF.y + horizontalLineOffsetY)

        rightBottomPath.moveTo(midBottomPointF.x + iconSize/2f + horizontalOffset,      midBottomPointF.y + horizontalLineOffsetY)
        rightBottomPath.lineTo(rightIconPointF.x,            midBottomPointF.y + horizontalLineOffsetY )
        rightBottomPath.lineTo(rightIconPointF.x,            rightIconPointF.y + iconRadius + verticalOffset )

        leftTopPath.addPath(    leftTopPath     )
        rightTopPath.addPath(   rightTopPath    )
        leftBottomPath.addPath( leftBottomPath  )
        rightBottomPath.addPath(rightBottomPath )

        // The combined route paths are only drawn, never measured.
        topPath.addPath(leftTopPath)
        topPath.addPath(rightTopPath)
        bottomPath.addPath(leftBottomPath)
        bottomPath.addPath(rightBottomPath)


        // forceClosed false keeps each measure on the open polyline, so its length does not
        // include a closing edge back to the start.
        leftTopMeasure.setPath(     leftTopPath     ,false)
        rightTopMeasure.setPath(    rightTopPath    ,false)
        leftBottomMeasure.setPath(  leftBottomPath  ,false)
        rightBottomMeasure.setPath( rightBottomPath ,false)
        
        // Only the top segments set routeLength. PathMeasure pins distances outside [0, length],
        // so bottom segments of a different length are clamped at their ends.
        computeRouteLength( leftTopPath , rightTopPath  )

    }

    /**
     * Places the icons and builds the paths from the current width and height. The guard returns
     * as soon as both routes have paths, so this work runs on the first draw and later size
     * changes do not move anything.
     */
    private fun updatePoints(){
        if ( !topPath.isEmpty && !bottomPath.isEmpty){
            return
        }

        // Left and right icons sit at half the height, inset by horizontalPadding plus half an
        // icon; the mid icons sit at half the width, inset vertically by verticalPadding plus half
        // an icon.
        leftIconPointF = PointF(config.horizontalPadding.toFloat()+iconSize/2f, height/2f)
        rightIconPointF = PointF(width.toFloat() - iconSize / 2f - config.horizontalPadding , height / 2f)
        midTopIconPointF = PointF(width/2f, config.verticalPadding.toFloat() + iconSize / 2f)
        midBottomPointF = PointF(width/2f, height.toFloat() - iconSize / 2f - config.verticalPadding)

        updatePaths()
    }

    /**
     * Returns every animated value to its resting state and cancels the listed animators.
     * Listeners are removed before cancel so that the resulting end callbacks cannot chain into
     * another step. The list itself is kept; cancelAllAnimators empties it.
     */
    private fun resetState(){
        // reset the status
        step=0
        phoneScale = 1f
        midIconScale = 1f
        serverScale = 1f
        dotAlpha = 0
        pointScale = 0f
        progress = 0f

        for (animator in animators) {
            animator.removeAllListeners()
            animator.cancel()
        }

        // Emptying the progress paths stops the previous pass's covered line from being drawn
        // again.
        topProgressPath.reset()
        bottomProgressPath.reset()
        // Puts both dot positions one unit along the left segments, just past their start, which
        // gives each a measured, non-zero position before progress moves.
        leftTopMeasure.getPosTan(1f, topPos, posTan)
        leftBottomMeasure.getPosTan(1f, bottomPos, posTan)
    }

    /**
     * Starts the loop from step 0. It does nothing in the layout editor or while a step's animator
     * is running, so repeated calls do not stack animations.
     */
    private fun restart(){
        if ( isInEditMode) return
        if (isAnimating()) return
        // Clears any old state and pending delayed start before the new run, and clears stopped so
        // the routes draw as available again.
        stopAnimations()
        stopped = false
        moveToStep(0)
    }

    /**
     * Cancel All Animators
     */
    private fun cancelAllAnimators() {
        for (animator in animators) {
            animator.cancel()
            animator.removeAllListeners()
            animator.removeAllUpdateListeners()
        }
        animators.clear()
    }

    /**
     * Stops the animators and the delayed coroutine once the view leaves the window, so no
     * callback keeps driving a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimations()
    }

    /**
     * Drawing order sets what overlaps: icons first, then the route lines, the covered progress,
     * the dots on top of it, the disconnect markers, and the latency labels last.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if ( isInEditMode ){
            // Gives the layout editor a visible background; the animation itself is not started
            // there, because restart returns early in edit mode.
            canvas?.drawColor(config.editorBgColor)
        }

        // Must come before any drawing, because the helpers read the lateinit icon centres that it
        // assigns on the first frame.
        updatePoints()

        drawIcons(canvas)
        drawLines(canvas)

        drawProgressPaths(canvas)
        drawPoints(canvas)

        drawDisconnectIcons(canvas)
        drawLatencyLabels(canvas)

    }

    /**
     * Check Animations Running
     */
    private fun isAnimating(): Boolean {
        // True while any animator in the list reports running. Between step 8 ending and the
        // delayed step 0 starting, the list holds none, so the dots and progress disappear and
        // latency labels can show.
        return animators.any { it.isRunning }
    }

    /**
     * Initialize Paints
     */
    private fun initPaints() {
        // Round joins and caps, together with the CornerPathEffect below, round the L-shaped bends
        // of the routes.
        linePaint.isAntiAlias = true
        linePaint.strokeWidth = SystemUtils.dpToPx(config.strokeWidth)
        linePaint.color = config.defaultAvailableLineColor
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeJoin = Paint.Join.ROUND
        linePaint.strokeCap = Paint.Cap.ROUND

        linePaint.pathEffect = CornerPathEffect(SystemUtils.dpToPx(config.radius))


        // The progress paints copy the stroke setup so the covered part lies exactly on top of the
        // grey line.
        leftTextPaint.set(linePaint)
        leftTextPaint .color = config.topMovePointColor
        leftTextPaint .textSize = SystemUtils.spToPx(12f)
        leftTextPaint.textAlign = Paint.Align.CENTER

        rightTextPaint.set(linePaint)
        rightTextPaint.color = config.bottomMovePointColor
        rightTextPaint.textSize = SystemUtils.spToPx(12f)
        rightTextPaint.textAlign = Paint.Align.CENTER

        // FILL style on a copy of the round-capped stroke paint; drawPoints then draws each point
        // as a round dot whose diameter is the strokeWidth.
        leftDotPaint.set(linePaint)
        leftDotPaint.style = Paint.Style.FILL
        rightDotPaint.set(leftDotPaint)

        // Line gaps and icon size are resolved here, before restart, because updatePoints reads
        // them on the first draw.
        horizontalOffset = SystemUtils.dpToPx(config.horizontalIconLineDistance)
        verticalOffset = SystemUtils.dpToPx(config.verticalIconLineDistance)
        iconSize = leftIconBitmap?.width?.toFloat() ?: SystemUtils.dpToPx(32)

        // Starts the animation as soon as the view is constructed.
        restart()
    }

    /**
     * Play the animation for the current step
     */
    private fun playStepAnimation() {
        // Each branch starts only when no listed animator is running, and one chosen animator's
        // end callback moves to the next step; values that continue across steps start where the
        // previous step left them.
        when (step) {
            0 -> {
                if (!isAnimating()) {
                    // Step 0 pulses the left icon from 1 down to iconMinScale and up to
                    // iconMaxScale over twice the base duration, ending enlarged for step 1 to
                    // shrink back.
                    val phoneScale =
                        ValueAnimator.ofFloat(1.0f,config.iconMinScale,config.iconMaxScale)
                            .apply {
                                interpolator = animInterpolator
                            duration = config.animatorDuration * 2
                                addUpdateListener {
                                    this@NetworkCheckRouteView.phoneScale =
                                        it.animatedValue as Float
                                    invalidate()
                                }
                                addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator) {}

                                    // Leaves the list first, so that isAnimating is false when
                                    // moveToStep(1) checks it.
                                    override fun onAnimationEnd(animation: Animator) {
                                        removeAnimator(this@apply)
                                        moveToStep(1)
                                    }

                                    override fun onAnimationCancel(animation: Animator) {}

                                    override fun onAnimationRepeat(animation: Animator) {}
                                })
                            }
                    animators.add(phoneScale)
                    phoneScale.start()
                }
            }
            1 -> {
                if (!isAnimating()) {

                    // Step 1 brings the dot in: its scale goes min → max → 1 over twice the
                    // duration while alpha rises from 0 and the left icon shrinks from
                    // iconMaxScale back to 1.
                    val pointScaleAnimator = ValueAnimator.ofFloat(config.pointMinScale,config.pointMaxScale,1f).apply {
                        interpolator = animInterpolator
                        addUpdateListener {
                            this@NetworkCheckRouteView.pointScale = it.animatedValue as Float
                            invalidate()
                        }
                        this.duration = 2* config.animatorDuration
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                // This animator's entry in the list is removed by the phone
                                // animator's end callback, so here it only clears its own
                                // listeners.
                                this@apply.removeAllListeners()
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }


                    val pointAlphaAnimator = ValueAnimator.ofInt(0,config.pointMaxAlpha).apply {
                        interpolator = animInterpolator

                        addUpdateListener {
                            // No invalidate here; the redraw comes from the point scale listener
                            // that runs in the same set.
                            this@NetworkCheckRouteView.dotAlpha = it.animatedValue as Int
                        }

                        duration = config.animatorDuration
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                               removeAnimator(this@apply)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }

                    val phoneScaleAnimator =
                        ValueAnimator.ofFloat(config.iconMaxScale,1f).apply {
                            duration = config.animatorDuration
                            interpolator = animInterpolator
                            addUpdateListener {
                                this@NetworkCheckRouteView.phoneScale = it.animatedValue as Float
                            }

                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}

                                override fun onAnimationEnd(animation: Animator) {
                                    removeAnimator(this@apply)
                                    // Removed from the list while still running and with its
                                    // listeners kept, so the dot keeps growing back to 1 during
                                    // step 2 without blocking the step 2 start check.
                                    removeAnimator(pointScaleAnimator,false)
                                    moveToStep(2)
                                }

                                override fun onAnimationCancel(animation: Animator) {}

                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                        }

                    animators.add(pointAlphaAnimator)
                    animators.add(pointScaleAnimator)
                    animators.add(phoneScaleAnimator)

                    AnimatorSet().apply {
                        playTogether(pointScaleAnimator,pointAlphaAnimator,phoneScaleAnimator)
                    }.start()
                }
            }

            2 -> {
                if (!isAnimating()) {
                        // Step 2 moves the dot at constant speed from 0 to routeLength / 2, the
                        // end of the left segment next to the mid icon.
                        val pointMoveAnimator = ValueAnimator.ofFloat(0f, this.routeLength/2f).apply {
                            interpolator =linearInterpolator
                            duration = config.pointMoveDuration

                            addUpdateListener { animation ->
                                this@NetworkCheckRouteView.progress = animation.animatedValue as Float
                                invalidate()
                            }

                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}

                                override fun onAnimationEnd(animation: Animator) {
                                    removeAnimator(this@apply)
                                    moveToStep(3)
                                }

                                override fun onAnimationCancel(animation: Animator) {}

                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                        }


                    animators.add(pointMoveAnimator)
                    pointMoveAnimator.start()

                }
            }
            3 -> {
                if (!isAnimating()) {
                    // Step 3 swells the dot at the mid icon while the mid icon shrinks to
                    // iconMinScale; the mid icon's end callback moves to step 4.
                    val pointScaleAnimator = ValueAnimator.ofFloat(1f,config.pointMaxScale).apply {
                        duration = config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener { it -> this@NetworkCheckRouteView.pointScale = it.animatedValue as Float
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }

                    val midIconScaleAnimator = ValueAnimator.ofFloat(1f,config.iconMinScale).apply {
                        duration = config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener {
                            this@NetworkCheckRouteView.midIconScale = it.animatedValue as Float
                            invalidate()
                        }

                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                                moveToStep(4)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }
                    animators.add(pointScaleAnimator)
                    animators.add(midIconScaleAnimator)
                    AnimatorSet().apply {
                        playTogether(pointScaleAnimator,midIconScaleAnimator)
                    }.start()
                }


            }

            4 -> {
                if (!isAnimating()) {
                    // Step 4 shrinks and fades the dot out at the mid icon while the mid icon
                    // grows from iconMinScale to iconMaxScale.
                    val pointScaleAnimator = ValueAnimator.ofFloat(config.pointMaxScale,config.pointMinScale).apply {
                        duration = config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener { it -> this@NetworkCheckRouteView.pointScale =  it.animatedValue as Float
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }
                    val pointAlphaAnimator = ValueAnimator.ofInt(config.pointMaxAlpha,0).apply {
                        duration = config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener { it -> this@NetworkCheckRouteView.dotAlpha =  it.animatedValue as Int
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }

                    val midIconScaleAnimator = ValueAnimator.ofFloat(config.iconMinScale,config.iconMaxScale).apply {
                        duration = config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener {
                            this@NetworkCheckRouteView.midIconScale = it.animatedValue as Float
                            invalidate()
                        }

                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                                moveToStep(5)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }
                    animators.add(pointScaleAnimator)
                    animators.add(pointAlphaAnimator)
                    animators.add(midIconScaleAnimator)
                    AnimatorSet().apply {
                        playTogether(pointScaleAnimator,pointAlphaAnimator,midIconScaleAnimator)
                    }.start()
                }


            }

            5 -> {
                if (!isAnimating()) {
                    // Step 5 mirrors step 1 at the mid icon: the dot reappears and the mid icon
                    // relaxes from iconMaxScale to 1.
                    val pointScaleAnimator = ValueAnimator.ofFloat(config.pointMinScale,config.pointMaxScale,1f).apply {
                        interpolator = animInterpolator
                        addUpdateListener {
                            this@NetworkCheckRouteView.pointScale = it.animatedValue as Float
                            invalidate()
                        }
                        this.duration = 2* config.animatorDuration
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                this@apply.removeAllListeners()
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }


                    val pointAlphaAnimator = ValueAnimator.ofInt(0,config.pointMaxAlpha).apply {
                        interpolator = animInterpolator

                        addUpdateListener {
                            this@NetworkCheckRouteView.dotAlpha = it.animatedValue as Int
                        }

                        duration = config.animatorDuration
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                               removeAnimator(this@apply)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }

                    val iconScaleAnimator =
                        ValueAnimator.ofFloat(config.iconMaxScale,1f).apply {
                            duration = config.animatorDuration
                            interpolator = animInterpolator
                            addUpdateListener {
                                this@NetworkCheckRouteView.midIconScale = it.animatedValue as Float
                            }

                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}

                                override fun onAnimationEnd(animation: Animator) {
                                    removeAnimator(this@apply)
                                    // As in step 1, the scale animator leaves the list but keeps
                                    // animating into step 6.
                                    removeAnimator(pointScaleAnimator,false)
                                    moveToStep(6)
                                }

                                override fun onAnimationCancel(animation: Animator) {}

                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                        }

                    animators.add(pointScaleAnimator)
                    animators.add(pointAlphaAnimator)
                    animators.add(iconScaleAnimator)
                    AnimatorSet().apply {
                        playTogether(pointScaleAnimator,pointAlphaAnimator,iconScaleAnimator)
                    }.start()
                }
            }

            6 -> {
                if (!isAnimating()) {
                    // Step 6 continues the dot from routeLength / 2 to routeLength, along the
                    // right segment to the right icon.
                    val pointMoveAnimator = ValueAnimator.ofFloat(this.routeLength/2f, this.routeLength).apply {
                        interpolator = linearInterpolator
                        duration = config.pointMoveDuration

                        addUpdateListener { animation ->
                            this@NetworkCheckRouteView.progress = animation.animatedValue as Float
                            invalidate()
                        }

                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                                moveToStep(7)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }

                    animators.add(pointMoveAnimator)
                    pointMoveAnimator.start()
                }
            }
            7 ->{
                if (!isAnimating()) {
                    // Step 7 swells the dot at the right icon while the right icon shrinks to
                    // iconMinScale.
                    val pointScaleAnimator = ValueAnimator.ofFloat(1f,config.pointMaxScale).apply {
                        duration = config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener { it -> this@NetworkCheckRouteView.pointScale = it.animatedValue as Float
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }

                    // Despite its name, this animator drives serverScale, the right icon's size.
                    val midIconScaleAnimator = ValueAnimator.ofFloat(1f,config.iconMinScale).apply {
                        duration = config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener {
                            this@NetworkCheckRouteView.serverScale = it.animatedValue as Float
                            invalidate()
                        }

                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                                moveToStep(8)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }
                    animators.add(pointScaleAnimator)
                    animators.add(midIconScaleAnimator)
                    AnimatorSet().apply {
                        playTogether(pointScaleAnimator,midIconScaleAnimator)
                    }.start()
                }

            }
            
            8 ->{
                if (!isAnimating()) {
                    // Step 8 fades the dot out and pulses the right icon min → max → 1 over twice
                    // the duration; that longest animator ends the cycle.
                    val pointScaleAnimator = ValueAnimator.ofFloat(config.pointMaxScale,config.pointMinScale).apply {
                        duration = config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener { it -> this@NetworkCheckRouteView.pointScale = it.animatedValue as Float
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }

                    val midIconScaleAnimator = ValueAnimator.ofFloat(config.iconMinScale,config.iconMaxScale,1f).apply {
                        duration = 2*config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener {
                            this@NetworkCheckRouteView.serverScale = it.animatedValue as Float
                            invalidate()
                        }

                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                                // Clears the pass's values and progress paths before looping, so
                                // step 0 starts from a clean route.
                                resetState()
                                moveToStep(0)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }
                    
                    val pointAlphaAnimator = ValueAnimator.ofInt(config.pointMaxAlpha,0).apply {
                        duration = config.animatorDuration
                        interpolator = animInterpolator
                        addUpdateListener { it -> this@NetworkCheckRouteView.dotAlpha =  it.animatedValue as Int
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            override fun onAnimationEnd(animation: Animator) {
                                removeAnimator(this@apply)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                    }
                    animators.add(pointScaleAnimator)
                    animators.add(midIconScaleAnimator)
                    animators.add(pointAlphaAnimator)
                    AnimatorSet().apply {
                        playTogether(pointScaleAnimator,midIconScaleAnimator,pointAlphaAnimator)
                    }.start()
                }
            }

        }
    }


    /**
     * Stop All Animations
     */
    fun stopAnimations() {
        // Puts the view into the idle state and redraws it. Nothing restarts the loop afterwards
        // until restart runs through setDisplayFlags, and the idle state is what lets
        // drawLatencyLabels show.
        resetState()
        cancelAllAnimators()
        // Cancels a delayed step 0 that has not started yet, which otherwise would begin a new
        // pass after the stop.
        stepJob?.cancel()
        invalidate()
    }


    /**
     * Draw Lines
     */
    private fun drawLines(canvas: Canvas?) {
        // A route's line uses the available colour only while its flag is on and the view is not
        // stopped.
        if(config.isShowTopAnimation && !stopped){
            linePaint.color = config.defaultAvailableLineColor
        }else{
            linePaint.color = config.defaultUnAvailableLineColor
        }

        canvas?.drawPath(topPath, linePaint)
        if(config.isShowBottomAnimation && !stopped){
            linePaint.color = config.defaultAvailableLineColor
        }else{
            linePaint.color = config.defaultUnAvailableLineColor
        }
        canvas?.drawPath(bottomPath, linePaint)
    }

    /**
     * Remove an animator from the list, optionally clearing its listeners.
     */
    private fun removeAnimator(animator: ValueAnimator, removeListeners: Boolean = true) {
        // With removeListeners false, the animator keeps running and updating its field after it
        // leaves the list; with the default true, it goes quiet.
        animators.remove(animator)
        if (removeListeners) {
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
        }
    }

    private fun drawPoints(canvas: Canvas?){
        // Draws two concentric dots: a halo at 0.2 × dotAlpha and 11 × pointScale dp, then a core
        // at full dotAlpha and 6 × pointScale dp. For example, dotAlpha 200 and pointScale 1 give
        // a halo of alpha 40, 11 dp wide, under a core of alpha 200, 6 dp wide.
        if (config.isShowTopAnimation && isAnimating() && isAnimating() && topPos.sum() != 0f){

            leftDotPaint.color = SystemUtils.makeColor((0.2f*dotAlpha).toInt(),config.topMovePointBGColor)
            leftDotPaint.strokeWidth = SystemUtils.dpToPx(11 * pointScale)
            canvas?.drawPoints(topPos, leftDotPaint)

            leftDotPaint.color = SystemUtils.makeColor(dotAlpha,config.topMovePointColor)
            leftDotPaint.strokeWidth = SystemUtils.dpToPx(6 * pointScale)
            canvas?.drawPoints(topPos, leftDotPaint)
        }


        // Same two layers for the bottom route, using its own position and colours.
        if(config.isShowBottomAnimation && isAnimating() && isAnimating() && bottomPos.sum() != 0f){
            rightDotPaint.color = SystemUtils.makeColor((0.2f*dotAlpha).toInt(),config.bottomMovePointBGColor)
            rightDotPaint.strokeWidth = SystemUtils.dpToPx(11 * pointScale)
            canvas?.drawPoints(bottomPos, rightDotPaint)

            rightDotPaint.color = SystemUtils.makeColor(dotAlpha,config.bottomMovePointColor)
            rightDotPaint.strokeWidth = SystemUtils.dpToPx(6 * pointScale)
            canvas?.drawPoints(bottomPos, rightDotPaint)
        }


    }

    /**
     * Stores the four latencies and stops the animation. The view is then idle, so
     * drawLatencyLabels shows them as long as the first latency of a shown route is non-zero.
     */
    fun updateConfig(
        wifiRouterDelay:Int,
        wifiRouter2ServerDelay:Int,
        cellularStation2ServerDelay:Int,
        cellularStationDelay:Int
    ){
        config.wifiRouterDelay = wifiRouterDelay
        config.wifiRouter2ServerDelay = wifiRouter2ServerDelay
        config.cellularStation2ServerDelay = cellularStation2ServerDelay
        config.cellularStationDelay = cellularStationDelay

        stopAnimations()
    }

    /**
     * Sets which routes animate, zeroes the latencies so no old labels remain, and restarts. If a
     * step is running, restart returns early and the current loop simply continues with the new
     * flags.
     */
    fun setDisplayFlags(topEnabled:Boolean,bottomEnabled:Boolean){
        config.isShowTopAnimation = topEnabled
        config.isShowBottomAnimation = bottomEnabled
        config.wifiRouterDelay = 0
        config.wifiRouter2ServerDelay = 0
        config.cellularStation2ServerDelay = 0
        config.cellularStationDelay = 0
        restart()

    }

    /**
     * Freezes the view in its stopped look: the animation is cancelled and stopped changes the
     * line colours, mid icons and disconnect markers.
     */
    fun markStopped() {
        stopped = true
        stopAnimations()
    }

    /**
     * Steps 1 to 8 start at once inside the previous step's end callback; only step 0 waits for
     * config.animationDelay.
     */
    private fun moveToStep(newStep: Int) {
        step = newStep
        // 第 0 步在延迟之后才开始播放
        if (newStep == 0 && config.animationDelay > 0L) {
            // Cancelling the old job first keeps at most one delayed start pending.
            stepJob?.cancel()
            // The scope belongs to neither the view nor a lifecycle, so stepJob is the only handle
            // for cancelling this start.
            stepJob = CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch {
                delay(config.animationDelay)
                playStepAnimation()
            }
        } else {
            playStepAnimation()
        }
    }

    /**
     * For each hidden route that is not stopped, draws the disconnect marker centred on both
     * horizontal runs. Example: left icon x 100, mid x 540, iconSize 96, horizontalOffset 12 gives
     * a run ending at 480 and a marker at x 290. Alpha is forced to 255 because drawLines may have
     * left a translucent colour on linePaint.
     */
    private fun drawDisconnectIcons(canvas: Canvas?) {
        linePaint.alpha = 255
        disconnectBitmap?.let {
            if (!config.isShowTopAnimation && !stopped) {
                val leftX = (leftIconPointF.x + midTopIconPointF.x - iconSize / 2f - horizontalOffset) / 2f
                val y = midTopIconPointF.y - SystemUtils.dpToPx(config.horizontalLineYOffset)
                canvas?.drawBitmap(it, leftX - it.width / 2, y - it.height / 2, linePaint)
                val rightX = (midTopIconPointF.x + iconSize / 2f + horizontalOffset + rightIconPointF.x) / 2f
                canvas?.drawBitmap(it, rightX - it.width / 2, y - it.height / 2, linePaint)
            }
            if (!config.isShowBottomAnimation && !stopped) {
                val leftDisconnectX = (leftIconPointF.x + midTopIconPointF.x - iconSize/2f - horizontalOffset) / 2f
                val leftDisconnectY = midBottomPointF.y + SystemUtils.dpToPx(config.horizontalLineYOffset)
                canvas?.drawBitmap(
                    it,
                    leftDisconnectX - it.width / 2,
                    leftDisconnectY - it.height / 2,
                    linePaint
                )

                val rightDisconnectX = (midBottomPointF.x + iconSize/2f + horizontalOffset + rightIconPointF.x) / 2f
                val rightDisconnectY = midBottomPointF.y + SystemUtils.dpToPx(config.horizontalLineYOffset)
                canvas?.drawBitmap(
                    it,
                    rightDisconnectX - it.width / 2,
                    rightDisconnectY - it.height / 2,
                    linePaint
                )

            }
        }
    }

    /**
     * Starts from a copy of linePaint's stroke, caps and corner effect, so the recoloured latency
     * segments line up with the grey route lines.
     */
    private fun resetPaintFromStroke(paint: Paint): Paint = paint.apply {
        reset()
        set(linePaint)
    }

    // 测量计算path路线的长度 作为 progress 的范围
    private fun computeRouteLength(leftTopPath: Path, rightTopPath: Path) {
        val leftTopLength = PathMeasure(leftTopPath, false).length
        val rightTopLength = PathMeasure(rightTopPath, false).length
        this.routeLength = leftTopLength + rightTopLength
    }

    /**
     * Shows the covered part of each enabled route while animating. Up to half of routeLength it
     * is a prefix of the left segment; beyond half, or in any step after 4, it is the whole left
     * segment plus a prefix of the right one.
     */
    private fun drawProgressPaths(canvas: Canvas?) {
        if(config.isShowTopAnimation && isAnimating()){


            if (progress != 0f){
                // In step 5 progress sits at exactly half, which the first condition alone would
                // not catch; step > 4 keeps the left segment complete and the dot at the start of
                // the right segment.
                if ( progress > this.routeLength/2f || step > 4) {
                    topProgressPath.reset()
                    topProgressPath.addPath(leftTopPath)

                    // Example: routeLength 1160 and progress 870 give rightPos 290, a quarter of
                    // the way along a 580 px right segment.
                    val rightPos = progress - this.routeLength/2f
                    // startWithMoveTo true starts the appended piece with its own moveTo instead
                    // of joining it by a line to the last point of the left segment.
                    rightTopMeasure.getSegment(0f, rightPos, topProgressPath, true)

                    rightTopMeasure.getPosTan(rightPos, topPos, posTan)

                }else{
                    topProgressPath.reset()
                    leftTopMeasure.getSegment(0f, progress, topProgressPath, true)

                    leftTopMeasure.getPosTan(progress, topPos, posTan)
                }
                topProgressPath.addPath(topProgressPath)
                canvas?.drawPath(topProgressPath, leftTextPaint)
            }
        }
        if(config.isShowBottomAnimation && isAnimating()){
            if (progress != 0f){
                // Same split as the top route, using the top route's routeLength.
                if ( progress > this.routeLength/2f || step > 4) {
                    bottomProgressPath.reset()
                    bottomProgressPath.addPath(leftBottomPath)
                    val rightPos = progress - this.routeLength/2f
                    rightBottomMeasure.getSegment(0f, rightPos, bottomProgressPath, true)
                    rightBottomMeasure.getPosTan(rightPos, bottomPos, posTan)

                }else{
                    bottomProgressPath.reset()
                    leftBottomMeasure.getSegment(0f, progress, bottomProgressPath, true)
                    leftBottomMeasure.getPosTan(progress, bottomPos, posTan)
                }
                bottomProgressPath.addPath(bottomProgressPath)
                canvas?.drawPath(bottomProgressPath, rightTextPaint)
            }
        }
        
    }

    /**
     * Plain fill paint for the label background boxes, which hide the line behind the text.
     */
    private fun setupFillPaint(paint: Paint): Paint = paint.apply {
        reset()
        isAntiAlias = true
        strokeWidth = 0f
        style = Paint.Style.FILL
    }

    /**
     * Returns the route accent colour when all four stored latencies are below delayThreshold and
     * this latency is non-zero; otherwise the error colour at or above the threshold, and the
     * default line colour below it. Example with threshold 100 and latencies 20, 150, 0, 0: 150 is
     * an error and 20 gets the default colour, while a zero latency counts as below the threshold.
     */
    private fun getLatencyColor(latency: Int, isTop: Boolean): Int {
        val threshold = config.delayThreshold
        val isAllValidAndLow = listOf(
            config.wifiRouterDelay,
            config.wifiRouter2ServerDelay,
            config.cellularStationDelay,
            config.cellularStation2ServerDelay
        ).all { it < threshold } && latency != 0

        return when {
            isAllValidAndLow -> if (isTop) config.topMovePointColor else config.bottomMovePointColor
            latency >= threshold -> config.errorLineColor
            else -> config.defaultAvailableLineColor
        }
    }

    /**
     * Rectangles are refreshed first so the bitmaps draw at this frame's scales. Alpha is reset
     * because linePaint's colour, and so its alpha, changes in drawLines.
     */
    private fun drawIcons(canvas: Canvas?) {
        updateIconRects()
        linePaint.alpha = 255
        leftIconBitmap?.let {
            canvas?.drawBitmap(it, null, leftIconRect, linePaint)
        }
        rightIconBitmap?.let {
            canvas?.drawBitmap(it, null, rightIconRect, linePaint)
        }

        (if(config.isShowTopAnimation || stopped) midTopIconBitmap else midTopUnavailableBitmap)?.let {
            canvas?.drawBitmap(it, null, midTopIconRect, linePaint)
        }
        (if(config.isShowBottomAnimation || stopped) midBottomIconBitmap else midBottomUnavailableBitmap)?.let {
            canvas?.drawBitmap(it, null, midBottomIconRect, linePaint)
        }
    }

    /**
     * Text paint matching the progress text size, with CENTER alignment so each label's x is its
     * midpoint.
     */
    private fun setupTextPaint(paint: Paint): Paint = paint.apply {
        reset()
        isAntiAlias = true
        textSize = SystemUtils.spToPx(12f)
        textAlign = Paint.Align.CENTER
    }

    /**
     * Shows latencies only while idle. For each enabled route with a non-zero first latency, it
     * recolours both segments by latency, masks the line behind each label with a background box,
     * and draws the text centred on the horizontal runs.
     */
    private fun drawLatencyLabels(canvas: Canvas?) {
        val borderHeight = config.delayBorderHeight.toFloat()

        // Top route labels
        if (config.isShowTopAnimation && !isAnimating() && config.wifiRouterDelay != 0) {
            val leftTextX = (leftIconPointF.x + midTopIconPointF.x - iconSize / 2f - horizontalOffset) / 2f
            val textY = midTopIconPointF.y - SystemUtils.dpToPx(config.horizontalLineYOffset)
            val rightTextX = (midTopIconPointF.x + iconSize / 2f + horizontalOffset + rightIconPointF.x) / 2f
            val rightTextY = midTopIconPointF.y - SystemUtils.dpToPx(config.horizontalLineYOffset)

            val topPaint = setupTextPaint(labelPaint)
            val leftDisplayText = "${config.wifiRouterDelay}ms"
            val leftTextWidth = topPaint.measureText(leftDisplayText)
            val aboveLeftY = textY + config.textOffsetLineY

            // Prefixes ">" when the route total reaches totalDelayThreshold; for example, 30 + 480
            // against a threshold of 500 shows ">480ms".
            val rightDisplayText = if ((config.wifiRouterDelay + config.wifiRouter2ServerDelay) >= config.totalDelayThreshold) {
                ">${config.wifiRouter2ServerDelay}ms"
            } else {
                "${config.wifiRouter2ServerDelay}ms"
            }
            val rightTextWidth = topPaint.measureText(rightDisplayText)
            val aboveRightY = rightTextY + config.textOffsetLineY

            // Boxes are the text width plus delayBorderInnerPadding wide and delayBorderHeight
            // tall, centred on the line.
            val leftBoxWidth = leftTextWidth + config.delayBorderInnerPadding
            val rightBoxWidth = rightTextWidth + config.delayBorderInnerPadding
            val leftBox = RectF(
                leftTextX - leftBoxWidth / 2f, textY - borderHeight / 2f,
                leftTextX + leftBoxWidth / 2f, textY + borderHeight / 2f
            )
            val rightBox = RectF(
                rightTextX - rightBoxWidth / 2f, rightTextY - borderHeight / 2f,
                rightTextX + rightBoxWidth / 2f, rightTextY + borderHeight / 2f
            )

            // Colours each segment separately, so the hop to the mid icon and the hop to the
            // server can differ.
            resetPaintFromStroke(labelPaint).run {
                color = getLatencyColor(config.wifiRouterDelay, true)
                canvas?.drawPath(leftTopPath, this)
                color = getLatencyColor(config.wifiRouter2ServerDelay, true)
                canvas?.drawPath(rightTopPath, this)
            }

            setupFillPaint(labelPaint).run {
                color = config.viewBgColor
                canvas?.drawRect(leftBox, this)
                // A zero second latency leaves the right label and its box out, while the first
                // label still shows.
                if (config.wifiRouter2ServerDelay != 0) canvas?.drawRect(rightBox, this)
            }

            setupTextPaint(labelPaint).run {
                color = getLatencyColor(config.wifiRouterDelay, true)
                canvas?.drawText(leftDisplayText, leftTextX, aboveLeftY, this)
                color = getLatencyColor(config.wifiRouter2ServerDelay, true)
                if (config.wifiRouter2ServerDelay != 0)   canvas?.drawText(rightDisplayText, rightTextX, aboveRightY, this)
            }
        }

        // Bottom route labels
        if (config.isShowBottomAnimation && !isAnimating() && config.cellularStationDelay != 0) {
            val leftTextX = (leftIconPointF.x + midTopIconPointF.x - iconSize / 2f - horizontalOffset) / 2f
            val textY = midBottomPointF.y + SystemUtils.dpToPx(config.horizontalLineYOffset)
            val rightTextX = (midBottomPointF.x + iconSize / 2f + horizontalOffset + rightIconPointF.x) / 2f
            val rightTextY = midBottomPointF.y + SystemUtils.dpToPx(config.horizontalLineYOffset)

            val bottomPaint = setupTextPaint(labelPaint)
            val leftDisplayText = "${config.cellularStationDelay}ms"
            val leftTextWidth = bottomPaint.measureText(leftDisplayText)
            val aboveLeftY = textY + config.textOffsetLineY

            // Same ">" rule for the bottom route, using its two latencies.
            val rightDisplayText = if ((config.cellularStationDelay + config.cellularStation2ServerDelay) >= config.totalDelayThreshold) {
                ">${config.cellularStation2ServerDelay}ms"
            } else {
                "${config.cellularStation2ServerDelay}ms"
            }
            val rightTextWidth = bottomPaint.measureText(rightDisplayText)
            val aboveRightY = rightTextY + config.textOffsetLineY

            val leftBoxWidth = leftTextWidth + config.delayBorderInnerPadding
            val rightBoxWidth = rightTextWidth + config.delayBorderInnerPadding

            val leftBgRect = RectF(
                leftTextX - leftBoxWidth / 2f, textY - borderHeight / 2f,
                leftTextX + leftBoxWidth / 2f, textY + borderHeight / 2f
            )
            val rightBgRect = RectF(
                rightTextX - rightBoxWidth / 2f, rightTextY - borderHeight / 2f,
                rightTextX + rightBoxWidth / 2f, rightTextY + borderHeight / 2f
            )

            // The bottom segments are recoloured with the bottom route's accent colour when all
            // latencies are low.
            resetPaintFromStroke(labelPaint).run {
                color = getLatencyColor(config.cellularStationDelay, false)
                canvas?.drawPath(leftBottomPath, this)
                color = getLatencyColor(config.cellularStation2ServerDelay, false)
                canvas?.drawPath(rightBottomPath, this)
            }

            setupFillPaint(labelPaint).run {
                color = config.viewBgColor
                canvas?.drawRect(leftBgRect, this)
                // As on the top route, a zero second latency hides the right box and its text.
                if (config.cellularStation2ServerDelay != 0) canvas?.drawRect(rightBgRect, this)
            }

            setupTextPaint(labelPaint).run {
                color = getLatencyColor(config.cellularStationDelay, false)
                canvas?.drawText(leftDisplayText, leftTextX, aboveLeftY, this)

                color = getLatencyColor(config.cellularStation2ServerDelay, false)
                if (config.cellularStation2ServerDelay != 0) canvas?.drawText(rightDisplayText, rightTextX, aboveRightY, this)
            }
        }
    }

}
