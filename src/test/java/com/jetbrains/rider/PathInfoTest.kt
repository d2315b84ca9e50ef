/*
 * Checks PathInfo: a Windows path gets a leading slash and forward slashes in its SFTP form and
 * backslash-joined appended parts, while a Linux path keeps its form.
 */
package com.jetbrains.rider

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PathInfoTest {
    @Test
    fun windowsTargetGetsSftpPathAndBackslashes() {
        val info = PathInfo("C:\\Users\\me", CPUKind.WindowsX64)
        assertEquals("/C:/Users/me", info.sftpPath)
        assertEquals(PathInfo("C:\\Users\\me\\.tool\\tools", CPUKind.WindowsX64), info.appendPath(".tool", "tools"))
    }

    @Test
    fun unixTargetKeepsItsPath() {
        val info = PathInfo("/home/me", CPUKind.LinuxX64)
        assertEquals("/home/me", info.sftpPath)
        assertEquals("/home/me/.tool/tools", info.appendPath(".tool", "tools").path)
    }
}
