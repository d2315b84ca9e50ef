// Stand-in for the C/C++ platform (host): the machine a toolchain runs its programs on; here only
// this one, which is not remote.
package com.jetbrains.cidr.cpp.toolchains

import java.nio.file.Path

class HostMachine private constructor(val isRemote: Boolean) {
    /** A path of that machine's file system. */
    fun getPath(path: String): Path = Path.of(path)

    companion object {
        @JvmField
        val LOCAL = HostMachine(false)
    }
}
