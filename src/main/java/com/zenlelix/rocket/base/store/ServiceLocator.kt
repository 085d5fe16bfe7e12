package com.zenlelix.rocket.base.store

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.integration.ServiceRegistry
import org.kodein.di.Instance
import org.kodein.di.generic
import retrofit2.Retrofit

/**
 * Fetches the ServiceRegistry from the application's Kodein container and returns services from
 * it.
 */
open class ServiceLocator {

  private val diContainer = BaseApplication.instance.kodein
  /**
   * The instance comes through a Kodein property delegate, so it is resolved from the container
   * when first read, not during construction.
   */
  private val repositoryManagerLazy: ServiceRegistry by diContainer.Instance(generic<ServiceRegistry>())
  private val retrofit: Retrofit by diContainer.Instance(generic<Retrofit>())

  fun <T> createService(service: Class<T>): T {
    return repositoryManager.getService(service)
  }

  private val repositoryManager: ServiceRegistry
    get() = repositoryManagerLazy
}
