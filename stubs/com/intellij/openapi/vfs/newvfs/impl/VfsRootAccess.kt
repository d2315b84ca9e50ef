// Stand-in for the IDE platform (host): the roots tests may reach. The stand-in's VFS lets every root
// be reached, so allowing one changes nothing.
package com.intellij.openapi.vfs.newvfs.impl

import com.intellij.openapi.Disposable

object VfsRootAccess {
    @JvmStatic
    fun allowRootAccess(disposable: Disposable, vararg roots: String) {}
}
