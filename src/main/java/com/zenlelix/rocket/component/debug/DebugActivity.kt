/*
 * Builds a debug screen that shows the SDK version and the push installation ID, opens the log and
 * crash-log screens, and opens a typed deep link or http URL. A switch writes the debug-open flag
 * to MMKV and shows or hides the log-level panel. That panel's radio group reads the current level
 * from BriroRex, and LogLevelChangeListener writes a newly chosen level back. onCreate styles the
 * window, binds the views, runs initLogLevel, sets the switch from SystemUtils.isDebugOpen and
 * then calls initOpenButton. The radio listener is attached after the initial check, but the
 * switch listener is attached before the switch is set.
 */
package com.zenlelix.rocket.component.debug

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zenlelix.rocket.R.id
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.component.debug.crash.CrashLogActivity
import com.zenlelix.rocket.component.debug.log.RocketLogActivity
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.link.DeepLinkRouter
import con.zenlelix.rocket.push.PushManager
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel

class DebugActivity : AppCompatActivity() {


    /**
     * Stateless singleton shared by every instance of the screen; it maps each radio id to one
     * BoosterLogLevel, and ids not listed change nothing.
     */
    private object LogLevelChangeListener : RadioGroup.OnCheckedChangeListener {

        override fun onCheckedChanged(group: RadioGroup?, id: Int) {
            when (id) {
                R.id.ALL -> BriroRex.setBoosterLogLevel(BoosterLogLevel.All)
                R.id.OnLine -> BriroRex.setBoosterLogLevel(BoosterLogLevel.OnLine)
                R.id.Warn -> BriroRex.setBoosterLogLevel(BoosterLogLevel.Warn)
                R.id.Debug -> BriroRex.setBoosterLogLevel(BoosterLogLevel.Debug)
                R.id.Info -> BriroRex.setBoosterLogLevel(BoosterLogLevel.Info)
                R.id.Verbose -> BriroRex.setBoosterLogLevel(BoosterLogLevel.Verbose)
            }
        }
    }

    private fun initOpenButton() {
        findViewById<Button>(id.btn_open).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // When ClickThrottle reports a fast click, the tap is dropped, so quick repeat
                // taps cannot open the same link several times.
                if (ClickThrottle.isFastClick()) {
                    return
                }
                val url = findViewById<EditText>(id.et_input).text.toString()
                // The scheme depends on the channel, so the same typed URL is wrapped in a
                // different scheme on each build channel.
                val schema = if (SystemUtils.isIoChannel()) {
                    "tapboosterintl"
                } else {
                    "brirorex"
                }
                if (url.startsWith("http")) {
                    DeepLinkRouter.openDeepLink(this@DebugActivity, "${schema}://booster/to?url=$url")
                }
                else {
                    DeepLinkRouter.openDeepLink(this@DebugActivity, url)
                }
            }
        })
    }

    private fun initLogLevel() {
        // The panel's visibility follows the stored debug flag; the switch listener later toggles
        // the same panel when the flag changes.
        if (SystemUtils.isDebugOpen()) {
            findViewById<LinearLayout>(id.debug_level).visible()
            // Preselects the radio button for the current level; a level not matched here hits the
            // else branch and leaves the group with no selection.
            when (BriroRex.getBoosterLogLevel()) {
                BoosterLogLevel.OnLine -> findViewById<RadioGroup>(id.debug_level_group).check(R.id.OnLine)
                BoosterLogLevel.All -> findViewById<RadioGroup>(id.debug_level_group).check(R.id.ALL)
                BoosterLogLevel.Warn -> findViewById<RadioGroup>(id.debug_level_group).check(R.id.Warn)
                BoosterLogLevel.Debug -> findViewById<RadioGroup>(id.debug_level_group).check(R.id.Debug)
                BoosterLogLevel.Info -> findViewById<RadioGroup>(id.debug_level_group).check(R.id.Info)
                BoosterLogLevel.Verbose -> findViewById<RadioGroup>(id.debug_level_group).check(R.id.Verbose)
                else -> Unit
            }
        } else {
            findViewById<LinearLayout>(id.debug_level).gone()
        }
        // Attached after the preselecting check() calls, so loading the current level does not
        // call BriroRex.setBoosterLogLevel again.
        findViewById<RadioGroup>(id.debug_level_group).setOnCheckedChangeListener(LogLevelChangeListener)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears translucent bars, lets content extend under the status bar from Android M onward,
        // and paints a transparent status bar; the same block appears in CrashLogActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_debug)

        val tv_debug_sdk_version = findViewById<TextView>(id.tv_debug_sdk_version)
        tv_debug_sdk_version.text = "SDK:" + BriroRex.sdkVersion()

        val tv_debug_push_installationId_id = findViewById<TextView>(id.tv_debug_push_installationId_id)
        tv_debug_push_installationId_id.text = "推送InstallationID：" + PushManager.getInstallationId()
        tv_debug_push_installationId_id.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                // Returns true even when throttled, so the long press is still consumed and no
                // click follows it.
                if (ClickThrottle.isFastClick()) {
                    return true
                }
                // Copies the same installation ID that the label shows, as plain text under the
                // label "BriroRex", then shows a short toast.
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText("BriroRex", PushManager.getInstallationId())
                cm.setPrimaryClip(mClipData)
                ToastUtils.showShort("已复制")
                return true
            }
        })

        findViewById<RelativeLayout>(id.backBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
                // Called right after finish() so the closing animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.left_in, R.anim.right_out)
            }
        })

        findViewById<Button>(id.btnLog).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (ClickThrottle.isFastClick()) {
                    return
                }
                val intent = Intent(this@DebugActivity, RocketLogActivity::class.java)
                startActivity(intent)
            }
        })

        findViewById<Button>(id.btnCrash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (ClickThrottle.isFastClick()) {
                    return
                }
                val intent = Intent(this@DebugActivity, CrashLogActivity::class.java)
                startActivity(intent)
            }
        })

        // Runs on every change of the switch, including the change made programmatically when
        // isChecked is set later in onCreate.
        findViewById<SwitchMaterial>(id.switch_debug).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, booble: Boolean) {
                // Persists the flag under "key_mmkv_debug_open" and mirrors it on the log-level
                // panel at once, without reloading the radio selection.
                MmkvStore.defaultMmkv.putBoolean("key_mmkv_debug_open", booble)
                if (booble) {
                    findViewById<LinearLayout>(id.debug_level).visible()
                } else {
                    findViewById<LinearLayout>(id.debug_level).gone()
                }
            }
        })

        // Must run after setContentView because it looks up the level panel and radio group by id.
        initLogLevel()

        val isDebugOpen = SystemUtils.isDebugOpen()
        // Set after the switch listener is attached: if this changes the switch from unchecked to
        // checked, the listener fires, writes true back to MMKV and shows the panel.
        findViewById<SwitchCompat>(id.switch_debug).isChecked = isDebugOpen

        initOpenButton()
    }
}
