// Stand-in for the IDE platform (host): toolbar sizes.
package com.intellij.openapi.actionSystem

import com.intellij.util.ui.JBUI
import java.awt.Dimension

object ActionToolbar {
    @JvmField
    val NAVBAR_MINIMUM_BUTTON_SIZE: Dimension = Dimension(JBUI.scale(20), JBUI.scale(20))
}
