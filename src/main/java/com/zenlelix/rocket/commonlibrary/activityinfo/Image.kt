/*
 * ImageView extensions that build ImageRequestOptions and pass them through load(config), which
 * fills in the context and target and hands the request to the ImageLoader resolved from Kodein. A
 * tint animator is also provided.
 */
package com.zenlelix.rocket.commonlibrary.activityinfo

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.image.CornerType
import com.zenlelix.rocket.base.image.ImageLoader
import com.zenlelix.rocket.base.image.ImageRequestOptions
import com.zenlelix.rocket.base.util.dp2px
import org.kodein.di.generic.instance

fun ImageView.load(config: ImageRequestOptions) {
    // A request with no url, uri or placeholder is dropped without calling the loader.
    if (config.url == null && config.uri == null && config.placeholderResId == null) {
        return
    }
    // The application context is used, not the view's context.
    config.context = BaseApplication.instance
    config.target = this
    // Delegated property, so the loader is resolved from the DI container only when load is called
    // on the next line.
    val loader: ImageLoader by BaseApplication.instance.kodein.instance()
    loader.load(config)
}

fun ImageView.loadCircle(url: String?) {
    // In this helper and the loadCorner, loadBlur and load(url) helpers below, a null url does
    // nothing, so no placeholder is shown.
    url?.run {
        this@loadCircle.load(
            ImageRequestOptions.builder()
                .animated(true)
                .circleCrop()
                .url(this)
                .build()
        )
    }
}

fun ImageView.loadCorner(
    url: String?,
    cornerRadius: Int,
    cornerType: CornerType = CornerType.ALL,
    cornerMargin: Int = 0,
    callback: ((Bitmap) -> Unit)? = null
) {
    url?.run {
        this@loadCorner.load(
            ImageRequestOptions.builder()
                .animated(true)
                .bitmapCallback { it?.let { bitmap -> callback?.invoke(bitmap) } }
                .corners(
                    context.dp2px(cornerRadius),
                    cornerType,
                    cornerMargin
                )
                .url(this)
                .build()
        )
    }
}

fun ImageView.loadBlur(
    url: String?,
    borderWidth: Int = 7,
    borderColor: Int = 24,
    callback: ((Bitmap) -> Unit)? = null
) {
    url?.run {
        this@loadBlur.load(
            ImageRequestOptions.builder()
                .animated(true)
                .bitmapCallback { it?.let { bitmap -> callback?.invoke(bitmap) } }
                .border(borderWidth, borderColor)
                .url(this)
                .build()
        )
    }
}

fun ImageView.load(url: String?) {
    url?.run {
        this@load.load(
            ImageRequestOptions.builder()
                .animated(false)
                .url(this)
                .build()
        )
    }
}

fun ImageView.animateTint(
    @ColorInt fromColor: Int,
    @ColorInt toColor: Int,
    duration: Long? = null,
    interpolator: TimeInterpolator? = null
) {
    val animator = ValueAnimator.ofArgb(fromColor, toColor)
    animator.addUpdateListener {
        val value = it.animatedValue as Int
        // mutate() keeps the tint from spreading to other drawables that share the same state.
        // Frames where the view has no drawable are skipped.
        val wrapDrawable = DrawableCompat.wrap((drawable ?: return@addUpdateListener).mutate())
        DrawableCompat.setTint(wrapDrawable, value)
        setImageDrawable(wrapDrawable)
        invalidate()
    }
    // Duration and interpolator replace the animator's defaults only when given.
    duration?.let {
        animator.duration = it
    }
    interpolator?.let {
        animator.interpolator = it
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            // Listeners are removed once the animation ends, so the animator keeps no reference to
            // this view.
            animation.removeAllListeners()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    })
    animator.start()
}
