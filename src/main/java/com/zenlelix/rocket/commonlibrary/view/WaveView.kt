/*
 * Draws expanding, fading rings centred in the view. setWaveStart(true) adds one Wave, and each
 * Wave runs its own ObjectAnimator from 0 to 1 over `duration` ms. Once its progress reaches
 * spawnDelay / duration, a Wave starts the next one; it invalidates the view on every step and
 * removes itself from `waves` when it ends. onDraw reads each Wave's current alpha and radius, and
 * onSizeChanged sets the radius range from the view size.
 */
package com.zenlelix.rocket.commonlibrary.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.Keep
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.zenlelix.rocket.commonlibrary.R
import java.lang.ref.WeakReference

class WaveView : View {

    private var minRadius: Int = SizeUtils.dp2px(120.5f)
    private var maxRadius: Int = SizeUtils.dp2px(145.0f)

    private var color = ColorUtils.getColor(R.color.GB_Primary_TapBlue)
    /**
     * With 666 ms waves spawning every 400 ms, at most two rings show at once: the second starts
     * near 400 ms, the first ends at 666 ms, and the third starts near 800 ms.
     */
    private var duration: Int = 666
    private var spawnDelay: Int = 400
    private var strokeWidth: Int = SizeUtils.dp2px(1f)

    private val waves = mutableListOf<Wave>()
    private val paint = Paint()
    private var running = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // These values are recomputed from the screen density; onSizeChanged later overrides both
        // radii.
        minRadius = dpToPx(120.5f)
        maxRadius = dpToPx(145.0f)
        strokeWidth = dpToPx(1.0f)

        paint.color = color
        paint.style = Paint.Style.STROKE
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        for (wave in waves) {
            paint.alpha = wave.alpha
            paint.strokeWidth = strokeWidth.toFloat()
            val radius = wave.radius
            canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), radius, paint)
        }
    }

    /** Called when this view changes it's dimensions  */
    protected override fun onSizeChanged(w: Int, h: Int, oldWidth: Int, oldHeight: Int) {
        // Example: a 300 × 200 view gives halfSize 100, so the rings grow from 87 px to 100 px.
        val halfSize = (Math.min(w, h) / 2f).toInt().toFloat()
        maxRadius = (1f * halfSize).toInt()
        minRadius = (halfSize * 0.874f).toInt()
    }

    /**
     * Starts or stops the waves animation
     */
    fun setWaveStart(start: Boolean) {
        if (start) {
            if (!running) {
                running = true
                // Only one seed wave is added, and later waves come from the running one, so
                // repeated true calls do not start extra chains.
                waves.add(Wave(WeakReference(this)))
            }
        } else {
            // running is cleared before cancelling. The end callbacks fired by cancel() then see
            // false and do not remove waves from the list while it is being iterated.
            running = false
            for (wave in waves) {
                wave.cancelAnimation()
            }
            waves.clear()
        }
    }

    /**
     * Helper method to convert Dp to Pixel
     */
    private fun dpToPx(dpVal: Float): Int {
        // Adding 0.5 rounds to the nearest pixel; for example, density 2.625 × 1 dp = 3.125, which
        // becomes 3.
        return (ScreenUtils.getScreenDensity() * dpVal + 0.5f).toInt()
    }

    /**
     * Holds the view through a WeakReference, so a running animator does not keep a discarded view
     * alive.
     */
    private class Wave(private val waveView: WeakReference<WaveView>) {
        private val animator: ObjectAnimator
        private var spawned = false

        var percent = 0f
            @Keep set(value) {
                field = value
                val waveView = getWaveView().get()
                if (waveView != null) {
                    if (!waveView.running) return

                    if (waveView.running) {
                        // Example: 400 / 666 ≈ 0.6, so the next wave starts about 400 ms into this
                        // one; `spawned` makes sure that happens once.
                        if (field >= waveView.spawnDelay.toFloat() / waveView.duration && !spawned) {
                            waveView.waves.add(Wave(WeakReference(waveView)))
                            spawned = true
                        }
                    }
                    waveView.invalidate()
                }
            }

        /**
         * Fades linearly from 127 at the start to 0 at the end.
         */
        val alpha: Int
            get() = ((1 - percent) * 127.5).toInt()

        val radius: Float
            get() {
                val waveView = getWaveView().get()
                // Interpolates linearly from minRadius to maxRadius as percent goes from 0 to 1,
                // and gives 0 once the view is gone.
                return if (waveView == null) 0F else waveView.minRadius + percent * (waveView.maxRadius - waveView!!.minRadius) }

        /**
         * @return the waveView
         */
        fun getWaveView(): WeakReference<WaveView> {
            return waveView
        }

        init {
            animator = ObjectAnimator.ofFloat(this, "percent", 0F, 1F)
            animator.setInterpolator(LinearInterpolator())
            // If the view is already gone, the animator keeps its default duration.
            getWaveView().get()?.let { animator.duration = it.duration.toLong() }
            animator.start()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    getWaveView().get()?.let {
                        // A finished wave leaves the list only while the view is running; after a
                        // stop, setWaveStart clears the list instead.
                        if (it.running) {
                            it!!.waves.remove(this@Wave) } }
                }
            })
        }

        fun cancelAnimation() {
            animator.cancel()
        }
    }
}
