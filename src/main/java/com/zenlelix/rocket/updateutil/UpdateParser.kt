/*
 * Turns an update-check JSON reply into an UpdateEntity for the XUpdate library, with a lenient
 * Json setup so unknown keys or loosely formatted values don't stop decoding. The status given at
 * construction is saved to AppPreferences.appType and decides which release notes become the
 * update content.
 */
package com.zenlelix.rocket.updateutil

import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.proxy.IUpdateParser
import kotlinx.serialization.json.Json

class UpdateParser(private val updateStatus:Int) : IUpdateParser {
    override fun parseJson(json: String?): UpdateEntity {
        val result = Json {
            ignoreUnknownKeys = true; isLenient = true
            allowSpecialFloatingPointValues = true; useArrayPolymorphism = true
        }.decodeFromString(UpdateResult.serializer(), json?:"")
        // Saved before either entity is built, whatever the status value is.
        AppPreferences.appType = updateStatus
        // A status of -1 shows the maintenance notes instead of the change log
        return if(updateStatus == -1){
            UpdateEntity().setUpdateStatus(updateStatus).setVersionCode(result.VersionCode)
                .setVersionName(result.VersionName).setTitle(result.Title)
                .setUpdateContent(result.MaintenanceContentMD).setDownloadUrl(result.DownloadUrl)
                .setSize(result.ApkSize)
        }else{
            // Any status other than -1, including 0 and positive values, shows ModifyContentMD as
            // the update content.
            UpdateEntity().setUpdateStatus(updateStatus).setVersionCode(result.VersionCode)
                .setVersionName(result.VersionName).setTitle(result.Title)
                .setUpdateContent(result.ModifyContentMD).setDownloadUrl(result.DownloadUrl)
                .setSize(result.ApkSize)
        }
    }

}
