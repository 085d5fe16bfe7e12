/*
 * Image metadata that Gson reads from snake_case JSON keys and that can be passed between Android
 * components as a Parcelable. Constructor arguments seed mutable fields. Only the three URLs are
 * public; size, color, format, GIF URL and alt text are private and reachable only through JSON,
 * the parcel or equality. equals and hashCode cover all ten fields, writeToParcel and ImageCreator
 * rely on one shared field order, and the Link members expose the first two URLs.
 */
package com.zenlelix.rocket.commonlibrary.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Image(
    url: String? = null,
    mediumUrl: String? = null,
    width: Long = 0,
    originalSize: Long = 0,
    height: Long = 0,
    originalUrl: String? = null,
    color: String? = null,
    originalFormat: String? = null,
    gifUrl: String? = null,
    alt: String? = null,
) : Parcelable, Link {

    @SerializedName(value = "url")
    @Expose
    var url: String? = url
    @SerializedName(value = "medium_url")
    @Expose
    var mediumUrl: String? = mediumUrl
    @SerializedName(value = "width")
    @Expose
    private var width: Long = width
    @SerializedName(value = "original_size")
    @Expose
    private var originalSize: Long = originalSize
    @SerializedName(value = "height")
    @Expose
    private var height: Long = height
    @SerializedName(value = "original_url")
    @Expose
    var originalUrl: String? = originalUrl
    @SerializedName(value = "color")
    @Expose
    private var color: String? = color
    @SerializedName(value = "original_format")
    @Expose
    private var originalFormat: String? = originalFormat
    @SerializedName(value = "gif_url")
    @Expose
    private var gifUrl: String? = gifUrl
    @SerializedName(value = "alt")
    @Expose
    private var alt: String? = alt

    /**
     * Link's title is the primary url, not descriptive text, so an Image with no url has a null
     * title.
     */
    override val title: String?
        get() {
            return url
        }

    override val url2: String?
        get() {
            return mediumUrl
        }


    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (!(other is Image)) {
            return false
        }
        val otherImage = other
        // Each nullable field counts as equal when both sides are null or both values are equal.
        // For example, url null against null passes, but null against "a" fails.
        if (if (this.url != null) this.url != otherImage.url else otherImage.url != null) {
            return false
        }
        if (if (this.mediumUrl != null) this.mediumUrl != otherImage.mediumUrl else otherImage.mediumUrl != null) {
            return false
        }
        if (this.width != otherImage.width) {
            return false
        }
        if (this.originalSize != otherImage.originalSize) {
            return false
        }
        if (this.height != otherImage.height) {
            return false
        }
        if (if (this.originalUrl != null) this.originalUrl != otherImage.originalUrl else otherImage.originalUrl != null) {
            return false
        }
        if (if (this.color != null) this.color != otherImage.color else otherImage.color != null) {
            return false
        }
        if (if (this.originalFormat != null) this.originalFormat != otherImage.originalFormat else otherImage.originalFormat != null) {
            return false
        }
        if (if (this.gifUrl != null) this.gifUrl != otherImage.gifUrl else otherImage.gifUrl != null) {
            return false
        }
        return if (this.alt != null) this.alt == otherImage.alt else otherImage.alt == null
    }

    override fun hashCode(): Int {
        // Hashes the same ten fields that equals compares, so equal images share a hash. A null
        // string contributes 0 and each step multiplies by 31. An image whose only non-zero field
        // is width 1 has a result of 1 after the width step, then 31 and 961 after the next two
        // steps.
        var result = if (this.url != null) this.url!!.hashCode() else 0
        result = 31 * result + if (this.mediumUrl != null) this.mediumUrl!!.hashCode() else 0
        result = 31 * result + this.width.hashCode()
        result = 31 * result + this.originalSize.hashCode()
        result = 31 * result + this.height.hashCode()
        result = 31 * result + if (this.originalUrl != null) this.originalUrl!!.hashCode() else 0
        result = 31 * result + if (this.color != null) this.color!!.hashCode() else 0
        result = 31 * result + if (this.originalFormat != null) this.originalFormat!!.hashCode() else 0
        result = 31 * result + if (this.gifUrl != null) this.gifUrl!!.hashCode() else 0
        result = 31 * result + if (this.alt != null) this.alt!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        // Only the three URL fields appear in the text, so two unequal images can print the same.
        return "Image{url='" + this.url + '\''.toString() + ", mediumUrl='" + this.mediumUrl + '\''.toString() + ", originalUrl='" + this.originalUrl + '\''.toString() + '}'.toString()
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor parameter order, and createFromParcel reads them back in
     * exactly this order. Adding, removing or reordering a field must change both places, or
     * values land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.url)
        dest.writeString(this.mediumUrl)
        dest.writeLong(this.width)
        dest.writeLong(this.originalSize)
        dest.writeLong(this.height)
        dest.writeString(this.originalUrl)
        dest.writeString(this.color)
        dest.writeString(this.originalFormat)
        dest.writeString(this.gifUrl)
        dest.writeString(this.alt)
    }

    class ImageCreator : Parcelable.Creator<Image> {
        override fun createFromParcel(source: Parcel): Image {
            // Arguments are positional: two strings, three longs (width, originalSize, height),
            // then five strings, matching the write order.
            return Image(
                source.readString(),
                source.readString(),
                source.readLong(),
                source.readLong(),
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls<Image>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = Image.ImageCreator()
    }
}
