/*
 * Turns project-view requests from the backend protocol into edits of the IntelliJ workspace
 * model. ProtocolListener forwards each request into an AsyncItemsProcessor, which hands it to
 * processRequest. processRequest then calls addOrUpdate, remove or expandCompleted, passes cookie
 * and refresh requests to the current UpdateStrategy, or runs one of the two sync steps. Entities
 * are tied to backend item ids through the external mapping PROJECT_MODEL_ID_MAPPING_IDENTIFIER.
 * Edits go through an InitialUpdateStrategy until sync copies its initialBuilder into the live
 * model, swaps in a LiveUpdateStrategy, runs the queued doWhenReady actions and sets isLiveMode.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.impl.TestOnlyThreading
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.childScope
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.util.application
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.rd.platform.diagnostics.doActivity
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rider.model.ProjectModelView
import com.jetbrains.rider.model.RdAddOrUpdateRequest
import com.jetbrains.rider.model.RdExpandCompletedRequest
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.model.RdProjectViewRequest
import com.jetbrains.rider.model.RdReferencedModuleNameDescriptor
import com.jetbrains.rider.model.RdRemoveRequest
import com.jetbrains.rider.model.RdSolutionDescriptor
import com.jetbrains.rider.model.RdSyncModelRequest
import com.jetbrains.rider.model.RdSyncPrototypeRequest
import com.jetbrains.rider.model.RdUpdateCookieRequest
import com.jetbrains.rider.model.RdUpdateViewRequest
import com.jetbrains.rider.projectView.ProjectModelStatuses
import com.jetbrains.rider.projectView.ProjectModelViewUpdater
import com.jetbrains.rider.projectView.fus.SolutionLifecycleCollector
import com.jetbrains.rider.projectView.workspace.PROJECT_MODEL_ID_MAPPING_IDENTIFIER
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ReferencedModuleNameId
import com.jetbrains.rider.projectView.workspace.RiderEntitySource
import com.jetbrains.rider.projectView.workspace.createReferencedModuleName
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.projectView.workspace.getSolutionEntity
import com.jetbrains.rider.settings.RdClientDotnetBundle
import com.jetbrains.rider.utils.threading.AsyncItemsProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One instance per project, obtained through getInstance. The injected scope is the parent of the
 * request processor's child scope and is passed to the LiveUpdateStrategy.
 */
