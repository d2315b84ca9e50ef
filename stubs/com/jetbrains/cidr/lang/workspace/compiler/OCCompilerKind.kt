// Stand-in for the C/C++ platform (host): the families of compiler whose switches the code model
// understands.
package com.jetbrains.cidr.lang.workspace.compiler

import java.io.File

interface OCCompilerKind {
    companion object {
        /** The family a compiler executable belongs to, told by the name of the file it links to. */
        @JvmStatic
        fun fromExecutable(executable: File): OCCompilerKind {
            val name = runCatching { executable.toPath().toRealPath().fileName.toString() }.getOrDefault(executable.name)
            return when {
                "clang" in name -> ClangCompilerKind
                "gcc" in name || "g++" in name || name == "cc" || name == "c++" -> GCCCompilerKind
                else -> UnknownCompilerKind
            }
        }
    }
}

object GCCCompilerKind : OCCompilerKind {
    override fun toString() = "GCC"
}

object ClangCompilerKind : OCCompilerKind {
    override fun toString() = "Clang"
}

object UnknownCompilerKind : OCCompilerKind {
    override fun toString() = "Unknown"
}
