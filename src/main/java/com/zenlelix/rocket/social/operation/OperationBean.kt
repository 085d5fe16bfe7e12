/*
 * Bundles one request: a Context, the target platform, the operation kind, a callback typed as
 * ShareErrorCallback so that any listener here fits, and nullable content. The data class equality
 * compares all five, including the Context.
 */
package com.zenlelix.rocket.social.operation

import android.content.Context
import com.zenlelix.rocket.social.callback.ShareErrorCallback
import com.zenlelix.rocket.social.content.ShareContent
import com.zenlelix.rocket.social.model.OperationType
import com.zenlelix.rocket.social.model.PlatformType

data class OperationBean(val context: Context, val platformType: PlatformType, val operationType: OperationType, val operationCallback: ShareErrorCallback, val operationContent: ShareContent?)
