package com.zenlelix.rocket.commonlibrary.base

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import com.zenlelix.rocket.base.util.dp2px
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.log.ScreenUrlProvider

abstract class CommonBaseFragment : Fragment(), ScreenUrlProvider {

    private var viewCache: HashMap<Any?, Any?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Drawn in the root view's overlay, not added as a child, so the fragment's own layout is
     * unchanged. It attaches only if the root is a ViewGroup, and showProgress moves it to the
     * current root's overlay.
     */
    private val progressBar: ProgressBar by lazy {
        ProgressBar(
            ContextThemeWrapper(
                context,
                R.style.Widget_AppCompat_ProgressBar
            )
        ).apply {
            if (parent !is ViewGroup) {
                view?.let {
                    if (it is ViewGroup) {
                        val width = context.dp2px(40)
                        val height = context.dp2px(40)
                        layoutParams = FrameLayout.LayoutParams(width, height).apply {
                            gravity = Gravity.CENTER
                        }
                        it.overlay.add(this)
                    }
                }
                visibility = View.GONE
            }
        }
    }

    protected fun showProgress() {
        // With no activity both checks are false, so nothing is shown.
        if (activity?.isFinishing == false && activity?.isDestroyed == false) {
            // The view may have been made again since the bar was first attached.
            (view as? ViewGroup)?.overlay?.add(progressBar)
            progressBar.visibility = View.VISIBLE
        }
    }

    protected fun hideProgress() {
        if (progressBar.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
        }
    }

    override fun getScreenUrl(): String? = null

}
