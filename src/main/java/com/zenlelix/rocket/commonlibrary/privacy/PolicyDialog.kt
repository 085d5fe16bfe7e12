/*
 * Builds the privacy consent dialog, whose body text embeds tappable privacy-policy and
 * user-agreement links. The Builder inflates the layout and styles the title when it is
 * constructed, and collects click listeners and the update-mode flag through chained setters.
 * build() then wires the buttons, formats the body, marks each link text as a ClickableSpan and
 * applies the window settings. build() always returns the single dialog created in the
 * constructor, and the confirm and cancel listeners are read only when it runs.
 */
package com.zenlelix.rocket.commonlibrary.privacy

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.booster.LinkHandler
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper

/**
 * Adds no behaviour of its own; all content and wiring come from Builder.
 */
class PolicyDialog(context: Context, theme: Int): Dialog(context, theme) {

    class Builder(context: Context) {

        private val dialog: PolicyDialog
        private val layout: View
        /**
         * Confirm and cancel are attached to the buttons when build() runs, while the privacy and
         * user agreement listeners are read by the spans at tap time.
         */
        private var confirmListener: View.OnClickListener? = null
        private var cancelListener: View.OnClickListener? = null
        private var privacyListener: View.OnClickListener? = null
        private var userAgreementListener: View.OnClickListener? = null
        private var updateMode: Boolean = false

        /**
         * The layout is inflated without a parent and added as content here; build() later sets it
         * again as the content view through setupWindow.
         */
        init {
            dialog = PolicyDialog(context, R.style.PolicyDialog)
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layout = inflater.inflate(R.layout.policy_dialog, null)
            layout.findViewById<TextView>(R.id.title).run {
                val titleBuilder = SpannableStringBuilder()
                // The whole title string is appended as one span, with LinkHandler as the span
                // object.
                titleBuilder.append(context.getString(R.string.alertPrivacyTitle), LinkHandler(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = titleBuilder
            }
            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        }

        fun setCancelListener(cancelListener: View.OnClickListener): Builder {
            this.cancelListener = cancelListener
            return this
        }

        fun setConfirmListener(confirmListener: View.OnClickListener): Builder {
            this.confirmListener = confirmListener
            return this
        }

        fun setPrivacyListener(privacyListener: View.OnClickListener): Builder {
            this.privacyListener = privacyListener
            return this
        }

        fun setUserAgreementListener(userTermListener: View.OnClickListener): Builder {
            this.userAgreementListener = userTermListener
            return this
        }

        /**
         * Runs last in build(); callers can still change cancelability on the returned dialog.
         */
        private fun setupWindow() {
            dialog.setContentView(layout)
            //默认返回键关闭弹窗
            dialog.setCancelable(true)
            //默认点击外部不关闭
            dialog.setCanceledOnTouchOutside(false)
        }

        /**
         * Selects the update wording of the body instead of the first-time wording; both take the
         * two link texts as format arguments.
         */
        fun setUpdateMode(updateMode: Boolean): Builder {
            this.updateMode = updateMode
            return this
        }

        fun build(): PolicyDialog {
            // set a message content text and set font color different
            layout.findViewById<View>(R.id.confirm).setOnClickListener(confirmListener)
            layout.findViewById<View>(R.id.cancel).setOnClickListener(cancelListener)
            // The link texts are formatted first so that the exact strings inserted into the body
            // can be searched for afterwards.
            val finalPrivacyPolicy = StringResHelper.getFormattedString(R.string.privacyPolicy)
            val finalUserAgreement = StringResHelper.getFormattedString(R.string.userAgreement)
            val content = StringResHelper.getFormattedString(if (updateMode) R.string.tap_booster_alertPrivacyContent_by_update else R.string.alertPrivacyContent, finalPrivacyPolicy, finalUserAgreement)
            val msp = SpannableString(content)
            // Any failure while adding spans is swallowed, and the body is still shown with
            // whatever spans were already set.
            try {
                val linkColor = ContextCompat.getColor(BaseApplication.instance, R.color.GB_Primary_TapBlue)
                // Matching ignores case and takes the first occurrence. For example, the body
                // "Read Privacy Policy and Terms" with the link "Privacy Policy" gives index 5 and
                // a span from 5 up to 19. A link missing from the body gets no span.
                val privacyIndex = content.indexOf(finalPrivacyPolicy, 0, true)
                if (privacyIndex >= 0) {
                    msp.setSpan(object: ClickableSpan() {
                        override fun onClick(v: View) {
                            privacyListener?.onClick(v)
                        }

                        // Keeps the link color but removes the underline that ClickableSpan draws
                        // by default.
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = linkColor
                            ds.isUnderlineText = false
                        }
                    }, privacyIndex, privacyIndex + finalPrivacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val userTermIndex = content.indexOf(finalUserAgreement, 0, true)
                if (userTermIndex >= 0) {
                    msp.setSpan(object: ClickableSpan() {
                        override fun onClick(v: View) {
                            userAgreementListener?.onClick(v)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = linkColor
                            ds.isUnderlineText = false
                        }
                    }, userTermIndex, userTermIndex + finalUserAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (e: Exception) {}
            layout.findViewById<TextView>(R.id.welcomeContent).let {
                it.text = msp
                // The transparent highlight hides the press color. LinkMovementMethod is what lets
                // ClickableSpan receive taps.
                it.highlightColor = Color.TRANSPARENT
                it.movementMethod = LinkMovementMethod.getInstance()
            }
            setupWindow()
            return dialog
        }
    }

}
