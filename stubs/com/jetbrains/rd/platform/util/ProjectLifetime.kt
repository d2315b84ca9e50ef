// Stand-in for the protocol platform (host): the lifetime of a project, which ends when it closes.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

private val lifetimeKey = Key.create<LifetimeDefinition>("ProjectLifetime")

@get:JvmName("projectLifetime")
val Project.lifetime: Lifetime
    get() = synchronized(this) {
        getUserData(lifetimeKey) ?: LifetimeDefinition().also { definition ->
            putUserData(lifetimeKey, definition)
            Disposer.register(this) { definition.terminate() }
        }
    }

fun Project.getLifetime(): Lifetime = lifetime
