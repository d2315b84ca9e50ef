// Stand-in for the protocol framework: maps whose listeners hear each entry added, updated and removed.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

interface IViewableMap<K : Any, V : Any> : Map<K, V>, ISource<IViewableMap.Event<K, V>> {
    sealed class Event<K, V>(val key: K) {
        class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key)
        class Update<K, V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key)
        class Remove<K, V>(key: K, val oldValue: V) : Event<K, V>(key)

        /** The value after the event; null once the entry is removed. */
        val newValueOpt: V? get() = when (this) {
            is Add -> newValue
            is Update -> newValue
            is Remove -> null
        }
    }
}

interface IMutableViewableMap<K : Any, V : Any> : IViewableMap<K, V> {
    operator fun set(key: K, value: V)
    fun remove(key: K): V?
}

/** A map kept here: a new listener first hears each entry there is as added. */
open class ViewableMap<K : Any, V : Any> : IMutableViewableMap<K, V>, Map<K, V> {
    private val map = LinkedHashMap<K, V>()
    private val signal = Signal<IViewableMap.Event<K, V>>()

    override val size: Int get() = synchronized(map) { map.size }
    override val keys: Set<K> get() = synchronized(map) { map.keys.toSet() }
    override val values: Collection<V> get() = synchronized(map) { map.values.toList() }
    override val entries: Set<Map.Entry<K, V>> get() = synchronized(map) { map.toMap().entries }
    override fun isEmpty() = size == 0
    override fun containsKey(key: K) = synchronized(map) { map.containsKey(key) }
    override fun containsValue(value: V) = synchronized(map) { map.containsValue(value) }
    override fun get(key: K): V? = synchronized(map) { map[key] }

    override fun set(key: K, value: V) {
        val old = synchronized(map) { map.put(key, value) }
        if (old == value) return
        signal.fire(if (old == null) IViewableMap.Event.Add(key, value) else IViewableMap.Event.Update(key, old, value))
    }

    override fun remove(key: K): V? {
        val old = synchronized(map) { map.remove(key) } ?: return null
        signal.fire(IViewableMap.Event.Remove(key, old))
        return old
    }

    override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
        signal.advise(lifetime, handler)
        synchronized(map) { map.toList() }.forEach { (k, v) -> handler(IViewableMap.Event.Add(k, v)) }
    }
}

/** For each time the value is true: [handler] gets a lifetime that ends when it turns false. */
fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, handler: (Lifetime) -> Unit) {
    var current: LifetimeDefinition? = null
    advise(lifetime) { value ->
        if (value && current == null) current = lifetime.createNested().also(handler)
        else if (!value) current?.let { current = null; it.terminate() }
    }
}
