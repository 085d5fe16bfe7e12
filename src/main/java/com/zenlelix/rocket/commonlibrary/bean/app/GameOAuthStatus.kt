/*
 * Holds, for one app, its id and package identifier, a button flag and label, an optional download
 * and an optional alert description, mapped from JSON and passed between Android components as a
 * Parcelable. writeToParcel and GameOAuthStatusCreator must keep the same field order. The
 * download is written as a 1/0 presence flag followed by its own fields, while the alert goes
 * through writeParcelable and readParcelable, which record the class and handle null themselves.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taptap.compat.account.base.bean.AlertDialogBean

class GameOAuthStatus(
    @Expose
    @SerializedName("id")
    val appId: String? = null,

    @Expose
    @SerializedName("identifier")
    var packageName: String? = null,

    @Expose
    @SerializedName("button_flag")
    var buttonFlag: Int = 0,

    @Expose
    @SerializedName("button_label")
    private var buttonLabel: String? = null,

    @Expose
    @SerializedName("download")
    var download: AppDownload? = null,

    /**
     * 按钮提示
     */
    @Expose
    @SerializedName("button_alert")
    val buttonAlert: AlertDialogBean? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all six fields; hashCode below folds the same ones.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameOAuthStatus) return false
        if (appId != other.appId) return false
        if (packageName != other.packageName) return false
        if (buttonFlag != other.buttonFlag) return false
        if (buttonLabel != other.buttonLabel) return false
        if (download != other.download) return false
        if (buttonAlert != other.buttonAlert) return false
        return true
    }

    override fun hashCode(): Int {
        var result = appId?.hashCode() ?: 0
        result = 31 * result + (packageName?.hashCode() ?: 0)
        // buttonFlag is an Int, so it is added as is rather than hashed.
        result = 31 * result + buttonFlag
        result = 31 * result + (buttonLabel?.hashCode() ?: 0)
        result = 31 * result + (download?.hashCode() ?: 0)
        result = 31 * result + (buttonAlert?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GameOAuthStatus(appId=$appId, pkg=$packageName, flag=$buttonFlag, flagLabel=$buttonLabel, download=$download, buttonAlert=$buttonAlert)"
    }

    /**
     * Order: appId, packageName, buttonFlag, buttonLabel, download flag and body, alert; the
     * creator reads exactly this sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appId)
        parcel.writeString(packageName)
        parcel.writeInt(buttonFlag)
        parcel.writeString(buttonLabel)
        if (download != null) {
            parcel.writeInt(1)
            download?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // writeParcelable writes the class name and body, or a null marker, so no separate flag is
        // needed; flags is passed on here but the download gets 0.
        parcel.writeParcelable(buttonAlert, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameOAuthStatus?> = GameOAuthStatusCreator()
    }

    class GameOAuthStatusCreator : Parcelable.Creator<GameOAuthStatus?> {
        /**
         * Reads back in writeToParcel's order; a 0 flag leaves the download null.
         */
        override fun createFromParcel(parcel: Parcel): GameOAuthStatus? {
            val appId = parcel.readString()
            val pkg = parcel.readString()
            val flag = parcel.readInt()
            val btnLabel = parcel.readString()
            var btnDown: AppDownload? = null
            if (parcel.readInt() != 0) {
                btnDown = AppDownload.CREATOR.createFromParcel(parcel)
            }
            // Uses this class's class loader to find the alert's class when rebuilding it.
            val alert: AlertDialogBean? = parcel.readParcelable(GameOAuthStatus::class.java.classLoader)
            return GameOAuthStatus(appId, pkg, flag, btnLabel, btnDown, alert)
        }

        override fun newArray(size: Int): Array<GameOAuthStatus?> {
            return arrayOfNulls(size)
        }
    }
}
