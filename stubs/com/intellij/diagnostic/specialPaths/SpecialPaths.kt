// Stand-in for the IDE platform (host): the special files and folders a user can open from the
// help menu; plug-ins add theirs through the extension point.
package com.intellij.diagnostic.specialPaths

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

data class SpecialPathEntry(val name: String, val path: String, val kind: Kind) {
    enum class Kind { File, Folder }
}

interface SpecialPathsProvider {
    fun collectPaths(project: Project?): List<SpecialPathEntry>

    companion object {
        val EP_NAME = ExtensionPointName.create<SpecialPathsProvider>("com.intellij.diagnostic.specialPathsProvider")
    }
}
