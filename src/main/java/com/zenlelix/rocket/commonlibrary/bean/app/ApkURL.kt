package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable

class ApkURL : URL() {

    init {
        setKind(0)
    }

    /**
     * Only a non-zero marker is written. The creator rebuilds a new ApkURL from that marker alone.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // 只写入非空标记
        dest.writeInt(1)
    }

    class ApkUrlCreator : Parcelable.Creator<ApkURL> {
        override fun createFromParcel(parcel: Parcel): ApkURL? {
            val kind = parcel.readInt()
            // A zero marker yields null instead of an instance.
            return if (kind != 0) {
                ApkURL()
            } else null
        }

        override fun newArray(size: Int): Array<ApkURL?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApkURL> = ApkUrlCreator()
    }
}
