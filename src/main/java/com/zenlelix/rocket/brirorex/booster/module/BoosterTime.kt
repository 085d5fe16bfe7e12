/*
 * Runs a one-second timer on an IO coroutine that measures elapsed time since a start stamp kept
 * in the repository cache, passes it to a callback, adds each tick toward a game-time upload and
 * samples ping data for a report. Call start first, then stop, which forces a final upload and
 * clears both the cached stamp and the game and node.
 */
package com.zenlelix.rocket.brirorex.booster.module

import android.os.SystemClock
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BoosterTime {

    private var gameId = 0L
    var nodeId: String? = null

    var onTimerCallback: ((Long) -> Unit)? = null      // time 回调
    var pingInfoCallback: (() -> PingInfo?)? = null

    var totalTimeBack: Long = 0    // 时间回调给前台的记录
    private set

    private var isUploading = false
    private var startTime: Long = 0
    private var totalTime: Long = 0
    private var gameBoosterTime: Long = 0   // 游戏加速时间（上传用）
    private var timerJob: Job? = null

    // 网络记录
    private val delayArray = ArrayList<Int>()
    private var over50Delay = 0
    private var over100Delay = 0
    private var over200Delay = 0
    private var totalNumber: Long = 0    // 总次数
    /**
     * Delays of 460 or more count as losses; getReport divides this by totalNumber.
     */
    private var lossNumber: Long = 0    // 数据大于等于460的次数记录

    private fun recordPingInfo() {
        pingInfoCallback?.invoke()?.takeIf {
            it.delayDefault != null || it.delayWifi != null || it.delayCellular != null
        }?.also { pingInfo ->
            val delay = pingInfo.getShowDelay()
            totalNumber ++ // 次数总计

            if (delay >= 460) {
                lossNumber = lossNumber + 1 // 丢包取460
            }

            delayArray.add(delay)
            // At 60 samples the list collapses to its own average, so 60 samples averaging 80
            // become the single entry [80], and later averages weigh that history as one value.
            if (delayArray.size >= 60) {
                val avgDelay = delayArray.average().toInt()
                delayArray.clear()
                delayArray.add(avgDelay)
            }

            // The ranges overlap and the first match wins, so a delay of 100 counts in over50Delay
            // and 200 counts in over100Delay; delays under 50 or over 999 are not counted.
            if (delay in 50..100) {
                over50Delay++
            } else if (delay in 100..200) {
                over100Delay++
            } else if (delay in 200..999) {
                over200Delay++
            }
        }
    }

    private fun resetPingRecord() {
        over50Delay = 0
        over100Delay = 0
        over200Delay = 0

        totalNumber = 0
        lossNumber = 0
        delayArray.clear()
    }

    /**
     * Reusing the cached stamp lets elapsed time continue across instances; the "0" written by
     * resetStartTime parses to 0, so the next start takes a fresh elapsedRealtime stamp.
     */
    private fun setStartTime() {
        val timeStr = BoosterRepository.getCache(KEY_TIME_START)
        val time = timeStr?.toLongOrNull() ?: 0L
        if (time == 0L) {
            startTime = SystemClock.elapsedRealtime()
            BoosterRepository.addCache(KEY_TIME_START, startTime.toString())
        } else {
            startTime = time
        }
    }

    // 加速时间上传 (< 3min 等等，>= 180s 上传)
    @Synchronized
    private fun uploadBoosterTime(time: Long, forceUpload: Boolean = false) {
        gameBoosterTime += time
        // Uploads once the total reaches 180000 ms or on a forced stop, and only when no other
        // upload is running.
        if ((gameBoosterTime >= TIME_INTERNAL_UPLOAD || forceUpload) && !isUploading) {
            isUploading = true
            if (gameBoosterTime > 30) {
                // Read now: stop() resets the game and node right after this call.
                val gameId = gameId
                val nodeId = nodeId
                // Saves the amount being sent, so time added by ticks while the request runs is
                // not lost.
                val sentTime = gameBoosterTime
                GlobalScope.launch(Dispatchers.IO) {
                    BoosterRepository.addGameTime(
                        gameId,
                        (sentTime / 1000).toInt(),
                        nodeId ?: ""
                    )
                        .catch {
                        }
                        .collect {
                            synchronized(this@BoosterTime) {
                                // Removes only what was sent, so if 2000 ms arrived during the
                                // request, 2000 ms stays for the next upload.
                                gameBoosterTime -= sentTime
                            }
                        }
                    // A failed upload completes without a value, so its time stays for the next try.
                    isUploading = false
                }
            }
        }
    }

    fun resetStartTime() {
        startTime = 0
        totalTime = 0
        totalTimeBack = 0

        gameId = 0
        nodeId = null

        BoosterRepository.addCache(KEY_TIME_START, "0")
    }

    fun getReport(): BoosterReport {
        // An empty list averages to NaN, which toInt turns into 0.
        val avgDelay = delayArray.average().toInt()
        // 丢包率 = 丢包取值460的次数 / 总次数
        val lossRate: Float = if (totalNumber == 0L) 0.0f else lossNumber.toFloat() /
                totalNumber.toFloat()

        return BoosterReport(avgDelay, lossRate, over50Delay, over100Delay, over200Delay, totalTimeBack)
    }

    fun start(gameId: Long, recheckTimer: Boolean = false) {
        // Returns at once if a timer is already running, so repeated calls do not start a second
        // loop.
        timerJob?.takeIf { it.isActive }?.run { return }
        // A recheck keeps the current stats and upload total and only restarts the loop.
        if (!recheckTimer) {
            resetPingRecord()
            setStartTime()
            gameBoosterTime = 0
            totalTimeBack = 0
            isUploading = false
        }

        if (startTime == 0L) {
            setStartTime()
        }

        try {
            this.gameId = gameId
            timerJob = GlobalScope.launch(Dispatchers.IO) {
                while (isActive) {
                    delay(TIME_INTERNAL)
                    // Measured from the start stamp rather than summed from ticks, so delays in
                    // the loop do not skew the shown time.
                    totalTime = SystemClock.elapsedRealtime() - startTime

                    // 时间回调
                    totalTimeBack = totalTime
                    onTimerCallback?.invoke(totalTime)

                    // 时间上传
                    uploadBoosterTime(TIME_INTERNAL)

                    // 网络状态记录
                    recordPingInfo()
                }
            }
        } catch (e: Exception) {
            start(gameId, recheckTimer = true)
        }
    }

    fun stop() {
        // The upload below reads gameId and nodeId before resetStartTime clears them.
        timerJob?.cancel()

        // 主动停止时强制上传
        uploadBoosterTime(0L, forceUpload = true)
        resetStartTime()
    }

    companion object {
        private const val TIME_INTERNAL = 1000L                     // ms
        private const val TIME_INTERNAL_UPLOAD = 3 * 60 * 1000L    // ms
        private const val KEY_TIME_START = "key_time_start"
    }
}