@Service(Service.Level.PROJECT)
class WorkspaceModelUpdater(
  private val project: Project,
  val scope: CoroutineScope,
) : LifetimedService() {
  companion object {
    fun getInstance(project: Project): WorkspaceModelUpdater = project.service()

    const val SOLUTION_ENTITY_REF = 0
  }

  private val virtualFileUrlManager =  WorkspaceModel.getInstance(project).virtualFileUrlManager
  private val virtualFileRefresher = WorkspaceVirtualFileRefresher.getInstance(project)
  /**
   * Every request sent by ProtocolListener reaches processRequest through this processor.
   * syncIfPossible, syncIfPossibleSuspending and dumpCurrentState inspect or drain its queue.
   */
  private val scheduler = AsyncItemsProcessor.create<RdProjectViewRequest, Unit>(scope.childScope("WorkspaceModelUpdaterScope")) {
    processRequest(it)
  }
  /**
   * Reassigned only once, on the EDT inside sync, to a LiveUpdateStrategy. syncPrototype and sync
   * return at once unless this is still the InitialUpdateStrategy.
   */
  private var strategy: UpdateStrategy = InitialUpdateStrategy()
  /**
   * Stays false until sync has swapped strategies and run the queued ready actions.
   */
  private val isLiveMode = Property<Boolean>(false)

  val isReady: Boolean
    get() = strategy.isReady()

  fun isLiveMode(): Property<Boolean> = isLiveMode

  @RequiresBackgroundThread
  private fun addOrUpdate(id: Int, parentId: Int?, descriptor: RdProjectModelItemDescriptor) {
    // The whole edit runs in one updateProjectModel call tagged Operation.Add. A parentId that has
    // no mapped ProjectModelEntity, or has more than one, makes singleOrNull yield null and the
    // call fails with the error below.
    strategy.updateProjectModel(Operation.Add) { builder ->
      val mapping = builder.getMutableExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER)

      val parent = if (parentId != null) {
        mapping.getEntities(parentId).filterIsInstance<ProjectModelEntity>().singleOrNull()
        ?: error("Could not find parent node with id=$parentId")
      } else null

      // Referenced module names become standalone transient entities, one per name: they are not
      // mapped to the id and not attached to the parent. The parent lookup above still runs first,
      // so an unknown parentId fails even here.
      if (descriptor is RdReferencedModuleNameDescriptor) {
        if (builder.resolve(ReferencedModuleNameId(descriptor.name)) == null)
          builder addEntity createReferencedModuleName(moduleName = descriptor.name, entitySource = RiderBackendTransientEntitySource)
        return@updateProjectModel
      }

      val url = calculateVirtualFileUrl(virtualFileUrlManager, descriptor, parent)
      val alternativeUrls = calculateAlternativeVirtualFileUrls(virtualFileUrlManager, descriptor, url)
      // A null result means the id was never mapped, so addOrUpdateProjectModelEntity creates a
      // new entity instead of updating one.
      val existingEntity = mapping.getEntities(id).filterIsInstance<ProjectModelEntity>().singleOrNull()

      // we will need this later
      val shouldUpdateChildrenUrls = existingEntity != null && existingEntity.url != url

      // Transience passes downward. A child of a parent with loadChildrenLazily is transient, and
      // so is every deeper node under a transient parent. Root nodes and children of non-lazy
      // backend parents keep RiderBackendEntitySource.
      val entitySource = when {
        parent == null -> RiderBackendEntitySource
        parent.descriptor.loadChildrenLazily -> RiderBackendTransientEntitySource
        parent.entitySource is RiderBackendTransientEntitySource -> RiderBackendTransientEntitySource
        else -> RiderBackendEntitySource
      }

      val entity: ProjectModelEntity = builder.addOrUpdateProjectModelEntity(existingEntity, descriptor, url, alternativeUrls, parent, entitySource)
      // Later remove, expandCompleted and parent lookups find the entity by this id.
      mapping.addMapping(entity, id)

      WorkspaceEntityExpandSupport.getInstance(project).onNodeAddedOrUpdated(builder, entity)

      if (descriptor is RdSolutionDescriptor) {
        builder.addOrUpdateSolutionPointerEntity(entity)
      }

      val solutionEntity = builder.getSolutionEntity()
      // Bridging is registered only once a solution entity exists and the project has no
      // possibleBridge yet. A project added before the solution is not registered here.
      if (solutionEntity != null && descriptor is RdProjectDescriptor && entity.possibleBridge == null) {
        builder.registerUrlsToParentEntityUrlAsBridgingProjectEntities(solutionEntity, entity)
      }

      // Runs after the entity and its mapping are updated, so children are recomputed against the
      // new parent url.
      if (shouldUpdateChildrenUrls) {
        LOG.info("Rebind children urls for ${entity.name}...")
        builder.updateVirtualFileUrls(entity)
      }

      virtualFileRefresher.register(entity)
    }
  }

  /**
   * Walks the subtree depth first and recomputes each child's url from its parent. A child is
   * rewritten only when its url changed, but the walk still descends into every child, because a
   * grandchild's url can depend on more than its parent's url.
   */
  private fun MutableEntityStorage.updateVirtualFileUrls(parentEntity: ProjectModelEntity) {
    for (entity in parentEntity.childrenEntities) {
      val descriptor = entity.descriptor
      val url = calculateVirtualFileUrl(virtualFileUrlManager, descriptor, parentEntity)
      val alternativeUrls = calculateAlternativeVirtualFileUrls(virtualFileUrlManager, descriptor, url)
      val fixedEntity = if (entity.url != url) {
        addOrUpdateProjectModelEntity(entity, entity.descriptor, url, alternativeUrls, parentEntity, entity.entitySource)
      } else entity

      if (descriptor is RdProjectDescriptor) {
        val urls = mutableListOf<VirtualFileUrl>()
        // The walk starts two levels above the solution entity's url and collects each ancestor
        // until it reaches parentEntity.url or runs out. For example, a start of /a/b with
        // parentEntity.url /a gives [/a/b].
        var trav: VirtualFileUrl? = getSolutionEntity()?.url?.parent?.parent
        while(trav != null && trav != parentEntity.url) {
          urls.add(trav)
          trav = trav.parent
        }

        entity.possibleBridge?.also {
          addOrUpdatePathBridgingProjectModelEntity(it, urls, fixedEntity)
        }
      }

      // Recurses with the updated entity so grandchildren see the new parent url.
      updateVirtualFileUrls(fixedEntity)
    }
  }

  /**
   * Removes every entity mapped to the id. An unknown id maps to nothing, so nothing is removed.
   */
  private fun remove(id: Int) {
    application.assertIsNonDispatchThread()
    strategy.updateProjectModel(Operation.Remove) { builder ->
      val mapping = builder.getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER)
      for (entity in mapping.getEntities(id)) {
        builder.removeEntity(entity)
      }
    }
  }

  private fun expandCompleted(id: Int) {
    application.assertIsNonDispatchThread()
    // Each mapped entity is cast to ProjectModelEntity; any other entity type under this id would
    // throw here.
    strategy.updateProjectModel(Operation.ExpandCompleted) { builder ->
      val mapping = builder.getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER)
      for (entity in mapping.getEntities(id)) {
        WorkspaceEntityExpandSupport.getInstance(project).expandCompleted(builder, entity as ProjectModelEntity)
      }
    }
  }

  @Suppress("DialogTitleCapitalization")
  private suspend fun syncPrototype() {
    application.assertIsNonDispatchThread()

    // todo: show special model sync progress window

    if (WorkspaceModelInitializer.getInstance(project).isApplicable()) return

    // Shadows the field, so the rest of the method works on this initial instance.
    val strategy = strategy as? InitialUpdateStrategy ?: return
    val initialBuilder = strategy.initialBuilder ?: return
    val solutionEntity = initialBuilder.getSolutionEntity() ?: return

    LOG.info("Sync prototype started...")
    val activity = SolutionLifecycleCollector.workspaceModelPreparePrototypeActivity.started(project)
    try {

      updateWorkspaceModelSuspending(project, "Sync prototype") { builder ->
        LOG.doActivity("WorkspaceModel.SyncPrototype") {
          val existingSolutionEntity = builder.getSolutionEntity()
          if (existingSolutionEntity == null) {
            // Only RiderBackendEntitySource entities are copied, so transient entities from lazily
            // loaded nodes stay out of the prototype. When a solution entity already exists, the
            // two models are merged instead.
            builder.replaceBySource({ it is RiderBackendEntitySource }, initialBuilder)
          } else {
            WorkspaceModelInitializer.getInstance(project)
              .merge(initialBuilder, solutionEntity, builder, existingSolutionEntity)
          }
        }
      }

      // initialized workspace model, create projects in tree view
      withContext(Dispatchers.EDT) {
        ProjectModelViewUpdater.fireUpdate(project) { it.updateAll() }

        // todo: replace it with something else
        if (WorkspaceModelInitializer.getInstance(project).isColdStart()) {
          ProjectModelViewUpdater.fireUpdate(project) { it.prepareFirstTime() }
        }
      }

    } finally {
      // Don't finish activity after disposal
      if(!project.isDisposed) {
        activity.finished()
      }
    }

    assertWorkspaceModelConsistency()
    LOG.info("Sync prototype finished")
  }

  @RequiresBackgroundThread
  private suspend fun sync() {
    // initial update is finished, now we need to replace initial builder with up-to-date model that came from backend
    val strategy = strategy as? InitialUpdateStrategy ?: return
    while (WorkspaceGlobalListener.syncProhibited) {
      Thread.sleep(10)
    }

    val startTime = System.nanoTime()

    LOG.info("Sync started...")

    val activity = SolutionLifecycleCollector.workspaceModelCatchingUpActivity.started(project)
    try {

      withBackgroundProgress(project, RdClientDotnetBundle.message("progress.title.catching.up")) {

        // validate the current frontend model against the initial one
        val realSolutionEntity = WorkspaceModel.getInstance(project).getSolutionEntity()
        // Checks the frontend model against the initial builder's solution before it is replaced.
        WorkspaceModelInitializer.getInstance(project).validateFrontendWorkspaceModel(realSolutionEntity, strategy.initialBuilder.getSolutionEntity())

        updateWorkspaceModelSuspending(project, "Catching up") { builder ->
          LOG.doActivity("WorkspaceModel.SyncFull") {
            // Unlike syncPrototype, this takes both backend sources, so transient entities are
            // copied too. Entities with any other source are left in place.
            builder.replaceBySource({ it is RiderBackendEntitySource || it is RiderBackendTransientEntitySource }, strategy.initialBuilder)
          }
        }
      }

      withContext(Dispatchers.EDT) {
        ProjectModelStatuses.getInstance(project).afterProjectModelUpdate()
        ProjectModelViewUpdater.fireUpdate(project) { it.updateAll() }

        LOG.info("Replacing strategy. Initial strategy statistics: \n${this@WorkspaceModelUpdater.strategy.dumpStats()}")
        // The local strategy still refers to the initial instance, so the loop below drains the
        // actions queued on it.
        this@WorkspaceModelUpdater.strategy = LiveUpdateStrategy(project, scope)

        // Before this moment calls to WorkspaceModelUpdater.doWhenReady are scheduled to existed InitialUpdateStrategy instance.
        // They have to be fired after workspace model catching up
        for (action in strategy.actionsOnReady) {
          // Each action gets its own try, so one failing action is logged and the rest still run.
          try {
            action()
          }
          catch (t: Throwable) {
            LOG.error(t)
          }
        }
        isLiveMode.set(true)
        WorkspaceGlobalListener.fireEvents { it.syncModelReady(project) }
      }
    } finally {
      // Don't finish activity after disposal
      if(!project.isDisposed) {
        activity.finished()
      }
    }
    SolutionLifecycleCollector.logStartupProjectsCount(project)

    assertWorkspaceModelConsistency()

    val endTime = System.nanoTime()

    LOG.info("Sync finished in ${nsToMs(endTime - startTime)} ms")
  }

  /**
   * Reports problems through the log and never throws. It skips the check for a disposed project.
   */
  private fun assertWorkspaceModelConsistency() {
    if (project.isDisposed) {
      // Project disposed, no reason to check consistency
      return
    }

    val solutionEntity = WorkspaceModel.getInstance(project).getSolutionEntity()
    if (solutionEntity == null) logger<WorkspaceModel>().error("There is no solution entity after sync")
    else if (solutionEntity.getId(project) == null) logger<WorkspaceModel>().error("There is no ID for the solution entity after sync")
  }

  /**
   * Must be called on the EDT. If the model is ready, the action runs right away; otherwise it is
   * queued on the current strategy, and actions queued on the InitialUpdateStrategy run at the end
   * of sync.
   */
  fun doWhenReady(action: () -> Unit) {
    // Doesn't use AsyncItemsProcessor as it must run in EDT
    application.assertIsDispatchThread()
    if (isReady) {
      action()
    } else {
      strategy.doWhenReady(action)
    }
  }

  /**
   * Pumps EDT events until the request queue is empty, then lets the strategy process what it
   * holds. The write-intent lock is released around each flush so work that needs the EDT can
   * proceed.
   */
  fun syncIfPossible() {
    // todo: only for tests
    application.assertIsDispatchThread()

    while (!scheduler.isEmpty()) {
      TestOnlyThreading.releaseTheAcquiredWriteIntentLockThenExecuteActionAndTakeWriteIntentLockBack {
        // Let pending EDT events run so that the processor can make progress
        IdeEventQueue.getInstance().flushQueue()
      }
    }

    strategy.processEventsIfPossible()
  }

  /**
   * Same as syncIfPossible, but waits for the queue with a suspending flush instead of pumping
   * events.
   */
  suspend fun syncIfPossibleSuspending() {
    // todo: only for tests
    application.assertIsDispatchThread()

    scheduler.flush()

    strategy.processEventsIfPossible()
  }

  /**
   * Gives the pending requests, then a separator line, then the strategy's own dump. It must be
   * called on the EDT.
   */
  fun dumpCurrentState(): String = buildString {
    application.assertIsDispatchThread()

    append(scheduler.dumpPendingRequests()).append('\n')

    append("*******************************************").append('\n')

    append(strategy.dump()).append('\n')
  }

  /**
   * Source for entities that syncPrototype copies; sync copies both this and the transient source.
   */
  object RiderBackendEntitySource : RiderEntitySource

  /**
   * Source for entities under lazily loaded nodes. syncPrototype leaves these out.
   */
  object RiderBackendTransientEntitySource : RiderEntitySource

  class ProtocolListener : SolutionExtListener<ProjectModelView> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: ProjectModelView) {
      val updater = WorkspaceModelUpdater.getInstance(session.project)
      // SynchronousScheduler forwards each request on the thread it arrives on, so requests enter
      // the queue in protocol order.
      model.request.adviseOn(lifetime, SynchronousScheduler) { request ->
        LOG.trace("Request: $request")
        updater.scheduler.send(request)
      }
    }
  }

  /**
   * Handles one request to completion, including the suspending sync steps, before returning.
   * Request types not listed here are ignored.
   */
  private suspend fun processRequest(request: RdProjectViewRequest) {
    when (request) {
      is RdAddOrUpdateRequest -> {
        addOrUpdate(request.item.id, request.item.parentId, request.item.descriptor)
      }
      is RdRemoveRequest -> {
        remove(request.itemId)
      }
      is RdUpdateViewRequest -> {
        strategy.refresh(request.itemId)
      }
      is RdUpdateCookieRequest -> {
        strategy.updateCookie(request.cookie)
      }
      is RdSyncPrototypeRequest -> {
        syncPrototype()
      }
      is RdSyncModelRequest -> {
        sync()
      }
      is RdExpandCompletedRequest -> {
        expandCompleted(request.itemId)
      }
    }
  }
}
