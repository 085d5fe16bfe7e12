/*
 * Shows a temporary tip at the bottom of an activity when GMS is not installed, using app info
 * fetched from the assistant-tools list. checkAndShowTip is the entry point: it returns early for
 * isIoChannel or when GMS is installed, shows the tip if appInfoLiveData already holds info, and
 * otherwise only starts a fetch. So the tip appears on a later call, once fetch has posted a
 * match. fetch takes the first package in BriroRexState.boostEvent's gmsAppPkgList and finds it in
 * the list response. It caches an OAuth status for that package and posts the info. observeChanges
 * makes each boostEvent change trigger a refetch.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.gms

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.dp2px
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatus
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.link.isGmsInstalled
import com.zenlelix.rocket.tap.common.databinding.LayoutGmsTipViewBinding
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tap.net.api.core.TapResult

object GmsAssistant {

    /**
     * Stays null until a fetch finds the configured package. Once set, checkAndShowTip shows the
     * tip instead of fetching. It is written with postValue because the fetch runs in a background
     * coroutine.
     */
    val appInfoLiveData: MutableLiveData<AppInfo> = MutableLiveData()

    /**
     * A new fetch is skipped while this job is still active, so overlapping requests are not
     * started.
     */
    private var fetchJob: Job? = null

    private fun fetch() {
        if (fetchJob?.isActive == true) {
            return
        }
        // Only the first comma-separated entry is looked up; for "a,b" the match is on identifier
        // "a". If the config or its list is null, no request is made.
        BriroRexState.boostEvent.value?.gmsAppPkgList?.split(",")?.takeIf {
            it.isNotEmpty()
        }?.run {
            this[0]
        }?.also { pkg ->
            fetchJob = GlobalScope.launch {
                // Non-success results are ignored and leave appInfoLiveData unchanged.
                AppListRequest().execute().collectLatest { result ->
                    if (result is TapResult.SuccessResult) {
                        val value = result.data
                        val info = value.cachedList
                            ?.firstOrNull { it.identifier == pkg }

                        if (info != null) {
                            GameOAuthStatus().apply {
                                packageName = info.identifier
                                download = info.download
                                // buttonFlag is set to 1 only when the matched entry has download
                                // data; otherwise it keeps its default.
                                if (info.download != null) {
                                    buttonFlag = 1
                                }
                            }.also {
                                // The status is handed to the helper before the info is posted to
                                // observers.
                                GameButtonOauthHelper.instance.cacheStatus(it, info)
                                appInfoLiveData.postValue(info)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The tip goes into the activity's content frame at full width and wrap height, anchored 58dp
     * above the bottom. It returns silently if the window, decor or content view is missing.
     */
    private fun showTip(activity: Activity) {
        val window = activity.window ?: return
        val decorView = window.decorView ?: return
        val rootView = decorView.findViewById<ViewGroup>(android.R.id.content) ?: return
        val tipView = GmsTipView(activity)
        rootView.addView(tipView, FrameLayout.LayoutParams(-1, -2).also {
            it.gravity = Gravity.BOTTOM
            it.bottomMargin = activity.dp2px(58)
        })
    }

    fun checkAndShowTip(top: Activity) {
        if (SystemUtils.isIoChannel()) {
            return
        }
        if (isGmsInstalled(top)) {
            return
        }
        val app = appInfoLiveData.value
        if (app != null) {
            showTip(top)
        } else {
            fetch()
        }

    }

    fun observeChanges() {
        if (SystemUtils.isIoChannel()) {
            return
        }

        // With observeForever, the current value is also delivered if one is set, so registering
        // can start a fetch immediately.
        BriroRexState.boostEvent.observeForever(UserChangeObserver)
    }

    private object UserChangeObserver : Observer<RemoteConfig?> {
        override fun onChanged(config: RemoteConfig?) {
            fetch()
        }
    }

    private class GmsTipView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ): FrameLayout(context, attrs, defStyleAttr) {

        private val binding = LayoutGmsTipViewBinding.inflate(LayoutInflater.from(context))

        /**
         * Detaches the tip from whatever parent holds it; any error during removal is swallowed.
         */
        private val hideRunnable = Runnable {
            try {
                (parent as? ViewGroup)?.removeView(this)
            } catch (ignore: Throwable) {

            }
        }

        init {
            addView(binding.root, LayoutParams(-2, -2))

            // A tap closes the tip at once, cancels the pending auto-hide and opens main tab 2.
            // Fast repeat taps are dropped.
            binding.gameLoginTipsView.setOnClickListener {
                if (ClickThrottle.isFastClick()) {
                    return@setOnClickListener
                }
                hideRunnable.run()
                removeCallbacks(hideRunnable)
                AppActions.openMainTab(2, true)
            }

            // Without a tap, the tip removes itself after 5000 ms.
            postDelayed(hideRunnable, 5000)
        }
    }

}
