/*
 * Reorders apps into three groups joined in order: apps with a booster entry or already
 * downloaded, then other installed apps, then the rest. Installed state comes from the device's
 * package names, booster support from GameRepository, and lastUpdated times from AppRepository's
 * local records. Each group is sorted newest first, and the merged list may get one more pass
 * through GameStateCache.ListUtils.
 */
package com.zenlelix.rocket.moudle.mygame.sort.impl

import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.download.app.hasDownloaded
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.moudle.mygame.sort.AppSorter
import com.zenlelix.rocket.tap.app.AppRepository
import com.zenlelix.rocket.tap.app.bean.AppInfoLocalBean

class AppSorterImpl constructor(
  private val gameRepo: AppRepository,
  private val sdkRepo: GameRepository
): AppSorter {

  override fun sort(
    list: MutableList<AppInfo>?,
    shouldSort: Boolean
  ): MutableList<AppInfo>? {
    // A null list is returned as null, while an empty list yields a new empty list.
    if(list == null) {
      return list
    }

    val tempPkgNameList = ArrayList<String>()
    list.mapNotNull { it.identifier }.let {
      tempPkgNameList.addAll(it)
    }

    val localList = gameRepo.localList

    val downloaded = list.filter {
      it.hasDownloaded()
    }.mapNotNull {
      it.identifier
    }

    // Only packages that are both installed and in the input are kept, which limits the booster
    // lookup to these apps.
    val tempInstalledPkg = SystemUtils.getInstalledPackageNames().filter {
      tempPkgNameList.contains(it)
    }
    val sdkPkg = sdkRepo.getBoostersByPackages(tempInstalledPkg).mapNotNull {
      it.packageName
    }

    // The later filters drop booster apps and downloaded apps from the other two groups, so each
    // input item lands in exactly one group.
    val installedSdkGame = list.filter {
      sdkPkg.contains(it.identifier) || downloaded.contains(it.identifier)
    }
    val installedTapGame = list.filter {
      !sdkPkg.contains(it.identifier)
    }
    val tapOpenedList = installedTapGame.filter {
      tempInstalledPkg.contains(it.identifier)
    }
    val tapNotOpenedList = installedTapGame.filter {
      !tapOpenedList.contains(it)
    }

    //过滤掉已下载的游戏
    val downloadedTapNotOpenedList = tapNotOpenedList.filter {
      !downloaded.contains(it.identifier)
    }
    val downloadedTapOpenedList = tapOpenedList.filter {
      !downloaded.contains(it.identifier)
    }

    val list2 = ArrayList<AppInfo>()

    // 加速器支持或已下载的游戏，按“最近启动”倒序；
    list2.addAll(installedSdkGame.sortedWith(RecentOrderComparator(localList)))

    // 已安装的其他游戏，按“最近游玩”倒序；
    list2.addAll(downloadedTapOpenedList.sortedWith(PlayOrderComparator(localList)))

    // 未安装的其他游戏，按 lastUpdated 倒序；
    list2.addAll(downloadedTapNotOpenedList.sortedWith(TimeOrderComparator(localList)))

    // 对合并后的列表再做一次排序
    if (shouldSort) {
      // When shouldSort is false, the group order above is returned unchanged.
      GameStateCache.ListUtils.sort(list2)
    }

    return list2
  }

  // 最近启动 按最后游玩时间倒计
  private class RecentOrderComparator<T>(private val list: List<AppInfoLocalBean>?) : Comparator<T> {
    /**
     * All three comparators share this logic, using the first local record whose pkg matches the
     * identifier.
     */
    override fun compare(o1: T?, o2: T?): Int {
      val timestamp1 = list?.firstOrNull { (o1 as AppInfo).identifier == it.pkg }?.lastUpdated
      val timestamp2 = list?.firstOrNull { (o2 as AppInfo).identifier == it.pkg }?.lastUpdated

      // The arguments are swapped to sort in descending order, and compareValues ranks null
      // lowest, so times 9, 5 and one missing record order as 9, 5, then the missing one.
      return compareValues(timestamp2, timestamp1)
    }
  }

  // 最近游玩 lastUpdated
  private class PlayOrderComparator<T>(private val list: List<AppInfoLocalBean>?) : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int {
      val timestamp1 = list?.firstOrNull { (o1 as AppInfo).identifier == it.pkg }?.lastUpdated
      val timestamp2 = list?.firstOrNull { (o2 as AppInfo).identifier == it.pkg }?.lastUpdated

      return compareValues(timestamp2, timestamp1)
    }
  }

  // 按 lastUpdated 倒序
  private class TimeOrderComparator<T>(private val list: List<AppInfoLocalBean>?) : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int {
      val timestamp1 = list?.firstOrNull { (o1 as AppInfo).identifier == it.pkg }?.lastUpdated
      val timestamp2 = list?.firstOrNull { (o2 as AppInfo).identifier == it.pkg }?.lastUpdated

      return compareValues(timestamp2, timestamp1)
    }
  }
}
