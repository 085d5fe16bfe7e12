/*
 * Shows a web page inside the app in a WebView, using the title and URL passed in the intent's
 * "data" bundle. setupWebView installs the clients and a JavaScript bridge. loadPage then stores
 * the real load in pendingLoad, and syncCookies runs it only after the cookie store has been
 * cleared and refilled. Page scripts reach native code through JsBridge, which answers only while
 * the current page's host matches the launch URL's host; handleJsAction then dispatches each
 * action. Login changes, back presses, file picks and load progress all feed back into the same
 * WebView and toolbar.
 */
package com.zenlelix.rocket.commonlibrary.widget.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.brirorex.analytics.tracking.EventBuilder
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.taptap.compat.account.base.bean.XuaInfo
import com.taptap.compat.account.base.display.AccountCookieUtils
import com.taptap.compat.account.base.display.DisplayInfo
import com.taptap.compat.account.base.extension.toHttpString
import com.taptap.compat.account.base.extension.versionCode
import com.taptap.compat.account.base.session.AccountSession
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.invisible
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.bean.AppAuthInfo
import com.zenlelix.rocket.commonlibrary.bean.AppBaseInfo
import com.zenlelix.rocket.commonlibrary.bean.RouteInfo
import com.zenlelix.rocket.commonlibrary.bean.ShareParams
import com.zenlelix.rocket.commonlibrary.bean.BriroRexClientParams
import com.zenlelix.rocket.commonlibrary.bean.share.ShareExtra
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.booster.ChannelUtils
import com.zenlelix.rocket.commonlibrary.booster.QqHelper
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.commonlibrary.permission.PermissionHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.config.ImageCachePaths
import com.zenlelix.rocket.commonlibrary.config.UrlConfig
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.network.GsonProvider
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.commonlibrary.router.ShareListener
import com.zenlelix.rocket.commonlibrary.router.BoostActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.link.openUrl
import com.zenlelix.rocket.tap.common.R
import com.zenlelix.rocket.brirorex.BriroRex
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity registers itself as a LoginListener in initViews and unregisters in onDestroy, so
 * each login change reloads the page while the activity is alive.
 */
open class WebPageActivity : CommonBaseActivity(), LoginListener {
  /**
   * Set by onShowFileChooser and answered in onActivityResult for request code 100, or by the
   * permission callback; an empty array means no file was picked.
   */
  private var fileCallback: ValueCallback<Array<Uri>>? = null
  /**
   * The title from the intent; when it is null, onReceivedTitle shows the page's own document
   * title instead.
   */
  private var pageTitle: String? = null
  /**
   * The launch URL; its host is the only host isTrustedPage accepts.
   */
  private var pageUrl: String? = null
  private var closeButton: ImageView? = null
  private var refreshButton: ImageView? = null
  /**
   * Written on the UI thread but read by JsBridge, which WebView invokes on its own background
   * thread, so the field is volatile to make the latest value visible there.
   */
  @Volatile private var currentPageUrl: String? = null
  /**
   * Holds the load queued by loadPage until the cookie callback fires; onDestroy clears it so a
   * late callback has nothing to run.
   */
  private var pendingLoad: (() -> Unit)? = null

  private fun isTrustedPage(url: String?): Boolean {
    val host = Uri.parse(url ?: return false).host ?: return false
    return host == Uri.parse(pageUrl ?: return false).host
  }

  /**
   * The closure is taken and cleared before it is invoked, so each queued load runs at most once
   * even if this is called again.
   */
  protected fun runPendingLoad() {
    val load = pendingLoad
    pendingLoad = null
    load?.invoke()
  }

  /**
   * A single shared instance, so onDestroy can remove the delayed hide that updateProgress posts.
   */
  private val hideProgressRunnable = Runnable {
    getProgressBar()?.gone()
  }

  // Exposed to page scripts as window.urlResource
  inner class JsBridge {
    @JavascriptInterface
    fun BriroRexAPI(action: String?, params: String?): String? {
      // An empty action, or a page whose host differs from the launch host, gets null without any
      // work being done.
      if (TextUtils.isEmpty(action) || !isTrustedPage(currentPageUrl)) {
        return null
      }
      // An action string that matches no JSActions entry passes null, which handleJsAction answers
      // with null.
      return handleJsAction(JSActions.values().find { it.action == action }, params)
    }
  }

