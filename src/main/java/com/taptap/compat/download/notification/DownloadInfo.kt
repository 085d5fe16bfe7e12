/*
 * Parcelable holder for a download's identifier, package name and app name, so it can travel as an
 * Intent extra; all three are written and read as nullable strings.
 */
package com.taptap.compat.download.notification

import android.os.Parcel
import android.os.Parcelable

data class DownloadInfo(
  val identifier: String? = null,
  val packageName: String? = null,
  val appName: String? = null,
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(
    dest: Parcel,
    flags: Int,
  ) {
    dest.writeString(identifier)
    dest.writeString(packageName)
    dest.writeString(appName)
  }

  class DownloadInfoCreator : Parcelable.Creator<DownloadInfo> {
    /**
     * Reads in the same order writeToParcel writes, so changing one order without the other mixes
     * up the fields.
     */
    override fun createFromParcel(source: Parcel): DownloadInfo = DownloadInfo(source.readString(), source.readString(), source.readString())

    override fun newArray(size: Int): Array<DownloadInfo?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DownloadInfo> = DownloadInfoCreator()
  }
}
