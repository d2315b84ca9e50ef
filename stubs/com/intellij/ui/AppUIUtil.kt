// Stand-in for the IDE platform (host): the window class of the IDE's frames, made from the
// product's name, which desktop entries are named after.
package com.intellij.ui

import com.intellij.openapi.application.ApplicationNamesInfo

object AppUIUtil {
    @JvmStatic
    fun getFrameClass(): String = ApplicationNamesInfo.getInstance().productName.lowercase().replace(' ', '-')
}
