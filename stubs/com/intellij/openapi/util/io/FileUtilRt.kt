// Stand-in for the IDE platform (host): file name helpers.
package com.intellij.openapi.util.io

object FileUtilRt {
    /** The name without what follows its last dot; a dot before the last separator is no extension's. */
    @JvmStatic
    fun getNameWithoutExtension(name: String): String {
        val dot = name.lastIndexOf('.')
        return if (dot < 0 || dot < maxOf(name.lastIndexOf('/'), name.lastIndexOf('\\'))) name else name.substring(0, dot)
    }

    @JvmStatic
    fun getExtension(name: String): String {
        val withoutExtension = getNameWithoutExtension(name)
        return if (withoutExtension.length == name.length) "" else name.substring(withoutExtension.length + 1)
    }

    @JvmStatic
    fun extensionEquals(fileName: String, extension: String): Boolean = getExtension(fileName).equals(extension, ignoreCase = true)
}
