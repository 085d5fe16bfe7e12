/*
 * Sets up the game module for the app. It registers three API interfaces with the service registry
 * and builds a Kodein module named GameLib that supplies the game repositories. The two game-data
 * repositories are shared singletons. The business repository is created anew on each lookup, so
 * callers never share its state.
 */
package com.zenlelix.rocket.game.app

import android.content.Context
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.base.integration.ServiceRegistry
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.game.gamedata.TapGameRepository
import com.zenlelix.rocket.game.repository.GameBusinessRepository
import com.zenlelix.rocket.game.repository.api.GameLikeApi
import com.zenlelix.rocket.game.repository.api.GameListApi
import com.zenlelix.rocket.game.repository.api.TapGameDbApi
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

class GameConfig: AppModule {

    /**
     * Only the interface classes are handed over; how the registry turns them into services is
     * decided by ServiceRegistry.
     */
    override fun registerServices(context: Context, repositoryManager: ServiceRegistry) {
        repositoryManager.registerServices(GameListApi::class.java)
        repositoryManager.registerServices(TapGameDbApi::class.java)
        repositoryManager.registerServices(GameLikeApi::class.java)
    }

    override fun createModule(context: Context): Kodein.Module = Kodein.Module("GameLib") {
        // singleton bindings
        bind<GameRepository>() with singleton { GameRepository() }
        // Kodein refuses a second binding for the same type unless overriding is allowed, so each
        // type is bound once here.
        bind<TapGameRepository>() with singleton { TapGameRepository() }
        // provider binding, a new instance on every lookup
        bind<GameBusinessRepository>() with provider { GameBusinessRepository() }
    }
}
