/*
 * Turns per-hop delay, loss and stability figures for Wi-Fi and cellular into a one-line verdict
 * and a list of advice lines. Thresholds come from isHighDelay, isHighLoss and isUnstable. Both
 * results are computed once, in declaration order, during construction. buildConclusion must run
 * first, because it sets allGood and buildAdvices returns early on allGood. Body properties are
 * outside the primary constructor, so equals ignores them and copy() recomputes them.
 */
package com.zenlelix.rocket.moudle.boost.features.netcheck

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper.getFormattedString
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.moudle.boost.R

data class NetworkResult(
    val wifiRouterAvgDelay: Int,
    val wifiRouterLoss: Int,
    val wifiRouterStable: Int,

    val wifiRouterServerAvgDelay: Int,
    val wifiRouterServerLoss: Int,
    val wifiRouterServerStable: Int,

    val cellularStationAvgDelay: Int,
    val cellularStationLoss: Int,
    val cellularStationStable: Int,

    val cellularStationServerAvgDelay: Int,
    val cellularStationServerLoss: Int,
    val cellularStationServerStable: Int,

    val wifiAvgDelay: Int,
    val cellularAvgDelay: Int,
    val initWifiAvailable: Boolean,
    val initCellularAvailable: Boolean,
    val isOverseas: Boolean,
    val isSupportDouble: Boolean,
    val wifiAvgList: List<Int>,
    val cellularAvgList: List<Int>
) {
    /**
     * Stability scores of 2 or more count as unstable. For example, 1 passes and 2 fails.
     */
    fun isUnstable(value: Int): Boolean {
        return value >= 2
    }

    /**
     * A delay of 100 or more counts as high.
     */
    fun isHighDelay(value: Int) = value >= 100

    /**
     * A loss of 5 or more counts as high.
     */
    fun isHighLoss(value: Int) = value >= 5

    // Declared before conclusion, whose builder sets it
    var allGood = false
        private set

    /**
     * If allGood were declared after this line, its own initializer would run later and reset the
     * flag to false.
     */
    val conclusion = buildConclusion()

    /**
     * Each flag ORs the four hops. The all-three case is checked first, so at most two flags
     * remain for the pair branches and those branches cannot overlap. For example, wifiRouterLoss
     * 6 and cellularStationAvgDelay 120 with every stability value at 0 give highLoss and
     * highDelay only, which yields boost_network_delay_loss_bad. The string "good" is chosen only
     * when all four hops pass all three checks.
     */
    private fun buildConclusion(): String {
        val highLoss = isHighLoss(wifiRouterLoss) || isHighLoss(wifiRouterServerLoss)
                || isHighLoss(cellularStationLoss) || isHighLoss(cellularStationServerLoss)
        val highDelay = isHighDelay(wifiRouterAvgDelay) || isHighDelay(wifiRouterServerAvgDelay)
                || isHighDelay(cellularStationAvgDelay) || isHighDelay(cellularStationServerAvgDelay)
        val unstable = isUnstable(wifiRouterStable) || isUnstable(wifiRouterServerStable)
                || isUnstable(cellularStationStable) || isUnstable(cellularStationServerStable)
        return when {
            highLoss && highDelay && unstable ->{
                getFormattedString(R.string.boost_network_delay_loss_stable_bad)
            }
            highLoss && unstable -> {
                getFormattedString(R.string.boost_network_loss_stable_bad)
            }
            highDelay && unstable -> {
                getFormattedString(R.string.boost_network_delay_stable_bad)
            }
            highLoss && highDelay -> {
                getFormattedString(R.string.boost_network_delay_loss_bad)
            }
            highLoss -> {
                getFormattedString(R.string.boost_network_loss_bad)
            }
            highDelay -> {
                getFormattedString(R.string.boost_network_delay_bad)
            }
            unstable -> {
                getFormattedString(R.string.boost_network_stable_bad)
            }
            else -> {
                allGood = true
                getFormattedString(R.string.boost_network_good)
            }
        }
    }

    val advices = mutableListOf<SpannableString>()
    /**
     * This must follow the advices declaration, or the list would still be null when buildAdvices
     * adds to it.
     */
    init { buildAdvices() }

    private fun buildAdvices() {
        if (allGood) {
            return
        }
        // The overseas hint uses the overall Wi-Fi and cellular averages, not the per-hop values.
        if (isOverseas && (isHighDelay(wifiAvgDelay) || isHighDelay(cellularAvgDelay))) {
            advices.add(SpannableString(getFormattedString(R.string.boost_advance_overseas)))
        }
        // The comparison is against false, so an unset (null) state shows no prompt. The result is
        // exclusive with the keep-open advice below, which needs true.
        if (BriroRexState.doubleChannelEnabled.value == false && isSupportDouble) {
            try {
                val openDouble = getFormattedString(R.string.boost_network_check_open_double)
                val formattedString = getFormattedString(R.string.boost_advance_double_wait_open, openDouble)
                val spannableString = SpannableString(formattedString)
                // The search ignores case. It finds where the link text sits inside the formatted
                // sentence so that only those characters are made clickable.
                val startIndex = formattedString.indexOf(openDouble, 0, true)
                // The clickable advice is added only when the link text is found;
                // when missing, it is dropped.
                if (startIndex >= 0) {
                    val clickableSpan = object : ClickableSpan() {
                        // Turns double channel on, and tracks the event only when
                        // ActivityUtils.getTopActivity() returns non-null.
                        override fun onClick(widget: View) {
                           BriroRexState.requestDoubleChannel(true)
                            ActivityUtils.getTopActivity()?.let {
                                EventBuilder().apply {
                                    setPath(it.getScreenUrl2())
                                    setAction("DualChannel")
                                    putParam("is_cancel", true)
                                    trackPerform()
                                }
                            }
                        }
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // The colour is resolved from the application context on every draw,
                            // so it does not depend on the hosting activity.
                            ds.color = ContextCompat.getColor(BaseApplication.instance, R.color.GB_Gray_08)
                            ds.isUnderlineText = true
                        }
                    }
                    spannableString.setSpan(clickableSpan, startIndex, startIndex + openDouble.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    advices.add(spannableString)
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
        // "Station" flags test the first hop, router or base station. "Server" flags test the hop
        // from there to the server. Any one of loss, delay or stability failing marks the hop bad.
        val cellularBadWithStation = isHighLoss(cellularStationLoss) || isHighDelay(cellularStationAvgDelay) || isUnstable(cellularStationStable)
        val wifiBadWithStation = isHighLoss(wifiRouterLoss) || isUnstable(wifiRouterStable) || isHighDelay(wifiRouterAvgDelay)
        val cellularBadWithServer = isHighLoss(cellularStationServerLoss) || isHighDelay(cellularStationServerAvgDelay) || isUnstable(cellularStationServerStable)
        val wifiBadWithServer = isHighLoss(wifiRouterServerLoss) || isHighDelay(wifiRouterServerAvgDelay) || isUnstable(wifiRouterServerStable)
        // A link is OK only if it was available at the start and both of its hops pass. For
        // example, Wi-Fi with perfect figures but initWifiAvailable false is not OK.
        val wifiOk = !wifiBadWithStation && !wifiBadWithServer && initWifiAvailable
        val cellularOk = !cellularBadWithStation && !cellularBadWithServer && initCellularAvailable
        //双通道已打开，且网络条件不差，给出必要建议
        if (BriroRexState.doubleChannelEnabled.value == true && isSupportDouble && (wifiOk || cellularOk)) {
            advices.add(SpannableString(getFormattedString(R.string.boost_advance_keep_double_open)))
        }
        when {
            wifiBadWithStation && cellularBadWithStation -> {
                advices.add(SpannableString(getFormattedString(R.string.boost_advance_wifi_router_cellular_station_bad)))
            }
            cellularBadWithStation -> {
                advices.add(SpannableString(getFormattedString(R.string.boost_advance_cellular_station_bad)))
            }
            wifiBadWithStation -> {
                advices.add(SpannableString(getFormattedString(R.string.boost_advance_wifi_router_bad)))
            }
        }
        when {
            cellularBadWithServer && wifiBadWithServer -> {
                advices.add(SpannableString(getFormattedString(R.string.boost_advance_wifi_server_cellular_server_bad)))
            }
            cellularBadWithServer -> {
                advices.add(SpannableString(getFormattedString(R.string.boost_advance_cellular_server_bad)))
            }
            wifiBadWithServer -> {
                advices.add(SpannableString(getFormattedString(R.string.boost_advance_wifi_server_bad)))
            }
        }
    }
}
