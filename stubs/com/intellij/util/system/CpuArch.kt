// Stand-in for the IDE platform (host): the processor architecture of this JVM.
package com.intellij.util.system

object CpuArch {
    @JvmStatic
    fun isArm64(): Boolean = System.getProperty("os.arch").lowercase() in setOf("aarch64", "arm64")
}
