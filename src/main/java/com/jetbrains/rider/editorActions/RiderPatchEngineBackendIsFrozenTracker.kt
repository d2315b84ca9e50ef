package com.jetbrains.rider.editorActions

import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.util.application
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rider.model.rdShellModel
import com.jetbrains.rider.projectView.SolutionLifecycleHost
import com.jetbrains.rider.protocol.projectSessionFlow
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

/**
 * Tracks whether the backend is considered frozen for the patch engine.
 *
 * The timeout in milliseconds is read from the registry key [backendIsFrozenKey] and followed while it changes.
 * A value of 0 or less turns the tracking off, and [isBackendFrozen] then stays false.
 * Otherwise a check job is started repeatedly; if it doesn't finish within the timeout, the backend is reported as frozen.
 */
internal class RiderPatchEngineBackendIsFrozenTracker(session: ClientAppSession, scope: CoroutineScope) {
  private val isFrozen: AtomicBoolean = AtomicBoolean(false)

  /**
   *  See [RiderPatchEngineBackendIsFrozenTracker]
   */
  val isBackendFrozen: Boolean
    get() = isFrozen.get()

  init {
    // Runs in the caller's thread until its first suspension.
    scope.launch(start = CoroutineStart.UNDISPATCHED) {
      val registryValuesUpdateFlow = run {
        val registryManager = RegistryManager.getInstanceAsync()
        val propertyValueFlow = MutableStateFlow(-1)

        // The lock keeps the initial read and listener reads from overwriting each other out of
        // order.
        fun updatePropertyValue(updateLock: Any) = synchronized(updateLock) {
          propertyValueFlow.value = registryManager.intValue(backendIsFrozenKey, -1)
        }

        // We need to be thread-safe to update registryValuesUpdateFlow from different threads.
        val updateLock = Any()
        val propertyValueChangedListener = object : RegistryValueListener {
          override fun afterValueChanged(value: RegistryValue) = updatePropertyValue(updateLock)
        }
        registryManager.get(backendIsFrozenKey).addListener(propertyValueChangedListener, this@launch)

        // Read after the listener is added, so a change made in between is not lost.
        updatePropertyValue(updateLock)
        propertyValueFlow
      }

      registryValuesUpdateFlow.collectLatest { timeoutValue ->

        if (timeoutValue <= 0) { // Feature is off.
          isFrozen.set(false)
          return@collectLatest
        }

        val shellModel = session.protocol.rdShellModel
        val initializedFlow = shellModel.initialized
        // The backend counts as frozen until the shell model is initialized.
        if (!initializedFlow.valueOrDefault(false)) {
          isFrozen.set(true)
          withContext(Dispatchers.EDT) {
            initializedFlow.awaitInitialized()
          }
        }

        // A new project session cancels waiting or checking for the previous one.
        session.projectSessionFlow.collectLatest { projectSession ->
          if (projectSession == null) {
            isFrozen.set(false)
            return@collectLatest
          }

          val isBackendLoadedFlow = SolutionLifecycleHost.getInstance(projectSession.project).isBackendLoadedFlow

          if (!isBackendLoadedFlow.value) {
            isFrozen.set(true) // The backend counts as frozen until it is loaded.
          }
          isBackendLoadedFlow.filter { it }.first() // Wait until the backend is loaded.
          while (true) {
            // Launched in the outer coroutine, so a registry change or a new project session
            // cancels this loop but not a running check.
            val job = this@launch.launch(start = CoroutineStart.UNDISPATCHED) {
              checkThatTheJobDone(session)
            }

            val isFrozenValue: Boolean = select {
              job.onJoin {
                // The check finished in time.
                false
              }

              // With a value of 500, no reply within 500 ms marks the backend frozen.
              onTimeout(timeoutValue.toLong()) {
                // Timed out and haven't got a response yet.
                true
              }
            }
            isFrozen.set(isFrozenValue)
            // Even after a timeout, wait for the check to finish, so at most one check runs at a
            // time and the flag stays true until a later check finishes in time.
            job.join()
            // The next check starts right after a timed-out one, so the frozen flag can be cleared
            // without delay.
            if (!isFrozenValue) {
              delay(100)
            }
          }
        }
      }
    }.invokeOnCompletion {
      // Clears the flag however the coroutine ends.
      isFrozen.set(false) // The coroutine job was canceled or it completed exceptionally.
    }
  }

  internal class AutoLoader : ProjectActivity {
    override suspend fun execute(project: Project) {
      try {
        getInstance(project.getFrontendProjectSession().appSession)
        // Keeps the activity suspended until it is cancelled, so the finally block runs at that
        // point.
        awaitCancellation()
      }
      finally {
        // In unit tests, a positive timeout is logged as an error unless the test override key is
        // set.
        val registryThreshold = Registry.intValue(backendIsFrozenKey, -1)
        if (application.isUnitTestMode && registryThreshold > 0) {
          val ignoreInTestRegistryKey = "patch.engine.backend.freeze.timeout.allow.in.tests"
          if (Registry.`is`(ignoreInTestRegistryKey)) {
            logger.info("$ignoreInTestRegistryKey is true.")
          }
          else {
            logger.error("$backendIsFrozenKey must not be enabled in test by default because it will lead to instability. Use $ignoreInTestRegistryKey if you want to enable this behavior forcibly")
          }
        }
      }
    }
  }

  companion object {
    const val backendIsFrozenKey = "patch.engine.backend.freeze.timeout"

    private val logger: Logger = thisLogger()

    fun getInstance(session: ClientAppSession): RiderPatchEngineBackendIsFrozenTracker =
      session.getService(RiderPatchEngineBackendIsFrozenTracker::class.java)
      ?: error("Can't find service for $session")
  }
}
