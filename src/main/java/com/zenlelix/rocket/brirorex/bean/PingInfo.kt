/*
 * Holds ping results for a server (packet loss and per-network delays) and derives a displayed
 * delay and a randomised improvement percentage from them. It crosses a Parcel as one Gson JSON
 * string: writeToParcel serialises the object, and the Parcel constructor passes that string to
 * the String constructor, which copies each field from the parsed copy.
 */
package com.zenlelix.rocket.brirorex.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.blankj.utilcode.util.GsonUtils
import java.util.Random

@Keep
open class PingInfo(
    var loss: Int = 0,
    var delayWifi: Int? = null,
    var delayCellular: Int? = null,
    var delayDefault: Int? = null,
    var totalTime: Long? = null
) : Parcelable {

    private var improve: Int = 0

    /**
     * A null string leaves every field at its default.
     */
    constructor(str: String?) : this() {
        if (str != null) {
            with(GsonUtils.fromJson(str, PingInfo::class.java)) {
                this@PingInfo.loss = this.loss
                this@PingInfo.delayWifi = this.delayWifi
                this@PingInfo.delayCellular = this.delayCellular
                this@PingInfo.delayDefault = this.delayDefault
                this@PingInfo.totalTime = this.totalTime
                this@PingInfo.improve = this.getImprove()
            }
        }
    }

    constructor(parcel: Parcel) : this(parcel.readString())

    // Estimated improvement in percent, picked from the delay range and scaled by packet loss
    private fun getBoosterImprove(): Int {
        // Uses delayDefault if set; otherwise it uses the smaller of the cellular and Wi-Fi
        // delays, with 460 for a missing one, so when both are missing the result falls in the top
        // range.
        val improve = if (delayDefault != null) {
            delayDefault!!
        } else {
            val cellularDelay = delayCellular ?: 460
            val wifiDelay = delayWifi ?: 460
            minOf(cellularDelay, wifiDelay)
        }
        // Example: a delay of 40 picks 45..96, and a loss of 20 then keeps 80 percent, so 96
        // becomes 76; a delay of zero or less gives 0.
        return when (improve) {
            in 1..30 -> Random().nextInt(10) + 97
            in 31..50 -> Random().nextInt(52) + 45
            in 51..90 -> Random().nextInt(34) + 10
            in 91..150 -> Random().nextInt(6) + 3
            in 151..Int.MAX_VALUE -> Random().nextInt(2) + 1
            else -> 0
        } * (100 - loss) / 100
    }

    fun getImprove() = getBoosterImprove()

    /**
     * Smallest of the three delays, with each missing one counted as 460, so all missing gives
     * 460.
     */
    fun getShowDelay(): Int {
        return minOf(
            delayDefault ?: 460,
            delayCellular ?: 460,
            delayWifi ?: 460
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(GsonUtils.toJson(this))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PingInfo> {
        override fun createFromParcel(parcel: Parcel): PingInfo {
            return PingInfo(parcel)
        }

        override fun newArray(size: Int): Array<PingInfo?> {
            return arrayOfNulls(size)
        }
    }
}
