/*
 * Routes cross-module calls for the boost feature. onCall matches the action name of a CC call,
 * reads that action's parameters by key, and starts the matching screen or check. Each branch
 * except share sends success through CC.sendCCResult before it ends, so the caller gets its result
 * at once. The share branch passes the call id to ShareActivity and returns true so the result can
 * come later. A null call or an unknown action returns false and sends no result.
 */
package com.zenlelix.rocket.moudle.boost

import android.app.Activity

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.share.ShareExtra
import com.zenlelix.rocket.moudle.boost.activity.BoostActivity
import com.zenlelix.rocket.moudle.boost.boostwindow.BoostWindowActivity
import com.zenlelix.rocket.moudle.boost.features.node.BoostNodeActivity
import com.zenlelix.rocket.moudle.boost.features.region.RegionListActivity
import com.zenlelix.rocket.moudle.boost.features.share.ShareActivity
import com.zenlelix.rocket.moudle.boost.ping.NetCheck
import com.zenlelix.rocket.brirorex.BriroRex

class BoostModule : IComponent {

    /**
     * Callers reach this router by this exact string.
     */
    override fun getName(): String {
        return "name.boost"
    }

    override fun onCall(cc: CC?): Boolean {
        if (cc == null) return false
        // Each branch reads its own parameter keys, so these key strings must match the ones
        // callers put into the call.
        when (cc.actionName) {
            "action.boost.go2BoostNodeListPage" -> {
                val context = cc.context
                // The game id and the TapTap id are passed straight through, with no check on
                // either.
                val gameId = cc.getParamItem<Long>("key.boost.gameId")
                BoostNodeActivity.launch(
                    context,
                    gameId,
                    cc.getParamItem<String>("key.boost.taptapId")
                )
                CC.sendCCResult(cc.callId, CCResult.success())
            }
            "action.boost.go2BoostPage" -> {
                // 加速详情
                val context = cc.context
                val gameId = cc.getParamItem<Long>("key.boost.gameId")
                // Here tapBox comes from the caller, while openRegionList asks BriroRex for it.
                val tapBox = cc.getParamItem<Boolean>("key.boost.tapBox")
                BoostActivity.start(context, gameId, tapBox)
                CC.sendCCResult(cc.callId, CCResult.success())
            }
            "action.boost.openBoostWindow" -> {
                // 加速页
                val appInfo = cc.getParamItem<AppInfo>("key.boost.appInfo")
                // forceSelectRegion and shouldAlertChangeGameDialog are passed to
                // BoostWindowActivity unchanged, together with the AppInfo.
                val forceSelectRegion = cc.getParamItem<Boolean>("key.boost.forceSelectRegion")
                val shouldAlertChangeGameDialog =
                    cc.getParamItem<Boolean>("key.boost.shouldAlertChangeGameDialog")
                val context = cc.context
                BoostWindowActivity.start(
                    context,
                    appInfo,
                    forceSelectRegion,
                    shouldAlertChangeGameDialog
                )
                CC.sendCCResult(cc.callId, CCResult.success())
            }
            "action.boost.openBoostWindowByPkg" -> {
                val forceSelectRegion = cc.getParamItem<Boolean>("key.boost.forceSelectRegion")
                val pkgName = cc.getParamItem<String>("key.boost.package")
                val shouldAlertChangeGameDialog =
                    cc.getParamItem<Boolean>("key.boost.shouldAlertChangeGameDialog")
                val tapBox = cc.getParamItem<Boolean>("key.boost.tapBox")
                val context = cc.context
                // Opens the same window as openBoostWindow, but names the game by package name and
                // also passes the tapBox flag.
                BoostWindowActivity.startWithPackage(
                    context,
                    pkgName,
                    forceSelectRegion,
                    shouldAlertChangeGameDialog,
                    tapBox
                )
                CC.sendCCResult(cc.callId, CCResult.success())
            }
            "action.boost.openRegionList" -> {
                val currentRegion = cc.getParamItem<Long>("key.boost.currentRegion")
                val regionList = cc.getParamItem<String>("key.boost.regionList")
                val regionShowType = cc.getParamItem<Int>("key.boost.regionShowType")
                val context = cc.context
                // The call id is also passed to RegionListActivity, and this branch still sends
                // success straight away below.
                val callId = cc.callId
                // The tap-box flag comes from BriroRex's current state, not from the call
                // parameters.
                val isTapBox = BriroRex.isTapBoxBooster()
                RegionListActivity.start(
                    context,
                    callId,
                    regionList,
                    currentRegion,
                    regionShowType,
                    isTapBox
                )
                CC.sendCCResult(cc.callId, CCResult.success())
            }
            "action.boost.autoCheckNet" -> {
                val context = cc.context
                // Success is reported as soon as the check is started, without waiting for its
                // outcome.
                NetCheck.startNetCheck(context)
                CC.sendCCResult(cc.callId, CCResult.success())
            }
            "action.boost.getBoostClass" -> {
                // The BoostActivity class object is stored in the result under the action name
                // itself.
                CC.sendCCResult(cc.callId, CCResult.success("action.boost.getBoostClass", BoostActivity::class.java))
            }
            "action.boost.checkIsBoostWindowActivity" -> {
                // A value that is not an Activity makes this cast throw. A missing value gives
                // null, which is not a BoostWindowActivity, so the answer is false. The boolean is
                // returned under the same key as the parameter.
                val activity = cc.getParamItem<Any>("key.boost.checkActivity") as Activity?
                CC.sendCCResult(cc.callId, CCResult.success("key.boost.checkActivity", activity is BoostWindowActivity))
            }

            "key.boost.share.activity" -> {
                val activity = cc.context
                // The share parameters are read with null defaults, so any of them may be absent;
                // key.share.byWeb is read as a String.
                val title = cc.getParamItem<String>("key.boost.share.activity.title", null)
                val description = cc.getParamItem<String>("key.boost.share.activity.description", null)
                val url = cc.getParamItem<String>("key.boost.share.activity.url", null)
                val imagePath = cc.getParamItem<String>("key.boost.share.activity.imageUrl", null)
                val isH5 = cc.getParamItem<String>("key.share.byWeb", null)
                val extra = cc.getParamItem<ShareExtra>("key.share.extra", null)
                // the result is sent later through the call id
                ShareActivity.start(
                    activity, title, description, url, imagePath, isH5, extra, cc.callId
                )
                // Returning true tells CC that the result has not been sent yet; ShareActivity
                // holds the call id and sends it.
                return true
            }
            else -> return false
        }
        // Only branches that have already sent their result reach this line, so false marks the
        // call as answered synchronously.
        return false
    }

}
