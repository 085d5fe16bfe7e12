/*
 * Measures round-trip delays to one host and port, either over Wi-Fi and cellular at the same time
 * through two NetworkPinger instances, or through a single DefaultPinger. startPing parses the
 * address and calls startProfileUpdate. That method picks the mode, replaces the pingers and
 * launches a coroutine that calls buildPingInfos every 500 ms, stores the result in pingInfos and
 * notifies the callback once 500 entries exist. onStop and release clear the target and tear
 * everything down. targetAddress, pingMode and the pingers are written on the caller's thread and
 * read by that coroutine on Dispatchers.Default.
 */
package com.zenlelix.rocket.moudle.boost.ping

import android.content.Context
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.moudle.boost.data.record.DelayRecord
import com.zenlelix.rocket.moudle.boost.ping.core.DefaultPinger
import com.zenlelix.rocket.moudle.boost.ping.core.NetworkPinger
import com.zenlelix.rocket.brirorex.bean.PingInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.net.InetSocketAddress

/**
 * When networkBindingEnabled is false, the start methods create no pingers, so buildPingInfos
 * keeps returning an empty list.
 */
class PingModule(private val context: Context, private var networkBindingEnabled: Boolean = true) {

  private var cellularPinger: NetworkPinger? = null
  private var wifiPinger: NetworkPinger? = null
  private var defaultPinger: DefaultPinger? = null

  private var targetAddress: InetSocketAddress? = null
  private var pingJob: Job? = null
  private var updateCallback: (() -> Unit)? = null

  private var pingMode = PingModel.Default
  /**
   * Holds either nothing or the latest 500-entry snapshot; the loop swaps in a new list object
   * rather than mutating this one, although startProfileUpdate calls clear() on whichever list is
   * current.
   */
  private var pingInfos = mutableListOf<PingInfo>()

  private enum class PingModel {
    WifiAndCellular,
    Wifi,
    Cellular,
    Default
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
  private fun startCellularPing() {

    if (!networkBindingEnabled) {
      return
    }

    targetAddress?.let {
      // nextId stops the old pinger and unregisters its network callback before a new pinger
      // requests a cellular network.
      cellularPinger?.nextId()
      cellularPinger = NetworkPinger(context.applicationContext)
      cellularPinger?.addNode(it)
      cellularPinger?.requestNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
    }
  }

