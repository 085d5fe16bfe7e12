/*
 * One dialog button with a label, a uri and a primary flag. Gson reads these from text, uri and
 * primary, and the button is passed as a Parcelable. The parcel layout is a leading int, then
 * text, uri and the flag stored as an int. The creator reads them back in that same order.
 */
package com.taptap.compat.account.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AlertDialogButton : Parcelable {

    @SerializedName("text")
    @Expose
    var text: String? = null
        /**
         * Setters are private; values come from Gson reflection on the annotated fields or from the Parcel creator.
         */
        private set

    @SerializedName("uri")
    @Expose
    var uri: String? = null
        private set

    @SerializedName("primary")
    @Expose
    var isPrimary: Boolean = false
        private set

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // A marker is written first, followed by text, uri and isPrimary.
        parcel.writeInt(1)
        parcel.writeString(text)
        parcel.writeString(uri)
        // The flag is stored as 1 or 0. On reading, any non-zero value counts as true.
        parcel.writeInt(if (isPrimary) 1 else 0)
    }

    class AlertDialogButtonCreator : Parcelable.Creator<AlertDialogButton?> {
        override fun createFromParcel(source: Parcel): AlertDialogButton? {
            // A leading 0 yields null and stops reading, but values written by this class always
            // start with 1.
            return if (source.readInt() != 0) {
                AlertDialogButton().apply {
                    text = source.readString()
                    uri = source.readString()
                    isPrimary = source.readInt() != 0
                }
            } else {
                null
            }
        }

        override fun newArray(size: Int): Array<AlertDialogButton?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = AlertDialogButtonCreator()
    }
}
