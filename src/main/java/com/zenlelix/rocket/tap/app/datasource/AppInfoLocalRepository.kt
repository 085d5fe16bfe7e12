/*
 * Wraps the AppInfoLocalBean DAO so that database errors are printed and swallowed instead of
 * thrown: reads return null or an empty LiveData, and failed writes are skipped. The DAO is
 * fetched from TapAppDatabase lazily on first use. saveOrUpdate turns an AppInfo into a new row,
 * or only refreshes the timestamp of an existing one.
 */
package com.zenlelix.rocket.tap.app.datasource

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.tap.app.bean.AppInfoLocalBean
import com.zenlelix.rocket.tap.app.database.TapAppDatabase

class AppInfoLocalRepository {

    private val dao by lazy { TapAppDatabase.getAppInfoDao() }

    /**
     * Rows with a negative lastUpdated stay in the table but are left out here; null means the
     * query failed, unlike an empty list, which means no rows.
     */
    fun getAll(): MutableList<AppInfoLocalBean>? {
        return try {
            val list = dao.getAll()
            list.filter {
                it.lastUpdated >= 0
            }.toMutableList()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getByPackage(pkg: String): AppInfoLocalBean? {
        return try {
            dao.getByPackage(pkg)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun observeByPackage(pkg: String): LiveData<AppInfoLocalBean> {
        return try {
            dao.observeByPackage(pkg)
        } catch (e: Exception) {
            e.printStackTrace()
            MutableLiveData<AppInfoLocalBean>()
        }
    }

    /**
     * An existing row keeps its title, images and JSON; only lastUpdated changes, and only when
     * shouldUpdate is true. insertCallBack runs only after a new row is inserted without error,
     * never on the update path.
     */
    fun saveOrUpdate(pkg: String, appInfo: AppInfo?, lastUpdated: Long, shouldUpdate: Boolean, insertCallBack: () -> Unit) {
        val localBean = getByPackage(pkg)
        val bridge: AppInfoLocalBean
        if (localBean != null) {
            if (shouldUpdate) {
                localBean.lastUpdated = lastUpdated
                try {
                    dao.update(localBean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            bridge = AppInfoLocalBean(
                pkg = pkg,
                title = appInfo?.title ?: "",
                version = appInfo?.appId,
                lastUpdated = lastUpdated,
                icon = appInfo?.banner,
                cover = appInfo?.icon,
                extraJson = appInfo?.rawJson?.toString()
            )
            try {
                dao.insert(bridge)
                insertCallBack.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun replaceAll(list: MutableList<AppInfoLocalBean>) {
        try {
            dao.replaceAll(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun delete(pkg: String) {
        try {
            dao.deleteByPackage(pkg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
