package com.zenlelix.rocket.moudle.mygame.sort

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo

/**
 * App排序工具
 * */
interface AppSorter {

  /**
   * @param list 需要排序的app
   * @param shouldSort 是否需要排序
   * */
  fun sort(
    list: MutableList<AppInfo>?,
    shouldSort: Boolean = true
  ): MutableList<AppInfo>?

}
