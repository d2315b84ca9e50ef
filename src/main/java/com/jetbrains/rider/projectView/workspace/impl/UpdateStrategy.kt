package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.jetbrains.rider.projectView.ProjectModelViewUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.EnumMap

/** The kinds of change the backend's requests make to the project model. */
enum class Operation { Add, Remove, ExpandCompleted }

/**
 * Where the project model's changes go: to a model of their own until the workspace model has
 * caught up with the backend, then straight to the workspace model.
 */
interface UpdateStrategy {
  fun isReady(): Boolean
  fun updateProjectModel(operation: Operation, update: (MutableEntityStorage) -> Unit)

  /** The node with this id is to be redrawn. */
  fun refresh(itemId: Int)
  fun updateCookie(cookie: Int)
  fun doWhenReady(action: () -> Unit)

  /** Redraws what is waiting to be; on the event thread. */
  fun processEventsIfPossible()
  fun dump(): String
  fun dumpStats(): String
}

/**
 * Before the sync: the model the backend sends is built apart, in [initialBuilder]; what is to run
 * once the workspace model is ready waits in [actionsOnReady]. Nothing is shown yet, so redraws
 * are only counted.
 */
class InitialUpdateStrategy : UpdateStrategy {
  val initialBuilder: MutableEntityStorage = MutableEntityStorage.create()
  val actionsOnReady: MutableList<() -> Unit> = mutableListOf()

  private val counts = EnumMap<Operation, Int>(Operation::class.java)
  private var refreshes = 0
  private var cookie: Int? = null

  override fun isReady(): Boolean = false

  override fun updateProjectModel(operation: Operation, update: (MutableEntityStorage) -> Unit) = synchronized(initialBuilder) {
    update(initialBuilder)
    counts.merge(operation, 1, Int::plus)
    Unit
  }

  override fun refresh(itemId: Int) {
    synchronized(initialBuilder) { refreshes++ }
  }

  override fun updateCookie(cookie: Int) = synchronized(initialBuilder) { this.cookie = cookie }

  override fun doWhenReady(action: () -> Unit) {
    actionsOnReady.add(action)
  }

  override fun processEventsIfPossible() {}

  override fun dump(): String = synchronized(initialBuilder) { "Initial model (cookie $cookie):\n" + dumpProjectModel(initialBuilder) }

  override fun dumpStats(): String = synchronized(initialBuilder) {
    (counts.entries.map { "${it.key}: ${it.value}" } + "Refresh: $refreshes").joinToString("\n")
  }
}

/**
 * After the sync: each change is an update of the workspace model; the nodes to redraw are
 * gathered and redrawn on the event thread.
 */
class LiveUpdateStrategy(private val project: Project, private val scope: CoroutineScope) : UpdateStrategy {
  private val toRefresh = LinkedHashSet<Int>()
  private val counts = EnumMap<Operation, Int>(Operation::class.java)
  private var cookie: Int? = null

  override fun isReady(): Boolean = true

  override fun updateProjectModel(operation: Operation, update: (MutableEntityStorage) -> Unit) {
    WorkspaceModel.getInstance(project).updateProjectModel("Project model: $operation", update)
    synchronized(counts) { counts.merge(operation, 1, Int::plus) }
  }

  override fun refresh(itemId: Int) {
    synchronized(toRefresh) { toRefresh.add(itemId) }
    scope.launch(Dispatchers.EDT) { processEventsIfPossible() }
  }

  override fun updateCookie(cookie: Int) = synchronized(counts) { this.cookie = cookie }

  override fun doWhenReady(action: () -> Unit) = action()

  override fun processEventsIfPossible() {
    val ids = synchronized(toRefresh) { toRefresh.toList().also { toRefresh.clear() } }
    if (ids.isNotEmpty()) ProjectModelViewUpdater.fireUpdate(project) { it.updateAllPresentations() }
  }

  override fun dump(): String = "Workspace model (cookie $cookie):\n" + dumpProjectModel(WorkspaceModel.getInstance(project).currentSnapshot)

  override fun dumpStats(): String = synchronized(counts) { counts.entries.joinToString("\n") { "${it.key}: ${it.value}" } }
}
