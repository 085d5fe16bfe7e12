/*
 * Base activity for screens that share a common header. onCreate forces night mode, applies the
 * language through LocaleManager, inflates getLayoutId, sets up the immersion bar and the header,
 * and then calls initViews. Between onStart and onStop it observes BriroRexState.enabled: a true
 * value removes the no-internet warning from the content root, and any other value shows it.
 * onStop also reports to AnalyticsCenter how many whole seconds have passed since the last
 * onResume. Subclasses get helpers to change the header icons and title and to show a centered
 * progress bar over the content.
 */
package com.zenlelix.rocket.commonlibrary.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.zenlelix.rocket.base.util.dp2px
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.activityinfo.hideNoInternetConnectionWarning
import com.zenlelix.rocket.commonlibrary.activityinfo.fixAndroidOTranslucentThrowException
import com.zenlelix.rocket.commonlibrary.activityinfo.showNoInternetConnectionWarning
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.log.ScreenUrlProvider
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsCenter
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsRemainReq
import java.util.Date
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

abstract class CommonBaseActivity : AppCompatActivity(), KodeinAware, ScreenUrlProvider {

    private var contentHidden = false
    private var headerView: FrameLayout? = null
    private var backView: ImageView? = null
    private var rightIconView: ImageView? = null
    private var titleView: TextView? = null
    private var startSkipped = false
    protected open fun isObserveEnabled() = true
    private val immersive = true
    /**
     * Wraps the base context in attachBaseContext and reapplies the language on create, on resume
     * and on configuration change.
     */
    private val loadingHelper = LocaleManager()
    /**
     * Reset in every onResume; onStop measures the visible time from this value.
     */
    private var startTime = Date().time

    protected abstract fun getLayoutId(): Int

    protected abstract fun getTitleText(): String

    open fun isEdgeToEdge(): Boolean = false

    open fun onRightIconClick(view: View) {

    }

    open fun onCreateExtra(savedInstanceState: Bundle?) {

    }

    abstract fun initViews()

