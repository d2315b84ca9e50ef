// Stand-in for the protocol platform (host): a service with a lifetime that ends when the service
// is disposed.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

abstract class LifetimedService : Disposable {
    private val definition = LifetimeDefinition()

    val serviceLifetime: Lifetime get() = definition

    override fun dispose() = definition.terminate()
}
