// Stand-in for the protocol framework's lifetimes: a lifetime runs its termination actions, last
// added first, when it or its parent ends.
package com.jetbrains.rd.util.lifetime

open class Lifetime internal constructor() {
    private val actions = ArrayList<() -> Unit>()

    @Volatile
    var isAlive: Boolean = true
        private set

    val isNotAlive: Boolean get() = !isAlive

    /** Runs [action] when the lifetime ends; at once when it has ended already. */
    fun onTermination(action: () -> Unit) {
        val added = synchronized(actions) { if (isAlive) actions.add(action) else false }
        if (!added) action()
    }

    fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

    internal fun terminateSelf() {
        val toRun = synchronized(actions) {
            if (!isAlive) return
            isAlive = false
            actions.toList().asReversed().also { actions.clear() }
        }
        toRun.forEach { it() }
    }

    companion object {
        val Eternal: Lifetime = Lifetime()

        fun define(parent: Lifetime = Eternal): LifetimeDefinition = LifetimeDefinition(parent)
    }
}

class LifetimeDefinition(parent: Lifetime = Lifetime.Eternal) : Lifetime() {
    init {
        if (parent !== Lifetime.Eternal) parent.onTermination { terminate() }
    }

    val lifetime: Lifetime get() = this

    fun terminate() = terminateSelf()
}
