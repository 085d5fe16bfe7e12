/*
 * Acts as a CC component that answers named actions from other modules about the user's games.
 * onCall matches the action name and reads a typed parameter from the call. It then asks a
 * GameRepository resolved from the application's Kodein container, or a TapGameRepository for
 * init, and posts the answer back with CC.sendCCResult under a fixed key. Each lookup helper
 * returns null when its parameter is missing, so the caller then receives a success result
 * carrying null.
 */
package com.zenlelix.rocket.moudle.mygame

import android.content.Context
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.game.gamedata.TapGameRepository
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import org.kodein.di.generic.instance

@Suppress("UNCHECKED_CAST")
class MyGameActionHandler: IComponent {

    override fun getName(): String = "name.myGame"

    /**
     * Returns false for every action, including handled ones; results are passed on through sendCCResult
     * with the keys below, not through the return value.
     */
    override fun onCall(callContext: CC?): Boolean {
        // A null call yields false without sending anything, and an action name that matches no
        // branch below also sends no result.
        if (callContext == null) return false
        when (callContext.actionName) {
            "action.myGame.init" -> {
                // Init sends no result, and it runs only when the call carries a Context.
                callContext.context?.let { initialize(it) }
            }
            "action.myGame.getMyGameFragment" -> {
                val fragment = MyGameFragment.createFragment()
                CC.sendCCResult(callContext.callId, CCResult.success("component.key.fragment", fragment))
            }
            "action.myGame.getGameByParentId" -> {
                // The parameter is read as Any and cast to Long?, so a missing value becomes null,
                // while a value of another type throws ClassCastException.
                val parentId = callContext.getParamItem<Any>("key.myGame.game.parentId") as Long?
                CC.sendCCResult(
                    callContext.callId,
                    CCResult.success(
                        "key.myGame.gameList",
                        getGameListByParentId(parentId)
                    )
                )
            }
            "action.myGame.getTapIdsByPackageName" -> {
                val packageName = callContext.getParamItem<Any>("key.myGame.game.packageName") as String?
                CC.sendCCResult(
                    callContext.callId,
                    CCResult.success(
                        "key.myGame.game.tapIds",
                        getTapIdsByPackageName(packageName)
                    )
                )
            }
            "action.myGame.getGameById" -> {
                val id = callContext.getParamItem<Any>("key.myGame.game.id") as Long?
                CC.sendCCResult(callContext.callId, CCResult.success("key.myGame.game", getGameById(id)))
            }

        }
        return false
    }

    private fun getGameListByParentId(parentId: Long?) : List<GameBean>? {
        return parentId?.let {
            // The Kodein delegate resolves the repository on first use, which happens only inside
            // let, so only for a non-null id.
            val repository: GameRepository by BaseApplication.instance.kodein.instance()
            repository.getGamesByListId(it)
        }
    }

    private fun getGameById(id: Long?) : GameBean? {
        return id?.let {
            val repository: GameRepository by BaseApplication.instance.kodein.instance()
            repository.getGameById(it)
        }
    }

    private fun getTapIdsByPackageName(packageName: String?): List<Long?>? {
        return packageName?.let {
            val repository: GameRepository by BaseApplication.instance.kodein.instance()
            // Merges two lookups: the non-null ids from findByPackage, then the taptapID values
            // from getGamesByPackageName, which keep any nulls. For example, ids [5, null] and
            // taptapIDs [5, 7, null] give [5, 5, 7, null], and distinct keeps first occurrences,
            // giving [5, 7, null].
            repository.findByPackage(packageName).map {
                it.id?.toLong()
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
        val repository: TapGameRepository by BaseApplication.instance.kodein.instance()
        repository.initTapGameDb()
    }
}
