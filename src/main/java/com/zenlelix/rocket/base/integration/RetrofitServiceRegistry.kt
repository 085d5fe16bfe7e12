/*
 * Creates a Retrofit proxy for each service interface and caches it under the class name.
 * getService reads from that cache.
 */
package com.zenlelix.rocket.base.integration

import retrofit2.Retrofit

/**
 * 基于[Retrofit]的[ServiceRegistry]实现
 */

class RetrofitServiceRegistry(private val retrofit: Retrofit) : ServiceRegistry {

  private val serviceCache = linkedMapOf<String, Any>()

  override fun registerServices(vararg services: Class<*>) {
    services.forEach {
      // A class that is already cached keeps its first proxy, so registering it again creates
      // nothing new.
      if (!serviceCache.containsKey(it.name)) {
        serviceCache[it.name] = retrofit.create(it as Class<Any>)
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> getService(service: Class<T>): T {
    return serviceCache[service.name] as T
  }

}
