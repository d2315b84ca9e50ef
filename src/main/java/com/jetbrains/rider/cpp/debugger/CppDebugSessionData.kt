package com.jetbrains.rider.cpp.debugger

import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * What a C++ debug session keeps for the requests made while it is paused: the lifetime of the
 * current pause, which ends when the program resumes or the session stops, so that the work
 * started for one stop does not outlive it.
 */
class CppDebugSessionData private constructor(process: CidrDebugProcess) {
  private val sessionLifetime = LifetimeDefinition()

  @Volatile
  private var pauseContext = sessionLifetime.createNested()

  init {
    process.session.addSessionListener(object : XDebugSessionListener {
      override fun sessionPaused() {
        val previous = pauseContext
        pauseContext = sessionLifetime.createNested()
        previous.terminate()
      }

      override fun sessionResumed() = pauseContext.terminate()

      override fun sessionStopped() = sessionLifetime.terminate()
    })
  }

  companion object {
    private val KEY = Key.create<CppDebugSessionData>("CppDebugSessionData")

    fun getInstance(process: CidrDebugProcess): CppDebugSessionData = synchronized(process.session) {
      process.session.getUserData(KEY) ?: CppDebugSessionData(process).also { process.session.putUserData(KEY, it) }
    }

    fun getCurrentPauseContextLifetime(process: CidrDebugProcess): Lifetime = getInstance(process).pauseContext
  }
}
