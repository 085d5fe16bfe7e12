/*
 * Carries two nullable screen URLs as a Parcelable value, so both can be put in a Bundle or Intent
 * and rebuilt from a Parcel.
 */
package com.zenlelix.rocket.commonlibrary.log

import android.os.Parcel
import android.os.Parcelable

data class AnalyticsPath(
    var screenUrl: String? = null,
    var rScreenUrl: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AnalyticsPath> {
        override fun createFromParcel(parcel: Parcel): AnalyticsPath {
            // Reads in the same order writeToParcel writes: screenUrl first, then rScreenUrl.
            return AnalyticsPath(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<AnalyticsPath?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(screenUrl)
            writeString(rScreenUrl)
        }
    }

    override fun describeContents(): Int = 0
}
