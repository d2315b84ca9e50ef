// Stand-in for the IDE platform (host): the type of a token or of a node of a parsed file.
package com.intellij.psi.tree

import com.intellij.lang.Language

open class IElementType(val debugName: String, val language: Language?) {
    override fun toString() = debugName
}
