package com.jetbrains.rider.inTests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSession
import com.intellij.util.getApplication
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.util.idea.callSynchronously
import com.jetbrains.rider.model.CleanupData
import com.jetbrains.rider.model.NotReadyTestState
import com.jetbrains.rider.model.RdTestSettingsEntry
import com.jetbrains.rider.model.ReadyTestState
import com.jetbrains.rider.model.RiderTestModel
import com.jetbrains.rider.model.SymLinkArg
import com.jetbrains.rider.model.getRiderTestModel
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.ProtocolManager
import java.nio.file.Path
import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory
import org.jetbrains.annotations.ApiStatus

class TestHost(val session: ClientAppSession) : LifetimedService() {
  private val frameworkLogger: Log = LogFactory.getLog("com.jetbrains.rider.test.framework")

  init {
    // Kotlin's assert runs only when JVM assertions are enabled, so this guard stops construction
    // only in such runs.
    assert(getApplication().isUnitTestMode || applicationIsPlayBackTestMode) {
      "This component must be instantiated only in some test mode"
    }
  }

  companion object {
    @Deprecated("Use an overload with app session")
    @ApiStatus.ScheduledForRemoval
    fun getInstance(protocolHost: IProtocolHost): TestHost = getInstance(protocolHost.session)

    /**
     * The cast throws ClassCastException for a session that is not a ClientSession, and a missing
     * service fails with IllegalStateException rather than returning null.
     */
    fun getInstance(session: ClientAppSession): TestHost = (session as ClientSession).getService(TestHost::class.java)
                                                             ?: error("Can't find service for $session")
  }

  /**
   * Resolved on every access, not cached, so it follows whatever protocol the session currently
   * exposes.
   */
  private val protocol: IProtocol
    get() = session.protocol
  val model: RiderTestModel
    get() = protocol.getRiderTestModel()

  fun isReady(): Boolean {
    // True only while the ready property currently holds true; an unset or false value gives
    // false.
    return model.ready.hasTrueValue
  }

  fun setEnvVar(key: String, value: String) {
    if (ProtocolManager.isResharperBackendDisabled) return

    model.setEnvVariable.callSynchronously(RdTestSettingsEntry(key, value), protocol, serviceLifetime)
    frameworkLogger.info("Setup env var $key = '$value'")
  }

  fun getBulbItemsDiagnosticInformation(): BulbItemsTestInfo {
    // Null when the backend has not yet published a state, which falls to the else branch and
    // throws with "NULL" as the type name.
    val unavailableState = model.bulbTestStateInfo.valueOrNull
    return when (unavailableState) {
      is ReadyTestState -> {
        // This flag is checked before the invalidated-daemon flag, so when both are set this
        // message wins.
        if (unavailableState.createdWithHighlighterUnderCaret) {
          return BulbItemsTestInfo(false, "BulbItems was created by Highlighter Under caret.")
        }
        if (unavailableState.uponInvalidatedDaemon) {
          return BulbItemsTestInfo(false, "The Daemon was invalidated (QF's isn't collected).")
        }
        // Available only when the state is ready and neither flag is set; the message is then
        // empty.
        BulbItemsTestInfo(true, "")
      }
      is NotReadyTestState -> BulbItemsTestInfo(false, "BulbItems isn't in ready state.")
      else -> throw IllegalArgumentException("Unexpected type: " + (unavailableState?.javaClass?.simpleName ?: "NULL"))
    }
  }

  fun cleanupBetweenTests(reason: String, filesToInvalidateCaches: List<Path> = emptyList()) {
    if (ProtocolManager.isResharperBackendDisabled) return

    // Paths are made absolute first, so relative paths resolve against the frontend's working
    // directory before they cross the protocol.
    model.cleanupDocuments.callSynchronously(
      CleanupData(
        reason,
        filesToInvalidateCaches.map { it.toAbsolutePath().toString() }
      ), protocol, serviceLifetime
    )
    frameworkLogger.info("Cleaned up documents between tests.")
  }

  fun backendWaitForCaches(reason: String) {
    if (ProtocolManager.isResharperBackendDisabled) return

    // The intersected lifetime ends when either the service or the protocol ends, so the wait
    // stops on protocol shutdown too.
    val callLifetime = serviceLifetime intersect protocol.lifetime
    if (!callLifetime.isAlive) {
      frameworkLogger.warn("backendWaitForCaches($reason): protocol lifetime already terminated, skipping")
      return
    }
    // A null reply means the backend lifetime ended mid-wait; the method logs a warning and
    // returns without the completion log.
    val result = model.waitForCaches.callSynchronously(reason, protocol, callLifetime)
                 ?: run {
                   frameworkLogger.warn("backendWaitForCaches($reason): returned null (backend lifetime ended during wait)")
                   return
                 }
    frameworkLogger.info("Complete waiting for backend document caches. waitForIdle state performed for $result milliseconds")
  }

  fun waitForExternalChangeProcessor() {
    if (ProtocolManager.isResharperBackendDisabled) return

    frameworkLogger.info("Start syncExternalChangeProcessor()")
    model.syncExternalChangeProcessor.callSynchronously(Unit, protocol, serviceLifetime)
    frameworkLogger.info("Finished syncExternalChangeProcessor()")
  }

  fun waitForWebFormsAvailabilityCache() {
    if (ProtocolManager.isResharperBackendDisabled) return

    frameworkLogger.info("Start waitForWebFormsAvailabilityCache()")
    model.waitForWebFormsAvailabilityCache.callSynchronously(Unit, protocol, serviceLifetime)
    frameworkLogger.info("Finished waitForWebFormsAvailabilityCache()")
  }

  fun commitPsiFile(editor: TextControlId) {
    if (ProtocolManager.isResharperBackendDisabled) return

    val result = model.commitPsiFile.callSynchronously(editor, protocol, serviceLifetime)
    frameworkLogger.info("Complete waiting for backend commit psi file. Commit performed for $result milliseconds")
  }

  fun flushQueueFromTests(reason: String) {
    // Logged before the disabled check, so this line appears even when no flush happens.
    frameworkLogger.info("flushing the backend queue from tests....")
    if (ProtocolManager.isResharperBackendDisabled) return

    model.flushQueueFromTests.callSynchronously(reason, protocol, serviceLifetime)
    frameworkLogger.info("Processed frontend queues on the backend")
  }

  /**
   * No disabled-backend check here, so the call is always made; the link is returned as passed,
   * not made absolute.
   */
  fun createSymLinkDir(source: Path, link: Path): Path {
    frameworkLogger.info("Call createSymLink")
    model.createSymLink.callSynchronously(
      SymLinkArg(source.toAbsolutePath().toString(), link.toAbsolutePath().toString()),
      protocol, serviceLifetime
    )
    return link
  }
}
