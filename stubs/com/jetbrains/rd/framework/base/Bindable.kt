// Stand-in for the protocol framework's bindable models: a model binds its children, under their
// names, to the protocol of its parent, and holds extensions created by name.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

interface IRdBindable : IRdDynamic, IPrintable {
    fun bind(lifetime: Lifetime, parent: IRdDynamic, name: String)
    fun deepClone(): IRdBindable
}

abstract class RdBindableBase : IRdBindable {
    final override var rdid: RdId = RdId.Null
        internal set
    final override var protocol: IProtocol? = null
        private set
    var bindLifetime: Lifetime? = null
        private set
    val isBound: Boolean get() = protocol != null
    val bindableChildren = mutableListOf<Pair<String, Any?>>()
    private val extensions = LinkedHashMap<String, Any>()

    val serializationContext: SerializationCtx get() = SerializationCtx(protocol!!.serializers)

    override fun bind(lifetime: Lifetime, parent: IRdDynamic, name: String) {
        protocol = parent.protocol
        if (rdid.isNull) rdid = parent.rdid.mix(name)
        bindLifetime = lifetime
        lifetime.onTermination { protocol = null; bindLifetime = null }
        init(lifetime)
        bindableChildren.forEach { (childName, child) -> (child as? IRdBindable)?.bind(lifetime, this, childName) }
        synchronized(extensions) { extensions.toList() }.forEach { (extName, ext) -> (ext as? IRdBindable)?.bind(lifetime, this, extName) }
    }

    /** Runs once the model is bound, before its children are. */
    protected open fun init(lifetime: Lifetime) {}

    fun <T : Any> getOrCreateExtension(name: String, clazz: KClass<T>, create: () -> T): T {
        var created: T? = null
        val res = synchronized(extensions) { extensions.getOrPut(name) { create().also { created = it } } }
        val lifetime = bindLifetime
        if (created is IRdBindable && lifetime != null) (created as IRdBindable).bind(lifetime, this, name)
        return clazz.javaObjectType.cast(res)
    }

    override fun print(printer: PrettyPrinter) {
        printer.print("${this::class.simpleName} ($rdid)")
    }

    override fun toString(): String = PrettyPrinter().also { print(it) }.toString()
}

/** Registers a model's marshallers with a protocol. */
interface ISerializersOwner {
    fun registerSerializersCore(serializers: ISerializers)
    fun register(serializers: ISerializers) = registerSerializersCore(serializers)
}

/** A model bound as an extension of another: its marshallers are registered when it binds. */
abstract class RdExtBase : RdBindableBase() {
    enum class ExtThreadingKind { Default }

    abstract val serializersOwner: ISerializersOwner
    abstract val serializationHash: Long
    open val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default

    override fun init(lifetime: Lifetime) {
        serializersOwner.register(protocol!!.serializers)
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : IRdBindable> T.deepClonePolymorphic(): T = deepClone() as T

/** Gives an unbound model the id its peer wrote, so binding keeps it. */
fun <T : IRdBindable> T.withId(id: RdId): T {
    (this as RdBindableBase).rdid = id
    return this
}
