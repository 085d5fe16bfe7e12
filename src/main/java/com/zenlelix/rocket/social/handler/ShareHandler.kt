/*
 * Declares what every platform share handler must provide: whether it is available, how to share
 * an activity message and how to share extended content. Payable sharing and content checks
 * default to doing nothing. Subclasses report outcomes through onDone and onCancelled.
 */
package com.zenlelix.rocket.social.handler

import com.zenlelix.rocket.social.callback.AuthCallback
import com.zenlelix.rocket.social.callback.ShareErrorCallback
import com.zenlelix.rocket.social.content.ActivityContent
import com.zenlelix.rocket.social.content.BaseShareContent
import com.zenlelix.rocket.social.content.PayableContent
import com.zenlelix.rocket.social.content.ShareContent
import com.zenlelix.rocket.social.model.PlatformType

abstract class ShareHandler {

    abstract fun isAvailable(): Boolean

    abstract fun shareMessage(type: PlatformType, callback: ShareErrorCallback, content: ActivityContent)

    abstract fun shareExtended(type: PlatformType, content: BaseShareContent, callback: ShareErrorCallback)

    open fun shareContent(type: PlatformType, content: PayableContent, callback: ShareErrorCallback) = Unit

    open fun checkContent(content: ShareContent) = Unit

    /**
     * The platform answered that the share was done: the caller's AuthCallback hears onAuth.
     */
    protected fun onDone(type: PlatformType, callback: ShareErrorCallback) {
        (callback as? AuthCallback)?.onAuth(type)
    }

    /**
     * As with onDone, a callback that is not also an AuthCallback is never told of the
     * cancellation.
     */
    protected fun onCancelled(type: PlatformType, callback: ShareErrorCallback) {
        (callback as? AuthCallback)?.onCancel(type)
    }
}
