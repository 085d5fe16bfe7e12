/*
 * Shows ticket and FAQ pages in a WebView, setting account and ticket cookies before each load and
 * answering JS actions from the page. A LOGIN action stores a JS callback name; once the user is
 * logged in, applyLoading refreshes tickets and reloadPage calls that callback instead of
 * reloading. TOGGLE_PROGRESS_BTN sets pageUrl and the visibility of the right icon, which opens
 * another instance of this activity. When launched with showRight, the icon's drawable follows the
 * unread count. Load errors swap the WebView for an error view whose retry button reloads it.
 */
package com.zenlelix.rocket.module.ticket.ui

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.taptap.compat.account.base.display.AccountCookieUtils
import com.taptap.compat.account.base.extension.toHttpString
import com.zenlelix.rocket.base.util.invisible
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.bean.AppAuthInfo
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.widget.web.JSActions
import com.zenlelix.rocket.commonlibrary.widget.web.WebPageActivity
import com.zenlelix.rocket.module.ticket.R
import com.zenlelix.rocket.module.ticket.TicketService
import com.zenlelix.rocket.module.ticket.userinfo.TickerUserInfo
import com.zenlelix.rocket.brirorex.BriroRex
import org.json.JSONObject

class TicketWebPageActivity: WebPageActivity() {

  /**
   * Target of the right icon, set by ToggleProgressTask; empty or null makes onRightIconClick a
   * no-op.
   */
  private var pageUrl: String? = null

  /**
   * JS function name from a LOGIN action, consumed once by reloadPage.
   */
  private var callbackName: String? = null

  /**
   * Runs from initPage and again after every ticket refresh, so the observer is removed first to
   * keep exactly one registration.
   */
  private fun observeTicketState() {
    val b = intent.getBundleExtra("data")
    if (b != null && b.getBoolean("showRight")) {
      TicketService.instance.unreadCount.removeObserver(rightIconObserver)
      TicketService.instance.unreadCount.observe(this, rightIconObserver)
    }
  }

  override fun initPage() {
    super.initPage()
    observeTicketState()
  }

  override fun findWebView(): WebView? = findViewById(R.id.webPageWebView)

