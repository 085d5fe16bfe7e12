/*
 * Parcelable share payload: an identifier plus optional game id and name, flattened as three
 * strings.
 */
package com.zenlelix.rocket.commonlibrary.bean.share

import android.os.Parcel
import android.os.Parcelable

data class ShareExtra(
    val identify:String?,
    val gameId:String?=null,
    val gameName:String?=null
):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(identify);
        parcel.writeString(gameId);
        parcel.writeString(gameName);
    }

    override fun describeContents()=0

    companion object{
        @JvmField
        val CREATOR = ShareExtraCreator()
    }

    class ShareExtraCreator : Parcelable.Creator<ShareExtra> {
        /**
         * Reads strings in writeToParcel's order; reordering either side silently swaps fields.
         */
        override fun createFromParcel(source: Parcel) = ShareExtra(
            source.readString(),
            source.readString(),
            source.readString()
        )


        override fun newArray(size: Int) = arrayOfNulls<ShareExtra?>(size)

    }
}
