/*
 * Keeps a process-wide table from PlatformType to Platform, which pairs a config with its
 * supported operations. register fills the table, and isSupported and createHandler read it.
 * Registering WECHAT also fills WECHAT_CIRCLE, and registering QQ also fills QQ_ZONE; each pair
 * shares one config and one operation list, and createHandler maps those secondary types back to
 * the primary entry. Until register has run for a platform, isSupported returns false and
 * createHandler returns null for it. The handler field holds the handler of the latest dispatch so
 * that results arriving later can reach it.
 */
package com.zenlelix.rocket.social

import android.content.Context
import android.util.Log
import com.zenlelix.rocket.social.platform.PlatConfig
import com.zenlelix.rocket.social.platform.Platform
import com.zenlelix.rocket.social.handler.wx.WechatHandler
import com.zenlelix.rocket.social.handler.ShareHandler
import com.zenlelix.rocket.social.handler.qq.QqHandler
import com.zenlelix.rocket.social.handler.weibo.WeiboHandler
import com.zenlelix.rocket.social.model.OperationType
import com.zenlelix.rocket.social.model.PlatformType

object PlatformRegistry {

    private val TAG = PlatformRegistry::class.java.simpleName

    /**
     * Keyed by PlatformType; registering a platform again overwrites its entries.
     */
    private val registry: MutableMap<PlatformType, Platform>

    init {
        registry = HashMap<PlatformType, Platform>()
    }

   /**
    * SocialRouter.dispatch writes it just before calling the handler, and
    * SocialSdk.onActivityResult reads it; only one is kept, so each dispatch replaces the previous
    * one.
    */
   var handler: ShareHandler? = null

    /**
     * 注册平台相关信息
     */
    fun register(context: Context, platConfig: PlatConfig): Boolean {
        when (platConfig.name) {
            PlatformType.WECHAT -> {
                // This local handler only supplies the operation list and runs setup; it is not
                // stored, and later handlers come fresh from createHandler.
                val handler: WechatHandler = WechatHandler(context, platConfig)
                val operationList = handler.supportedOperations()
                handler.setup()

                this.registry[PlatformType.WECHAT] = Platform(platConfig, operationList)
                this.registry[PlatformType.WECHAT_CIRCLE] = Platform(platConfig, operationList)
                return true
            }
            PlatformType.QQ -> {
                val qqHandler: QqHandler = QqHandler(context, platConfig)
                val operationList = qqHandler.supportedOperations()

                this.registry[PlatformType.QQ] = Platform(platConfig, operationList)
                this.registry[PlatformType.QQ_ZONE] = Platform(platConfig, operationList)
                return true
            }
            PlatformType.SINA_WEIBO -> {
                val handler = WeiboHandler(context, platConfig)
                val operationList = handler.supportedOperations()
                handler.setup()
                this.registry[PlatformType.SINA_WEIBO] = Platform(platConfig, operationList)
                return true
            }
            else -> {
                // Any other type returns false, which SocialSdk.init logs as a failed setup.
                Log.d(TAG, "初始化出错：不存在的平台")
                return false
            }

        }
    }

    /**
     * 检查该平台是否支持该操作
     */
    fun isSupported(platType: PlatformType, opType: OperationType): Boolean {
        if (!registry.containsKey(platType)) {
            return false
        }

        val availableOperationTypes = registry[platType]?.availableOperationType
        if (availableOperationTypes == null) return false else {
            return availableOperationTypes.contains(opType)
        }
    }

    /**
     * 创建相应的handler
     */
    fun createHandler(context: Context, type: PlatformType): ShareHandler? {
        // Builds a new handler on every call from the stored config; for example, QQ_ZONE looks up
        // the QQ entry, so it yields null when QQ was never registered.
        return when (type) {
            PlatformType.WECHAT -> {
                registry[PlatformType.WECHAT]?.platConfig?.let { WechatHandler(context, it) }
            }
            PlatformType.WECHAT_CIRCLE -> {
                registry[PlatformType.WECHAT]?.platConfig?.let { WechatHandler(context, it) }
            }
            PlatformType.QQ -> {
                registry[PlatformType.QQ]?.platConfig?.let { QqHandler(context, it) }
            }
            PlatformType.QQ_ZONE -> {
                registry[PlatformType.QQ]?.platConfig?.let { QqHandler(context, it) }
            }
            PlatformType.SINA_WEIBO -> {
                registry[PlatformType.SINA_WEIBO]?.platConfig?.let { WeiboHandler(context, it) }
            }
        }
    }
}
