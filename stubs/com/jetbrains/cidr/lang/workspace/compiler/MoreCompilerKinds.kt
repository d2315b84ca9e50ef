// Stand-in for the C/C++ platform (host): the compiler families with Microsoft-style switches, and
// NVIDIA's CUDA compiler.
package com.jetbrains.cidr.lang.workspace.compiler

object MSVCCompilerKind : OCCompilerKind {
    override fun toString() = "MSVC"
}

object ClangClCompilerKind : OCCompilerKind {
    override fun toString() = "clang-cl"
}

object NVCCCompilerKind : OCCompilerKind {
    override fun toString() = "NVCC"
}
