/*
 * An image view that loads pictures through Glide, with rounded corners, an optional extra
 * transformation and an optional fixed size. The view's tag serves as a repeat check: it holds the
 * URL or drawable hash last shown and is compared first so the same image is not loaded twice.
 * setImageWrapper picks a URL from a Link and passes it to loadUrl, which builds an
 * ImageRequestOptions for `load`. setImage(Drawable) goes straight to Glide.
 */
package com.zenlelix.rocket.commonlibrary.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.zenlelix.rocket.base.image.CornerType
import com.zenlelix.rocket.base.image.ImageRequestOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zenlelix.rocket.base.net.imageloader.glide.corner.BorderTransformation
import com.zenlelix.rocket.base.net.imageloader.glide.corner.CropTransformation
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.activityinfo.load
import com.zenlelix.rocket.commonlibrary.bean.Image
import com.zenlelix.rocket.commonlibrary.bean.Link

class TapSimpleDraweeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr) {

    var radius: Int = 0

    var cornerType: CornerType = CornerType.ALL

    var margin: Int = 0

    var blurRadius: Int = 0
    var blurSampling: Int = 0

    /**
     * Holds the target width and height; an array with fewer than two entries is ignored.
     */
    var overSize: IntArray? = null

    var showMediumImg: Boolean = false

    var placeholder: Int = 0

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.TapSimpleDraweeView)
            radius = a.getDimensionPixelOffset(R.styleable.TapSimpleDraweeView_radius, 0)
            blurRadius = a.getDimensionPixelOffset(R.styleable.TapSimpleDraweeView_blurRadius, 0)
            blurSampling = a.getInt(R.styleable.TapSimpleDraweeView_blurSampling, 1)
            // Defaults to true only when attributes are given; views built in code start with
            // false.
            showMediumImg = a.getBoolean(R.styleable.TapSimpleDraweeView_onlyShowMedium, true)
            placeholder = a.getResourceId(R.styleable.TapSimpleDraweeView_placeholder, 0)
            a.recycle()
        }
    }

    private fun loadUrl(url: String) {
        // The tag gets the URL only in the bitmap callback, so a second call made before the first
        // image arrives still sends a request.
        if (tag == url) return
        val requestOptions = ImageRequestOptions.builder().apply {
            animated(true)
            bitmapCallback { tag = url }
            corners(radius, cornerType, margin)
            url(url)
            setPlaceholder(this@TapSimpleDraweeView.placeholder)
            this@TapSimpleDraweeView.overSize?.let {
                if (it.size <= 1) {
                    null
                } else {
                    setOverrideSize(it[0], it[1])
                }
            }
            if (blurRadius > 0) {
                border(blurRadius, blurSampling)
            }
        }.build()
        load(requestOptions)
    }

    fun setImage(image: Image?) {
        setImageWrapper(image)
    }

    /**
     * Sources are tried in this order: with showMediumImg set, a non-empty url2 wins; otherwise
     * title comes first, then url2. If both are null or empty, the image is cleared but the tag
     * keeps its old value. A null link also resets the tag, so the next URL reloads.
     */
    fun setImageWrapper(link: Link?) {
        link?.let {
            val title = link.title
            val url = link.url2
            when {
                showMediumImg && (url != null && url.isNotEmpty()) -> loadUrl(url)
                title != null && title.isNotEmpty() -> loadUrl(title)
                url != null && url.isNotEmpty() -> loadUrl(url)
                else -> setImageBitmap(null)
            }
        } ?: setImageBitmap(null).also { tag = null }
    }

    fun setImage(drawable: Drawable?) {
        // A null drawable maps to key 0, so setting null twice in a row loads only once.
        val drawableTag = drawable?.hashCode() ?: 0
        if (tag == drawableTag) return
        tag = drawableTag
        val builder = Glide.with(context).load(drawable).placeholder(placeholder)
        overSize?.let {
            if (it.size <= 1) {
                null
            } else {
                builder.override(it[0], it[1])
            }
        }
        builder.transition(DrawableTransitionOptions.withCrossFade())
        if (blurRadius > 0) {
            builder.transform(CropTransformation(blurRadius, blurSampling))
        }
        // Corners here always use CornerType.ALL, whatever cornerType holds.
        if (radius > 0) {
            builder.transform(BorderTransformation(radius, 0, CornerType.ALL))
        }
        builder.into(this)
    }
}
