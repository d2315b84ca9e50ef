// Stand-in for the IDE platform (host): path helpers that take '/' and '\' alike as separators.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
    /** The parts of [path]: a leading "" for a path that starts at '/', then each name; "C:" for a drive. */
    @JvmStatic
    fun splitPath(path: String): List<String> {
        val parts = path.split('/', '\\')
        return parts.take(1) + parts.drop(1).filter { it.isNotEmpty() }
    }

    @JvmStatic
    fun join(vararg parts: String): String = parts.joinToString(File.separator)
}

val File.systemIndependentPath: String get() = path.replace('\\', '/')
