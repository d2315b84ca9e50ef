// Stand-in for the IDE platform (host): what ties a window to the project it shows. The stand-in
// host opens no project windows of its own; a window made for a project is tied to it here.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.project.Project
import java.awt.Window
import java.util.WeakHashMap

class ProjectFrameHelper(val frame: Window, val project: Project?) {
    init {
        synchronized(helpers) { helpers[frame] = this }
    }

    companion object {
        private val helpers = WeakHashMap<Window, ProjectFrameHelper>()

        @JvmStatic
        fun getFrameHelper(window: Window?): ProjectFrameHelper? = window?.let { synchronized(helpers) { helpers[it] } }
    }
}
