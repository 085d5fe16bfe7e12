/*
 * Holds the area-code data from the supported-regions API: a regions bean and a list of hot areas,
 * both nullable. It is Parcelable with a hand-written format. writeToParcel emits a presence flag
 * before each field. Creator.createFromParcel reads the same ints in the same order to rebuild the
 * bean.
 */
package com.taptap.compat.account.ui.areacode.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AreaDataBean(
    @field:SerializedName("regions")
    @field:Expose
    val regions: RegionsBean? = null,
    @field:SerializedName("hot")
    @field:Expose val hot: List<AreaBaseBean>? = null
) : Parcelable {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AreaDataBean) return false

        if (regions != other.regions) return false
        if (hot != other.hot) return false

        return true
    }

    /**
     * Combines both fields with multiplier 31, counting null as 0, so beans that are equal under
     * equals hash the same.
     */
    override fun hashCode(): Int {
        var result = regions?.hashCode() ?: 0
        result = 31 * result + (hot?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AreaDataBean(regionsBean=$regions, hotBean=$hot)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag of 1 or 0 precedes each field. The field order here must match
        // createFromParcel exactly, or every later read is shifted.
        if (regions != null) {
            parcel.writeInt(1)
            regions.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (hot != null) {
            parcel.writeInt(1)
            // The size comes before the elements so the reader knows how many AreaBaseBean entries
            // follow. An empty list writes flag 1 and size 0 and reads back as an empty list, not
            // null.
            parcel.writeInt(hot.size)
            hot.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AreaDataBean> {
        override fun createFromParcel(source: Parcel): AreaDataBean {
            val regions = if (source.readInt() != 0) {
                RegionsBean.CREATOR.createFromParcel(source)
            } else {
                null
            }
            val hot = if (source.readInt() != 0) {
                val size = source.readInt()
                ArrayList<AreaBaseBean>(size).also {
                    var i = size
                    // Counts down from size, reading one AreaBaseBean per pass.
                    while (i != 0) {
                        it.add(AreaBaseBean.CREATOR.createFromParcel(source))
                        i--
                    }
                }
            } else {
                null
            }
            return AreaDataBean(regions, hot)
        }

        override fun newArray(size: Int): Array<AreaDataBean?> {
            return Array(size, { null })
        }

    }
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AreaDataBean> = Creator()
    }
}
