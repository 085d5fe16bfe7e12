package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable

class ApkURL(
    size: Long = 0, name: String? = null, versionCode: Int = 0, versionName: String? = null, md5: String? = null
) : URL(size, name, versionCode, versionName, md5) {

    init {
        setKind(0)
    }

    /**
     * A non-zero marker is written before the URL's fields. The creator reads them back after it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
        super.writeToParcel(dest, flags)
    }

    class ApkUrlCreator : Parcelable.Creator<ApkURL> {
        override fun createFromParcel(parcel: Parcel): ApkURL? {
            val kind = parcel.readInt()
            // A zero marker yields null instead of an instance. The kind written last is ApkURL's own.
            return if (kind != 0) {
                ApkURL(parcel.readLong(), parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readString())
                    .also { parcel.readInt() }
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