  /**
   * The FAQ URL maps to a fixed path; any other URL is appended to the inner-page path, and a null
   * pageUrl is appended as the text "null".
   */
  override fun getScreenUrl(): String {
    return if (pageUrl == UrlConfig.faqUrl) {
      PagePaths.faqPath
    } else {
      PagePaths.webInnerPath + pageUrl
    }
  }

  override fun getTitleText(): String {
    return ""
  }

  override fun getLayoutId(): Int {
    return R.layout.user_activity_webpage
  }

  /**
   * Any null result intent answers the file callback with an empty array, whatever the request
   * code. Only code 100 is examined further. The returns inside the inline runCatching leave the
   * whole method, and any exception is swallowed.
   */
  override fun onActivityResult(p0: Int, p1: Int, p2: Intent?) {
    super.onActivityResult(p0, p1, p2)
    runCatching {
      val cb = fileCallback
      if (p2 == null) {
        cb?.onReceiveValue(arrayOf())
        return
      }
      when (p0) {
        100 -> {
          val data = p2.data
          if (data == null) {
            cb?.onReceiveValue(arrayOf())
            return
          }
          // File URIs are passed on unchanged, content URIs are turned into a file URI through
          // their DATA column, and every other scheme yields an empty array.
          when (data.scheme) {
            "file" -> cb?.onReceiveValue(arrayOf(data))

            "content" -> {
              val cursor = contentResolver.query(data, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
              if (cursor == null) {
                cb?.onReceiveValue(arrayOf())
                return
              }

              // The success path closes the cursor before returning. In every other case (no row,
              // a null path, or an exception while reading) control falls through to the close and
              // an empty answer below.
              runCatching {
                if (cursor.moveToFirst()) {
                  val path = cursor.getString(0)
                  if (path != null) {
                    cursor.close()
                    cb?.onReceiveValue(arrayOf(Uri.fromFile(File(path))))
                    return
                  }
                }
              }
              cursor.close()
              cb?.onReceiveValue(arrayOf())
            }
            else -> cb?.onReceiveValue(arrayOf())
          }
        }
        else -> Unit
      }
    }
  }

  /**
   * Steps back through the page history first and only leaves the activity when there is no
   * history.
   */
  override fun onBackPressed() {
    if (findWebView()?.canGoBack() == true) {
      findWebView()?.goBack()
    } else {
      exitWithAnimation()
    }
  }

  /**
   * The transition has to be overridden right after the finishing call. Without a bundle both
   * resources are 0, which means no animation.
   */
  private fun exitWithAnimation() {
    val data = intent.getBundleExtra("data")
    val enterAnim = data?.getInt("exitAnimationResIn") ?: 0
    val exitAnim = data?.getInt("exitAnimationResOut") ?: 0
    super.onBackPressed()
    overridePendingTransition(enterAnim, exitAnim)
  }

  /**
   * The listener, the queued load and the delayed hide are all dropped before the WebView is
   * destroyed, so none of them touches it afterwards.
   */
  override fun onDestroy() {
    UserRouter.getUserDataInterface()?.removeLoginListener(this)
    pendingLoad = null
    findWebView()?.removeCallbacks(hideProgressRunnable)
    findWebView()?.destroy()
    super.onDestroy()
  }

  /**
   * Comes from the "clear" flag set by openWebPage; buildXuaHeader also uses it to choose how the
   * X-UA value is built.
   */
  override fun isStartSkipped(): Boolean {
    return intent?.getBundleExtra("data")?.getBoolean("clear") ?: false
  }

  override fun initViews() {
    initPage()
    UserRouter.getUserDataInterface()?.addLoginListener(this)
  }

  /**
   * The close button is created after setupWebView, and updateCloseButton runs before
   * addRefreshButton. That first call therefore sees no refresh button and keeps the first title
   * margin it sets.
   */
  open fun initPage() {
    val data = intent.getBundleExtra("data")
    val title = data?.getString("title")
    pageTitle = title
    setTitleDelayed(title)
    val url = data?.getString("url")
    pageUrl = url
    setupWebView(url)
    closeButton = addLeftIcon(R.drawable.ic_gb_close, SizeUtils.dp2px(53f))
    closeButton?.setOnClickListener {
      if (ClickThrottle.isFastClick()) {
        return@setOnClickListener
      }
      exitWithAnimation()
    }
    updateCloseButton()
    addRefreshButton()
    sendPageView()
  }

  /**
   * The bridge script is injected both when a page starts and when it finishes, so
   * window.BriroRexAPI is defined early and again once the document has loaded.
   */
  open fun createWebViewClient(): WebViewClient {
    return object : WebViewClient() {
      override fun onPageFinished(p0: WebView?, p1: String?) {
        super.onPageFinished(p0, p1)
        injectJsBridge(p0)
      }

      override fun onPageStarted(p0: WebView?, p1: String?, p2: Bitmap?) {
        // Recorded before anything else, so bridge calls from the new page are checked against its
        // host.
        currentPageUrl = p1
        super.onPageStarted(p0, p1, p2)
        injectJsBridge(p0)
      }

      override fun onReceivedError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceError?) {
        super.onReceivedError(p0, p1, p2)
        onPageError(p0, p1, p2)
      }

      /**
       * Both overloads route to shouldOverrideUrl; its default of false lets the WebView load the
       * URL itself.
       */
      override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val u = request?.url?.toString()
        return shouldOverrideUrl(view, u)
      }

      override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return shouldOverrideUrl(view, url)
      }
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun setupWebView(url: String?) {
    findWebView()?.apply {
      webViewClient = createWebViewClient()
      webChromeClient = createWebChromeClient()
      // Sets a fully transparent background, so the layout behind the WebView shows through until
      // the page paints.
      setBackgroundColor(0)
      setLayerType(View.LAYER_TYPE_HARDWARE, null)
      settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
      }
      // Registered before the first load, so the object already exists when the first page runs
      // the injected script.
      addJavascriptInterface(JsBridge(), "urlResource")
    }
    loadPage(url)
  }

  /**
   * Only builds the load; nothing is fetched until syncCookies finishes and calls runPendingLoad.
   */
  private fun loadPage(url: String?) {
    pendingLoad = {
      currentPageUrl = url
      if (url == UrlConfig.reviewUrl || url == UrlConfig.appStoreUrl) {
        val headers = mutableMapOf<String, String>()
        headers["X-Tap-Device-Theme"] = "Night"
        headers["X-UA"] = buildXuaHeader()
        findWebView()?.loadUrl(url, headers)
      } else {
        val target = stringifyUrl(url)
        findWebView()?.loadUrl(target)
      }
    }
    syncCookies(url)
  }

  // A null url becomes the text "null"
  private fun stringifyUrl(url: String?): String {
    return url.toString()
  }

  /**
   * removeAllCookies completes asynchronously, so the new cookies are set only inside its
   * callback, where the clearing can no longer remove them. A null url skips the cookies but still
   * runs the queued load.
   */
  open fun syncCookies(url: String?) {
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    cookieManager.removeAllCookies(object : ValueCallback<Boolean> {
      override fun onReceiveValue(p0: Boolean?) {
        val target = url ?: return runPendingLoad()
        // Values are URI-encoded so characters such as ';' or ',' cannot split the cookie.
        cookieManager.setCookie(target, "X-UA=${Uri.encode(buildXuaHeader())}")
        cookieManager.setCookie(target, "X-Tap-Device-Theme=Night")
        AccountCookieUtils.getAuthorization(target, "GET")?.let { auth ->
          cookieManager.setCookie(target, "Authorization=${Uri.encode(auth)}")
        }
        UserRouter.getUserDataInterface()?.getLoginInfo()?.token?.let { token ->
          cookieManager.setCookie(target, "token=${Uri.encode(token)}")
        }
        // Flushes the cookies to storage before the queued load runs.
        cookieManager.flush()
        runPendingLoad()
      }
    })
  }

  /**
   * When the clear flag is set, the header is built from the build config's package name, the app
   * version code, the language tag and the channel. Otherwise the account library's user-agent
   * info is used. Either way it is serialized with toHttpString.
   */
  private fun buildXuaHeader(): String {
    val info = if (isStartSkipped()) {
      val app = AppActions.getBuildConfig()
      XuaInfo(
          packageName = AccountCookieUtils.encodeHeader(app?.pn),
          versionCode = versionCode(this).toString(),
          language = AccountCookieUtils.encodeHeader(LanguageManager.getTaiwanLanguageTag()),
          channel = AccountCookieUtils.encodeHeader(ChannelUtils.getChannel(this))
      )
    } else {
      AccountCookieUtils.getUserAgent(this)
    }
    return info.toHttpString()
  }

  override fun onLoginUpdate(userService: LoginInfoDto?) {
    // Posting runs the reload on the WebView's UI thread, which WebView calls require.
    findWebView()?.post { reloadPage() }
  }

  /**
   * A trusted current URL goes back through loadPage, so the cookies are rebuilt with the new
   * token. Any other page is simply reloaded with the cookies it already has.
   */
  open fun reloadPage() {
    findWebView()?.apply {
      if (!url.isNullOrEmpty() && isTrustedPage(url)) {
        loadPage(url)
      } else {
        reload()
      }
    }
  }

  open fun createWebChromeClient(): WebChromeClient {
    return object : WebChromeClient() {
      override fun onProgressChanged(view: WebView?, newProgress: Int) {
        updateProgress(view, newProgress)
        super.onProgressChanged(view, newProgress)
      }

      override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // An explicit title from the intent always wins over the document title.
        if (pageTitle == null) {
          setTitleDelayed(title)
        }
      }

      /**
       * Returning true means the activity now owns the callback and must answer it, which
       * onActivityResult or the permission callback does.
       */
      override fun onShowFileChooser(
          webView: WebView?,
          uploadMsg: ValueCallback<Array<Uri>>?,
          fileChooserParams: FileChooserParams?
      ): Boolean {
        fileCallback = uploadMsg
        return requestFilePick()
      }
    }
  }

  open fun onPageError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceError?) {
  }

  /**
   * One permission callback answers the chooser with an empty array. The other opens the gallery
   * picker with request code 100, which is the code onActivityResult handles.
   */
  private fun requestFilePick(): Boolean {
    PermissionHelper.requestPermission(
        "STORAGE",
        {
          runCatching {
            fileCallback?.onReceiveValue(arrayOf())
          }
        },
        {
          Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).also { intent ->
            startActivityForResult(intent, 100)
          }
        }
    )
    return true
  }

  /**
   * Posted to the WebView's queue so the title is applied after initialisation; a null title
   * leaves the current text untouched.
   */
  private fun setTitleDelayed(title: String?) {
    findWebView()?.post {
      if (title != null) {
        setTitleText(title)
      }
    }
  }

  /**
   * Hook for subclasses to take over navigation; returning true stops the WebView from loading the
   * URL.
   */
  open fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
    return false
  }

  // Defines window.BriroRexAPI on the page plus one shortcut per action
  protected fun injectJsBridge(view: WebView?) {
    view?.loadUrl(
        "javascript:" +
                "window.BriroRexAPI = function(action, params) {" +
                "return window.urlResource.BriroRexAPI(action, params);" +
                "}"
    )
    // Adds one shortcut per action: window.BriroRexAPI.<action>(p) becomes
    // window.BriroRexAPI('<action>', p).
    JSActions.values().forEach { action ->
      view?.loadUrl(
          "javascript:window.BriroRexAPI.${action.action} = function(param){return window.BriroRexAPI('${action.action}', param)}"
      )
    }
  }

  /**
   * While loading, the bar is shown above the page and never drops below 10 (progress 5 shows as
   * 10, 60 as 60). At 100 it is hidden after 200 ms and the close button is refreshed, because the
   * page history may have grown.
   */
  private fun updateProgress(webView: WebView?, progress: Int) {
    val bar = getProgressBar() ?: return
    if (webView == null) {
      return
    }
    if (progress == 100) {
      bar.progress = 100
      webView.postDelayed(hideProgressRunnable, 200)
      updateCloseButton()
    } else if (bar.visibility != View.VISIBLE) {
      bar.visibility = View.VISIBLE
      bar.bringToFront()
    }
    bar.progress = if (progress < 10) 10 else progress
  }

  /**
   * The refresh button exists only when debug mode is open on a test device; everywhere else
   * refreshButton stays null.
   */
  private fun addRefreshButton() {
    if (SystemUtils.isDebugOpen() && SystemUtils.isTestDevice()) {
      refreshButton = addLeftIcon(R.drawable.ic_gb_refresh, SizeUtils.dp2px(53f))
      refreshButton?.setOnClickListener {
        if (ClickThrottle.isFastClick()) {
          return@setOnClickListener
        }
        reloadPage()
      }
    }
  }

  /**
   * With history, the close button is shown beside a back arrow and the title margin is 92 dp, or
   * 124 dp with the refresh button. Without history, the back icon becomes the close icon and the
   * margin is 50 dp, or 92 dp with the refresh button.
   */
  private fun updateCloseButton() {
    if (findWebView()?.canGoBack() == true) {
      closeButton?.visible()
      setBackIcon(R.drawable.ic_gb_arrow_left)
      setTitleMargin(SizeUtils.dp2px(92f))
      // When there is no refresh button, the method stops here and the first margin is kept.
      val params = refreshButton?.layoutParams as? FrameLayout.LayoutParams ?: return
      refreshButton?.apply {
        params.marginStart = SizeUtils.dp2px(85f)
        layoutParams = params
      }
      setTitleMargin(SizeUtils.dp2px(124f))
    } else {
      closeButton?.invisible()
      setBackIcon(R.drawable.ic_gb_close)
      setTitleMargin(SizeUtils.dp2px(50f))
      val params = refreshButton?.layoutParams as? FrameLayout.LayoutParams ?: return
      refreshButton?.apply {
        params.marginStart = SizeUtils.dp2px(53f)
        layoutParams = params
      }
      setTitleMargin(SizeUtils.dp2px(92f))
    }
  }

  open fun getProgressBar(): ProgressBar? {
    return findViewById(R.id.progress)
  }

  open fun findWebView(): WebView? {
    return findViewById(R.id.webPageWebView)
  }

  /**
   * Runs on the bridge's background thread and returns its string straight to the calling script;
   * null means no result. Actions that also invoke a named script callback post that call to the
   * WebView's UI thread.
   */
  open fun handleJsAction(action: JSActions?, value: String?): String? {
    val webView = findWebView() ?: return null
    val act = action ?: return null
    when (act) {
      JSActions.OPEN_BROWSER -> {
        webView.post {
          value?.let {
            openUrl(webView.context, it)
          }
        }
      }
      JSActions.GET_AUTHORIZATION -> {
        runCatching {
          // A null value becomes the text "null", which JSONObject rejects; runCatching swallows
          // that, and the method returns null.
          val json = JSONObject(value.toString())
          // Only the app's own page's host is signed for.
          val targetUrl = json.optString("url").takeIf { it.isNotEmpty() && isTrustedPage(it) }
          var auth: String? = null
          if (targetUrl != null) {
            auth = AccountCookieUtils.getAuthorization(targetUrl, "GET") ?: return@runCatching auth
            val callback = json.optString("callback")
            webView.post {
              webView.loadUrl("javascript:$callback('$auth')")
            }
          }
          return@handleJsAction auth
        }
      }
      JSActions.OPEN_QQ_GROUP_ACTION -> {
        runCatching {
          val json = JSONObject(value.toString())
          QqHelper.openQqChat(
              webView.context,
              json.optString("qq"),
              json.optString("url"),
              getString(R.string.toastQQCopySuccess)
          )
        }
      }
      JSActions.GET_EXTRA_INFO -> {
        runCatching {
          val json = JSONObject(value.toString())
          // Uses the first node marked as booster; with none, every field falls back to an empty
          // string or false.
          val selected = BriroRex.getNodeList()?.find { it.isBooster }
          val name = selected?.name ?: ""
          val title = selected?.title ?: ""
          val area = selected?.area ?: ""
          val country = selected?.country ?: ""
          val city = selected?.city ?: ""
          val optional = selected?.optional ?: false
          val routeInfo = RouteInfo(name, title, area, country, city, optional)
          // The same JSON is returned directly and also passed to the script callback.
          val stringSystemInfo = GsonUtils.toJson(BriroRexClientParams(routeInfo, SystemUtils.getNetworkType(), AppActions.getLocation()))
          val callback = json.optString("callback")
          webView.post {
            webView.loadUrl("javascript:$callback('$stringSystemInfo')")
          }
          return@handleJsAction stringSystemInfo
        }
      }
      JSActions.OPEN_SHARE_WINDOW -> {
        runCatching {
          val json = JSONObject(value.toString())
          val shareInfo = json.optString("shareInfo")
          val callback = json.optString("callback")
          val params = GsonProvider.getGson().fromJson(shareInfo, ShareParams::class.java)
          EventBuilder().apply {
            setPath(getScreenUrl())
            setAction("OtherClick")
            setType("ShareClick")
            setIdentify(params.identify)
            trackClick()
          }
          LogUtils.d("jsCallNative OPEN_SHARE_WINDOW: $shareInfo")
          GlobalScope.launch(Dispatchers.IO) {
            // The base64 text after the last comma is decoded, so a data-URI prefix such as
            // "data:image/png;base64," is dropped. The image is saved as a PNG named by the
            // bitmap's hash code before the share screen opens on the main thread.
            val bitmap = ImageUtils.bytes2Bitmap(EncodeUtils.base64Decode(params?.base64Image?.split(",")?.last()))
            val imagePath = "${ImageCachePaths.shareImageDir}${bitmap.hashCode()}"
            ImageUtils.save(bitmap, imagePath, Bitmap.CompressFormat.PNG)
            // Reports the share outcome to the script callback: "onShareFailed" on failure and an
            // empty string on cancel.
            val emitShare = { result: String ->
              webView.post {
                webView.loadUrl("javascript:$callback('$result')")
              }
            }
            this.launch(Dispatchers.Main) {
              BoostActions.openShareActivity(
                  this@WebPageActivity,
                  params?.title,
                  params?.description,
                  params?.url,
                  params?.imageUrl,
                  imagePath,
                  ShareExtra(params?.identify),
                  object : ShareListener {
                    override fun onShareSuccess() {
                    }

                    override fun onShareFailure() {
                      emitShare("onShareFailed")
                    }

                    override fun onShareCancel() {
                      emitShare("")
                    }
                  }
              )
            }
          }
        }
      }
      JSActions.GET_BASE_INFO -> {
        runCatching {
          val baseInfo = AppBaseInfo(
              Build.MANUFACTURER,
              Build.MODEL,
              LanguageManager.getSimplifiedLanguageTag(),
              LanguageManager.getTaiwanLanguageTag(),
              AppPreferences.instance.storage?.versionName,
              AppPreferences.instance.storage?.versionCode?.toString(),
              "Android",
              ChannelUtils.getChannel(this),
              DisplayInfo.screenResolution(this),
              "Android ${Build.VERSION.RELEASE}",
              AccountSession.getInstance().getAccountInfo()?.userId(),
              DeviceUtils.getAndroidID(),
              AccountSession.getInstance().getAccountInfo()?.visitorId()
          )
          // A serialization failure returns an empty string rather than null.
          val infoStr = try {
            GsonUtils.toJson(baseInfo)
          } catch (e: Exception) {
            ""
          }
          return@handleJsAction infoStr
        }
      }
      JSActions.GET_AUTH_INFO -> {
        runCatching {
          return@handleJsAction try {
            GsonUtils.toJson(buildAuthInfo())
          } catch (e: Exception) {
            ""
          }
        }
      }
      JSActions.ACTION_LIST -> {
        // Returns a JSON array with the action name of every JSActions entry.
        return JSONArray().apply {
          JSActions.values().map {
            put(it.action)
          }
        }.toString()
      }
      else -> {
      }
    }
    return null
  }

  /**
   * The second field is always null here; subclasses can override this to supply it.
   */
  open fun buildAuthInfo(): AppAuthInfo {
    return AppAuthInfo(
        UserRouter.getUserDataInterface()?.getLoginInfo()?.token,
        null,
        UserRouter.getUserDataInterface()?.getLoginInfo()?.uid?.toString(),
        UserRouter.getUserDataInterface()?.getLoginInfo()?.userInfo?.tapId?.toString()
    )
  }

  companion object {
    /**
     * The state picks the activity class ("landscape", "reverseLandscape", or the default). The
     * bundle's keys are the ones read back by initPage, exitWithAnimation and isStartSkipped.
     */
    fun openWebPage(
        context: Context,
        title: String?,
        url: String,
        state: String = "",
        exitAnimationResIn: Int = R.anim.delay_out,
        exitAnimationResOut: Int = R.anim.right_out,
        clear: Boolean = false
    ) {
      val intent = when (state) {
        "landscape" -> Intent(context, LandscapeWebPageActivity::class.java)
        "reverseLandscape" -> Intent(context, ReverseLandWebPageActivity::class.java)
        else -> Intent(context, WebPageActivity::class.java)
      }
      val data = Bundle().apply {
        putString("title", title)
        putString("url", url)
        putBoolean("clear", clear)
        putInt("exitAnimationResIn", exitAnimationResIn)
        putInt("exitAnimationResOut", exitAnimationResOut)
      }
      intent.putExtra("data", data)

      if (url == UrlConfig.faqUrl) {
        context.scanForActivity()?.startActivityWithPath(intent)
      } else {
        context.scanForActivity()?.startActivityWithPath(intent)
      }
    }
  }
}
