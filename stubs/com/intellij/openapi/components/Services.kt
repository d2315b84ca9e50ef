// Stand-in for the IDE platform (host): service lookups and the light-service annotation.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level = []) {
    enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> ComponentManager.service(): T =
    getService(T::class.java) ?: throw IllegalStateException("No service ${T::class.java.name}")

inline fun <reified T : Any> ComponentManager.serviceOrNull(): T? = getService(T::class.java)

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service()
