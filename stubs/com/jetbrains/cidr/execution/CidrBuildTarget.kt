// Stand-in for the C/C++ platform (host): a target of the project's build system, which a run
// configuration builds.
package com.jetbrains.cidr.execution

interface CidrBuildTarget {
    fun getName(): String
}
