// Stand-in for the IDE platform (host): registry keys, with the defaults plugin.xml gives them.
package com.intellij.openapi.util.registry

class RegistryValue internal constructor(val key: String) {
    /**
     * A key with no value throws this stub's own nested MissingResourceException, unlike the
     * platform, which throws java.util.MissingResourceException.
     */
    fun asString(): String = Registry.values[key] ?: throw MissingResourceException(key)
    fun asBoolean(): Boolean = asString().toBoolean()
    fun asInteger(): Int = asString().toInt()
    fun setValue(value: String) { Registry.values[key] = value; Registry.listeners[key].orEmpty().forEach { it.afterValueChanged(this) } }

    /** Hears each change of the key until [scope] ends. */
    fun addListener(listener: RegistryValueListener, scope: kotlinx.coroutines.CoroutineScope) {
        val list = Registry.listeners.computeIfAbsent(key) { java.util.concurrent.CopyOnWriteArrayList() }
        list.add(listener)
        scope.coroutineContext[kotlinx.coroutines.Job]?.invokeOnCompletion { list.remove(listener) }
    }
    fun setValue(value: Boolean) = setValue(value.toString())

    class MissingResourceException(key: String) : RuntimeException("Registry key $key is not defined")
}

object Registry {
    internal val values = java.util.concurrent.ConcurrentHashMap<String, String>()
    internal val listeners = java.util.concurrent.ConcurrentHashMap<String, MutableList<RegistryValueListener>>()

    @JvmStatic
    fun get(key: String) = RegistryValue(key)

    @JvmStatic
    fun `is`(key: String): Boolean = get(key).asBoolean()

    @JvmStatic
    fun `is`(key: String, defaultValue: Boolean): Boolean = values[key]?.toBoolean() ?: defaultValue

    @JvmStatic
    fun intValue(key: String): Int = get(key).asInteger()

    @JvmStatic
    fun intValue(key: String, defaultValue: Int): Int = values[key]?.toInt() ?: defaultValue

    @JvmStatic
    fun stringValue(key: String): String = get(key).asString()

    /** The host sets each key's default when it loads plugin.xml. */
    fun setDefault(key: String, value: String) {
        values.putIfAbsent(key, value)
    }
}
