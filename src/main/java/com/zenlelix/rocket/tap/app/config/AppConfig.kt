/*
 * Builds a Kodein module named TapAppLib that binds AppRepository and MessageRepository as
 * singletons, so each is created on first request and then shared by every later request.
 */
package com.zenlelix.rocket.tap.app.config

import android.content.Context
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.tap.message.MessageRepository
import com.zenlelix.rocket.tap.app.AppRepository
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

class AppConfig : AppModule {

    override fun createModule(context: Context): Kodein.Module {
        return Kodein.Module("TapAppLib") {
            bind<AppRepository>() with singleton { AppRepository() }
            bind<MessageRepository>() with singleton { MessageRepository() }
        }
    }
}
