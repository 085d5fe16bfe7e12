/*
 * Checks network latency by pinging a check host on a background coroutine. The ping output is
 * parsed with one regex. If the average round trip is 150 ms or more, a long toast is shown on the
 * main thread. No toast is shown when the top activity already shows the no-internet warning. The
 * host is the remote-config checkHost if it passes a character filter; otherwise it is the host
 * part of ServerHost.of with a fixed URL.
 */
package com.zenlelix.rocket.moudle.boost.ping

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ShellUtils
import com.zenlelix.rocket.commonlibrary.activityinfo.isShowNoInternetConnectionWarning
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.utils.ServerHost
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.regex.Pattern

object NetCheck {


    fun startNetCheck(context: Context) {
        // GlobalScope ties the check to no lifecycle, so it keeps running if the caller goes away.
        GlobalScope.launch(Dispatchers.Default) {
            val remoteConfig = BriroRexState.boostEvent.value
            // 主机名会拼入 shell 命令, 只接受主机名/IP 字符
            val checkHost = remoteConfig?.checkHost?.takeIf { it.matches(Regex("[A-Za-z0-9.:-]+")) } ?: URI(ServerHost.of("http://114.114.114.114")).host
            val cmd = "ping -c 3 -w 5 %s".format(checkHost)
            //ping -c 3 -w 5 %s 表示 3次max 5s  间隔1s
            val execResult = ShellUtils.execCmd(cmd, false)
            Log.i("AAAA", "startNetCheck: $execResult")
            // Only standard output is parsed, so a ping that prints nothing there shows no tip.
            if (!execResult.successMsg.isNullOrEmpty()) {
                // Group 9 captures the loss percentage, and group 12 captures the second
                // slash-separated number of the min/avg/max/mdev summary line.
                val ipPattern = "^PING\\b[^(]*\\(([^)]*)\\)\\s([^.]*)\\..*?^(\\d+\\sbytes).*?icmp_seq=(\\d+).*?ttl=(\\d+).*?time=(.*?ms).*?(\\d+)\\spackets\\stransmitted.*?(\\d+)\\sreceived.*?(\\d+%)\\spacket\\sloss.*?time\\s(\\d+ms).*?=\\s([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?)\\sms"
                val matcher = Pattern.compile(
                    ipPattern,
                    Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL
                ).matcher(execResult.successMsg)
                // If any expected piece is missing from the output, find fails and nothing is
                // shown.
                if (matcher.find()) {
                    val packetLoss = matcher.group(9)
                    val avgDelay = matcher.group(12)
                    showTipIfHighLatency(packetLoss, avgDelay)
                }
            }
        }
    }

    private fun showTipIfHighLatency(packetLoss: String?, avgDelay: String?) {
        // "152.7" becomes 152 and triggers the tip; a null or unparsable value becomes 0 and does
        // not.
        val avg = avgDelay?.toDoubleOrNull()?.toInt() ?: 0
        if (avg >= 150) {
            GlobalScope.launch(Dispatchers.Main) {
                // This is null when there is no top activity, and in that case the toast branches
                // are used.
                val root = ActivityUtils.getTopActivity()?.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
                if (root != null && root.isShowNoInternetConnectionWarning()) {
                    //已有无网提示 不显示延长提示
                } else if (BriroRexState.doubleChannelEnabled.value == false) {
                    ToastHelper.showLongToast(R.string.tap_booster_net_bad_advance_open_double_channel)
                } else {
                    ToastHelper.showLongToast(R.string.tap_booster_net_bad_advance_tips)
                }
            }
        }
    }
}
