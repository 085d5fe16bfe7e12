package com.zenlelix.rocket.moudle.mygame

import android.content.Context
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.game.gamedata.TapGameRepository
import j.b.b.a.a.a
import j.b.b.a.a.c
import j.b.b.a.a.j_2
import q.d.a.f0
import q.d.a.j0
import q.d.a.p_2

/**
 * Covers the nullable casts of values read from the call context.
 */
@Suppress("UNCHECKED_CAST")
class MyGameActionHandler: j_2 {

    override fun getName(): String = "name.myGame"

    /**
     * Returns false for every action, including handled ones; results are passed on through a.a
     * with the keys below, not through the return value.
     */
    override fun a(callContext: a?): Boolean {
        if (callContext == null) return false
        when (callContext.d()) {
            "action.myGame.init" -> {
                callContext.h()?.let { initialize(it) }
            }
            "action.myGame.getMyGameFragment" -> {
                // Each request builds a new fragment instance.
                val fragment = MyGameFragment.createFragment()
                a.a(callContext.e(), c.b("component.key.fragment", fragment))
            }
            "action.myGame.getGameByParentId" -> {
                // A missing value becomes null, and the lookup then returns null; a value of
                // another type throws ClassCastException.
                val parentId = callContext.a("key.myGame.game.parentId") as Long?
                a.a(
                    callContext.e(),
                    c.b(
                        "key.myGame.gameList",
                        getGameListByParentId(parentId)
                    )
                )
            }
            "action.myGame.getTapIdsByPackageName" -> {
                val packageName = callContext.a("key.myGame.game.packageName") as String?
                a.a(
                    callContext.e(),
                    c.b(
                        "key.myGame.game.tapIds",
                        getTapIdsByPackageName(packageName)
                    )
                )
            }
            "action.myGame.getGameById" -> {
                val id = callContext.a("key.myGame.game.id") as Long?
                a.a(callContext.e(), c.b("key.myGame.game", getGameById(id)))
            }

        }
        return false
    }

    private fun getGameListByParentId(parentId: Long?) : List<GameBean>? {
        // A null parentId returns null without resolving the repository.
        return parentId?.let {
            val repository: GameRepository by p_2.a(BaseApplication.instance.kodein, j0.a(GameListType()), null)
            repository.getGamesByListId(it)
        }
    }

    private fun getGameById(id: Long?) : GameBean? {
        return id?.let {
            val repository: GameRepository by p_2.a(BaseApplication.instance.kodein, j0.a(GameByIdType()), null)
            repository.getGameById(it)
        }
    }

    private fun getTapIdsByPackageName(packageName: String?): List<Long?>? {
        return packageName?.let {
            val repository: GameRepository by p_2.a(BaseApplication.instance.kodein, j0.a(TapIdsType()), null)
            // Ids from findByPackage come first and their nulls are dropped; taptapID values come
            // next and keep their nulls.
            repository.findByPackage(packageName).map {
                it.gameId?.toLong()
            }.filterNotNull().let { relatedGames ->
                repository.getGamesByPackageName(packageName).map {
                    it.taptapID
                }.let { oldData ->
                    arrayListOf<Long?>().also {
                        it.addAll(relatedGames)
                        it.addAll(oldData)
                    }
                }
            }.distinct()
        }
    }

    private fun initialize(context: Context) {
        val repository: TapGameRepository by p_2.a(BaseApplication.instance.kodein, j0.a(InitType()), null)
        repository.initTapGameDb()
    }

    /**
     * Each class fixes the repository type for one lookup above; GameRepository has one class per
     * call site.
     */
    class InitType : f0<TapGameRepository>()
    class TapIdsType: f0<GameRepository>()
    class GameListType: f0<GameRepository>()
    class GameByIdType: f0<GameRepository>()
}
