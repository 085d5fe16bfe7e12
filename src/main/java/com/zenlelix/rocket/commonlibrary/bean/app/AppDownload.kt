/*
 * Parcelable download description holding the apk and aab ids plus the main APK, the OBB files and
 * the split APKs, with keys derived from the ids. writeToParcel and AppDownloadCreator must agree
 * field by field. The order is the two id strings, then a presence flag each for apk, obbs and
 * splits. The lists then add a count followed by each element's own parcel form.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppDownload(
    @Expose
    @SerializedName("apk_id")
    private val apkId: String? = null,

    @Expose
    @SerializedName("aab_id")
    private val aabId: String? = null,

    @Expose
    @SerializedName("apk")
    val apk: ApkURL? = null,

    @Expose
    @SerializedName("obbs")
    val obbs: List<ObbURL>? = null,

    @Expose
    @SerializedName("splits")
    val splits: List<ApkURL>? = null,
) : Parcelable {

    /**
     * Returns null for a null or empty aabId; for a TapBox game the id is wrapped, so aabId 7
     * gives aab:7:tapBox.
     */
    fun getAabKey(isTapBoxGame: Boolean = false): String? {
        if (aabId.isNullOrEmpty()) {
            return null
        }
        return if (isTapBoxGame) "aab:${aabId}:tapBox" else aabId
    }

    /**
     * Returns null for a null or empty apkId; a TapBox game only appends a suffix, so apkId 12
     * gives 12:tapBox with no prefix.
     */
    fun getApkKey(isTapBoxGame: Boolean = false): String? {
        if (apkId.isNullOrEmpty()) {
            return null
        }
        return if (isTapBoxGame) "${apkId}:tapBox" else apkId
    }

    /**
     * Prefers the apk key and falls back to the aab key, so the result is null only when both ids
     * are null or empty.
     */
    fun getDownloadKey(isTapBoxGame: Boolean = false): String? {
        return getApkKey(isTapBoxGame) ?: getAabKey(isTapBoxGame)
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match createFromParcel exactly, since Parcel reads are positional; the
     * flags argument is not passed on, and nested elements always get 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(apkId)
        dest.writeString(aabId)


        // A present apk writes this flag, then ApkURL's own marker and fields.
        apk?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)

        obbs?.let { obbs ->
            dest.writeInt(1)
            dest.writeInt(obbs.size)
            obbs.forEach { obb ->
                obb.writeToParcel(dest, 0)
            }
        } ?: dest.writeInt(0)

        splits?.let { splits ->
            dest.writeInt(1)
            dest.writeInt(splits.size)
            splits.forEach { split ->
                split.writeToParcel(dest, 0)
            }
        } ?: dest.writeInt(0)
    }

    class AppDownloadCreator : Parcelable.Creator<AppDownload> {
        override fun createFromParcel(parcel: Parcel): AppDownload {
            val apkId = parcel.readString()
            val aabId = parcel.readString()

            // The flag is read first; only when it is non-zero does the ApkURL follow.
            val apk =
                if (parcel.readInt() != 0) ApkURL.CREATOR.createFromParcel(parcel) else null

            var obbs: ArrayList<ObbURL>? = null
            // Each OBB element is read by ObbURL's creator; a null result from it throws through
            // the non-null assertion.
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                obbs = ArrayList(size)
                repeat(size) {
                    obbs.add(ObbURL.CREATOR.createFromParcel(parcel)!!)
                }
            }

            var splits: ArrayList<ApkURL>? = null
            // Splits carry no per-item flag. Each element reads what its ApkURL wrote.
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                splits = ArrayList(size)
                repeat(size) {
                    splits.add(ApkURL.CREATOR.createFromParcel(parcel)!!)
                }
            }
            return AppDownload(
                apkId = apkId,
                aabId = aabId,
                apk = apk,
                obbs = obbs,
                splits = splits
            )
        }

        override fun newArray(size: Int): Array<AppDownload?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppDownload> = AppDownloadCreator()
    }
}
