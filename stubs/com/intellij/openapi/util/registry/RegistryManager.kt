// Stand-in for the IDE platform (host): the registry as a service.
package com.intellij.openapi.util.registry

class RegistryManager private constructor() {
    fun `is`(key: String): Boolean = Registry.`is`(key)

    companion object {
        private val instance = RegistryManager()

        @JvmStatic
        fun getInstance() = instance

        suspend fun getInstanceAsync(): RegistryManager = instance
    }
}
