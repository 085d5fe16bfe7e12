/*
 * Keeps OAuth statuses for game apps keyed by package name, loads them through a remote data
 * source and pushes changes to registered callbacks. request collects the remote flow and handles
 * each result on the main dispatcher. It matches every returned status to an app by appId and
 * package name, then stores it through updateStatusCache. There, a status previously set with
 * cacheStatus takes the place of the fetched one. Storing a status copies its download onto the
 * app and notifies the callbacks registered for that package. Logging out clears both status maps.
 */
package com.zenlelix.rocket.commonlibrary.oauth

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatus
import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatusListParser
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import tap.net.api.core.TapResult

class GameButtonOauthHelper {
    companion object {
        /**
         * The shared instance is created on first access, under synchronized lazy initialization.
         */
        val instance: GameButtonOauthHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GameButtonOauthHelper()
        }
    }

    /**
     * A registration pairs a package with a callback; equality and hash use both fields.
     */
    private class Entry(val pkg: String, val change: OAuthStatusCallback) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Entry
            if (pkg != other.pkg) return false
            if (change != other.change) return false
            return true
        }

        override fun hashCode(): Int {
            var result = pkg.hashCode()
            result = 31 * result + change.hashCode()
            return result
        }
    }

    /**
     * Holds each callback instance at most once when added through addChange, which removes
     * earlier entries by identity.
     */
    private val changes: ArrayList<Entry> = arrayListOf()
    /**
     * Statuses stored after a fetch, or promoted from pendingStatuses.
     */
    private val appStatuses: HashMap<String, GameOAuthStatus> = hashMapOf()
    /**
     * Statuses set locally through cacheStatus; findStatus reads these before appStatuses.
     */
    private val pendingStatuses: HashMap<String, GameOAuthStatus> = hashMapOf()

    /**
     * Registers with the user data interface only if one exists; of these handlers, only logout
     * changes state.
     */
    init {
        UserRouter.getUserDataInterface()?.addLoginListener(object : LoginListener {

            override fun onLoginSuccess(loginInfo: LoginInfoDto?) {
                super.onLoginSuccess(loginInfo)
            }

            override fun onLogoutComplete() {
                super.onLogoutComplete()
                clearCaches()
            }

            override fun onStart2() {
                super.onStart2()
            }

            override fun onLoginError(throwable: Throwable?) {
                super.onLoginError(throwable)
            }

            override fun onLoginUpdate(loginInfo: LoginInfoDto?) {
            }

        })
    }

    private fun updateStatusCache(status: GameOAuthStatus?, game: AppInfo?) {
        if (status == null) {
            return
        }
        // For example, if cacheStatus stored S1 for package "a" and a fetch then returns S2 for
        // "a", S1 moves into appStatuses, the pending entry is dropped and S2 is discarded.
        val cached = pendingStatuses[status.packageName]
        if (cached != null) {
            cached.packageName?.also { pkg ->
                appStatuses[pkg] = cached
                pendingStatuses.remove(key = pkg)
                notifyButtonOauthHelper(cached, game)
            }
        } else {
            status.packageName?.also { pkg ->
                appStatuses[pkg] = status
                notifyButtonOauthHelper(status, game)
            }
        }
    }

    /**
     * Suspends until the flow completes, requesting only apps whose download is null; it fills
     * download on matching apps without touching the caches or notifying callbacks.
     */
    suspend fun fetchGameOauthData(
        apps: List<AppInfo>
    ) {
        apps.filter { app ->
            app.download == null
        }.also {
            fetchOauthFlow(it).collect { result ->
                (result as? TapResult.SuccessResult)?.data?.apply {
                    cachedList?.forEach { status ->
                        val app = apps.find { game ->
                            game.appId == status.appId
                                    && game.identifier == status.packageName
                        }
                        if (status.download != null && app != null) {
                            app.download = status.download
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts in GlobalScope and returns at once; statuses that match none of the given apps are
     * ignored.
     */
    fun request(apps: List<AppInfo>) {
        GlobalScope.launch {
            // 设置按钮状态
            fetchOauthFlow(apps).collect { result ->
                launch(Dispatchers.Main) {
                    (result as? TapResult.SuccessResult)?.data?.apply {
                        cachedList?.forEach { status ->
                            val app = apps.find { game ->
                                game.appId == status.appId && game.identifier == status.packageName
                            }
                            if (app != null) {
                                updateStatusCache(status, app)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null identifier yields null; a pending status wins over a stored one for the same package.
     */
    fun findStatus(identifier: String?): GameOAuthStatus? {
        identifier ?: return null
        return pendingStatuses[identifier] ?: appStatuses[identifier]
    }

    fun applyDownload(app: AppInfo) {
        findStatus(app.identifier)?.download?.also {
            app.download = it
        }
    }

    fun isStatusChanged(app: AppInfo, status: GameOAuthStatus?): Boolean {
        val helperStatus = findStatus(app.identifier)
        // True when exactly one side is null, or both are present and unequal; for example, no
        // cached status and a non-null argument gives true, while two nulls give false.
        return (helperStatus != null || status != null) && (helperStatus == null || helperStatus != status)
    }

    private fun notifyButtonOauthHelper(status: GameOAuthStatus, game: AppInfo?) {
        status.download?.also {
            if (game != null) {
                game.download = it
            }
        }
        // Callbacks run on the main dispatcher; forEachNonEmpty iterates over a copy, so a
        // callback may call addChange or removeChange.
        GlobalScope.launch(Dispatchers.Main) {
            changes.forEachNonEmpty { entry ->
                if (entry.pkg == status.packageName) {
                    entry.change.onStatusChanged(status.appId.orEmpty(), entry.pkg, status)
                }
            }
        }
    }

    /**
     * Does nothing when the status or its package name is null.
     */
    fun cacheStatus(status: GameOAuthStatus?, game: AppInfo?) {
        status?.packageName?.also { pkg ->
            pendingStatuses[pkg] = status
            notifyButtonOauthHelper(status, game)
        }
    }

    private fun removeMatching(list: MutableList<Entry>, predicate: (Entry) -> Boolean) {
        if (list.isEmpty()) {
            return
        }
        list.removeAll(predicate)
    }

    /**
     * Re-adding the same callback instance replaces its earlier registration, so it ends up
     * listening to the new package only.
     */
    fun addChange(pkg: String, change: OAuthStatusCallback) {
        removeMatching(changes) {
            it.change === change
        }
        changes.add(Entry(pkg, change))
    }

    fun removeChange(change: OAuthStatusCallback) {
        removeMatching(changes) {
            it.change === change
        }
    }

    fun clearCaches() {
        appStatuses.clear()
        pendingStatuses.clear()
    }

    // Iterates over a copy so that the action may modify the original collection
    private fun <T> Iterable<T>.forEachNonEmpty(action: (T) -> Unit) {
        if (this.any()) {
            toList().forEach(action)
        }
    }

    /**
     * Apps without an appId are skipped before the remote request.
     */
    private suspend fun fetchOauthFlow(list: List<AppInfo>?): Flow<TapResult<GameOAuthStatusListParser>?> {
        list?.mapNotNull { it.appId }?.also { ids ->
            if (ids.isNotEmpty()) {
                return GameButtonOauthRemoteDS().request(ids)
            }
        }
        // With a null list or no appIds, the flow emits a single null, which collectors pass over
        // because it is not a success result.
        return flow { emit(null) }
    }
}
