// Stand-in for the IDE platform (host): extension points. The host creates the extensions that
// plugin.xml registers; a test may add its own for a while.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.Disposable

class ExtensionPointName<T : Any>(val name: String) {
    val extensionList: List<T> get() = StandInHost.extensions(name)

    fun getExtensions(): Array<Any> = extensionList.toTypedArray<Any>()

    /** Adds [extension] until [parentDisposable] is disposed. */
    fun registerExtension(extension: T, parentDisposable: Disposable) = StandInHost.registerExtension(name, extension, parentDisposable)

    companion object {
        @JvmStatic
        fun <T : Any> create(name: String) = ExtensionPointName<T>(name)
    }
}
