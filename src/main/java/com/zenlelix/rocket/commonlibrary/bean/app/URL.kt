/*
 * Holds a file entry's size, name, version code, version name and md5, read from JSON by the
 * @SerializedName keys and passed through Android parcels. An extra kind value, set by subclasses
 * such as ObbURL, takes part in equality, hashing and the parcel layout.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class URL(
    @Expose
    @SerializedName("size")
    val size: Long = 0,

    @Expose
    @SerializedName("name")
    val name: String? = null,

    @Expose
    @SerializedName("version_code")
    val versionCode: Int = 0,

    @Expose
    @SerializedName("version_name")
    val versionName: String? = null,

    @Expose
    @SerializedName("md5")
    val md5: String? = null,

    private var kind: Int = 0

) : Parcelable {

    fun setKind(kind: Int) {
        this.kind = kind
    }

    /**
     * All six fields must match, and TextUtils.equals treats two null strings as equal. A non-URL
     * argument falls to identity comparison and so returns false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is URL) {
            TextUtils.equals(md5, other.md5)
                    && TextUtils.equals(versionName, other.versionName)
                    && TextUtils.equals(name, other.name)
                    && size == other.size
                    && kind == other.kind
                    && versionCode == other.versionCode
        } else {
            super.equals(other)
        }
    }

    /**
     * Mixes the same six fields as equals, with null strings counting as 0. For example, size 10,
     * versionCode 2, kind 1 and all strings null give 286351093.
     */
    override fun hashCode(): Int {
        var result = size.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + versionCode
        result = 31 * result + (versionName?.hashCode() ?: 0)
        result = 31 * result + (md5?.hashCode() ?: 0)
        result = 31 * result + kind
        return result
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the parcel format, and URLCreator and ObbURLCreator read the values back
     * in it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(size)
        parcel.writeString(name)
        parcel.writeInt(versionCode)
        parcel.writeString(versionName)
        parcel.writeString(md5)
        parcel.writeInt(kind)
    }


    class URLCreator : Parcelable.Creator<URL?> {
        override fun createFromParcel(parcel: Parcel): URL? {
            // Always builds a plain URL. An ObbURL parcel begins with a marker int and must be
            // read through ObbURL.CREATOR.
            return URL(
                    parcel.readLong(), parcel.readString(), parcel.readInt(),
                    parcel.readString(), parcel.readString(), parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<URL?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<URL?> = URLCreator()
    }
}
