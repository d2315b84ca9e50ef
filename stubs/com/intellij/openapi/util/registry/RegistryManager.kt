// Stand-in for the IDE platform (host): the registry as a service, and what hears a key change.
package com.intellij.openapi.util.registry

interface RegistryValueListener {
    fun afterValueChanged(value: RegistryValue)
}

class RegistryManager private constructor() {
    fun get(key: String): RegistryValue = Registry.get(key)

    fun intValue(key: String, defaultValue: Int): Int = Registry.intValue(key, defaultValue)

    companion object {
        private val instance = RegistryManager()

        @JvmStatic
        fun getInstance(): RegistryManager = instance

        /** The registry is loaded with plugin.xml, so it is ready at once. */
        suspend fun getInstanceAsync(): RegistryManager = instance
    }
}
