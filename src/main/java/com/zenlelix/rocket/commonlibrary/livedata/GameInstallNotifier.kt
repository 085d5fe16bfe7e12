/*
 * Sends app install state events over one LiveEventBus channel keyed by a fixed string and lets
 * listeners subscribe to it. Each notify function posts an AppInstallData with a different
 * InstallState. addObserver and removeObserver manage permanent listeners, deduplicated through a
 * local set, while observe ties a callback pair to a lifecycle owner. Only Installed and
 * UnInstalled reach the lifecycle-bound callbacks; begin and failure events go only to observers
 * added directly.
 */
package com.zenlelix.rocket.commonlibrary.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlelix.rocket.base.integration.subscribeLifecycle

object GameInstallNotifier {
    private const val LIVE_DATA_KEY_GAME_INSTALL = "live_data_key_game_install"

    /**
     * Tracks observers added through addObserver so the same instance is not registered on the bus
     * twice. Lifecycle-bound observers from observe are not kept here.
     */
    private val observers = mutableSetOf<Observer<AppInstallData>>()

    enum class InstallState {
        Installed,
        UnInstalled,
        InstallBegin,
        InstallFailed,
    }

    /**
     * tapBox is carried through to observers, but InstallStateObserver does not read it.
     */
    data class AppInstallData(val installState: InstallState, val pkgName: String, val tapBox: Boolean)

    fun notifyInstalled(pkgName: String, tapBox: Boolean = false) {
        LiveEventBus.get<AppInstallData>(LIVE_DATA_KEY_GAME_INSTALL).post(AppInstallData(InstallState.Installed, pkgName, tapBox))
    }

    fun notifyUninstalled(pkgName: String, tapBox: Boolean = false) {
        LiveEventBus.get<AppInstallData>(LIVE_DATA_KEY_GAME_INSTALL).post(AppInstallData(InstallState.UnInstalled, pkgName, tapBox))
    }

    fun notifyInstallBegin(pkgName: String, tapBox: Boolean) {
        LiveEventBus.get<AppInstallData>(LIVE_DATA_KEY_GAME_INSTALL).post(AppInstallData(InstallState.InstallBegin, pkgName, tapBox))
    }

    fun notifyInstallFailed(pkgName: String, tapBox: Boolean) {
        LiveEventBus.get<AppInstallData>(LIVE_DATA_KEY_GAME_INSTALL).post(AppInstallData(InstallState.InstallFailed, pkgName, tapBox))
    }

    /**
     * A second call with an observer already in the set returns early, so that observer still
     * receives each event only once.
     */
    fun addObserver(observer: Observer<AppInstallData>) {
        if (observers.contains(observer)) {
            return
        }
        observers.add(observer)
        LiveEventBus.get(LIVE_DATA_KEY_GAME_INSTALL, AppInstallData::class.java).observeForever(observer)
    }

    /**
     * Removes from both the set and the bus even if the observer was never added.
     */
    fun removeObserver(observer: Observer<AppInstallData>) {
        observers.remove(observer)
        LiveEventBus.get(LIVE_DATA_KEY_GAME_INSTALL, AppInstallData::class.java).removeObserver(observer)
    }

    fun observe(lifecycleOwner: LifecycleOwner, gameInstallCallback: (String) -> Unit, gameUninstallCallback: (String) -> Unit) {
        // A new observer is built on each call, so calling observe twice with the same owner
        // delivers each event to both pairs of callbacks.
        val observer =  InstallStateObserver(gameInstallCallback, gameUninstallCallback)
        // attached while the owner is alive, detached when it is destroyed
        subscribeLifecycle(lifecycleOwner) {
            onCreate = {
                LiveEventBus.get(LIVE_DATA_KEY_GAME_INSTALL, AppInstallData::class.java).observeForever(observer)
            }
            onDestroy = {
                LiveEventBus.get(LIVE_DATA_KEY_GAME_INSTALL, AppInstallData::class.java).removeObserver(observer)
            }
        }
    }
}

/**
 * Routes an event by its state to one of two callbacks, passing only the package name. Null events
 * and InstallBegin or InstallFailed events are dropped.
 */
private class InstallStateObserver constructor(private val gameInstallCallback: (String) -> Unit, private val gameUninstallCallback: (String) -> Unit) : Observer<GameInstallNotifier.AppInstallData> {
    override fun onChanged(t: GameInstallNotifier.AppInstallData?) {
        t ?: return
        if (t.installState == GameInstallNotifier.InstallState.Installed) {
            gameInstallCallback(t.pkgName)
        } else if (t.installState ==  GameInstallNotifier.InstallState.UnInstalled) {
            gameUninstallCallback(t.pkgName)
        }
    }
}
