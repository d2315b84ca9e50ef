// Stand-in for the IDE platform's debugger (host): a value shown in the debugger's views. It gives
// its presentation to a node, and its source position to whoever navigates to it.
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.XSourcePosition
import javax.swing.Icon

enum class XValuePlace { TREE, TOOLTIP }

interface XValueNode {
    fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean)
}

fun interface XNavigatable {
    fun setSourcePosition(sourcePosition: XSourcePosition?)
}

abstract class XValue {
    abstract fun computePresentation(node: XValueNode, place: XValuePlace)

    open fun computeSourcePosition(navigatable: XNavigatable) = navigatable.setSourcePosition(null)
}

abstract class XNamedValue(val name: String) : XValue()
