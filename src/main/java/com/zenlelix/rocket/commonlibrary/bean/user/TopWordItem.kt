/*
 * Holds one TopWordItem as four strings that travel two ways. One is kotlinx.serialization, which
 * reads and writes the id under the key "Id". The other is Android Parcelable, where writeToParcel
 * and ParcelCreator must keep the same field order. Equality, hash and text form use all four
 * fields.
 */
package com.zenlelix.rocket.commonlibrary.bean.user

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TopWordItem(
    @SerialName("Id")
    val id: String,
    val content: String,
    val gameName: String,
    val releaseAt: String,
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is TopWordItem) return false
        return id == other.id &&
                content == other.content &&
                gameName == other.gameName &&
                releaseAt == other.releaseAt
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + gameName.hashCode()
        result = 31 * result + releaseAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "TopWordItem(Id=$id, content=$content, gameName=$gameName, releaseAt=$releaseAt)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in the order createFromParcel reads them; changing one side without the
     * other swaps values between fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(content)
        dest.writeString(gameName)
        dest.writeString(releaseAt)
    }

    class ParcelCreator : Parcelable.Creator<TopWordItem> {

        override fun createFromParcel(source: Parcel): TopWordItem {
            // Each !! throws NullPointerException if the parcel yields null for a string, since
            // every constructor field is non-null.
            val id = source.readString()!!
            val content = source.readString()!!
            val gameName = source.readString()!!
            val releaseAt = source.readString()!!
            return TopWordItem(
                id = id,
                content = content,
                gameName = gameName,
                releaseAt = releaseAt
            )
        }

        override fun newArray(size: Int): Array<TopWordItem?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