    override val kodein: Kodein by closestKodein()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode is forced on before super.onCreate, on every creation.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        fixAndroidOTranslucentThrowException {
            super.onCreate(savedInstanceState)
        }
        applyTheme()
        // When content is hidden, no layout is set and neither the header setup nor initViews
        // runs.
        if (isContentHidden()) return
        setContentView(getLayoutId())
        if (isImmersive()) {
            ImmersionBar.with(this).init()
        }
        initHeader()
        initViews()
        // onCreateExtra runs only on re-creation and after initViews, so any views it touches
        // already exist.
        if (savedInstanceState != null) {
            onCreateExtra(savedInstanceState)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // super restores from an emptied bundle, so no saved state is reapplied at this point.
        savedInstanceState.clear()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun isImmersive() = immersive

    protected open fun isContentHidden() = contentHidden

    override fun onResume() {
        super.onResume()
        applyTheme()
        startTime = Date().time
    }

    override fun onStart() {
        super.onStart()
        // When start is skipped, onStop returns early too, so registering and removing the
        // observer stay paired.
        if (isStartSkipped()) {
            return
        }
        registerObserver()
    }

    protected open fun isStartSkipped(): Boolean = startSkipped

    override fun onStop() {
        // An IllegalArgumentException from super.onStop is printed and swallowed, so the observer
        // removal and analytics report below still run.
        try {
            super.onStop()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        if (isStartSkipped()) {
            return
        }
        unregisterObserver()
        // Integer division truncates, so 2,500 ms since onResume is reported as 2 seconds.
        AnalyticsCenter.remain(AnalyticsRemainReq(this::class.java.simpleName, ((Date().time - startTime) / 1000).toInt()))
    }


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(loadingHelper.wrapContext(newBase))
    }

    /**
     * Created on first access: it is added to the content root as a centered 40dp square and then
     * hidden. If the content root is missing, the bar stays detached.
     */
    private val progressBar: ProgressBar by lazy {
        ProgressBar(
            ContextThemeWrapper(
                this,
                R.style.Widget_AppCompat_ProgressBar
            )
        ).apply {
            if (parent !is ViewGroup) {
                val rootView = (window?.decorView?.findViewById<ViewGroup>(android.R.id.content))
                rootView?.let {
                    val width = context.dp2px(40)
                    val height = context.dp2px(40)
                    val attrs = FrameLayout.LayoutParams(width, height).apply {
                        gravity = Gravity.CENTER
                    }
                    it.addView(this, attrs)
                }
                visibility = View.GONE
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyTheme()
    }

    protected fun showProgress() {
        if (!isFinishing && !isDestroyed) {
            progressBar.visibility = View.VISIBLE
            // bringToFront keeps the bar above any children added to the root after it.
            progressBar.bringToFront()
        }
    }

    protected fun hideProgress() {
        // Reading the bar here also creates it if it was never shown.
        if (progressBar.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
        }
    }

    protected fun applyTheme() {
        loadingHelper.updateLanguage(this, null)
    }

    private fun registerObserver() {
        if (!isObserveEnabled()) return
        // 500 ms later, a one-off check passes the current value through the same handler, with
        // null counted as false.
        window.decorView.postDelayed({
            onBriroRexStateChanged(BriroRexState.enabled.value == true)
        }, 500)
        // observeForever ignores the lifecycle, so only unregisterObserver in onStop stops
        // updates. isObserveEnabled is checked again there and in the handler.
        BriroRexState.enabled.observeForever(
            loadingObserver
        )
    }

    private fun unregisterObserver() {
        if (!isObserveEnabled()) return
        BriroRexState.enabled.removeObserver(
            loadingObserver
        )
    }

    private fun onBriroRexStateChanged(enable: Boolean) {
        if (!isObserveEnabled()) return
        if (enable) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    private val loadingObserver = Observer<Boolean> {
        onBriroRexStateChanged(it == true)
    }

    /**
     * Runs when BriroRexState.enabled is true and removes the no-internet warning from the content
     * root; hideLoading does the reverse.
     */
    protected fun showLoading() {
        (window.decorView.findViewById<ViewGroup>(android.R.id.content))
            ?.let {
                it.hideNoInternetConnectionWarning()
            }
    }

    private fun hideLoading() {
        (window.decorView.findViewById<ViewGroup>(android.R.id.content))
            ?.let {
                it.showNoInternetConnectionWarning()
            }
    }

    private fun initHeader() {
        // A subclass layout may lack any of these header views; the setters below then do nothing.
        headerView = findViewById(R.id.common_header_view)
        backView = findViewById(R.id.iv_back)
        rightIconView = findViewById(R.id.iv_right_icon)
        titleView = findViewById(R.id.tv_title)
        titleView?.text = getTitleText()

        backView?.setOnClickListener {
            onBackPressed()
        }
        rightIconView?.setOnClickListener(::onRightIconClick)
    }

    protected fun setBackIcon(resId: Int) {
        backView?.setImageResource(resId)
    }

    protected fun setRightIcon(resId: Int) {
        rightIconView?.setImageResource(resId)
    }

    protected fun setRightIconVisibility(visibility: Int) {
        rightIconView?.visibility = visibility
    }

    /**
     * The new icon copies the back icon's padding and frame layout params, with marginStart
     * replaced. With no back icon it keeps default params. It is added to the header only if a
     * header exists, but it is returned either way.
     */
    protected fun addLeftIcon(resId: Int, startMargin: Int): ImageView {
        val iconView = ImageView(this).apply {
            setImageResource(resId)
            setPadding(
                backView?.paddingLeft ?: 0,
                backView?.paddingTop ?: 0,
                backView?.paddingRight ?: 0,
                backView?.paddingBottom ?: 0,
            )
            (backView?.layoutParams as? FrameLayout.LayoutParams)?.let {
                layoutParams = FrameLayout.LayoutParams(it)
                (layoutParams as? FrameLayout.LayoutParams)?.apply {
                    marginStart = startMargin
                }
            }
        }
        headerView?.addView(iconView)
        return iconView
    }

    /**
     * Mirrors addLeftIcon, using the right icon's padding and params and setting marginEnd.
     */
    protected fun addRightIcon(resId: Int, endMargin: Int): ImageView {
        val iconView = ImageView(this).apply {
            setImageResource(resId)
            setPadding(
                rightIconView?.paddingLeft ?: 0,
                rightIconView?.paddingTop ?: 0,
                rightIconView?.paddingRight ?: 0,
                rightIconView?.paddingBottom ?: 0,
            )
            (rightIconView?.layoutParams as? FrameLayout.LayoutParams)?.let {
                layoutParams = FrameLayout.LayoutParams(it)
                (layoutParams as? FrameLayout.LayoutParams)?.apply {
                    marginEnd = endMargin
                }
            }
        }
        headerView?.addView(iconView)
        return iconView
    }

    protected fun setTitleText(title: String) {
        titleView?.text = title
    }

    /**
     * Sets the same margin on start and end and reassigns the params so the change is laid out.
     * Nothing happens unless the title's params carry margins.
     */
    protected fun setTitleMargin(margin: Int) {
        titleView?.apply {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.marginStart = margin
                it.marginEnd = margin
                layoutParams = it
            }
        }
    }

    protected fun addHeaderView(view: View) {
        headerView?.addView(view)
    }

    override fun getScreenUrl(): String? = null
}
