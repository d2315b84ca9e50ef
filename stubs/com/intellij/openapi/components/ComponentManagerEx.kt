// Stand-in for the IDE platform (host): service lookups made from a coroutine.
package com.intellij.openapi.components

interface ComponentManagerEx : ComponentManager {
    /** The service, created on the first request as [getService] does; it must be registered. */
    suspend fun <T : Any> getServiceAsync(keyClass: Class<T>): T =
        getService(keyClass) ?: throw IllegalStateException("No service ${keyClass.name}")
}
