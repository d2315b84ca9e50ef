// Stand-in for the protocol framework: a map whose entries, once bound, are sent to the map with the
// same id on the other side of the wire.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Keeps its entries in a local viewable map and mirrors every change over the wire: set sends a
 * true flag then key and value, remove sends a false flag then the key. init resends each held
 * entry, and onWireReceived applies that same encoding locally without sending back.
 */
class RdMap<K : Any, V : Any>(val keySzr: ISerializer<K>, val valSzr: ISerializer<V>) : RdReactiveBase(), IMutableViewableMap<K, V>, Map<K, V> {
    private val map = object : ViewableMap<K, V>() {}
    var optimizeNested = false

    override val size get() = map.size
    override val keys get() = map.keys
    override val values get() = map.values
    override val entries get() = map.entries
    override fun isEmpty() = map.isEmpty()
    override fun containsKey(key: K) = map.containsKey(key)
    override fun containsValue(value: V) = map.containsValue(value)
    override fun get(key: K) = map[key]

    override fun set(key: K, value: V) {
        map[key] = value
        send { ctx, buffer -> buffer.writeBoolean(true); keySzr.write(ctx, buffer, key); valSzr.write(ctx, buffer, value) }
    }

    override fun remove(key: K): V? = map.remove(key).also { send { ctx, buffer -> buffer.writeBoolean(false); keySzr.write(ctx, buffer, key) } }

    override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) = map.advise(lifetime, handler)

    override fun init(lifetime: Lifetime) {
        super.init(lifetime)
        map.forEach { (key, value) -> send { ctx, buffer -> buffer.writeBoolean(true); keySzr.write(ctx, buffer, key); valSzr.write(ctx, buffer, value) } }
    }

    override fun onWireReceived(buffer: AbstractBuffer) {
        val ctx = serializationContext
        if (buffer.readBoolean()) {
            val key = keySzr.read(ctx, buffer)
            map[key] = valSzr.read(ctx, buffer)
        } else {
            map.remove(keySzr.read(ctx, buffer))
        }
    }

    override fun print(printer: PrettyPrinter) = printer.print("RdMap (${map.size} entries)")

    override fun deepClone() = RdMap(keySzr, valSzr).also { c -> map.forEach { (k, v) -> c[k] = v } }

    companion object {
        fun <K : Any, V : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, keySzr: ISerializer<K>, valSzr: ISerializer<V>) =
            RdMap(keySzr, valSzr).withId(RdId.read(buffer))

        fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMap<*, *>) = value.rdid.write(buffer)
    }
}
