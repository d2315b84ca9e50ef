// Stand-in for the IDE platform (host): facts about the running build.
package com.intellij.openapi.application.ex

class ApplicationInfoEx private constructor() {
    /** The stand-in host is no early-access build. */
    val isEAP: Boolean = false

    companion object {
        private val instance = ApplicationInfoEx()

        @JvmStatic
        fun getInstanceEx() = instance
    }
}
