/*
 * Synchronous CC calls into the "name.myGame" component that initialise it, fetch its main
 * fragment and look up games by id or by parent id. BoostActions.openRegionList uses the parent
 * lookup to list regions.
 */
package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import androidx.fragment.app.Fragment
import com.zenlelix.rocket.commonlibrary.base.CommonBaseFragment
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.billy.cc.core.component.CC

interface MyGameActions {

  companion object {

    /**
     * 初始化我的游戏模块
     * @param context [Context]
     */
    fun initMyGame(context: Context) {
      // The result is ignored.
      CC.obtainBuilder("name.myGame")
        .setActionName("action.myGame.init")
        .setContext(context)
        .build()
        .call()
    }

    /**
     * 根据 [CommonBaseFragment] 获取 我的游戏主界面 [CommonBaseFragment] 实例
     *
     * @param context 上下文
     */
    fun getMyGameFragment(context: Context): CommonBaseFragment? {
      return (CC.obtainBuilder("name.myGame")
        .setContext(context)
        .setActionName("action.myGame.getMyGameFragment")
        .build()
        .call()
        .getDataItem<Any>("component.key.fragment") as Fragment?) as? CommonBaseFragment
    }

    /**
     * 根据 GameId 获取游戏信息
     */
    fun getGameById(gameId: Long): GameBean? {
      // Passes its id through setParams with a one-entry map instead of addParam; a missing result
      // item gives null.
      return CC.obtainBuilder("name.myGame")
        .setActionName("action.myGame.getGameById")
        .setParams(mapOf("key.myGame.game.id" to gameId))
        .build()
        .call().getDataItem<Any>("key.myGame.game") as GameBean?
    }
    /**
     * 根据 parentId 获取游戏列表
     * @param parentId
     */
    @Suppress("UNCHECKED_CAST")
    fun getGamesByParentId(parentId: Long): List<GameBean>? {
      // The list cast is unchecked, so element types are not verified here; a wrong element type
      // surfaces only when an entry is read as GameBean.
      return CC.obtainBuilder("name.myGame")
        .setActionName("action.myGame.getGameByParentId")
        .setParams(mapOf("key.myGame.game.parentId" to parentId))
        .build()
        .call()
        .getDataItem<Any>("key.myGame.gameList") as List<GameBean>?
    }
  }
}
