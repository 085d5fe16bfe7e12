/*
 * Models one app entry that arrives as JSON through Gson, via AppInfoDeserializer, which also
 * keeps the raw JSONObject, and that moves between Android components as a Parcelable.
 * writeToParcel and AppInfoCreator.createFromParcel must write and read the same fields in the
 * same order, with a 1/0 presence flag before each nullable nested object. The effective download
 * is the locally set one when present, otherwise the server one, and the size, version and link
 * helpers all read through it. The identifier getter stores a generated value the first time it
 * finds none, and matches and toString rely on that getter.
 */
package com.zenlelix.rocket.commonlibrary.bean.app

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.Image
import com.zenlelix.rocket.commonlibrary.bean.Matchable
import com.zenlelix.rocket.commonlibrary.bean.log.Log
import com.zenlelix.rocket.commonlibrary.network.GsonProvider
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Every constructor property except isSelected is mapped to JSON, and all of them are parceled and
 * compared, so adding one means updating equals, hashCode, writeToParcel and AppInfoCreator
 * together.
 */
class AppInfo(
    @Expose
    @SerializedName("id")
    var appId: String? = null,
    @Expose
    @SerializedName("identifier")
    private var rawIdentifier: String? = null,
    @Expose
    @SerializedName("title")
    var title: String? = null,
    @Expose
    @SerializedName("original_title")
    private var originalTitle: String? = null,
    @Expose
    @SerializedName("icon")
    var icon: Image? = null,
    @Expose
    @SerializedName("banner")
    var banner: Image? = null,
    @Expose
    @SerializedName("ad_banner")
    private var adBanner: Image? = null,
    @Expose
    @SerializedName("title_labels")
    val titleLabels: List<String>? = null,
    @Expose
    @SerializedName("package_info")
    val packageInfo: AppPackageInfo? = null,
    @Expose
    @SerializedName("developers")
    private var developers: ArrayList<Developers>? = null,
    @Expose
    @SerializedName("additional_info")
    private var additionalInfo: List<AdditionInfo?>? = null,

    @Expose
    @SerializedName("download")
    private var serverDownload: AppDownload? = null,

    @Expose
    @SerializedName("log")
    val log: Log? = null,

    var isSelected: Boolean = false // 是否选择
) : Parcelable, Matchable {

    /**
     * Compares every constructor property, isSelected included, so toggling the selection makes
     * two otherwise identical entries unequal; rawJson and localDownload take no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInfo) return false

        if (appId != other.appId) return false
        if (rawIdentifier != other.rawIdentifier) return false
        if (title != other.title) return false
        if (originalTitle != other.originalTitle) return false
        if (icon != other.icon) return false
        if (banner != other.banner) return false
        if (adBanner != other.adBanner) return false
        if (titleLabels != other.titleLabels) return false
        if (packageInfo != other.packageInfo) return false
        if (developers != other.developers) return false
        if (additionalInfo != other.additionalInfo) return false
        if (serverDownload != other.serverDownload) return false
        if (log != other.log) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    /**
     * Folds the same fields as equals with the 31 multiplier, null counting as 0, so equal objects
     * hash alike; changing isSelected or the identifier after the object is used as a hash key
     * changes its hash.
     */
    override fun hashCode(): Int {
        var result = appId?.hashCode() ?: 0
        result = 31 * result + (rawIdentifier?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (originalTitle?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (banner?.hashCode() ?: 0)
        result = 31 * result + (adBanner?.hashCode() ?: 0)
        result = 31 * result + (titleLabels?.hashCode() ?: 0)
        result = 31 * result + (packageInfo?.hashCode() ?: 0)
        result = 31 * result + (developers?.hashCode() ?: 0)
        result = 31 * result + (additionalInfo?.hashCode() ?: 0)
        result = 31 * result + (serverDownload?.hashCode() ?: 0)
        result = 31 * result + (log?.hashCode() ?: 0)
        result = 31 * result + (if (isSelected) 1 else 0)
        return result
    }

    /**
     * Writes fields in constructor order, each nullable nested object preceded by 1 when present
     * and 0 when null. AppInfoCreator reads the same sequence, so any change here must be mirrored
     * there. The flags argument is passed on only to the developers entries; the other nested
     * objects get 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appId)
        parcel.writeString(rawIdentifier)
        parcel.writeString(title)
        parcel.writeString(originalTitle)
        if (icon != null) {
            parcel.writeInt(1)
            icon?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (banner != null) {
            parcel.writeInt(1)
            banner?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (adBanner != null) {
            parcel.writeInt(1)
            adBanner?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // writeStringList encodes a null list by itself, so no presence flag is written here, and
        // createStringArrayList reads it back.
        parcel.writeStringList(titleLabels)
        if (packageInfo != null) {
            parcel.writeInt(1)
            packageInfo?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Layout: flag, then count, then each entry through writeParcelable, which also records
        // the entry's class so readParcelable can rebuild it.
        if(developers != null) {
            parcel.writeInt(1)
            val size = developers?.size ?: 0
            parcel.writeInt(size)
            developers?.forEach {
                parcel.writeParcelable(it, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        // Layout: flag, count, then a 1/0 flag per element because the list may hold nulls; for
        // example [a, null] writes 1, 2, 1, the fields of a, then 0.
        if (additionalInfo != null) {
            parcel.writeInt(1)
            parcel.writeInt(additionalInfo?.size?:0)
            additionalInfo?.forEach {
                if (it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        if (serverDownload != null) {
            parcel.writeInt(1)
            serverDownload?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (log != null) {
            parcel.writeInt(1)
            log?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Written last, so it is read last.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Filled only by AppInfoDeserializer; it is neither parceled nor compared, so a copy rebuilt
     * from a Parcel has null here.
     */
    var rawJson: JSONObject? = null

    /**
     * Set only through setLocalDownload; like rawJson it is neither parceled nor part of equals.
     */
    private var localDownload: AppDownload? = null

    /**
     * Reads the local download first and falls back to the server one. The setter replaces only
     * serverDownload, so while a local download is set, writing here does not change what is read
     * back.
     */
    var download: AppDownload?
        get() = localDownload ?: serverDownload
        set(value) {
            serverDownload = value
        }

    /**
     * Returns null when there is no effective download; isSelected is passed to getDownloadKey.
     */
    fun getDownloadLink(): String? {
        return download?.getDownloadKey(isSelected)
    }

    /**
     * Adds the apk size, every split size and every obb size of the effective download, missing
     * parts adding nothing; apk 100 with splits 20 and 30 and one obb 50 gives 200, and no
     * download gives 0.
     */
    fun getTotalSize(): Long {
        var size: Long = 0
        download?.apk?.let {
            size += it.size
        }
        download?.splits?.let {
            for (split in it) {
                size += split.size
            }
        }
        download?.obbs?.let {
            for (obb in it) {
                size += obb.size
            }
        }
        return size
    }

    /**
     * Returns 0 when there is no download or no apk.
     */
    fun getVersionCode(): Int {
        return download?.apk?.versionCode ?: 0
    }

    fun getVersionName(): String? {
        return download?.apk?.versionName
    }

    fun setLocalDownload(localDownload: AppDownload?) {
        this.localDownload = localDownload
    }

    fun setPackageName(packageName: String?) {
        rawIdentifier = packageName
    }


    /**
     * The getter writes back into rawIdentifier, so merely reading it can change equals, hashCode
     * and the parceled value.
     */
    var identifier: String?
        get() {
            // 没有标识时用应用 id 生成一个内部标识
            if (rawIdentifier.isNullOrEmpty()) {
                // Both null and empty trigger this; with packageName p and appId 42 the result is
                // p.inner.42, and a null appId gives p.inner.null because Kotlin string templates
                // print null.
                rawIdentifier = BaseApplication.instance.packageName + ".inner." + appId
            }
            return rawIdentifier
        }
        set(value) {
            rawIdentifier = value
        }

    /**
     * True only when some non-null entry has key play_support and value yes, both compared
     * ignoring case, so PLAY_SUPPORT with Yes counts; a null list or no such entry gives false.
     */
    fun isPlaySupported(): Boolean {
        return additionalInfo?.any {
            if (it == null || it.key == null) {
                return@any false
            }
            return@any "play_support".equals(it.key, true) && "yes".equals(it.value, true)
        } ?: false
    }

    /**
     * Label, type, key and value record from additional_info; isPlaySupported reads key and value.
     */
    class AdditionInfo(
        @Expose
        @SerializedName("label")
        private var label: String? = null,

        @Expose
        @SerializedName("type")
        private var type: String? = null,
        @Expose
        @SerializedName("key")
        val key: String? = null,

        @Expose
        @SerializedName("value")
        val value: String? = null
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Four strings in a fixed order that AdditionInfoCreator reads back in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(label)
            parcel.writeString(type)
            parcel.writeString(key)
            parcel.writeString(value)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AdditionInfo> = AdditionInfoCreator()
        }

        class AdditionInfoCreator : Parcelable.Creator<AdditionInfo> {
            override fun createFromParcel(parcel: Parcel): AdditionInfo {
                val label = parcel.readString()
                val type = parcel.readString()
                val key = parcel.readString()
                val value = parcel.readString()
                return AdditionInfo(label, type, key, value)
            }

            override fun newArray(size: Int): Array<AdditionInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Matches on identifier only; reading identifier on both sides can generate and store one for
     * each, so two entries without one match when their generated values agree.
     */
    override fun matches(other: Matchable?): Boolean {
        return other != null && other is AppInfo && identifier != null && identifier == other.identifier
    }

    /**
     * Goes through the identifier getter, so printing can also fill in rawIdentifier.
     */
    override fun toString(): String {
        return "$title[$identifier]"
    }

    /**
     * Maps the fields with the Gson from GsonProvider.getPlainGson(), then keeps the whole element
     * as rawJson.
     */
    class AppInfoDeserializer: JsonDeserializer<AppInfo> {

        @Throws(JsonParseException::class)
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): AppInfo? {
            // Any exception while parsing or while building the JSONObject makes this return null
            // instead of throwing.
            return runCatching {
                val info = GsonProvider.getPlainGson().fromJson<AppInfo>(json, typeOfT)
                info.rawJson = JSONObject(json.toString())
                info
            }.getOrNull()
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppInfo?> = AppInfoCreator()
    }

    /**
     * Reads exactly the sequence writeToParcel writes; a 0 flag leaves the matching value null.
     */
    class AppInfoCreator : Parcelable.Creator<AppInfo?> {
        override fun createFromParcel(parcel: Parcel): AppInfo? {
            var icon: Image? = null
            var banner: Image? = null
            var adBanner: Image? = null
            var packageInfo: AppPackageInfo? = null
            var download: AppDownload? = null
            var log: Log? = null
            val appId = parcel.readString()
            val identifier = parcel.readString()
            val title = parcel.readString()
            val originalTitle = parcel.readString()
            if (parcel.readInt() != 0) {
                icon = Image.CREATOR.createFromParcel(parcel)
            }
            if (parcel.readInt() != 0) {
                banner = Image.CREATOR.createFromParcel(parcel)
            }
            if (parcel.readInt() != 0) {
                adBanner = Image.CREATOR.createFromParcel(parcel)
            }
            val titleLabels = parcel.createStringArrayList()
            if (parcel.readInt() != 0) {
                packageInfo = AppPackageInfo.CREATOR.createFromParcel(parcel)
            }
            // Mirrors the flag, count and entries layout; entries are rebuilt with AppInfo's class
            // loader.
            val developers = if(parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<Developers>(size)
                // Runs size times (3, 2, 1 for size 3, not at all for 0); i itself is unused.
                for(i in size downTo 1) {
                    val dev = parcel.readParcelable<Developers>(AppInfo::class.java.classLoader)
                    list.add(dev)
                }
                list
            } else null
            // Each element carries its own flag, so null entries come back as null in the list.
            val additionalInfo = if(parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<AdditionInfo?>(size)
                for(i in size downTo 1) {
                    var ad: AdditionInfo? = null
                    if(parcel.readInt() != 0) {
                        ad = AdditionInfo.CREATOR.createFromParcel(parcel)
                    }
                    list.add(ad)
                }
                list
            } else null

            if (parcel.readInt() != 0) {
                download = AppDownload.CREATOR.createFromParcel(parcel)
            }
            if (parcel.readInt() != 0) {
                log = Log.CREATOR.createFromParcel(parcel)
            }

            val isSelected = parcel.readInt()!=0
            // Arguments are positional and follow the constructor order; the parceled identifier
            // goes into rawIdentifier, and a list written as null comes back null.
            return AppInfo(appId, identifier, title, originalTitle, icon, banner, adBanner, titleLabels, packageInfo,
                developers, additionalInfo, download, log, isSelected)
        }

        override fun newArray(size: Int): Array<AppInfo?> {
            return arrayOfNulls(size)
        }
    }
}
