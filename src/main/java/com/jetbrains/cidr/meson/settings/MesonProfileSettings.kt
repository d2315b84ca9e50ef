package com.jetbrains.cidr.meson.settings

import java.nio.file.Path

/**
 * How a Meson project is set up: the toolchain (the default one for null), the build directory
 * (relative to the project folder), the options given to `meson setup`, and the meson executable
 * (the one on the toolchain's path for null).
 */
data class MesonProfileSettings(
    val name: String = DEFAULT_NAME,
    val toolchainName: String? = null,
    val buildDir: String = DEFAULT_BUILD_DIR,
    val setupOptions: String = "",
    val mesonExecutable: String? = null,
) {
    fun getBuildPath(projectPath: Path): Path = projectPath.resolve(buildDir)

    companion object {
        const val DEFAULT_NAME = "Default"
        const val DEFAULT_BUILD_DIR = "build"
    }
}