  private fun startDefaultPing() {

    if (!networkBindingEnabled) {
      return
    }

    targetAddress?.let {
      defaultPinger?.stop()
      defaultPinger = DefaultPinger()
      defaultPinger?.addNode(it)
    }
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
  private fun startWifiPing() {

    if (!networkBindingEnabled) {
      return
    }

    targetAddress?.let {
      wifiPinger?.nextId()
      wifiPinger = NetworkPinger(context.applicationContext)
      wifiPinger?.addNode(it)
      wifiPinger?.requestNetwork(NetworkCapabilities.TRANSPORT_WIFI)
    }
  }

  private fun stopPinging() {
    try {
      // A new list rather than clear(), so a list a caller already got from getPingInfos keeps its
      // contents; any teardown exception is printed and swallowed.
      pingInfos = mutableListOf()
      cellularPinger?.nextId()
      cellularPinger = null
      wifiPinger?.nextId()
      wifiPinger = null
      defaultPinger?.stop()
      defaultPinger = null
      pingJob?.cancel()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun getPingInfos(): List<PingInfo> {
    return pingInfos
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  fun onStop() {

    log("pingModule onStop")
    targetAddress = null
    stopPinging()
  }

  @RequiresApi(Build.VERSION_CODES.KITKAT)
  fun buildPingInfos(): List<PingInfo> {
    val list = arrayListOf<PingInfo>()
    targetAddress?.let {
      when (pingMode) {
        PingModel.WifiAndCellular -> {
          val wifiDelay = wifiPinger?.getDelays(it) ?: emptyList()
          val cellularDelay = cellularPinger?.getDelays(it) ?: emptyList()
          // Nothing is built unless at least one side has more than 500 records, and only the
          // first 500 records become rows.
          if (cellularDelay.size <= 500 && wifiDelay.size <= 500) {
            return@let
          }
          // Waits until record 499 on each side was sent at least 460 ms ago, the cap used by
          // calcDelay; a side with no record 499 counts its sentTime as 0 and passes. For example,
          // now 10000 and sent 9700 gives 300, so an empty list is returned.
          if ((SystemClock.elapsedRealtime() - (wifiDelay.getOrNull(499)?.sentTime ?: 0L)) < 460 ||
            (SystemClock.elapsedRealtime() - (cellularDelay.getOrNull(499)?.sentTime ?: 0L)) < 460
          ) {
            return@let
          }
          // Row i pairs the i-th Wi-Fi and cellular records and uses null where a side is shorter;
          // 600 Wi-Fi and 0 cellular records give 500 rows with delayCellular null.
          for (i in 0 until 500) {
            val wifiDelay2 =
              if (wifiDelay.size > i) calcDelay(wifiDelay[i]) else null
            val cellularDelay2 =
              if (cellularDelay.size > i) calcDelay(cellularDelay[i]) else null
            list.add(
              PingInfo(
                delayWifi = wifiDelay2, delayCellular = cellularDelay2
              )
            )
          }

        }

        PingModel.Default -> {
          val delays = defaultPinger?.getDelays(it) ?: emptyList()
          // Default mode also needs more than 500 records but has no freshness check, so its last
          // rows may still be counting up toward 460.
          if (delays.size <= 500) {
            return@let
          }
          for (i in 0 until 500) {
            val delay = delays[i]
            val delay2 = calcDelay(delay)
            list.add(PingInfo(delayDefault = delay2))
          }
        }

        else -> {}
      }
    }
    return list
  }

  fun setUpdateCallback(callBack: () -> Unit) {
    this.updateCallback = callBack
  }

  fun release() {
    onStop()
    this.updateCallback = null
  }

  fun startPing(address: String, enableSystemUpdate: Boolean) {
    targetAddress = parseAddress(address)
    startProfileUpdate(enableSystemUpdate)
  }

  /**
   * Splits on ':'; a missing port becomes 0, a non-numeric port makes toInt throw
   * NumberFormatException, and anything after a second ':' is ignored.
   */
  fun parseAddress(pingAddress: String): InetSocketAddress {
    val split = pingAddress.split(":")
    val address = split.getOrNull(0) ?: ""
    val port = split.getOrNull(1)?.toInt() ?: 0
    return InetSocketAddress(address, port)
  }

  fun startProfileUpdate(enableSystemPing: Boolean) {

    if (targetAddress == null) {
      return
    }

    pingInfos.clear()
    // SDK_INT above LOLLIPOP means API 22 or higher, which the LOLLIPOP_MR1 start methods need;
    // otherwise the network pingers are torn down and the default pinger is used.
    if (enableSystemPing && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      startWifiPing()
      startCellularPing()
      pingMode = PingModel.WifiAndCellular
    } else {
      cellularPinger?.nextId()
      cellularPinger = null
      wifiPinger?.nextId()
      wifiPinger = null
      pingMode = PingModel.Default
      startDefaultPing()
    }
    log("pingModel:$pingMode ")

    // Cancelling first keeps a single polling loop per module.
    pingJob?.cancel()
    pingJob = CoroutineScope(Dispatchers.Default).launch {
      if (!isActive) return@launch

      delay(500L)
      while (true) {
        val dpInfo = buildPingInfos()
        val mutableList = dpInfo.toMutableList()
        // buildPingInfos returns either 0 or 500 entries, so an empty build never replaces a full
        // snapshot, and each full build replaces the previous one.
        if (mutableList.size >= pingInfos.size) {
          pingInfos = mutableList
        }
        // Once a snapshot exists, the callback fires on every tick, on a Dispatchers.Default
        // thread rather than the main thread.
        if (pingInfos.size >= 500) {
          updateCallback?.invoke()
        }
        if (!isActive) return@launch
        delay(500L)
      }
    }
  }

  // Delay in ms; a pending record counts up to now, and anything outside 1..460 counts as 460.
  fun calcDelay(delayRecord: DelayRecord): Int {
    val receiveTime = if (delayRecord.receivedTime == 0L) {
      SystemClock.elapsedRealtime()
    } else {
      delayRecord.receivedTime
    }
    // For example, sent 1000 and received 1120 gives 120; still pending with now 1600 gives 600,
    // which is reported as 460.
    val delay = (receiveTime - delayRecord.sentTime).toInt()
    return if (delay in 1..460) {
      delay
    } else {
      460
    }
  }

  companion object {
    fun log(content: String) {
      if (SystemUtils.isDebugOpen()) {
      }
    }
  }
}
