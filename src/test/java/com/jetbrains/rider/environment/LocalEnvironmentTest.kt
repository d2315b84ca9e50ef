/*
 * Exercises the local .NET environment helpers one at a time: the runtime usage collector,
 * platform ids built from OS and architecture, boolean and integer options read from system
 * properties, native image lookup, the custom backend log.xml provider, executable lookup on PATH,
 * and free port search. Tests that touch shared state undo it, either by clearing the system
 * property in finally or by registering extensions with testDisposable. Two tests read
 * Logger.lines and record its size first, so only lines written by the call under test are
 * checked.
 */
package com.jetbrains.rider.environment

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.eel.EelPlatform
import com.jetbrains.rider.HostFixture
import com.jetbrains.rider.environment.local.NetCoreUtil
import com.jetbrains.rider.environment.local.RiderCustomBackendLogXmlPathProvider
import com.jetbrains.rider.environment.local.RiderLocalEnvironmentAccessor
import com.jetbrains.rider.util.NetUtils
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

class LocalEnvironmentTest : HostFixture() {
  @Test
  fun theRuntimeCollectorReportsTheCoreClr() {
    val collector = ApplicationUsagesCollector.EP_NAME.extensionList.single()
    assertEquals("rider.runtime", collector.getGroup().id)
    // The metrics are a single clr event whose name is core, compared as a set.
    assertEquals(setOf(MetricEvent("clr", mapOf("name" to "core"))), collector.getMetrics())
  }

  @Test
  fun platformIdsFollowTheOsAndArchitecture() {
    // The no-argument form is expected to give a Linux id on the test machine, and arm64 only when
    // os.arch is aarch64.
    assertEquals(if (System.getProperty("os.arch") == "aarch64") "linux-arm64" else "linux-x64", NetCoreUtil.platformId)
    assertEquals("linux-arm64", NetCoreUtil.getPlatformId(EelPlatform.Linux(EelPlatform.Arch.ARM_64)))
    assertEquals("macos-x64", NetCoreUtil.getPlatformId(EelPlatform.Darwin(EelPlatform.Arch.X86_64)))
    assertEquals("windows-arm64", NetCoreUtil.getPlatformId(EelPlatform.Windows(EelPlatform.Arch.ARM_64)))
    // An unknown architecture falls back to x64, as this Windows case shows.
    assertEquals("windows-x64", NetCoreUtil.getPlatformId(EelPlatform.Windows(EelPlatform.Arch.UNKNOWN)))
  }

  @Test
  fun optionsAreReadFromSystemProperties() {
    val name = "test.netcore.option"
    try {
      // With the property unset, the default is returned.
      assertTrue(NetCoreUtil.readBoolOption(name, true))
      // TRUE counts as true regardless of case and 1 also counts as true. Other non-empty text,
      // such as yes, gives false. An empty value keeps the default of true.
      for ((value, expected) in listOf("TRUE" to true, "1" to true, "yes" to false, "" to true)) {
        System.setProperty(name, value)
        assertEquals(expected, NetCoreUtil.readBoolOption(name, true), value)
      }
      System.setProperty(name, "12")
      assertEquals(12, NetCoreUtil.readIntOption(name, 2))
      System.setProperty(name, "abc")
      val logged = Logger.lines.size
      // A value that is not an integer gives the default of 2 and logs a warning tagged
      // [NetCoreUtil].
      assertEquals(2, NetCoreUtil.readIntOption(name, 2))
      // The new lines are copied under the list's lock because other threads may log at the same
      // time. single fails if the tag appears in no new line or in several.
      assertTrue(synchronized(Logger.lines) { Logger.lines.drop(logged) }.single { "[NetCoreUtil]" in it }.startsWith("WARN"))
    } finally {
      System.clearProperty(name)
    }
  }

  @Test
  fun nativeImagesAreFoundBesideTheExecutable() {
    val dll = folder.resolve("Backend.dll")
    // No .ni file exists yet, so there is no native image.
    assertNull(NetCoreUtil.mapToNativeImage(dll.toString()))
    Files.createFile(folder.resolve("Backend.ni.dll"))
    Files.createFile(folder.resolve("Tool.ni.exe"))
    // The .ni marker goes before the extension, so Backend.dll maps to Backend.ni.dll.
    assertEquals(folder.resolve("Backend.ni.dll").toString(), NetCoreUtil.mapToNativeImage(dll.toString()))
    // Tool.EXE finds Tool.ni.exe, so the extension is matched regardless of case and the result
    // uses lower-case .exe.
    assertEquals(folder.resolve("Tool.ni.exe").toString(), NetCoreUtil.mapToNativeImage(folder.resolve("Tool.EXE").toString()))
    Files.createFile(folder.resolve("Notes.ni.txt"))
    // A .txt file gets no native image, even when Notes.ni.txt exists beside it.
    assertNull(NetCoreUtil.mapToNativeImage(folder.resolve("Notes.txt").toString()))
  }

  @Test
  fun theFirstCustomLogConfigWinsAndSeveralAreAnError() {
    // With no extension registered, the result is null.
    assertNull(RiderCustomBackendLogXmlPathProvider.getBackendLogXmlPath())
    // Three providers are registered in this order: one that returns null, then two with paths.
    for (path in listOf(null, Path.of("/a/log.xml"), Path.of("/b/log.xml"))) {
      RiderCustomBackendLogXmlPathProvider.EP_NAME.registerExtension(object : RiderCustomBackendLogXmlPathProvider {
        override fun getBackendLogXmlPath() = path
      }, testDisposable)
    }
    val logged = Logger.lines.size
    // The null provider is passed over and the first non-null path wins. The second non-null path
    // makes exactly one new ERROR line appear.
    assertEquals(Path.of("/a/log.xml"), RiderCustomBackendLogXmlPathProvider.getBackendLogXmlPath())
    assertTrue(synchronized(Logger.lines) { Logger.lines.drop(logged) }.single { "ERROR" in it }.isNotEmpty() )
  }

  @Test
  fun theLocalEnvironmentFindsExecutablesOnPathAndGivesItsVariables() = runBlocking {
    // sh is expected on the test machine's PATH, and the returned path must be executable.
    val sh = RiderLocalEnvironmentAccessor.findExeFileInPath("sh")
    assertTrue(sh != null && Files.isExecutable(sh))
    assertNull(RiderLocalEnvironmentAccessor.findExeFileInPath("no-such-executable-here"))
    // getEnvironmentMap suspends. The whole test runs inside runBlocking, which allows this direct
    // call.
    assertEquals(System.getenv("PATH"), RiderLocalEnvironmentAccessor.getEnvironmentMap()["PATH"])
  }

  @Test
  fun freePortsSkipBusyAndBannedPortsAndDiffer() {
    // Port 0 lets the OS pick a free loopback port. Keeping the socket open holds that port busy
    // for the whole block.
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { busy ->
      val port = busy.localPort
      assertNotEquals(port, NetUtils.findFreePort(port))
      // Both searches start at the busy port, and port + 1 is banned. The results must differ from
      // each other and avoid the banned port, and the sender must also avoid the busy one.
      val (sender, receiver) = NetUtils.findFreePorts(port, port, setOf(port + 1))
      assertFalse(sender == receiver || sender == port || sender == port + 1 || receiver == port + 1)
    }
  }
}
