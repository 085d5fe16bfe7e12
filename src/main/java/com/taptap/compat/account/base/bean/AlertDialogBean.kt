/*
 * Holds a dialog's title, text and up to three buttons. Gson fills these from the JSON fields
 * title, text, cancel, ok and continue, and the bean travels between components as a Parcelable.
 * writeToParcel and AlertDialogBeanCreator must keep the same order: a leading int, then title,
 * text, and the cancel, ok and continue buttons. Each button uses AlertDialogButton's own parcel
 * layout.
 */
package com.taptap.compat.account.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AlertDialogBean : Parcelable {

    @SerializedName("title")
    @Expose
    var title: String? = null
        private set

    @SerializedName("text")
    @Expose
    var text: String? = null
        private set

    @SerializedName("cancel")
    @Expose
    var cancelButton: AlertDialogButton? = null
        private set

    @SerializedName("ok")
    @Expose
    var okButton: AlertDialogButton? = null
        private set

    @SerializedName("continue")
    @Expose
    var continueButton: AlertDialogButton? = null
        private set

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // A marker is written first, followed by title, text and the three buttons.
        parcel.writeInt(1)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeParcelable(cancelButton, i)
        parcel.writeParcelable(okButton, i)
        parcel.writeParcelable(continueButton, i)
    }

    class AlertDialogBeanCreator : Parcelable.Creator<AlertDialogBean?> {
        override fun createFromParcel(source: Parcel): AlertDialogBean? {
            return if (source.readInt() != 0) {
                AlertDialogBean().apply {
                    title = source.readString()
                    text = source.readString()
                    // Passing AlertDialogButton's class loader lets the nested parcelable be
                    // recreated. A button written as null is read back as null.
                    cancelButton = source.readParcelable(AlertDialogButton::class.java.classLoader)
                    okButton = source.readParcelable(AlertDialogButton::class.java.classLoader)
                    continueButton = source.readParcelable(AlertDialogButton::class.java.classLoader)
                }
            } else {
                null
            }
        }

        override fun newArray(size: Int): Array<AlertDialogBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = AlertDialogBeanCreator()
    }
}
