// Stand-in for the IDE platform (host): a line of command-line parameters split into words, as a
// shell does (the compile-database reader's splitting, which is the same).
package com.intellij.util.execution

import com.jetbrains.cidr.cpp.compdb.model.CompDBModelCommandObject

object ParametersListUtil {
    @JvmStatic
    fun parse(parameters: String): List<String> = CompDBModelCommandObject.splitCommandLine(parameters)
}
