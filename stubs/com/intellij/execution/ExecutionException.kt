// Stand-in for the IDE platform (host): a failure to set up or run a process.
package com.intellij.execution

open class ExecutionException(message: String, cause: Throwable? = null) : Exception(message, cause)
