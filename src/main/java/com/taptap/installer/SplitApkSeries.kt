/*
 * Holds an app delivered as split APKs (a map from split id to file path, plus icon, app name and
 * package name) and carries it between components as a Parcelable. Instances come from the Builder
 * or from the Parcel constructor via CREATOR, and the private setters fix the values after
 * creation. writeToParcel and the Parcel constructor must keep the same field order: count,
 * key/value pairs, then icon, appName, pkgName.
 */
package com.taptap.installer

import android.os.Parcel
import android.os.Parcelable

class SplitApkSeries : Parcelable {

  var splitApks: Map<String, String>? = null
    private set // map<split id, path>
  var icon: String? = null
    private set
  var appName: String? = null
    private set
  var pkgName: String? = null
    private set

  /**
   * Paths come back in the map's iteration order; a null map gives an empty list.
   */
  fun getSplitApkPaths(): List<String> {
    val paths = ArrayList<String>()
    splitApks?.let {
      for (entry in it.entries) {
        paths.add(entry.value)
      }
    }
    return paths
  }

  constructor() {}

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // A null map and an empty map both write a count of 0, so both come back as null after
    // unparceling.
    if (splitApks != null && splitApks!!.isNotEmpty()) {
      parcel.writeInt(splitApks!!.size)
      for (entry in splitApks!!.entries) {
        parcel.writeString(entry.key)
        parcel.writeString(entry.value)
      }
    } else {
      parcel.writeInt(0)
    }
    parcel.writeString(icon)
    parcel.writeString(appName)
    parcel.writeString(pkgName)
  }

  override fun describeContents(): Int {
    return 0
  }

  constructor(parcel: Parcel) : this() {
    val count = parcel.readInt()
    if (count > 0) {
      splitApks = mutableMapOf()
      repeat(count) {
        val key = parcel.readString()
        val value = parcel.readString()
        (splitApks!! as MutableMap<String, String>)[key!!] = value!!
      }
    }
    icon = parcel.readString()
    appName = parcel.readString()
    pkgName = parcel.readString()
  }

  class SplitApkSeriesCreator : Parcelable.Creator<SplitApkSeries> {
    override fun createFromParcel(parcel: Parcel): SplitApkSeries {
      return SplitApkSeries(parcel)
    }

    override fun newArray(size: Int): Array<SplitApkSeries?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR = SplitApkSeriesCreator()
  }

  class Builder {

    private lateinit var innerSplitApks: Map<String, String> // map<split id, path>
    private lateinit var innerIcon: String
    private lateinit var innerAppName: String
    private lateinit var innerPkgName: String

    fun setSplitApks(splitApks: Map<String, String>): Builder {
      this.innerSplitApks = splitApks
      return this
    }

    fun setIcon(icon: String): Builder {
      this.innerIcon = icon
      return this
    }

    fun setPkgName(pkgName: String): Builder {
      this.innerPkgName = pkgName
      return this
    }

    fun setAppName(appName: String): Builder {
      this.innerAppName = appName
      return this
    }

    /**
     * Every setter must be called first; reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    fun build(): SplitApkSeries {
      val series = SplitApkSeries()
      series.splitApks = innerSplitApks
      series.icon = innerIcon
      series.appName = innerAppName
      series.pkgName = innerPkgName
      return series
    }
  }
}
