// Stand-in for the IDE platform (host): the registry as a service, and what hears a key change.
package com.intellij.openapi.util.registry

interface RegistryValueListener {
    fun afterValueChanged(value: RegistryValue)
}

class RegistryManager private constructor() {
    fun `is`(key: String): Boolean = Registry.`is`(key)

    fun get(key: String): RegistryValue = Registry.get(key)

    fun intValue(key: String, defaultValue: Int): Int = Registry.intValue(key, defaultValue)

    companion object {
        private val instance = RegistryManager()

        @JvmStatic
        fun getInstance() = instance

        suspend fun getInstanceAsync(): RegistryManager = instance
    }
}
