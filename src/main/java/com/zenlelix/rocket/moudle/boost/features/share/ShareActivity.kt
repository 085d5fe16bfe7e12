/*
 * Shows a bottom share sheet that slides in over a dimmed background and lets the user send
 * content to one of five social platforms or copy a link. A caller uses start to pack the title,
 * description, URLs, local image path, extra data and a call id into an intent. parseIntentExtras
 * reads them back and resolveShareType picks image or link mode. Tapping a platform records
 * analytics, checks availability through SocialSdk, builds content and hands it to
 * SocialSdk.share, whose callbacks finish the activity and send a numeric result to the CC caller
 * under the call id. Dismissing, back and the booster ended callback all run the slide-out in
 * hideShareList first.
 */
package com.zenlelix.rocket.moudle.boost.features.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ImageUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.commonlibrary.activityinfo.getPreScreenUrl
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.bean.share.ShareExtra
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.router.ContentType
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.app.BoostConfig
import com.zenlelix.rocket.social.SocialSdk
import com.zenlelix.rocket.social.content.BaseShareContent
import com.zenlelix.rocket.social.content.ShareLargeImageContent
import com.zenlelix.rocket.social.content.ShareTextContent
import com.zenlelix.rocket.social.content.ShareWebContent
import com.zenlelix.rocket.social.model.PlatformType
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsCenter
import com.zenlelix.rocket.statisticslog.oldapi.ShareEventReq
import com.zenlelix.rocket.brirorex.BriroRex

class ShareActivity : CommonBaseActivity(), BoosterLogListener {

    companion object {
        /**
         * callID is the CC call id that every result is sent back to; the other values may be null
         * and decide which content type is built later.
         */
        fun start(
            context: Context,
            title: String?,
            des: String?,
            url: String?,
            icon: String?,
            localPath: String?,
            extra: ShareExtra?,
            callID: String
        ) {
            // These extra keys must match the ones read in parseIntentExtras, or the fields stay
            // null and the share falls back to default content.
            val intent = Intent(
                context,
                ShareActivity::class.java
            ).apply {
                putExtra("share_title", title)
                putExtra("share_des", des)
                putExtra("share_url", url)
                putExtra("share_image_url", icon)
                putExtra("share_img_local_path", localPath)
                putExtra("share_extra", extra)
                putExtra("call_id", callID)
            }

            // scanForActivity may yield null, in which case nothing is started.
            context.scanForActivity()?.apply { this.startActivityWithPath(intent) }
        }
    }

    /**
     * Empty when no call id was passed; results are still sent with it.
     */
    private var callId = ""

    private var shareTitle: String? = null

    private var shareDes: String? = null

    private var shareUrl: String? = null

    private var shareImageUrl: String? = null

    private var shareExtra: ShareExtra? = null

    private var shareImgLocalPath: String? = null

    /**
     * Stays Link unless resolveShareType switches it to Image.
     */
    private var shareType: ContentType = ContentType.Link

    /**
     * Guards onStart so the slide-in animation and listener setup run once per activity instance,
     * not on every return to the foreground.
     */
    private var started = false

    override fun initViews() {
        // Fields must be filled before any click can build content; listeners are only attached
        // later, in onStart.
        parseIntentExtras()
        // Registered here and removed in onDestroy, so ended can only arrive while the activity is
        // alive.
        BriroRex.addGameBoosterListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.boost_activity_share
    }

    override fun isImmersive(): Boolean = true

    override fun isEdgeToEdge(): Boolean = true

    override fun getTitleText(): String {
        return ""
    }

    override fun isObserveEnabled(): Boolean = false

