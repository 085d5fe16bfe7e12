/*
 * Holds the optional tracking actions for a page view and for first-time or repeat downloads,
 * their completions and their failures, each a LogAction mapped to a JSON key through Gson
 * annotations. As a Parcelable, writeToParcel flattens the seven actions in declaration order and
 * LogCreator, reached through CREATOR, reads them back in that same order.
 */
package com.zenlelix.rocket.commonlibrary.bean.log

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so any subset may be set; pageView is private and read only inside
 * this class.
 */
class Log(
    /**
     * 页面浏览
     */
    @Expose
    @SerializedName("page_view")
    private val pageView: LogAction? = null,


    /**
     * 首次下载
     */
    @Expose
    @SerializedName("download_new")
    val downloadNew: LogAction? = null,

    /**
     * 非首次下载
     */
    @Expose
    @SerializedName("download_update")
    val downloadUpdate: LogAction? = null,

    /**
     * 首次完成下载
     */
    @Expose
    @SerializedName("download_new_complete")
    val downloadNewComplete: LogAction? = null,

    /**
     * 非首次完成下载
     */
    @Expose
    @SerializedName("download_update_complete")
    val downloadUpdateComplete: LogAction? = null,

    /**
     * 首次下载失败
     */
    @Expose
    @SerializedName("download_new_failed")
    val downloadNewFailed: LogAction? = null,

    /**
     * 非首次下载失败
     */
    @Expose
    @SerializedName("download_update_failed")
    val downloadUpdateFailed: LogAction? = null,
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each field becomes a 1 or 0 presence flag, followed when 1 by that LogAction's own data
     * written in-line into the same parcel.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        if (pageView != null) {
            parcel.writeInt(1)
            pageView.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (downloadNew != null) {
            parcel.writeInt(1)
            downloadNew.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (downloadUpdate != null) {
            parcel.writeInt(1)
            downloadUpdate.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (downloadNewComplete != null) {
            parcel.writeInt(1)
            downloadNewComplete.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (downloadUpdateComplete != null) {
            parcel.writeInt(1)
            downloadUpdateComplete.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (downloadNewFailed != null) {
            parcel.writeInt(1)
            downloadNewFailed.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (downloadUpdateFailed != null) {
            parcel.writeInt(1)
            downloadUpdateFailed.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Equal when all seven actions match under LogAction.equals, two nulls counting as a match;
     * any non-Log gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Log) {
            if (this === other) {
                return true
            } else if (pageView == other.pageView && downloadNew == other.downloadNew && downloadUpdate == other.downloadUpdate && downloadNewComplete == other.downloadNewComplete && downloadUpdateComplete == other.downloadUpdateComplete && downloadNewFailed == other.downloadNewFailed && downloadUpdateFailed == other.downloadUpdateFailed) {
                return true
            }

        }
        return false
    }

    /**
     * Folds the seven hashes in declaration order with the multiply-by-31 step, a null field
     * adding 0; for example, with only downloadNew set to hash h the result is h times 31 to the
     * fifth.
     */
    override fun hashCode(): Int {
        var result = pageView?.hashCode() ?: 0
        result = result * 31 + downloadNew.hashCode()
        result = result * 31 + downloadUpdate.hashCode()
        result = result * 31 + downloadNewComplete.hashCode()
        result = result * 31 + downloadUpdateComplete.hashCode()
        result = result * 31 + downloadNewFailed.hashCode()
        result = result * 31 + downloadUpdateFailed.hashCode()
        return result
    }

    override fun toString(): String {
        return "Log(newPage=$pageView, newDownload=$downloadNew, update=$downloadUpdate, downComplete=$downloadNewComplete, updateComplete=$downloadUpdateComplete, downFail=$downloadNewFailed, updateFail=$downloadUpdateFailed)"
    }

    /**
     * Rebuilds a Log from data laid out by writeToParcel.
     */
    private class LogCreator : Parcelable.Creator<Log> {
        override fun createFromParcel(parcel: Parcel): Log {
            // Arguments are evaluated left to right, so they are read in the order the fields were
            // written; moving one on either side would shift every later field.
            return Log(
                if (parcel.readInt() != 0) LogAction.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) LogAction.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) LogAction.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) LogAction.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) LogAction.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) LogAction.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) LogAction.CREATOR.createFromParcel(parcel) else null,
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(i: Int): Array<Log?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a plain static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Log> = LogCreator()
    }


}
