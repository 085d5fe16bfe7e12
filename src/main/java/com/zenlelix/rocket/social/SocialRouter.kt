/*
 * Turns one OperationBean into a handler call. It checks PlatformRegistry for support, builds a
 * handler and checks that the platform's app is available. It then stores the handler in
 * PlatformRegistry.handler and calls the handler method chosen by the operation type. Each failed
 * check reports through bean.operationCallback.onError with a code and returns without calling the
 * handler. dispatchContent later passes result content to the stored handler's checkContent.
 */
package com.zenlelix.rocket.social

import com.zenlelix.rocket.social.operation.OperationBean
import com.zenlelix.rocket.social.content.ActivityContent
import com.zenlelix.rocket.social.content.BaseShareContent
import com.zenlelix.rocket.social.content.PayableContent
import com.zenlelix.rocket.social.content.ShareContent
import com.zenlelix.rocket.social.handler.ShareHandler
import com.zenlelix.rocket.social.model.OperationType

/**
 * 功能路由
 */
class SocialRouter private constructor() {

    companion object {
        /**
         * The single instance is created once through the private holder object.
         */
        val instance = SocialRouter.SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = SocialRouter()
    }


    fun dispatch(bean: OperationBean) {
        // For example, a PAY request to SINA_WEIBO whose supported list lacks PAY ends here with
        // code 1002.
        if (!PlatformRegistry.isSupported(bean.platformType, bean.operationType)) {
            bean.operationCallback.onError(
                    bean.platformType,
                    1002,
                    "${bean.platformType} 不支持 ${bean.operationType}"
            )
            return
        }
        val handler = PlatformRegistry.createHandler(bean.context, bean.platformType)

        // Comparing with false is true only for a non-null handler; a null handler falls through
        // to the 1013 check.
        if (handler?.isAvailable() == false) {
            bean.operationCallback.onError(
                bean.platformType,
                1001,
                "未安装${bean.platformType}的app"
            )
            return
        }
        if (handler == null) {
            bean.operationCallback.onError(
                bean.platformType,
                1013,
                "获取 ${bean.platformType}的handler失败"
            )
            return
        }

        if (!handler.isAvailable()) {
            bean.operationCallback.onError(
                    bean.platformType,
                    1001,
                    "未安装${bean.platformType}的app"
            )
            return
        }

        // The handler stays reachable for the platform's answer (onActivityResult, WeChat's
        // callback activities).
        PlatformRegistry.handler = handler
        // Each branch casts operationContent to the class that operation needs; a mismatched
        // content class throws ClassCastException.
        when (bean.operationType) {
            OperationType.SHARE -> {
                val content = bean.operationContent as BaseShareContent
                handler.shareExtended(bean.platformType, content, bean.operationCallback)
            }
            OperationType.AUTH -> {
                val content = bean.operationContent as ActivityContent
                handler.shareMessage(bean.platformType, bean.operationCallback, content)
            }
            OperationType.PAY -> {
                val content = bean.operationContent as PayableContent
                handler.shareContent(bean.platformType, content, bean.operationCallback)
            }
        }
    }

    fun dispatchContent(handler: ShareHandler, content: ShareContent) {
        handler.checkContent(content)
    }

}
