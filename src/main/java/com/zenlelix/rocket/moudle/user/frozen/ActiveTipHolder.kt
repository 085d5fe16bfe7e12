/*
 * Reads the frozen-account tip text from the frozenConfig JSON carried by the current boost event.
 * The parsed holder is kept in static fields and reused until that JSON string changes.
 */
package com.zenlelix.rocket.moudle.user.frozen

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.network.GsonProvider

internal class ActiveTipHolder {
    /**
     * JSON key "active_tip"; it stays null when the key is absent.
     */
    @SerializedName("active_tip")
    @Expose
    val activeTip: String? = null

    companion object {
        private var instance: ActiveTipHolder? = null
        private var cachedJson: String? = null
        /**
         * Returns null when the config is null, because Gson returns null for null input.
         */
        fun load() : ActiveTipHolder? {
            val boostEvent = BriroRexState.boostEvent.value
            val remoteJson : String? = boostEvent?.frozenConfig
            // 远程配置变化时重新解析
            if (instance == null || cachedJson == null || cachedJson != remoteJson) {
                instance = GsonProvider.getGson().fromJson(remoteJson, ActiveTipHolder::class.java)
                cachedJson = remoteJson
            }
            return instance
        }
    }

}
