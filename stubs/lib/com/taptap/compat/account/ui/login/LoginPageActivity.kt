// Stand-in for the TapTap account SDK's sign-in page (a sign-in service, not rebuilt here): a mail
// tab and a phone tab; each asks the account service for a code through the SDK's own view models
// and signs in with the code typed into its SecurityCodeView.
package com.taptap.compat.account.ui.login

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.LoginInfo
import com.taptap.compat.account.base.bean.RegisterResponse
import com.taptap.compat.account.ui.R
import com.taptap.compat.account.ui.captcha.CaptchaProvider
import com.taptap.compat.account.ui.login.common.LoginBaseViewModel
import com.taptap.compat.account.ui.login.common.LoginState
import com.taptap.compat.account.ui.login.mail.LoginByMailCaptchaProvider
import com.taptap.compat.account.ui.login.mail.LoginByMailViewModel
import com.taptap.compat.account.ui.login.phone.LoginByPhoneCaptchaProvider
import com.taptap.compat.account.ui.login.phone.LoginByPhoneViewModel
import com.taptap.compat.account.ui.widget.LEditText
import com.taptap.compat.account.ui.widget.SecurityCodeView
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

open class LoginPageActivity : AppCompatActivity() {
    companion object {
        const val KEY_METHOD = "com.taptap.compat.account.login_method"
        /** Told whether the page closed signed in; set by LoginDialog.show. */
        internal var pendingCallback: ((Boolean) -> Unit)? = null
    }

    private lateinit var input: LEditText
    private lateinit var codeView: SecurityCodeView
    private lateinit var errorView: TextView
    private lateinit var method: LoginMethod
    private var viewModel: LoginBaseViewModel? = null
    private var provider: CaptchaProvider<*>? = null
    private var signedIn = false

    /** The tab shown first when the intent names none. */
    open fun getDefaultMethod(): LoginMethod = LoginMethod.Phone

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val tabs = LinearLayout(this)
        tabs.addView(Button(this).apply { setText(R.string.account_login_by_mail); setOnClickListener { showTab(LoginMethod.Mail) } })
        tabs.addView(Button(this).apply { setText(R.string.account_login_by_phone); setOnClickListener { showTab(LoginMethod.Phone) } })
        tabs.addView(Button(this).apply { setText(R.string.account_login_close); setOnClickListener { finish() } })
        root.addView(tabs)
        input = LEditText(this)
        root.addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(Button(this).apply { setText(R.string.account_login_get_code); setOnClickListener { requestCode() } })
        codeView = SecurityCodeView(this)
        root.addView(codeView)
        errorView = TextView(this).apply { setTextColor(getColor(R.color.tap_error)) }
        root.addView(errorView)
        setContentView(root)
        codeView.setInputCompleteListener(object : SecurityCodeView.InputCompleteListener {
            override fun onComplete() = submit(codeView.editContent)
            override fun onClear(showSoftInput: Boolean) {}
        })
        showTab(intent.getStringExtra(KEY_METHOD)?.let { LoginMethod.valueOf(it) } ?: getDefaultMethod())
    }

    private fun showTab(tab: LoginMethod) {
        method = tab
        val provider = ViewModelProvider(this)
        if (tab == LoginMethod.Mail) {
            val vm = provider.get(LoginByMailViewModel::class.java)
            viewModel = vm
            this.provider = LoginByMailCaptchaProvider(vm)
            input.setHint(R.string.account_login_mail_hint)
            input.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        } else {
            val vm = provider.get(LoginByPhoneViewModel::class.java)
            viewModel = vm
            this.provider = LoginByPhoneCaptchaProvider(vm)
            input.setHint(R.string.account_login_phone_hint)
            input.inputType = InputType.TYPE_CLASS_PHONE
        }
        viewModel?.state?.observe(this) { state ->
            errorView.text = state?.error?.message.orEmpty()
            input.setHasErrorFlag(state?.error != null)
        }
    }

    private fun requestCode() {
        val text = input.text?.toString()
        val vm = viewModel
        when (vm) {
            is LoginByMailViewModel -> vm.email = text
            is LoginByPhoneViewModel -> vm.phoneNumber = text
        }
        // A phone number that the SDK's own check refuses gets the page's error, and no code.
        if (vm is LoginByPhoneViewModel && !vm.isPhoneNumberValid()) {
            vm.state.value = LoginState(error = IllegalArgumentException(getString(R.string.account_login_phone_invalid)))
            return
        }
        viewModel?.fetchCaptcha(provider?.getType() ?: return)
    }

    private fun submit(code: String) {
        val step = provider ?: return
        lifecycleScope.launch {
            step.submit(this@LoginPageActivity, code).collect { result ->
                if (result is AccountInfo.ResultError) {
                    errorView.text = result.error.message.orEmpty()
                    codeView.showError()
                }
                val token = ((result as? AccountInfo.ResultSuccess<*>)?.data as? RegisterResponse)?.loginInfo
                if (token != null) {
                    signedIn = true
                    onSignedIn(token)
                }
            }
        }
    }

    /** The account service signed the user in: the page closes. */
    open fun onSignedIn(token: LoginInfo) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            pendingCallback?.invoke(signedIn)
            pendingCallback = null
        }
    }
}
