/*
 * Keeps a local cache of app records keyed by package name and combines it with a remote lookup to
 * build the app list shown to the user. Creating the repository runs a one-time copy of the older
 * saved game list into the local store. loadGameList gathers package names from installed apps, an
 * optional custom package and cached entries, then queries the remote source. On success it
 * replaces the cache with the remote result; otherwise it rebuilds entries from cached rows or the
 * game library. Each mapped result is posted to appListLiveData, which a non-forced call can
 * return directly when the cache is complete.
 */
package com.zenlelix.rocket.tap.app

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.bean.Image
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.config.MarketConfig
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import com.zenlelix.rocket.tap.app.bean.AppInfoLocalBean
import com.zenlelix.rocket.tap.app.datasource.AppInfoLocalRepository
import com.zenlelix.rocket.tap.app.datasource.AppInfoRemoteDS
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.kodein.di.generic.instance
import tap.net.api.core.TapResult

class AppRepository {

    private val remoteRepo: AppInfoRemoteDS by lazy {
        AppInfoRemoteDS()
    }

    private val localRepo: AppInfoLocalRepository by lazy {
        AppInfoLocalRepository()
    }

    /**
     * Resolved through the application's Kodein container rather than constructed here, unlike the
     * two data sources above.
     */
    private val appLibRepo: GameRepositoryV2 by BaseApplication.instance.kodein.instance()

    private val appListLiveData: MutableLiveData<List<AppInfo>> = MutableLiveData()

    /**
     * Runs during construction, so building the repository reads and may write local storage on
     * the calling thread.
     */
    init {
        // 旧版本游戏列表迁移
        migrateOldLocal()
    }

    val localList: List<AppInfoLocalBean>?
        get() = localRepo.getAll()

    /**
     * 迁移备份旧版本的本地收藏游戏
     */
    private fun migrateOldLocal() {
        if (MmkvStore.defaultMmkv.getBoolean("app_booster_old_local", false)) {
            return
        }
        // The flag is stored before the copy runs, so the migration is attempted at most once even
        // if the steps below return early or fail.
        MmkvStore.defaultMmkv.putBoolean("app_booster_old_local", true)
        // 备份旧的收藏游戏
        val oldLocalList = appLibRepo.getUserGameList()
        // Nothing is copied when there is no old list, or when the new store already holds
        // entries.
        if (oldLocalList.isNullOrEmpty() || !localList.isNullOrEmpty()) {
            return
        }
        val updateTime = System.currentTimeMillis()
        val appInfoList = ArrayList<AppInfoLocalBean>(oldLocalList.size)
        // Each entry gets updateTime minus its index, so three old games saved at time T get T,
        // T-1 and T-2, keeping their original order as strictly decreasing times.
        oldLocalList.forEachIndexed { index, userGameBean ->
            appInfoList.add(AppInfoLocalBean(pkg = userGameBean.packageName, lastUpdated = updateTime - index))
        }
        if (appInfoList.isNotEmpty()) {
            localRepo.replaceAll(appInfoList)
        }
    }

    /**
     * 本地列表为空，或存在缺少扩展数据的条目时返回 true
     */
    fun isLocalReady(): Boolean {
        // A false result means the cache is non-empty and every entry carries extra JSON;
        // loadGameList only trusts its cached list in that case.
        val list = localList
        if (list.isNullOrEmpty()) return true
        val invalidBean = list.firstOrNull { !it.hasExtraJson() }
        return invalidBean != null
    }

    /**
     * Only removes the cached row; the in-memory list in appListLiveData is left unchanged.
     */
    fun markPkgLocal(pkg: String) {
        // 清除本地缓存的旧数据
        localRepo.delete(pkg)
    }

    fun saveAppInfo(pkg: String, data: AppInfo?, forceSave: Boolean = false, time: Long = System.currentTimeMillis()) {
        // 保存到本地
        localRepo.saveOrUpdate(pkg, data, time, forceSave, insertCallBack = {
            addToAppList(data)
        })
    }

    fun addToAppList(data: AppInfo?) {
        // If no list has been posted yet, appList is null, nothing is added and null is posted
        // again. Duplicates are detected with equals on AppInfo.
        val appList = appListLiveData.value?.toMutableList()
        if (data != null && (appList == null || !appList.contains(data))) {
            appList?.add(data)
        }
        appListLiveData.postValue(appList)
    }

    fun getAppInfo(pkg: String?): AppInfo? {
        return pkg?.let { localRepo.getByPackage(it) }?.toAppInfo()
    }

    fun observeLocalBean(pkg: String?): LiveData<AppInfoLocalBean>? {
        return pkg?.let { localRepo.observeByPackage(it) }
    }

