/*
 * Public entry point of the library. init registers each config that carries an appKey. share
 * wraps the caller's lambdas in a ShareCallback and an OperationBean and passes it through a
 * three-second throttle to SocialRouter. onActivityResult forwards the host activity's results to
 * the handler kept from the last dispatch. The remaining functions check app availability and hold
 * the WeChat result listener.
 */
package com.zenlelix.rocket.social

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.zenlelix.rocket.social.callback.AuthCallback
import com.zenlelix.rocket.social.operation.OperationBean
import com.zenlelix.rocket.social.content.ActivityResultContent
import com.zenlelix.rocket.social.content.NewIntentContent
import com.zenlelix.rocket.social.content.BaseShareContent
import com.zenlelix.rocket.social.platform.PlatConfig
import com.zenlelix.rocket.social.handler.wx.WxResultListener
import com.zenlelix.rocket.social.model.OperationType
import com.zenlelix.rocket.social.model.PlatformType

/**
 * sdk使用方法调用
 */

object SocialSdk {

    /**
     * Only registerWxCallback assigns it; the setter is private to this object.
     */
    var wxCallback: WxResultListener? = null
        private set

    /** 上次处理时间  */
    private var lastCallTime: Long = 0

    /**
     * sdk初始化
     */
    fun init(context: Context, vararg platConfigs: PlatConfig) {
        Log.i("XD-Social", "init: ${getVersion()}")
        platConfigs.forEach {
            // Configs with a null or empty appKey are skipped without registration or log.
            if (it.appKey.isNullOrEmpty()) return@forEach
            val result = PlatformRegistry.register(context, it)
            if (!result) Log.e("XD-Social", " ${it.name} 初始化失败")
        }
    }

    /**
     * 判断当前APP是否可用
     */
    fun isAvailable(context: Context, type: PlatformType): Boolean {
        val handler = PlatformRegistry.createHandler(context, type)
        // Also false when the platform was never registered, since createHandler then returns
        // null.
        return handler?.isAvailable() ?: false
    }

    /**
     * 使用需要在MainActivity 中的onActivityResult 中调用 进行对应的回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is wrapped as NewIntentContent; every other code keeps its request and
        // result codes in ActivityResultContent.
        val content = if (requestCode == 1) NewIntentContent(data) else ActivityResultContent(requestCode, resultCode, data)
        // Before any dispatch the handler is null and the result is dropped.
        val handler = PlatformRegistry.handler
        handler?.let {
            Log.d("XD-Social", PlatformRegistry.handler.toString())
            val router = SocialRouter.instance
            router.dispatchContent(it, content)
        }
    }

    /**
     * 分享
     */
    fun share(context: Context,
              type: PlatformType,
              shareContent: BaseShareContent,
              onAuth: ((type: PlatformType) -> Unit)?,
              onError: ((type: PlatformType, errorCode: Int, errorMsg: String) -> Unit)?,
              onCancel: ((type: PlatformType) -> Unit)?) {
        // Named arguments are used, so the order here need not match the constructor's.
        val callback = ShareCallback(onCancel = onCancel,
                onError = onError,
                onAuth = onAuth)
        val bean = OperationBean(
                context = context,
                platformType = type,
                operationContent = shareContent,
                operationType = OperationType.SHARE,
                operationCallback = callback
        )
        dispatchRequest(bean)

    }

    class ShareCallback(private val onCancel: ((type: PlatformType) -> Unit)?,
                        private val onAuth: ((type: PlatformType) -> Unit)?,
                        private val onError: ((type: PlatformType, errorCode: Int, errorMsg: String) -> Unit)?) : AuthCallback {
        override fun onAuth(type: PlatformType) {
            onAuth?.invoke(type)
        }

        override fun onCancel(type: PlatformType) {
            onCancel?.invoke(type)
        }

        override fun onError(type: PlatformType, errorCode: Int, msg: String?) {
            // A null message reaches the caller as an empty string.
            onError?.invoke(type, errorCode, msg ?: "")
        }

    }


    /**
     * 分发请求 防止重复
     */
    private fun dispatchRequest(bean: OperationBean) {
        // Example: with lastCallTime at 10000 ms, a call at 12500 ms is dropped with only a log
        // and no callback, while one at 13000 ms passes; the initial 0 lets the first call
        // through.
        if (System.currentTimeMillis() - lastCallTime < 3000) {
            Log.d("XD-Social", "XD-Social 重复处理 上次处理时间${lastCallTime} 本次处理时间 ${System.currentTimeMillis()}")
            return
        }
        // The time is stored before dispatch, so a request that dispatch rejects still starts a
        // new three-second window.
        lastCallTime = System.currentTimeMillis()
        return SocialRouter.instance.dispatch(bean)
    }

    /**
     * 判断App是否安装
     */
    fun isAppInstalled(packageName: String, context: Context): Boolean {
        var hasInstalled = false
        val packageManager = context.packageManager
        try {
            // A missing package makes getApplicationInfo throw NameNotFoundException, which leaves
            // the result false.
            val appInfo = packageManager.getApplicationInfo(packageName, 0)
            if (appInfo != null) {
                hasInstalled = true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w("XD-Social", "App NameNotFoundException : $packageName")
        }
        return hasInstalled
    }

    /**
     * 设置微信结果回调
     */
    fun registerWxCallback(iwxCallBack: WxResultListener) {
        wxCallback = iwxCallBack
    }

    /**
     * 获取版本
     */
    private fun getVersion(): String = "1.0-release"

}
