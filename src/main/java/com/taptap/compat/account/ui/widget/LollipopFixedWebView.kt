/*
 * WebView whose superclass receives the context only after it passes through wrapContext. The
 * @JvmOverloads constructor lets it be created from code or inflated from layout XML.
 */
package com.taptap.compat.account.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 在 Android 5.x 上用新的 Configuration 创建的 Context 来构造 WebView
 */
class LollipopFixedWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WebView(wrapContext(context), attrs, defStyleAttr) {

    companion object {
        fun wrapContext(context: Context): Context=
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                context.createConfigurationContext(Configuration())
            }else{
                context
            }
    }
}
