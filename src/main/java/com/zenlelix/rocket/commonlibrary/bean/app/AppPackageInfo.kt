/*
 * Holds an app's package details from JSON, a channel flag, package name and label, and carries
 * them between Android components as a Parcelable. writeToParcel and AppPackageInfoCreator agree
 * on the order: int flag, name, label.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppPackageInfo(
    @Expose
    @SerializedName("is_channel")
    val isChannel: Boolean = false,

    @Expose
    @SerializedName("package_name")
    private var packageName: String? = null,

    @Expose
    @SerializedName("package_label")
    val packageLabel: String? = null
): Parcelable {

    /**
     * Value equality over all three fields, consistent with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppPackageInfo) return false

        if (isChannel != other.isChannel) return false
        if (packageName != other.packageName) return false
        if (packageLabel != other.packageLabel) return false

        return true
    }

    /**
     * Starts from 1 or 0 for isChannel and folds in the two strings with the 31 multiplier, null
     * counting as 0.
     */
    override fun hashCode(): Int {
        var result = if (isChannel) 1 else 0
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (packageLabel?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppPackageInfo(isChannel=$isChannel, packageName=$packageName, packageLabel=$packageLabel)"
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The boolean is stored as 1 or 0, and the creator treats any non-zero int as true.
        parcel.writeInt(if (isChannel) 1 else 0)
        parcel.writeString(packageName)
        parcel.writeString(packageLabel)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppPackageInfo?> = AppPackageInfoCreator()
    }

    class AppPackageInfoCreator : Parcelable.Creator<AppPackageInfo?> {
        /**
         * Reads in the order writeToParcel writes, then passes the values positionally to the
         * constructor.
         */
        override fun createFromParcel(parcel: Parcel): AppPackageInfo? {
            val isChannel = parcel.readInt()!=0
            val packageName = parcel.readString()
            val packageLabel = parcel.readString()
            return AppPackageInfo(isChannel, packageName, packageLabel)
        }

        override fun newArray(size: Int): Array<AppPackageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
