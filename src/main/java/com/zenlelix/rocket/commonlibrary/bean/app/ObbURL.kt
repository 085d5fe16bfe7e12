package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable

class ObbURL : URL() {
    init {
        setKind(1)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a marker int is written, never the URL fields; the read side rebuilds an ObbURL
        // from defaults, with kind 1.
        parcel.writeInt(1)
    }

    class ObbURLCreator : Parcelable.Creator<ObbURL?> {
        override fun createFromParcel(parcel: Parcel): ObbURL? {
            val flag: Int = parcel.readInt()
            return if (flag == 0) {
                null
            } else {
                ObbURL()
            }
        }

        override fun newArray(size: Int): Array<ObbURL?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObbURL?> = ObbURLCreator()
    }
}
