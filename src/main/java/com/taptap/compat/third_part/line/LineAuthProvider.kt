/*
 * Builds a Line login button and forwards its lifecycle, results and taps to LineLoginManager, the
 * shared singleton configured with the client id in the constructor. setSocial stores the
 * configuration. getLoginView reads it to decide whether a button exists, and the click path reads
 * it to decide whether a dialog comes before the login. A tap passes through
 * LineLoginClickListener, which checks several gates and then calls bindActivity to start the
 * login on the Activity behind the context. isLoggingIn is what other providers poll to avoid
 * running two logins at once.
 */
package com.taptap.compat.third_part.line

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.bean.AlertDialogButton
import com.taptap.compat.account.base.bean.SocialConfig
import com.taptap.compat.account.base.extension.DimensionUtils
import com.taptap.compat.account.base.social.ActivityResultListener
import com.taptap.compat.account.base.ui.dialog.AlertDialogHelper
import com.taptap.compat.account.base.utils.ClickGuard
import com.taptap.compat.account.ui.login.LoginRedirector
import com.taptap.compat.third_part.line.widget.LoginItem

class LineAuthProvider constructor(clientId: String) : ActivityResultListener {

    /**
     * Stays null until setSocial is called; while it is null, no login view is produced.
     */
    private var social: SocialConfig? = null

    init {
        // Every instance configures the same singleton obtained through getInstance.
        LineLoginManager.getInstance().init(clientId)
    }

    override fun release() {
        // This releases the shared manager rather than state held by this provider.
        LineLoginManager.getInstance().release()
    }

    override fun setSocial(social: SocialConfig) {
        this.social = social
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun getLoginView(context: Context): View? {
        // Null comes back both when no configuration has been set and when it is disabled.
        return social?.let {
            if (it.isEnabled()) {
                val loginItem = LoginItem(context, DimensionUtils.isTablet(context))
                loginItem.setIcon(R.drawable.icon_v2_line)
                loginItem.setName("Line")
                loginItem.setOnClickListener(LineLoginClickListener(this, context))
                loginItem.setOnTouchListener(LinePressAlphaListener.instance)
                // dp44 on tablets, where only the icon shows, and dp106 on phones, which fits the
                // label; the same isTablet check as the LoginItem constructor keeps the two in
                // agreement.
                loginItem.layoutParams = LinearLayout.LayoutParams(
                    if (DimensionUtils.isTablet(context)) DimensionUtils.getDimensionPixelSize(context, R.dimen.dp44)
                    else DimensionUtils.getDimensionPixelSize(context, R.dimen.dp106),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                loginItem
            } else null
        }
    }

    override fun isLoggingIn(): Boolean {
        return LineLoginManager.getInstance().isLoggingIn()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LineLoginManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    // Dims the login item while it is pressed.
    private class LinePressAlphaListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.alpha = 0.5f
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.alpha = 1f
                }
            }
            // Not consuming the event lets the view's normal touch handling run, so the click
            // listener still receives the tap.
            return false
        }

        companion object {
            /**
             * A single stateless instance is reused for every item; it changes only the alpha of
             * the view passed in.
             */
            val instance: LinePressAlphaListener = LinePressAlphaListener()
        }
    }

    private class LineLoginClickListener(
        val provider: LineAuthProvider,
        val context: Context
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Rapid repeat taps, as judged by ClickGuard, end here before any login check.
            if (ClickGuard.isFastClick()) return

            if (LoginRedirector.canLogin(context)) {
                // Only one provider may run a login at a time.
                val alreadyActted = AccountSession.getInstance().getLoginProviders().value?.any { it.value.isLoggingIn() } ?: false
                if (!alreadyActted) {
                    val showDialogWhenLoginWithout3rdSDK =
                        provider.social?.getAlertDialog()
                    // A configured dialog delays the login until its callback runs; otherwise
                    // bindActivity runs at once.
                    if (showDialogWhenLoginWithout3rdSDK != null) {
                        AlertDialogHelper.show(
                            context,
                            showDialogWhenLoginWithout3rdSDK,
                            LineLoginClickListener.LineLoginDialogCallback(this)
                        )
                    } else {
                        provider.bindActivity(context)
                    }
                }
            }
        }

        private class LineLoginDialogCallback(
            val listener: LineLoginClickListener
        ) : Function1<AlertDialogButton, Unit> {
            /**
             * The pressed button is ignored; each invocation goes on to bindActivity.
             */
            override fun invoke(button: AlertDialogButton) {
                listener.provider.bindActivity(context = listener.context)
            }
        }
    }

    private fun bindActivity(context: Context) {
        // If scanForActivity finds no Activity, the login is skipped silently.
        val activity = DimensionUtils.scanForActivity(context)
        activity?.let { LineLoginManager.getInstance().login(it) }
    }
}
