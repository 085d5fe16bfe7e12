// Stand-in for the LeanCloud push SDK's service: it keeps the activity that a tapped push opens and
// the notification channel pushes are shown in. No push server can be had here, so a push arrives
// only as its tap would: an Intent to that activity with the payload in "com.avoscloud.Data".
package cn.leancloud.push

import android.app.Activity
import android.content.Context

object PushService {
    @JvmStatic
    var defaultPushCallback: Class<out Activity>? = null
        private set

    @JvmStatic
    var defaultChannelId: String? = null
        private set

    @JvmStatic
    fun setDefaultPushCallback(context: Context, cls: Class<out Activity>) {
        defaultPushCallback = cls
    }

    @JvmStatic
    fun setDefaultChannelId(context: Context, channelId: String) {
        defaultChannelId = channelId
    }
}