  override fun reloadPage() {
    val webView = findWebView() ?: return
    syncCookies(webView.url)
    webView.post {
      // A pending JS login callback is answered instead of reloading the page
      if (callbackName.isNullOrEmpty().not()){
        webView.loadUrl("javascript:${callbackName}('')")
        callbackName = null
      }else{
        webView.reload()
      }
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.ticket_activity_webpage
  }

  override fun getProgressBar(): ProgressBar? = findViewById(R.id.progress)

  /**
   * Always true, for every URL this page is asked about.
   */
  override fun shouldOverrideUrl(webview: WebView?, url: String?): Boolean {
    return true
  }

  override fun onLoginUpdate(loginInfoDto: LoginInfoDto?) {
    if (loginInfoDto != null) {
      // The login's newUID goes in as the token field of TickerUserInfo.
      TicketService.instance.getUserInfo(TickerUserInfo(loginInfoDto.newUID, loginInfoDto.userInfo.tapId, loginInfoDto.userInfo.name))
    }
    applyLoading(false)
  }

  /**
   * Does nothing unless logged in. After refreshTickets completes it refreshes the unread count,
   * reloads or answers the pending callback, and re-attaches the unread observer.
   */
  private fun applyLoading(isRefresh: Boolean) {
    val accountRouter = UserRouter.getUserDataInterface()
    if (accountRouter == null || !accountRouter!!.isLoggedIn()) {
      return
    }
    TicketService.instance.refreshTickets(isRefresh, false) {
      TicketService.instance.refreshUnreadCount()
      reloadPage()
      observeTicketState()
    }
  }

  override fun getTitleText(): String = ""

  override fun getScreenUrl(): String = "/FAQ"

  override fun syncCookies(url: String?) {
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    // Cookies are written only inside the removal callback, so the old cookies cannot overwrite
    // them. runPendingLoad runs even when url is null.
    cookieManager.removeAllCookies {
      if (url != null) {
        cookieManager.setCookie(url, "X-UA=" + Uri.encode(AccountCookieUtils.getUserAgent(this@TicketWebPageActivity).toHttpString()))
        val authorization = AccountCookieUtils.getAuthorization(url, "GET")
        if (authorization != null) cookieManager.setCookie(url, "Authorization=" + Uri.encode(authorization))
        UserRouter.getUserDataInterface()?.getLoginInfo()?.token?.let {
          cookieManager.setCookie(url, "token=" + Uri.encode(it))
        }
        TicketService.instance.getToken()?.let {
          cookieManager.setCookie(url, "ticket-token=" + Uri.encode(it))
        }
        cookieManager.setCookie(url, "deviceModel=" + Uri.encode("${Build.MANUFACTURER} ${Build.MODEL}"))
        cookieManager.flush()
      }
      runPendingLoad()
    }
  }

  override fun buildAuthInfo(): AppAuthInfo {
    val accountInfo = UserRouter.getUserDataInterface()?.getLoginInfo()?.token
    // Despite its name, uid holds the ticket service token; the account uid is the third argument.
    val uid = TicketService.instance.getToken()
    val accountId = UserRouter.getUserDataInterface()?.getLoginInfo()?.uid?.toString()
    val tapId = UserRouter.getUserDataInterface()?.getLoginInfo()?.userInfo?.tapId?.toString()

    return AppAuthInfo(accountInfo, uid, accountId, tapId)
  }

  override fun handleJsAction(type: JSActions?, value: String?): String? {
    when (type) {
        JSActions.REPORT -> {
        // Malformed JSON is swallowed; the action returns null either way.
        runCatching {
          JSONObject(value.toString()).apply {
            if ("booster_log" == optString("type")) {
              reportBoosterLog(optString("objectId"))
            }
          }
        }
        return null
      }
      JSActions.TOGGLE_PROGRESS_BTN -> {
        runCatching {
          val json = JSONObject(value.toString())
          // Posted so that the right icon is changed from the WebView's thread.
          findWebView()?.post(ToggleProgressTask(json, this, value))
        }
        return null
      }
      JSActions.LOGIN -> {
        // Null when value isn't JSON. A missing "callback" gives "", which reloadPage treats as no
        // callback and reloads instead.
        callbackName = runCatching { JSONObject(value.toString()).optString("callback") }.getOrNull()
        val accountRouter = UserRouter.getUserDataInterface()
        // Not logged in: the account is bound and callbackName is kept for the next reloadPage.
        if (accountRouter == null || !accountRouter!!.isLoggedIn()) {
          UserRouter.getUserDataInterface()?.bindAccount(this)
          return null
        }
        applyLoading(true)
        return null
      }
      else -> return super.handleJsAction(type, value)
    }
  }

  override fun onResume() {
    super.onResume()
    TicketService.instance.refreshUnreadCount()
  }

  override fun onRightIconClick(it: View) {
    super.onRightIconClick(it)
    if (pageUrl.isNullOrEmpty()) {
      return
    }
    val accountRouter = UserRouter.getUserDataInterface()
    if (accountRouter == null || !accountRouter!!.isLoggedIn()) {
      UserRouter.getUserDataInterface()?.bindAccount(this@TicketWebPageActivity)
      return
    }

    // Opened with showRight false, so the nested page doesn't observe the unread count.
    launch(this, pageUrl!!, false)
  }

  override fun onStop() {
    super.onStop()
    TicketService.instance.refreshUnreadCount()
  }

  private fun reportBoosterLog(objectId: String) {
    BriroRex.getOnlineLog(OnlineLogUploader(objectId))
  }

  /**
   * The retry listener is reattached on each error and holds the current error view and WebView.
   */
  override fun onPageError(webview: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
    webview?.invisible()
    val errorContainer = findViewById<View>(R.id.error_container)
    errorContainer?.visible()

    findViewById<View>(R.id.myGame_btn_error_retry)?.setOnClickListener(
      RetryClickListener(
        errorContainer,
        webview
      )
    )
  }

  /**
   * A count above zero shows the dotted icon; zero or below shows the plain one.
   */
  private val rightIconObserver = Observer<Long> {
    if (it > 0) {
      setRightIcon(R.drawable.ic_gb_progress_dot)
    } else {
      setRightIcon(R.drawable.ic_gb_progress)
    }
  }

  private class ToggleProgressTask(private val json: JSONObject, private val activity: TicketWebPageActivity, value: String?): Runnable {
    override fun run() {
      activity.pageUrl = json.optString("url")
      // Key spelled "visiable" as the page sends it. For example, {"visiable":true,"url":""} still
      // hides the icon because pageUrl is empty.
      if (json.optBoolean("visiable", false) && !activity.pageUrl.isNullOrEmpty()) {
        activity.setRightIconVisibility(View.VISIBLE)
      } else {
        activity.setRightIconVisibility(View.GONE)
      }
    }
  }

  companion object {

    /**
     * Everything is packed into the "data" bundle that observeTicketState reads. If
     * scanForActivity finds no activity, nothing starts.
     */
    fun launch(
      context: Context,
      url: String,
      showRight: Boolean = true,
      exitAnimationResIn: Int = R.anim.delay_out,
      exitAnimationResOut: Int = R.anim.right_out
    ) {
      val intent = Intent(context, TicketWebPageActivity::class.java).apply {
        val b = Bundle()
        b.putString("url", url)
        b.putBoolean("showRight", showRight)
        b.putInt("exitAnimationResIn", exitAnimationResIn)
        b.putInt("exitAnimationResOut", exitAnimationResOut)
        putExtra("data", b)
      }
      context.scanForActivity()?.startActivityWithPath(intent)
    }
  }
}
