package com.jetbrains.cidr.meson.execution.build

import com.jetbrains.cidr.execution.CidrBuildTarget

/**
 * A build target of a Meson project, as run configurations build it.
 */
class MesonBuildTarget(private val name: String) : CidrBuildTarget {
    override fun getName(): String = name
}