    /**
     * Result order is installed packages, then the custom package unless empty, whitelisted or
     * already installed, then cached packages not already listed.
     */
    private fun collectPkgNames(customPkg: String?): MutableList<String> {
        val pkgNames = SystemUtils.getInstalledPackageNames().toMutableList()
        if (!customPkg.isNullOrEmpty() && !MarketConfig.whitelistPackages.contains(customPkg) && !pkgNames.contains(customPkg)) {
            // 自定义填充一个包名
            pkgNames.add(customPkg)
        }
        localList?.let { list ->
            pkgNames.addAll(list.filter { !pkgNames.contains(it.pkg) }.map { it.pkg })
        }
        return pkgNames
    }

    /**
     * Prefers a user game entry, which supplies title, banner and icon. Otherwise it falls back to
     * a library entry that supplies only the title. It returns null when neither lookup finds the
     * package.
     */
    private fun buildAppInfo(pkg: String): AppInfo? {
        val userGameBean = appLibRepo.getGamesByPackageName(pkg).firstOrNull()
        if (userGameBean != null) {
            return AppInfo().also {
                it.setPackageName(pkg)
                it.title = userGameBean.name
                it.banner = if (userGameBean.poster.isNullOrEmpty()) null else Image(userGameBean.poster)
                it.icon = if (userGameBean.largeIconUrl.isNullOrEmpty()) null else Image(userGameBean.largeIconUrl)
            }
        } else {
            val jsonApp = appLibRepo.findByPackage(pkg).firstOrNull() ?: return null
            return AppInfo().also {
                it.setPackageName(pkg)
                it.title = jsonApp.name
                it.banner = null
                it.icon = null
            }
        }
    }

    suspend fun loadGameList(force: Boolean = true, customPkg: String? = null): Flow<TapResult<out List<AppInfo>>> {
        val curList = appListLiveData.value
        if (!force && !curList.isNullOrEmpty() && !isLocalReady()) {
            // 列表刷新、不走强制更新机制的话、且缓存数据完整且不为空的时候走缓存数据返回
            return flow {
                emit(TapResult.SuccessResult(curList!!))
            }
        }
        val pkgNames = collectPkgNames(customPkg)
        return remoteRepo.request(pkgNames).map { result ->
            if (result is TapResult.SuccessResult) {
                val parser = result.data
                val appList = parser?.cachedList
                if (appList != null) {
                    // 需要将结果缓存一下
                    val oldCloudList = localList
                    val cacheList = ArrayList<AppInfoLocalBean>()
                    // Entry i is stamped baseTime - i, so with three results at time N they get
                    // N+3, N+2 and N+1, which is later than any earlier stamp and decreasing in
                    // result order.
                    val baseTime = System.currentTimeMillis() + appList.size
                    appList.forEachIndexed { index, appInfo ->
                        val pkg = appInfo.identifier ?: return@forEachIndexed
                        val appInfoBean = AppInfoLocalBean(
                            pkg = pkg,
                            title = appInfo.title ?: "",
                            version = appInfo.appId,
                            lastUpdated = baseTime - index,
                            icon = appInfo.banner,
                            cover = appInfo.icon,
                            extraJson = "${appInfo.rawJson}"
                        )
                        // 这里需要把原有的数据保持顺序不变
                        val oldAppInfo = oldCloudList?.firstOrNull { it.pkg == pkg }
                        // Packages already cached keep their earlier time, so refreshing does not
                        // reorder them.
                        if (oldAppInfo != null) {
                            appInfoBean.lastUpdated = oldAppInfo.lastUpdated
                        }
                        cacheList.add(appInfoBean)
                    }
                    // Replacing the whole table drops cached packages that the remote result no
                    // longer contains.
                    localRepo.replaceAll(cacheList)
                    TapResult.SuccessResult(ArrayList(appList))
                } else {
                    // A success with no parser or no cached list yields an empty list, which is
                    // then posted and replaces the shown list.
                    TapResult.SuccessResult(ArrayList())
                }
            } else {
                // 请求本地数据库和本地包名获取数据，用于展示
                val appInfoList = mutableListOf<AppInfo>()
                // Per package, a cached row with extra JSON is used first, then a library-built
                // entry; packages found in neither are skipped.
                pkgNames.forEach {
                    val localInfo = localRepo.getByPackage(it)
                    if (localInfo != null && localInfo.hasExtraJson()) {
                        appInfoList.add(localInfo.toAppInfo())
                        return@forEach
                    }
                    val localAppInfo = buildAppInfo(it)
                    if (localAppInfo != null) {
                        appInfoList.add(localAppInfo)
                    }
                }
                TapResult.SuccessResult(appInfoList)
            }
        }.onEach {
            if (it is TapResult.SuccessResult) {
                appListLiveData.postValue(it.data)
            }
        }
    }

    /**
     * Queries the remote source for one package and does not update the cache or appListLiveData.
     * On failure it falls back to buildAppInfo.
     */
    suspend fun loadGameInfo(pkg: String): Flow<AppInfo?> {
        val pkgNames = listOf(pkg)
        return remoteRepo.request(pkgNames).map { result ->
            if (result is TapResult.SuccessResult) {
                val parser = result.data
                parser?.cachedList?.firstOrNull()
            } else {
                buildAppInfo(pkg)
            }
        }
    }
}
