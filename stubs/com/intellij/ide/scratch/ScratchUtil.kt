// Stand-in for the IDE platform (host): scratch files, kept in a folder of the host's own: the one
// the system property `idea.scratch.path` names, else `stand-in-host/scratches` in the temp folder.
package com.intellij.ide.scratch

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

object ScratchUtil {
    val scratchesRoot: Path
        get() = Path.of(System.getProperty("idea.scratch.path") ?: Path.of(System.getProperty("java.io.tmpdir"), "stand-in-host", "scratches").toString())
            .toAbsolutePath().normalize()

    @JvmStatic
    fun isScratch(file: VirtualFile?): Boolean = file != null && file.toNioPath().startsWith(scratchesRoot)
}
