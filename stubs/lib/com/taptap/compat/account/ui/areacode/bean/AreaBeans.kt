// Stand-in for the TapTap account SDK's phone regions (a sign-in service, not rebuilt here), as the
// supported-regions endpoint lists them.
package com.taptap.compat.account.ui.areacode.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AreaBaseBean(
    @SerializedName("code") @Expose val code: String? = null,
    @SerializedName("name") @Expose val name: String? = null,
    @SerializedName("region") @Expose val region: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(region)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AreaBaseBean> {
            override fun createFromParcel(source: Parcel) = AreaBaseBean(source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<AreaBaseBean>(size)
        }
    }
}

/** The regions grouped under their first letter. */
data class RegionsBean(@SerializedName("list") @Expose val list: Map<String, List<AreaBaseBean>>? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(list?.size ?: -1)
        list?.forEach { (letter, areas) ->
            parcel.writeString(letter)
            parcel.writeTypedList(areas)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RegionsBean> {
            override fun createFromParcel(source: Parcel): RegionsBean {
                val size = source.readInt()
                if (size < 0) return RegionsBean(null)
                val map = LinkedHashMap<String, List<AreaBaseBean>>()
                repeat(size) { map[source.readString().orEmpty()] = source.createTypedArrayList(AreaBaseBean.CREATOR).orEmpty() }
                return RegionsBean(map)
            }
            override fun newArray(size: Int) = arrayOfNulls<RegionsBean>(size)
        }
    }
}
