// Stand-in for the IDE platform (host): a point given relative to a component, or on the screen.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point
import javax.swing.SwingUtilities

class RelativePoint(val component: Component?, val point: Point) {
    constructor(screenPoint: Point) : this(null, screenPoint)

    /** The point on the screen: relative to the component when it is showing, else as given. */
    fun getScreenPoint(): Point = Point(point).also { p -> component?.takeIf { it.isShowing }?.let { SwingUtilities.convertPointToScreen(p, it) } }
}
