/*
 * Activity opened when a push notification is tapped. It reads the payload from the launching
 * intent, takes its openURL field, reports the click to analytics, starts that deep link inside
 * this app and then finishes. First creation (initViews) and reuse (onNewIntent) run the same
 * path, so the current intent must be replaced before registerObserver reads it.
 */
package con.zenlelix.rocket.push

import android.content.Intent
import android.net.Uri
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.router.AnalyticsActions
import org.json.JSONObject

class PushInvokeAct : CommonBaseActivity() {
    override fun getLayoutId(): Int = R.layout.push_invoke_layout

    override fun initViews() {
        registerObserver()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Makes getIntent return the new intent; without this, registerObserver would read the
            // payload of the earlier notification again.
            setIntent(intent)
        }
        registerObserver()
    }

    override fun getTitleText(): String = ""

    private fun openDeepLink(deepLink: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse(deepLink)
            // Limits resolution of the VIEW intent to activities of this app.
            intent.setPackage(packageName)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // If launching fails and this is the only activity in its task, the launcher activity
            // is opened so the user is not left without a screen.
            if (isTaskRoot) {
                com.blankj.utilcode.util.ActivityUtils.startLauncherActivity()
            }
        }
        // Runs after both success and failure, so this activity never stays open.
        finish()
    }

    private fun registerObserver() {
        // Prefers the com.avoscloud.Data extra and falls back to "content"; both can be null.
        var jsonData = intent.getStringExtra("com.avoscloud.Data") ?: intent.getStringExtra("content")
        val channel = intent.getStringExtra("com.avoscloud.Channel")

        // A null or malformed payload makes the JSONObject constructor throw, which is caught here
        // and gives "".
        val openUrl = runCatching {
            JSONObject(jsonData).optString("openURL") ?: ""
        }.getOrElse {
            ""
        }

        // The click is reported before navigation, with the raw payload, even when openUrl is
        // empty.
        AnalyticsActions.sendPushClickEvent(openUrl, jsonData)
        openDeepLink(openUrl)
    }
}
