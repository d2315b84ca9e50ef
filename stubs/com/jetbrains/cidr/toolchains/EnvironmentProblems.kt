// Stand-in for the C/C++ platform (host): what went wrong while setting up a toolchain environment.
package com.jetbrains.cidr.toolchains

import com.intellij.execution.ExecutionException
import java.util.concurrent.CopyOnWriteArrayList

class EnvironmentProblems {
    private val list = CopyOnWriteArrayList<String>()

    val problems: List<String> get() = list

    fun add(problem: String) {
        list.add(problem)
    }

    /** Throws the problems recorded so far as one [ExecutionException]; does nothing when there are none. */
    fun throwAsExecutionException() {
        if (list.isNotEmpty()) throw ExecutionException(list.joinToString("\n"))
    }
}
