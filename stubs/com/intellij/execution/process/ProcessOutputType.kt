// Stand-in for the IDE platform (host): which stream a process's text came from. System text is
// what the handler itself says about the process.
package com.intellij.execution.process

import com.intellij.openapi.util.Key

object ProcessOutputType {
    val STDOUT = Key.create<Any>("stdout")
    val STDERR = Key.create<Any>("stderr")
    val SYSTEM = Key.create<Any>("system")

    fun isStdout(key: Key<*>) = key == STDOUT
    fun isStderr(key: Key<*>) = key == STDERR
    fun isSystem(key: Key<*>) = key == SYSTEM
}
