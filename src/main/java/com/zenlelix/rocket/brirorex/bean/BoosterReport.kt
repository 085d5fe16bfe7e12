/*
 * Immutable delay and loss summary that Android can pass through a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order and types, or values shift when read back.
 */
package com.zenlelix.rocket.brirorex.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class BoosterReport(
    val avgDelay: Int,
    val avgLoss: Float,
    val over50Delay: Int,
    val over100Delay: Int,
    val over200Delay: Int,
    val totalTime: Long
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(avgDelay)
        parcel.writeFloat(avgLoss)
        parcel.writeInt(over50Delay)
        parcel.writeInt(over100Delay)
        parcel.writeInt(over200Delay)
        parcel.writeLong(totalTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild a BoosterReport from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BoosterReport> {
        override fun createFromParcel(parcel: Parcel): BoosterReport {
            return BoosterReport(parcel)
        }

        override fun newArray(size: Int): Array<BoosterReport?> {
            return arrayOfNulls(size)
        }
    }
}
