package com.jetbrains.rider.ijent

import com.intellij.ide.plugins.StandInHost
import com.jetbrains.rd.ide.model.RdArch
import com.jetbrains.rd.ide.model.RdOs
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.ide.model.interactionContextModel
import com.jetbrains.rider.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RiderIjentHostTest : HostFixture() {
    private val model get() = StandInHost.backend(project).backendProtocol.interactionContextModel

    @Test
    fun answersTheContextsPlatform() {
        val info = model.getContextInfo.sync("local")
        println(info)
        assertEquals(RdOs.Linux, info.platform.os)
    }

    @Test
    fun readsAnAssembly() {
        val file = TestAssembly("Sample", intArrayOf(1, 2, 3, 4), mapOf("CompanyName" to "Acme", "FileVersion" to "1.2.3.4", "ProductName" to "Sample Product")).writeTo(folder.resolve("Sample.dll"))
        println(model.getAssemblyName.sync(RdPath("local", file.toString())))
        println(model.getFileVersionInfo.sync(RdPath("local", file.toString())))
        println(runCatching { model.getFileVersionInfo.sync(RdPath("local", folder.resolve("Missing.dll").toString())) })
    }
}
