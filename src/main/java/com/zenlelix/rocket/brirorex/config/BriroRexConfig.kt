/*
 * Holds the SDK's configuration as a chainable builder: each set method stores a value and returns
 * the same instance, while read-only properties expose what was stored. Several getters supply
 * fallbacks when nothing was set, such as apiHost choosing a host by area and appVersion reporting
 * a fixed default. A lazily built storage wrapper gives noBackupFilesDir a device-protected
 * location on Android N and later. The setters do no validation, so whatever value is passed is
 * what readers later get.
 */
package com.zenlelix.rocket.brirorex.config

import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.zenlelix.rocket.brirorex.listener.BoosterNotificationListener
import com.zenlelix.rocket.brirorex.listener.BoosterProcessListener
import com.zenlelix.rocket.brirorex.listener.UserTokenProvider
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.utils.ServerHost

@Keep
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class BriroRexConfig(application: Application, configIntent: Intent) {
    companion object {
        const val DEFAULT_LOG_COUNT = 3
    }

    val application = application
    val configIntent = configIntent
    /**
     * Built on first access only; below API 24 the application itself is used, otherwise a wrapper
     * whose files live in device-protected storage, which Android makes readable before the user
     * unlocks the device.
     */
    private val deviceStorage: Application by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            application
        } else {
            DeviceStorageApp(application)
        }
    }
    var bypassDomainList: MutableList<String> = mutableListOf()
    var logLevel: BoosterLogLevel = BoosterLogLevel.None

    /**
     * Wraps the given context's device-protected storage context, so file lookups such as filesDir
     * resolve there.
     */
    @TargetApi(Build.VERSION_CODES.N)
    class DeviceStorageApp(context: Context) : Application() {
        init {
            attachBaseContext(context.createDeviceProtectedStorageContext())
        }

        /**
         * Returns itself, so callers asking for the application context stay on device-protected
         * storage instead of reaching the original application.
         */
        override fun getApplicationContext(): DeviceStorageApp {
            return this@DeviceStorageApp
        }
    }

    enum class Channel(val value: String) {
        BriroRex("booster"),
        TapTap("taptap")
    }

    private var _apiHost: String = ""

    enum class Area {
        CN,
        IO,
    }

    private var _apiLanguage: String = ""
    private var _appVersion: String = ""
    private var _maxLogCount: Int = DEFAULT_LOG_COUNT
    /**
     * Milliseconds; 30 * 1000 is 30 seconds.
     */
    private var _maxBoosterWaitTime: Long = 30 * 1000
    private var _tapBoxPackages: List<String> = emptyList()
    private var _userTokenProvider: UserTokenProvider? = null
    private var _area: Area = Area.CN
    private var _notificationListener: BoosterNotificationListener? = null
    private var _processListener: BoosterProcessListener? = null
    private var _channel: Channel = Channel.BriroRex
    private var _autoStopAfterScreenOff = 0L
    private var _debugPing = false

    val area get() = _area

    val apiHost: String
        get() {
            // An explicit host from setApiHost wins; an empty string counts as unset, and then the
            // area's default host is returned through ServerHost.of.
            if (_apiHost.isNotEmpty()) {
                return _apiHost
            }
            return when (_area) {
                Area.CN -> ServerHost.of("https://gate.booster.taptap.com/api/")
                Area.IO -> ServerHost.of("https://gate.tapiobooster.com/api/")
            }
        }

    fun setApiHost(host: String) = apply { _apiHost = host }

    fun setArea(area: Area) = apply { _area = area }

    val apiLanguage get() = _apiLanguage

    fun setApiLanguage(language: String) = apply { _apiLanguage = language }

    /**
     * Empty counts as unset, in which case a fixed default version string is reported.
     */
    val appVersion get() = if (_appVersion.isNotEmpty()) _appVersion else "5.1.0"

    fun setAppVersion(version: String) = apply { _appVersion = version }

    val maxLogCount get() = _maxLogCount

    fun setMaxLogCount(maxLogCount: Int) = apply { _maxLogCount = maxLogCount }

    val maxBoosterWaitTime get() = _maxBoosterWaitTime

    fun setMaxBoosterWaitTime(maxBoosterWaitTime: Long) = apply { _maxBoosterWaitTime = maxBoosterWaitTime }

    val tapBoxPackages get() = _tapBoxPackages

    fun setTapBoxPackages(packages: List<String>) = apply { _tapBoxPackages = packages }

    val userTokenProvider get() = _userTokenProvider

    fun setUserTokenProvider(provider: UserTokenProvider) = apply {
        _userTokenProvider = provider
    }

    /**
     * Reading this creates the lazy deviceStorage on first use.
     */
    val noBackupFilesDir get() = deviceStorage.filesDir

    val notificationListener get() = _notificationListener

    val processListener get() = _processListener

    fun setNotificationListener(notification: BoosterNotificationListener) = apply { _notificationListener = notification }

    fun setBoosterProcessListener(listener: BoosterProcessListener) = apply { _processListener = listener }

    val channel get() = _channel

    fun setChannel(channel: Channel) = apply { _channel = channel }

    /**
     * Refills the existing list instead of replacing it, so anyone already holding
     * bypassDomainList sees the new contents.
     */
    fun setBypassDomainList(list: List<String>) = apply {
        bypassDomainList.clear()
        bypassDomainList.addAll(list)
    }

    fun setLogLevel(level: BoosterLogLevel) = apply { logLevel = level }

    val autoStopAfterScreenOff get() = _autoStopAfterScreenOff

    fun setAutoStopAfterScreenOff(autoStopAfterScreenOff: Long) = apply {
        _autoStopAfterScreenOff = autoStopAfterScreenOff
    }

    val debugPing get() = _debugPing

    fun setDebugPing(debugPing: Boolean) = apply {
        _debugPing = debugPing
    }
}
