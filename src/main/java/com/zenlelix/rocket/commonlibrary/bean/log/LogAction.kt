/*
 * Describes one tracked action as a route uri plus optional string parameters, mapped to JSON with
 * Gson and passed between components as a Parcelable whose write and read order must match; Log
 * nests these in its own parcel.
 */
package com.zenlelix.rocket.commonlibrary.bean.log

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LogAction(
    /**
     * 路由
     */
    @Expose
    @SerializedName("uri")
    val uri: String? = null,

    /**
     * 参数
     */
    @Expose
    @SerializedName("params")
    val params: HashMap<String, String>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes uri, then a 1 or 0 flag for params, then when present the entry count followed by
     * alternating key and value strings.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(uri)
        if (params != null) {
            parcel.writeInt(1)
            parcel.writeInt(params.size)
            for ((key, value) in params.entries) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other is LogAction) {
            if (this === other) {
                return true
            } else if (uri == other.uri && params == other.params) {
                return true
            }

        }
        return false
    }

    /**
     * A null params map hashes to 0; the uri hash is multiplied by 31 before the params hash is
     * added.
     */
    override fun hashCode(): Int {
        var result = uri?.hashCode() ?: 0
        result = result * 31 + params.hashCode()
        return result
    }


    override fun toString(): String {
        return "LogAction(Uri=$uri, mParams=$params)"
    }

    private class LogActionCreator : Parcelable.Creator<LogAction> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): LogAction {
            val uri = parcel.readString()
            // A zero flag means the map was null; otherwise the count sizes the map and that many
            // key-value pairs follow.
            val hashMap: HashMap<String, String>? = if (parcel.readInt() != 0) {
                val n: Int = parcel.readInt()
                HashMap<String?, String?>(n).apply {
                    for (i in 0 until n) {
                        // Arguments are evaluated left to right, so the key is read before its
                        // value, matching the write order.
                        put(parcel.readString(), parcel.readString())
                    }
                } as HashMap<String, String>
            } else null
            return LogAction(
                uri = uri,
                params = hashMap
            )
        }

        override fun newArray(i: Int): Array<LogAction?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LogAction> = LogActionCreator()
    }
}