    /**
     * Does not call super; the sheet animates out and hideShareList finishes the activity after
     * 300 ms.
     */
    override fun onBackPressed() {
        hideShareList(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so platform SDK callbacks passed to SocialSdk.share can fire.
        SocialSdk.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        BriroRex.removeGameBoosterListener(this)
        super.onDestroy()
    }

    /**
     * Returns platform-specific content when the parsed fields allow it, otherwise falls through
     * to buildDefaultShareContent.
     */
    private fun buildShareContent(platformType: PlatformType): BaseShareContent {
        when (shareType) {
            ContentType.Image -> {
                // Image mode with a null path cannot happen through resolveShareType, but the
                // check still leads to the default content.
                if (shareImgLocalPath != null) {
                    val bitmap = ImageUtils.getBitmap(shareImgLocalPath)
                    return ShareLargeImageContent(bitmap)
                }
            }
            ContentType.Link -> {
                // All five fields are needed, the local image path included; if any is null the
                // default content is used instead.
                if (
                    shareTitle != null
                    && shareDes != null
                    && shareUrl != null
                    && shareImageUrl != null
                    && shareImgLocalPath != null
                ) {
                    // For SINA_WEIBO the link is sent as plain text, e.g. title "A", des "B", url
                    // "u" gives "A B [u]".
                    return if (platformType == PlatformType.SINA_WEIBO) {
                        ShareTextContent("$shareTitle $shareDes [$shareUrl]")
                    } else {
                        val bitmap = ImageUtils.getBitmap(shareImgLocalPath)
                        ShareWebContent(shareUrl!!, shareTitle!!, bitmap, shareImageUrl!!, shareDes!!)
                    }
                }
            }
            else -> Unit // Do nothing
        }
        // Reached for other ContentType values and whenever the fields above were incomplete.
        return buildDefaultShareContent(platformType)
    }

    // A local image without complete link data is shared as an image
    private fun resolveShareType() {
        if (shareImgLocalPath != null) {
            // Example: path set, title null gives Image; path null leaves Link even if link fields
            // are missing, and buildShareContent then uses the default content.
            if (shareTitle == null || shareDes == null || shareImageUrl == null || shareUrl == null) {
                this.shareType = ContentType.Image
            }
        }
    }

    /**
     * Feeds the type of the analytics event; content types other than Image and Link report an
     * empty string.
     */
    private fun getShareTypeName(): String {
        when (this.shareType) {
            ContentType.Image -> {
                return "image"
            }
            ContentType.Link -> {
                return "url"
            }
            else -> {
            }
        }
        return ""
    }

    private fun parseIntentExtras() {
        // A missing call id becomes an empty string so callId is never null.
        callId = intent.getStringExtra("call_id") ?: ""
        shareTitle = intent.getStringExtra("share_title")
        shareDes = intent.getStringExtra("share_des")
        shareUrl = intent.getStringExtra("share_url")
        shareImageUrl = intent.getStringExtra("share_image_url")
        shareExtra = intent.getParcelableExtra("share_extra")
        shareImgLocalPath = intent.getStringExtra("share_img_local_path")
        // Must run after all fields are read, since it inspects them.
        resolveShareType()
    }

    /**
     * Ignores taps that ClickThrottle reports as too fast, otherwise runs the given action.
     */
    private class DismissClickListener(private val action: () -> Unit): View.OnClickListener {

        override fun onClick(v: View?) {
            if (ClickThrottle.isFastClick()) {}
            else {
                action()
            }
        }
    }

    /**
     * Same throttling behaviour as DismissClickListener, used for the cancel text.
     */
    private class CancelClickListener(private val action: () -> Unit): View.OnClickListener {

        override fun onClick(v: View?) {
            if (ClickThrottle.isFastClick()) {}
            else {
                action()
            }
        }
    }

    /**
     * Called only from the end of the slide-in animation, so taps during the entry animation do
     * nothing.
     */
    private fun initClickListeners() {
        // Shared by the background and the cancel text: sends result 0 to the caller, animates out
        // and finishes, then reports a non-share event.
        val dismiss: () -> Unit = {
            CC.sendCCResult(callId, CCResult.success("key.share.result", 0))
            hideShareList(true)
            reportShareEvent(false, null)
        }
        findViewById<View>(R.id.share_list_bg_view).setOnClickListener(DismissClickListener(dismiss))
        findViewById<TextView>(R.id.share_list_cancel_text).setOnClickListener(CancelClickListener(dismiss))

        // Each platform row throttles fast taps and then delegates to shareWithPlatform with its
        // PlatformType.
        findViewById<LinearLayout>(R.id.share_list_wechat).setOnClickListener {
            if (ClickThrottle.isFastClick()) {}
            else {
                shareWithPlatform(PlatformType.WECHAT)
            }
        }
        findViewById<LinearLayout>(R.id.share_list_moment).setOnClickListener {
            if (ClickThrottle.isFastClick()) {}
            else {
                shareWithPlatform(PlatformType.WECHAT_CIRCLE)
            }
        }
        findViewById<LinearLayout>(R.id.share_list_qq).setOnClickListener {
            if (ClickThrottle.isFastClick()) {}
            else {
                shareWithPlatform(PlatformType.QQ)
            }
        }
        findViewById<LinearLayout>(R.id.share_list_qzone).setOnClickListener {
            if (ClickThrottle.isFastClick()) {}
            else {
                shareWithPlatform(PlatformType.QQ_ZONE)
            }
        }
        findViewById<LinearLayout>(R.id.share_list_wb).setOnClickListener {
            if (ClickThrottle.isFastClick()) {}
            else {
                shareWithPlatform(PlatformType.SINA_WEIBO)
            }
        }
        findViewById<LinearLayout>(R.id.share_list_copylink).setOnClickListener {
            if (ClickThrottle.isFastClick()) {}
            else {
                reportShareEvent(true, null)
                val channel = "复制链接"
                // When shareExtra is null, gameId.toString() yields the string "null" rather than
                // failing.
                AnalyticsCenter.shareRecord(
                    ShareEventReq(
                        channel = channel,
                        gameID = this@ShareActivity.shareExtra?.gameId.toString(),
                        openApp = true
                    )
                )
                // The copy path never goes through SocialSdk and sends no CC result; it finishes
                // through hideShareList(true).
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // This copies UrlConfig.appUrl, not the share_url extra.
                cmb.setPrimaryClip(ClipData.newPlainText("label", UrlConfig.appUrl))
                hideShareList(true)
                ToastHelper.showShortToast(StringResHelper.getFormattedString(R.string.toastBoostingPageShareCopyLinkOk))
            }
        }
    }

    private fun shareWithPlatform(platformType: PlatformType) {
        // Reported before the availability check, so the event is recorded even when the platform
        // is not available.
        reportShareEvent(true, platformType)
        // The sheet is only hidden here; the share callbacks finish the activity.
        hideShareList(false)
        // Analytics openApp mirrors this check: true when available, false otherwise.
        val result = SocialSdk.isAvailable(this@ShareActivity, platformType)
        if (result) {
            AnalyticsCenter.shareRecord(
                ShareEventReq(
                    channel = getPlatformName(platformType, false),
                    gameID = shareExtra?.gameId.toString(),
                    openApp = true
                )
            )
        } else {
            AnalyticsCenter.shareRecord(
                ShareEventReq(
                    channel = getPlatformName(platformType, false),
                    gameID = shareExtra?.gameId.toString(),
                    openApp = false
                )
            )
            // The isForShare name goes into the toast, while the analytics above used the
            // isForShare = false name.
            val channel = getPlatformName(platformType, true)
            // Leaves without any CC result and without calling SocialSdk.share.
            finish()
            ToastHelper.showShortToast(
                StringResHelper.getFormattedString(R.string.toastBoostingPageSharePlatformNotInstall, channel, channel)
            )
            return
        }
        // Built only once the platform is known to be available, because Weibo and others need
        // different content.
        val content = buildShareContent(platformType)
        // Result codes sent to the caller: 1 from the first callback, -1 from the three-argument
        // one, 0 from the last; each finishes the activity first.
        SocialSdk.share(
            this@ShareActivity,
            platformType,
            content,
            {
                this@ShareActivity.finish()
                CC.sendCCResult(callId, CCResult.success("key.share.result", 1))
            },
            { _, _, _ ->
                this@ShareActivity.finish()
                CC.sendCCResult(callId, CCResult.success("key.share.result", -1))
            },
            {
                this@ShareActivity.finish()
                CC.sendCCResult(callId, CCResult.success("key.share.result", 0))
            }
        )
    }

    /**
     * Passing true disables clicks on the background, cancel text and all six rows; nothing in
     * this class turns them back on, since the activity is then finished.
     */
    private fun applyLoadingState(isLoading: Boolean) {
        findViewById<View>(R.id.share_list_bg_view).isClickable = !isLoading
        findViewById<View>(R.id.share_list_cancel_text).isClickable = !isLoading
        findViewById<View>(R.id.share_list_wechat).isClickable = !isLoading
        findViewById<View>(R.id.share_list_moment).isClickable = !isLoading
        findViewById<View>(R.id.share_list_qq).isClickable = !isLoading
        findViewById<View>(R.id.share_list_qzone).isClickable = !isLoading
        findViewById<View>(R.id.share_list_wb).isClickable = !isLoading
        findViewById<View>(R.id.share_list_copylink).isClickable = !isLoading
    }

    /**
     * Disables input, fades the background and slides the list down by its own height over 300 ms,
     * then hides the views and finishes only if finishActivity is true.
     */
    private fun hideShareList(finishActivity: Boolean = true) {
        applyLoadingState(true)
        val bgView = findViewById<View>(R.id.share_list_bg_view)
        findViewById<View>(R.id.share_list_bg_view)
            .animate()
            .alpha(0f)
            .apply { duration = 300 }
        findViewById<LinearLayout>(R.id.share_list_bg_ll)
            .animate()
            .translationY(findViewById<LinearLayout>(R.id.share_list_bg_ll).height.toFloat())
            .apply { duration = 300 }
        // Hide the list once the animation is over
        bgView.handler?.postDelayed({
            if (bgView.context != null) {
                hideList()
                if (finishActivity) {
                    finish()
                }
            }
        }, 300)
    }

    /**
     * Booster ended callback from BriroRex; closes the sheet the same way as back.
     */
    override fun ended() {
        onBackPressed()
    }

    /**
     * 执行检测并取 ICON 值 ，没有找到则返回 null
     * @param  context  应用上下文
     * @return 返回应用图标
     */
    private fun loadAppIconBitmap(context: Context): Bitmap? {
        // Tries the launcher icon as a raster first; decodeResource returns null for vector
        // resources, which leads to the fallback.
        val mappedSuccess = BitmapFactory.decodeResource(resources, AppUtils.getAppIconId())
        if (mappedSuccess != null) {
            return mappedSuccess
        }
        // Mapped nothing.
        return loadVectorBitmap(context, AppUtils.getAppIconId())
    }

    private fun loadVectorBitmap(
        context: Context,
        resId: Int
    ): Bitmap? {
        // Returns null if the resource cannot be inflated as a vector, and loadAppIconBitmap
        // passes that null on.
        val vector = VectorDrawableCompat.create(context.resources, resId, null)
        if (vector != null) {
            val result = vector.intrinsicWidth
            val bitmap = Bitmap.createBitmap(
                result,
                vector.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Bounds match the bitmap so the vector fills it at its intrinsic size.
            vector.setBounds(0, 0, canvas.width, canvas.height)

            vector.draw(canvas)
            return bitmap
        }
        return null
    }

    /**
     * isForShare true gives localized names from string resources, with QQ and QQ_ZONE sharing one
     * name and both WeChat types sharing another; false gives fixed literals used as analytics
     * channels.
     */
    private fun getPlatformName(platformType: PlatformType, isForShare: Boolean) =
        if (isForShare) {
            when (platformType) {
                PlatformType.QQ,
                PlatformType.QQ_ZONE -> getString(R.string.boostingPageShareTypeTextQq)
                PlatformType.SINA_WEIBO -> getString(R.string.boostingPageShareTypeTextWeibo)
                PlatformType.WECHAT,
                PlatformType.WECHAT_CIRCLE -> getString(R.string.boostingPageShareTypeTextWeChat)
            }
        } else {
            when (platformType) {
                PlatformType.QQ -> "QQ"
                PlatformType.QQ_ZONE -> "QQ空间"
                PlatformType.SINA_WEIBO -> "微博"
                PlatformType.WECHAT -> "微信好友"
                PlatformType.WECHAT_CIRCLE -> "朋友圈"
            }
        }

    /**
     * Sends a "Share" event with the previous screen path, the content type name and shareExtra
     * identity.
     */
    private fun reportShareEvent(isClickShareBtn: Boolean, platformType: PlatformType?) {
        // Null platformType, as passed by the dismiss and copy-link paths, maps to the copy-link
        // literal.
        val shareTarget = when (platformType) {
            PlatformType.QQ -> "QQ"
            PlatformType.QQ_ZONE -> "QQ空间"
            PlatformType.SINA_WEIBO -> "微博"
            PlatformType.WECHAT -> "微信"
            PlatformType.WECHAT_CIRCLE -> "微信朋友圈"
            else -> "复制链接"
        }
        EventBuilder().apply {
            setPath(getPreScreenUrl())
            setAction("Share")
            setType(getShareTypeName())
            setIdentify(shareExtra?.identify)
            putParam("boosterID", shareExtra?.gameId)
            putParam("is_cancel", isClickShareBtn)
            // share_target is set only when isClickShareBtn is true, so dismiss events carry null
            // here.
            putParam("share_target", if (isClickShareBtn) shareTarget else null)
            trackPerform()
        }
    }

    /**
     * Content built without caller data, from UrlConfig and BoostConfig; an empty game name is
     * used when shareExtra or its name is null.
     */
    private fun buildDefaultShareContent(platformType: PlatformType): BaseShareContent {
        if (platformType == PlatformType.SINA_WEIBO) {
            val gameName = shareExtra?.gameName ?: ""
            val title = BoostConfig.getShareTitle(gameName, platformType)
            // No space before the bracket here, unlike the text built in buildShareContent.
            val content = "$title[${UrlConfig.appUrl}]"
            return ShareTextContent(content)
        } else {
            val bitmap = loadAppIconBitmap(this)
            // With no icon bitmap, an empty ShareTextContent is returned instead of web content.
            return if (bitmap == null) {
                ShareTextContent()
            } else {
                val targetUrl = UrlConfig.appUrl
                val gameName = shareExtra?.gameName ?: ""
                val title = BoostConfig.getShareTitle(gameName, platformType)
                val content = BoostConfig.getShareContent(platformType)
                val imageUrl = UrlConfig.shareImageUrl
                ShareWebContent(targetUrl, title, bitmap, imageUrl, content)
            }
        }
    }

    /**
     * List becomes INVISIBLE and the background GONE; called only after the exit animation.
     */
    private fun hideList() {
        findViewById<LinearLayout>(R.id.share_list_bg_ll).visibility = View.INVISIBLE
        findViewById<View>(R.id.share_list_bg_view).visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        if (!started) {
            started = true
            // Posted so the list has a measured height; it is moved down by that height, made
            // visible and then slid up to 0 while the background fades to 0.4 over 200 ms.
            findViewById<LinearLayout>(R.id.share_list_bg_ll).post {
                findViewById<LinearLayout>(R.id.share_list_bg_ll).translationY =
                    findViewById<LinearLayout>(R.id.share_list_bg_ll).height.toFloat()
                findViewById<LinearLayout>(R.id.share_list_bg_ll).visibility = View.VISIBLE
                findViewById<View>(R.id.share_list_bg_view).animate().alpha(0.4f)
                    .apply { duration = 200 }
                findViewById<LinearLayout>(R.id.share_list_bg_ll).animate().translationY(0f)
                    .apply { duration = 200 }
                    .withEndAction {
                        // Listeners are installed only once the list is in place.
                        initClickListeners()
                    }
            }
        }
    }

}
