/*
 * Creates and registers a protocol Solution for each non-default project and ties its setup and
 * teardown to lifetimes. The project-level Service runs when it is constructed, picks an open
 * strategy and hands off to the application service. The public initSolution finds or creates a
 * backend protocol host and opens an initialization lifetime stored in project user data. The
 * private initSolution builds the Solution, sets it on the SolutionHost and records it under
 * solutionKey. finishInitialization later ends the initialization lifetime, and project
 * termination removes the solution and releases the host.
 */
package com.jetbrains.rider.projectView

import com.intellij.ide.SaveAndSyncHandler
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.Key
import com.intellij.util.getApplication
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy
import com.jetbrains.rd.ide.model.RiderLightweightBackendSolutionExtension
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.platform.getOrCreateRdProjectId
import com.jetbrains.rd.platform.getRdEarlyProjectDir
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.platform.util.getLifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.bracketIfAliveEx
import com.jetbrains.rider.coroutines.RiderCoroutineScopes
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import com.jetbrains.rider.protocol.ProtocolKeys
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.protocol.components.SolutionHost
import com.jetbrains.rider.protocol.getProtocolManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Initialize solution and protocol for each project. Called by [Service] during project component initialization.
 */
@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.APP)
class SolutionInitializerService(
  val coroutineScope: CoroutineScope
){
  companion object {
    private val logger = Logger.getInstance(SolutionInitializerService::class.java)

    /**
     * Holds the initialization LifetimeDefinition so finishInitialization can find and terminate
     * it for the same project.
     */
    private val solutionInitializationLifetimeKey = Key<LifetimeDefinition>("SolutionInitializationLifetimeKey")

    /**
     * A stored SolutionKey with a null solution means the project was handled but has no solution,
     * either because no strategy applied or because creation failed.
     */
    val solutionKey = Key<SolutionKey>("SolutionKey")
  }

  /**
   * Wrapping the nullable Solution lets user data tell "not handled yet" (no value) apart from
   * "handled, no solution" (SolutionKey(null)).
   */
  data class SolutionKey(val solution: Solution?)

  /**
   * Supplies the application's protocol manager and the companion keys to the full overload.
   */
  fun initSolution(project: Project, strategy: RdSolutionOpenStrategy) {
    initSolution(project,
                 strategy,
                 getProtocolManager(getApplication()),
                 solutionInitializationLifetimeKey,
                 solutionKey,
                 ProtocolKeys.protocolHostKey)
  }

  fun finishInitialization(project: Project) {
    logger.info("Finish initialization")

    // Keep VFS refresh suppressed until the backend reports that it is loaded.
    RiderCoroutineScopes.getScope(project).launch(start = CoroutineStart.UNDISPATCHED) {
      // UNDISPATCHED runs this block at once up to its first suspension, so the new suppression is
      // in place before the initialization lifetime's own suppression ends below. It lasts until
      // isBackendLoadedFlow first emits true.
      SaveAndSyncHandler.getInstance().suppressPeriodicRefresh("Disable vfs refresh until solution is fully loaded").use {
        SolutionLifecycleHost.getInstance(project).isBackendLoadedFlow.first { isLoaded -> isLoaded }
      }
    }

    // Terminating releases that lifetime's refresh suppression and dispatcher setting and fires
    // its onTermination handler. The safe call makes this a no-op when no lifetime was stored.
    project.getUserData(solutionInitializationLifetimeKey)?.terminate()
  }


  fun initSolution(project: Project,
                   strategy: RdSolutionOpenStrategy,
                   protocolManager: ProtocolManager,
                   solutionInitializationLifetimeKey: Key<LifetimeDefinition>,
                   solutionKey: Key<SolutionKey>,
                   protocolHostKey: Key<IProtocolHost>) {
    // No solution is created for the default, template project.
    if (project.isDefault) return

    logger.info("Create protocol solution...")

    // A registered host of another type than IProtocolHostWithBackend is skipped.
    @Suppress("UNCHECKED_CAST")
    val protocolHost =
      (protocolManager.protocolHosts.firstOrNull { (it as? IProtocolHostWithBackend)?.project?.value == project }
       ?: protocolManager.getOrCreate(project)) as IProtocolHostWithBackend
    val dispatcher = protocolHost.protocol.scheduler as IRdDispatcher
    // Nested in the project lifetime, so it also ends if the project closes before
    // finishInitialization is called.
    val initializationLifetimeDef = project.defineNestedLifetime()
    dispatcher.allowAllBackgroundThreadsAndSuppressPumping(initializationLifetimeDef.lifetime)

    initializationLifetimeDef.lifetime.onTermination {
      // Delivery starts only when exactly one frontend session exists; with zero or several, the
      // handler returns without starting it.
      val session = ClientSessionsManager.getProjectSessions(project, ClientKind.FRONTEND).singleOrNull() ?: return@onTermination
      val (solution, projectSession) = getSolutionAndProjectSession(protocolHost, session, project)
      protocolHost.protocolExtListenerManager.startDeliveringMessages(projectSession, solution)
    }
    // Keep periodic refresh suspended while the solution is initializing
    initializationLifetimeDef.lifetime.bracketIfAliveEx(
      openTerminationAction = { SaveAndSyncHandler.getInstance().suppressPeriodicRefresh("Disable during solution initialization") },
      closeTerminationAction = { it.close() }
    )
    // Stored before the solution is built, so finishInitialization can end the lifetime even if
    // building threw.
    project.putUserData(solutionInitializationLifetimeKey, initializationLifetimeDef)

    // On failure the host is released if attached, SolutionKey(null) marks the project as handled,
    // and the exception propagates to the caller.
    try {
      initSolution(project, strategy, protocolHost, solutionKey, protocolHostKey)

      logger.info("Protocol solution created, initialize protocol components...")
    }
    catch (ex: Exception) {
      logger.error(ex)

      if (protocolHost.isProjectAttached)
        protocolManager.release(protocolHost)

      project.putUserData(solutionKey, SolutionKey(null))
      throw ex
    }
  }

  /**
   * Pairs the solution returned by getSolution for the project with the given session.
   */
  fun getSolutionAndProjectSession(
    protocolHost: IProtocolHostWithBackend,
    session: ClientProjectSession,
    project: Project,
  ): Pair<Solution, ClientProjectSession> {
    val solution = getSolution(project)
    return Pair(solution, session)
  }

  private fun initSolution(
    project: Project,
    strategy: RdSolutionOpenStrategy,
    protocolHost: IProtocolHostWithBackend,
    solutionKey: Key<SolutionKey>,
    protocolHostKey: Key<IProtocolHost>
  ) {
    val solutionHost = SolutionHost.getInstance(protocolHost.session)
    // Checked before anything is set on the host.
    solutionHost.assertReadyForSolution()

    val solution = Solution(project.getOrCreateRdProjectId(), strategy, listOf(RiderLightweightBackendSolutionExtension()))
    // The active configuration is written only when the provider returns one; otherwise the
    // property keeps its value.
    val activeConfig = SolutionOpenStrategyProvider.getInstance().getActiveConfigurationAndPlatform(solution)
    if (activeConfig != null) solution.solutionProperties.activeConfigurationPlatform.set(activeConfig)
    solutionHost.set(solution)

    // Recorded after the host holds the solution, so a non-null SolutionKey here always refers to
    // a registered solution.
    project.putUserData<SolutionKey>(solutionKey, SolutionKey(solution))
    project.putUserData(protocolHostKey, protocolHost)

    // On project close the solution is removed from the host before the host itself is released.
    project.getLifetime().onTermination {
      solutionHost.remove(solution)
      releaseProtocolHost(protocolHost)
    }
  }

  /**
   * Releases through the application's protocol manager, which can differ from the manager passed
   * to the public initSolution.
   */
  protected open fun releaseProtocolHost(protocolHost: IProtocolHostWithBackend) {
    getProtocolManager(getApplication()).release(protocolHost)
  }


  @com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
  class Service(project: Project) {

    /**
     * Runs when the project service is first instantiated, so requesting the service is what
     * triggers solution creation.
     */
    init {
      initSolutionIfNeeded(project)
    }

    protected open fun initSolutionIfNeeded(project: Project) {
      // The default project is only a template; skip it
      if (project.isDefault) return

      // Any stored SolutionKey, even one holding null, means this project was already handled,
      // which prevents a second initialization.
      if (project.getUserData<SolutionKey>(solutionKey) != null) return

      val forcedStrategy = SolutionOpenStrategyProvider.getInstance().getOpenStrategy(project)
      // With no strategy, SolutionKey(null) is stored so later checks treat the project as handled
      // without a solution.
      if (forcedStrategy == null){
        project.putUserData(solutionKey, SolutionKey(null))
        return
      }
      // The project path is copied as a string into the early project dir key before
      // initialization starts.
      project.getUserData(ProjectImpl.PROJECT_PATH)?.let {
        project.putUserData(getRdEarlyProjectDir(), it.toString())
      }


      getApplication().service<SolutionInitializerService>().initSolution(project, forcedStrategy)
    }
  }
}
