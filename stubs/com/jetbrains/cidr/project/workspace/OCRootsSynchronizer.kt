// Stand-in for the C/C++ platform (host): the project roots that C/C++ workspaces give the host.
package com.jetbrains.cidr.project.workspace

import java.io.File

object OCRootsSynchronizer {
    class RootsInfo {
        val contentRoots: MutableSet<File> = LinkedHashSet()
        val sourceFiles: MutableSet<File> = LinkedHashSet()
    }
}
