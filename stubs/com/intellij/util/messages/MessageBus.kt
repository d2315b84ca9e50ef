// Stand-in for the IDE platform (host): topics and a message bus that hands each message to every
// handler subscribed to its topic.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
    constructor(listenerClass: Class<L>) : this(listenerClass.simpleName, listenerClass)
    /**
     * The broadcast direction is ignored in this stub, unlike the IDE platform, where it decides
     * whether messages also reach handlers on child or parent buses; here a message reaches only
     * handlers subscribed on this bus.
     */
    constructor(displayName: String, listenerClass: Class<L>, broadcastDirection: BroadcastDirection) : this(displayName, listenerClass)

    enum class BroadcastDirection { TO_CHILDREN, NONE, TO_PARENT }

    @Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
    annotation class AppLevel

    companion object {
        @JvmStatic
        fun <L : Any> create(displayName: String, listenerClass: Class<L>) = Topic(displayName, listenerClass)
    }
}

interface MessageBusConnection : Disposable {
    fun <L : Any> subscribe(topic: Topic<L>, handler: L)
}

class MessageBus {
    private val handlers = HashMap<Topic<*>, MutableList<Any>>()

    /** A proxy: each call on it is made on every handler of the topic. */
    @Suppress("UNCHECKED_CAST")
    fun <L : Any> syncPublisher(topic: Topic<L>): L =
        Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
            if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
            synchronized(handlers) { handlers[topic].orEmpty().toList() }.forEach { method.invoke(it, *(args ?: emptyArray())) }
            null
        } as L

    fun connect(): MessageBusConnection = object : MessageBusConnection {
        private val subscribed = mutableListOf<Pair<Topic<*>, Any>>()

        override fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
            synchronized(handlers) { handlers.getOrPut(topic) { mutableListOf() }.add(handler) }
            subscribed.add(topic to handler)
        }

        override fun dispose() {
            synchronized(handlers) { subscribed.forEach { (t, h) -> handlers[t]?.remove(h) } }
        }
    }

    fun connect(parentDisposable: Disposable): MessageBusConnection = connect().also { Disposer.register(parentDisposable, it) }
}
