/*
 * Describes one developer entry of an app, filled by Gson through the no-argument constructor and
 * field reflection, or from a Parcel through the secondary constructor. The Parcel constructor
 * reads label, id, name and website in the same order writeToParcel writes them.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Developers() : Parcelable {
    @Expose
    @SerializedName("label")
    private var label: String? = null

    /**
     * Stays 0 when the JSON omits id.
     */
    @Expose
    @SerializedName("id")
    private var id: Long = 0

    @Expose
    @SerializedName("name")
    private var name: String? = null

    @Expose
    @SerializedName("website")
    private var website: String? = null

    /**
     * id is a long, so it is read with readLong to keep the following strings aligned.
     */
    constructor(parcel: Parcel) : this() {
        label = parcel.readString()
        id = parcel.readLong()
        name = parcel.readString()
        website = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(website)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Developers> = object : Parcelable.Creator<Developers> {
            override fun createFromParcel(source: Parcel): Developers {
                return Developers(source)
            }

            override fun newArray(size: Int): Array<Developers?> {
                return arrayOfNulls(size)
            }
        }
    }
}
