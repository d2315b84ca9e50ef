// Stand-in for the IDE platform (host): an operation that is not allowed in the current state.
package com.intellij.util

class IncorrectOperationException(message: String? = null) : RuntimeException(message)
