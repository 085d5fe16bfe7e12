/*
 * Registers two container singletons: a ServiceRegistry, built as RetrofitServiceRegistry from
 * whatever the container resolves for its argument, and one shared Gson.
 */
package com.zenlelix.rocket.base.di

import com.google.gson.Gson
import com.zenlelix.rocket.base.integration.RetrofitServiceRegistry
import com.zenlelix.rocket.base.integration.ServiceRegistry
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

val appTag = Kodein.Module("kodein_module_app_tag") {
    bind<ServiceRegistry>() with singleton {
        RetrofitServiceRegistry(instance())
    }
    bind<Gson>() with singleton {
        Gson()
    }
}
