/*
 * Retry tap handler for the web error view. Throttled fast clicks do nothing; otherwise it hides
 * the error view, shows the WebView and reloads it.
 */
package com.zenlelix.rocket.module.ticket.ui

import android.view.View
import android.webkit.WebView
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible

internal class RetryClickListener(private val errorView: View?, private val webView: WebView?): View.OnClickListener {
  override fun onClick(view: View?) {
    if (ClickThrottle.isFastClick()) {
      return
    }
    errorView?.gone()
    webView?.visible()
    webView?.reload()
  }
}
