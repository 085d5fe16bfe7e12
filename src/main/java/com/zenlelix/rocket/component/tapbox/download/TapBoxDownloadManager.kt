/*
 * Declares the contract for fetching TapBox package metadata, tracking its download and reporting
 * the result as one of five states, each carrying the metadata bean. Metadata is published through
 * tapBoxLiveData after checkUpdate. Callers then query isDownloadable or getDownloadState,
 * register listeners, and start or cancel the download.
 */
package com.zenlelix.rocket.component.tapbox.download

import androidx.lifecycle.MutableLiveData
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.component.tapbox.repo.bean.TapBoxBean
import java.io.File

interface TapBoxDownloadManager {

    sealed class DownloadState {

        abstract val tapBox: TapBoxBean?

        data class Update(override val tapBox: TapBoxBean? = null): DownloadState()

        data class Installed(override val tapBox: TapBoxBean? = null): DownloadState()

        data class Downloaded(override val tapBox: TapBoxBean?, val file: File): DownloadState()

        data class None(override val tapBox: TapBoxBean? = null): DownloadState()

        data class Downloading(override val tapBox: TapBoxBean?, val currentOffset: Long, val totalLength: Long, val speed: String?): DownloadState()

    }

    companion object {

        /**
         * Parent directory for downloaded packages, inside the application's cache directory; it
         * is computed once, when the companion is first used.
         */
        val tapBox: String = BaseApplication.INSTANCE.cacheDir.path + File.separator + "/tapbox"

    }

    fun isDownloadable(): Boolean

    fun getDownloadState(): DownloadState

    val tapBoxLiveData: MutableLiveData<TapBoxBean>

    fun checkUpdate(shouldCheck: Boolean = true)

    fun addListener(listener: TapBoxDownloadListener)

    fun removeListener(listener: TapBoxDownloadListener)

    fun cancelDownload()

    fun startDownload()

}
