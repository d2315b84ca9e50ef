package com.jetbrains.rider.diagnostics

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotTraceGlobalTool
import kotlin.reflect.KMutableProperty0

/**
 * Installs the global tool; then it is marked installed and chosen, and the panel shows it.
 */
internal fun installGlobalTool(globalToolInstalled: AtomicBooleanProperty,
                               useGlobalTool: KMutableProperty0<Boolean>,
                               resetPanel: () -> Unit): suspend () -> Unit = {
  DotTraceGlobalTool.install()
  globalToolInstalled.set(true)
  useGlobalTool.set(true)
  ApplicationManager.getApplication().invokeAndWait { resetPanel() }
}

/**
 * Uninstalls the global tool; then the bundled profiler is chosen again, and the panel shows it.
 */
internal fun uninstallGlobalTool(globalToolInstalled: AtomicBooleanProperty,
                                 useGlobalTool: KMutableProperty0<Boolean>,
                                 resetPanel: () -> Unit): suspend () -> Unit = {
  DotTraceGlobalTool.uninstall()
  globalToolInstalled.set(false)
  useGlobalTool.set(false)
  ApplicationManager.getApplication().invokeAndWait { resetPanel() }
}
