// Stand-in for the LeanCloud push SDK's installation (see AVObject): this device's registration for
// push, with an id made once a run; saving it registers the device with the push stand-in on the
// local server (/1.1/installations).
package cn.leancloud

import java.util.UUID

class AVInstallation private constructor(val installationId: String) : AVObject("_Installation") {

    init {
        put("installationId", installationId)
        put("deviceType", "android")
    }

    override fun path() = "/1.1/installations"

    companion object {
        private val current by lazy { AVInstallation(UUID.randomUUID().toString()) }

        @JvmStatic
        fun getCurrentInstallation(): AVInstallation = current
    }
}
