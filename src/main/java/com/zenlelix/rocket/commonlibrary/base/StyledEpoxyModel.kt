/*
 * Base Epoxy model that styles the root view of its holder on every bind. Every style property is
 * nullable, and null leaves the view's own layout value or background untouched. bind applies
 * size, background color, background drawable and margins in that order. Only then does it call
 * the two subclass hooks, so the hooks see the finished styling and can override it.
 */
package com.zenlelix.rocket.commonlibrary.base

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.blankj.utilcode.util.SizeUtils
import com.zenlelix.rocket.base.epoxy.holder.ViewHolder

/**
 * StyledEpoxyModel: 一个允许对基础 View 进行样式配置的 EpoxyModel 基类。
 *
 * @param T ViewHolder 类型
 * @property leftMargin 左外边距（单位：dp）。为空时保持原始布局参数。
 */
abstract class StyledEpoxyModel<T: ViewHolder>: EpoxyModelWithHolder<T>() {

    /**
     * 左外边距（单位：dp）。为空时保持原始布局参数。
     */
    var leftMargin: Float? = null
        private set

    /**
     * 上外边距（单位：dp）。为空时保持原始布局参数。
     */
    var topMargin: Float? = null
        private set

    /**
     * 右外边距（单位：dp）。为空时保持原始布局参数。
     */
    var rightMargin: Float? = null
        private set

    /**
     * 下外边距（单位：dp）。为空时保持原始布局参数。
     */
    var bottomMargin: Float? = null
        private set

    /**
     * 组件高度（单位：dp）。为空时保持原始布局参数。
     */
    var height: Float? = null
        private set

    /**
     * 组件宽度（单位：dp）。为空时保持原始布局参数。
     */
    var width: Float? = null
        private set

    /**
     * 背景颜色。为空时保持原始背景。
     */
    @ColorInt
    var backgroundColor: Int? = null
        private set

    /**
     * 背景颜色资源。为空时保持原始背景。
     */
    @ColorRes
    var backgroundColorRes: Int? = null
        private set

    /**
     * 背景 Drawable。为空时保持原始背景。
     */
    var backgroundDrawable: Drawable? = null
        private set

    /** 背景 Drawable 资源 id。为空时保持原始背景。 */
    @DrawableRes var backgroundResource: Int? = null
        private set

    /** holder 中的 View 应用样式后会调用此方法. 您可以在此回调中添加子类的特定逻辑 */
    open fun onStyleHolder(holder: T) {}

    /** 在 [onStyleHolder] 之后调用此方法，传入 holder 中已应用样式的 View */
    open fun onStyleItemView(itemView: View) {}

    /** @param holder 待被绑定到的 ViewHolder */
    override fun bind(holder: T) {
        // Epoxy's own binding runs before any styling. The order below matters because each
        // background call replaces the previous one: if both backgroundColor and
        // backgroundResource are set, the resource is what remains.
        super.bind(holder)
        applySize(holder.view)
        applyBackgroundColor(holder.view)
        applyBackgroundDrawable(holder.view)
        applyMargins(holder.view)
        onStyleHolder(holder)
        onStyleItemView(holder.view)
    }

    /**
     * 将【背景】配色配置应用到目标 View。
     *
     * @param view 目标 View
     */
    private fun applyBackgroundColor(view: View) {
        backgroundColor?.let { view.setBackgroundColor(it) }
        // Runs after setBackgroundColor, so a set color resource replaces a set color int.
        backgroundColorRes?.let { view.setBackgroundResource(it) }
    }

    /**
     * 将【背景】Drawable 配置应用到目标 View。
     *
     * @param view 目标 View
     */
    private fun applyBackgroundDrawable(view: View) {
        // Assigning a Drawable and then a resource id means backgroundResource wins over
        // backgroundDrawable, and both win over the colors applied just before.
        backgroundDrawable?.let { view.background = it }
        backgroundResource?.let { view.setBackgroundResource(it) }
    }

    /**
     * 将【外边距】配置应用到目标 View。
     *
     * @param view 目标 View
     */
    private fun applyMargins(view: View) {
        if (leftMargin == null &&
            topMargin == null &&
            rightMargin == null &&
            bottomMargin == null) return

        // Margins are written only when the view's layout params are MarginLayoutParams; otherwise
        // this method does nothing.
        if(view.layoutParams is ViewGroup.MarginLayoutParams) {
            val layoutP = view.layoutParams as ViewGroup.MarginLayoutParams
            // dp values become pixels through SizeUtils.dp2px, so 8 dp at density 2.0 gives 16 px.
            // A null side keeps its current pixel margin.
            val left = leftMargin?.let { SizeUtils.dp2px(it.toFloat()) } ?: layoutP.leftMargin
            val top = topMargin?.let { SizeUtils.dp2px(it.toFloat()) } ?: layoutP.topMargin
            val right = rightMargin?.let { SizeUtils.dp2px(it.toFloat()) } ?: layoutP.rightMargin
            val bottom = bottomMargin?.let { SizeUtils.dp2px(it.toFloat()) } ?: layoutP.bottomMargin
            layoutP.setMargins(left, top, right, bottom)
            // Reassigning the params makes the view request a new layout, so the new margins take
            // effect.
            view.layoutParams = layoutP
        }
    }

    /**
     * 将【宽高】配置应用到目标 View。
     *
     * @param view 目标 View
     */
    private fun applySize(view: View) {
        if (height == null && width == null) return

        val layoutP = view.layoutParams
        // Only the dimensions that are set change. A null height or width keeps its current value,
        // which may be a match-parent or wrap-content constant.
        height?.let { layoutP.height = SizeUtils.dp2px(it.toFloat()) }
        width?.let { layoutP.width = SizeUtils.dp2px(it.toFloat()) }

        view.layoutParams = layoutP
    }
}
