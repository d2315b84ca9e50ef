/*
 * Works out which .NET platform folder name fits a machine and reads backend launcher and
 * garbage-collector settings from JVM system properties. The host's platform name and the GC
 * settings are computed once, when the object is first used, and then stay fixed. readBoolOption
 * and readIntOption do all the property parsing for the launcher and GC settings. mapToNativeImage
 * turns an executable path into a precompiled ".ni" sibling, but only when that file exists on
 * disk.
 */
package com.jetbrains.rider.environment.local

import com.intellij.diagnostic.VMOptions
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.platform.eel.EelPlatform
import com.intellij.platform.eel.isLinux
import com.intellij.platform.eel.isMac
import com.intellij.platform.eel.isWindows
import com.intellij.util.system.CpuArch
import java.io.File

object NetCoreUtil {
    /**
     * The ARM64 check must come before the plain OS check, because any other architecture falls
     * through to x64. An unknown OS throws here, which makes the whole object fail to initialise.
     */
    val platformId: String = when {
        SystemInfo.isLinux && CpuArch.isArm64() -> DotnetPlatform.LINUX_ARM_64.folderName
        SystemInfo.isLinux -> DotnetPlatform.LINUX_X64.folderName
        SystemInfo.isMac && CpuArch.isArm64() -> DotnetPlatform.MACOS_ARM64.folderName
        SystemInfo.isMac -> DotnetPlatform.MACOS_X64.folderName
        SystemInfo.isWindows && CpuArch.isArm64() -> DotnetPlatform.WINDOWS_ARM64.folderName
        SystemInfo.isWindows -> DotnetPlatform.WINDOWS_X64.folderName
        else -> error("Unknown platform")
    }

    /**
     * Uses the same mapping as platformId, but for a given EelPlatform instead of the host. So it
     * can name a folder for a machine other than the local one.
     */
    fun getPlatformId(platform: EelPlatform): String {
        val dotnetPlatform = when {
            platform.isLinux && platform.arch == EelPlatform.Arch.ARM_64 -> DotnetPlatform.LINUX_ARM_64
            platform.isLinux -> DotnetPlatform.LINUX_X64
            platform.isMac && platform.arch == EelPlatform.Arch.ARM_64 -> DotnetPlatform.MACOS_ARM64
            platform.isMac -> DotnetPlatform.MACOS_X64
            platform.isWindows && platform.arch == EelPlatform.Arch.ARM_64 -> DotnetPlatform.WINDOWS_ARM64
            platform.isWindows -> DotnetPlatform.WINDOWS_X64
            else -> error("Unknown platform")
        }

        return dotnetPlatform.folderName
    }

    @Suppress("EnumEntryName")
    enum class DotnetPlatform(val folderName: String) {
        LINUX_ARM_64("linux-arm64"),
        LINUX_X64("linux-x64"),
        MACOS_ARM64("macos-arm64"),
        MACOS_X64("macos-x64"),
        WINDOWS_ARM64("windows-arm64"),
        WINDOWS_X64("windows-x64")
    }

    fun useManagedLauncher(): Boolean = readBoolOption("rider.backend.launcher")

    fun useNativeLauncher(): Boolean {
        // When the property is unset or empty, the native launcher is used exactly when the
        // bundled runtime runs the backend.
        val defaultOption = LocalNetCoreRuntime.isUsingBundledRuntimeForBackend
        return readBoolOption("rider.backend.use.native.launcher", defaultOption)
    }

    const val serverGCjvmOption = "rider.backend.gcserver"
    const val serverGCNoAffinitizejvmOption = "rider.backend.gcserver.no.affinitize"
    const val serverGCHeapCountjvmOption = "rider.backend.gcserver.heap.count"
    const val GCConserveMemoryjvmOption = "rider.backend.gc.conserve.memory"

    /**
     * These values are read once at initialisation, so later property changes, including
     * setUseServerGc, leave them unchanged. The !! cannot fail because both defaults are non-null.
     */
    val useServerGC: Boolean = readBoolOption(serverGCjvmOption, true)
    val serverGCNoAffinitize: Boolean = readBoolOption(serverGCNoAffinitizejvmOption, true)
    val serverGCHeapCount: Int = readIntOption(serverGCHeapCountjvmOption, 2)!!
    val conserveMemory = readIntOption(GCConserveMemoryjvmOption, 8)!!
    var useCompositeCrossgen = false
        private set

    fun mapToNativeImage(executable: String): String? {
        // This setter is private and nothing here sets the flag to true, so in this object it
        // stays false.
        if (NetCoreUtil.useCompositeCrossgen) {
            return executable;
        }

        val crossGenDllName = "ni"
        val crossGenDllExt = "dll"
        val crossGenExeExt = "exe"

        // For example, "Foo.exe" gives name "Foo" and candidate "Foo.ni.exe", while "Foo.json"
        // gives null.
        val name = FileUtilRt.getNameWithoutExtension(executable)

        return when {
            FileUtilRt.extensionEquals(executable, crossGenExeExt) -> {
                "$name.$crossGenDllName.$crossGenExeExt"
            }
            FileUtilRt.extensionEquals(executable, crossGenDllExt) -> {
                "$name.$crossGenDllName.$crossGenDllExt"
            }
            else -> null
        }?.let { candidate ->
            val niDllFile = File(candidate)
            if (niDllFile.exists()) {
                candidate
            } else {
                null
            }
        }
    }

    /**
     * Writes the same key that useServerGC reads, but does not update the value cached in
     * useServerGC.
     */
    fun setUseServerGc(useServerGc: Boolean) {
        VMOptions.setProperty("rider.backend.gcserver", useServerGc.toString())
    }

    fun readBoolOption(jvmOption: String, default: Boolean = false): Boolean {
        val netCoreOpt = System.getProperty(jvmOption)
        if (netCoreOpt.isNullOrEmpty()) return default


        // "true" in any case or "1" gives true. Any other non-empty text gives false, not the
        // default.
        return (netCoreOpt.toBoolean() || netCoreOpt == "1")
    }

    fun readIntOption(jvmOption: String, default: Int? = null): Int? {
        val netCoreOpt = System.getProperty(jvmOption)
        if (netCoreOpt.isNullOrEmpty()) return default

        return try {
            netCoreOpt.toInt()
        } catch (t: Throwable) {
            Logger.getInstance(NetCoreUtil::class.java).warn(t)
            default
        }
    }
}
