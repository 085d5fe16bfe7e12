/*
 * Contract for registering service interfaces by class and fetching their instances by class.
 */
package com.zenlelix.rocket.base.integration

/**
 * 一个简易的ServiceRegistry服务注册倉库（基类接口）
 */
interface ServiceRegistry {

  fun <T> getService(service: Class<T>): T

  fun registerServices(vararg services: Class<*>)

}
