/*
 * Sets kind to 1 on a URL and parcels it behind a marker int that its own CREATOR checks.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable

class ObbURL(
    size: Long = 0, name: String? = null, versionCode: Int = 0, versionName: String? = null, md5: String? = null
) : URL(size, name, versionCode, versionName, md5) {
    init {
        // Kind is compared in equals and hashCode, so this differs from any URL with another kind.
        setKind(1)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A marker int comes before the URL fields; the read side rebuilds an ObbURL from them,
        // with kind 1.
        parcel.writeInt(1)
        super.writeToParcel(parcel, flags)
    }

    class ObbURLCreator : Parcelable.Creator<ObbURL?> {
        override fun createFromParcel(parcel: Parcel): ObbURL? {
            val flag: Int = parcel.readInt()
            // A zero marker decodes as null, but writeToParcel here always writes 1.
            return if (flag == 0) {
                null
            } else {
                // Values are read in URL.writeToParcel order, and the final kind int is read only
                // to skip past it.
                ObbURL(parcel.readLong(), parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readString())
                    .also { parcel.readInt() }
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
