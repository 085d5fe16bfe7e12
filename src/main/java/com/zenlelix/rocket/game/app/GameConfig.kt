package com.zenlelix.rocket.game.app

import android.content.Context
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.base.integration.ServiceRegistry
import com.zenlelix.rocket.game.gamedata.GameLikeRepository
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.game.gamedata.TapGameRepository
import com.zenlelix.rocket.game.repository.api.GameLikeApi
import com.zenlelix.rocket.game.repository.api.GameListApi
import com.zenlelix.rocket.game.repository.api.TapGameDbApi
import q.d.a.f0
import q.d.a.j0
import q.d.a.m0.x
import q.d.a.n_2

class GameConfig: AppModule {

    /**
     * Registers the three API interfaces; TapGameDbApi is the one GameDbRepository creates.
     */
    override fun registerServices(context: Context, repositoryManager: ServiceRegistry) {
        repositoryManager.registerServices(GameListApi::class.java)
        repositoryManager.registerServices(TapGameDbApi::class.java)
        repositoryManager.registerServices(GameLikeApi::class.java)
    }

    /**
     * Bindings are grouped under the module name "GameLib"; each repository type is bound once.
     */
    override fun module(context: Context): n_2.h_2 = n_2.h_2("GameLib") {
        // singleton bindings
        a(j0.a(object : f0<GameRepository>() {}), null, null)
            .a(x(b(), a(), j0.a(object : f0<GameRepository>() {}), null, true) { GameRepository() })
        // TapGameRepository has its own binding apart from GameRepository, so each keeps a
        // separate single instance.
        a(j0.a(object : f0<TapGameRepository>() {}), null, null)
            .a(x(b(), a(), j0.a(object : f0<TapGameRepository>() {}), null, true) { TapGameRepository() })
        // provider binding, a new instance on every lookup
        a(j0.a(object : f0<GameLikeRepository>() {}), null, null)
            .a(q.d.a.m0.n_2(a(), j0.a(object : f0<GameLikeRepository>() {})) { GameLikeRepository() })
    }
}
