/*
 * Forwards IntelliJ VFS changes to the protocol's file system model as batches of deltas, limited
 * to what the shared VfsWatchPathTree says is watched. Watch roots arrive through
 * FileSystemModelListener and are stored in that tree, which also records files with an open
 * refresh request. For each VFS change, VfsAsyncListener takes a snapshot before the change and
 * builds deltas from it after the change. It sends them at once, or collects them until a refresh
 * finishes, or defers the work to PendingActionHolder, whose single background coroutine runs it.
 * A deferred action must be finished, by that coroutine or by whichever caller gets there first,
 * before the next change is prepared or a new action is installed.
 */
package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.application.readActionUndispatched
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileManagerListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.getApplication
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.ijent.extensions.toFile
import com.jetbrains.rider.ijent.extensions.toRdPath
import com.jetbrains.rider.model.FileSystemModel
import com.jetbrains.rider.model.RdDelta
import com.jetbrains.rider.model.RdDeltaBatch
import com.jetbrains.rider.model.RdWatchRootInfo
import com.jetbrains.rider.model.fileSystemModel
import com.jetbrains.rider.projectView.solution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.concurrent.CancellationException

@Service(Service.Level.PROJECT)
class VfsListener(private val project: Project, private val scope: CoroutineScope) : LifetimedService() {
    companion object {
        internal val logger = Logger.getInstance(VfsListener::class.java)
        fun getInstance(project: Project) : VfsListener = project.service()
    }

    /**
     * Subscribes to watchRoots of each created FileSystemModel; each added, changed or removed
     * entry (removal gives a null newValueOpt) is passed to the project's VfsListener.
     */
    class FileSystemModelListener : SolutionExtListener<FileSystemModel> {
        override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: FileSystemModel) {
            model.watchRoots.advise(lifetime) {
                // The handler runs on the event thread, where the protocol delivers; entries already
                // there are handed on from the thread that creates the model.
                val handle = { getInstance(session.project).watchRootsHandler(it.key, it.newValueOpt) }
                // watchRootsHandler asserts the dispatch thread, so the call runs inline only when
                // already there and is queued with invokeLater otherwise.
                if (getApplication().isDispatchThread) handle() else getApplication().invokeLater(handle)
            }
        }
    }

    fun dump() : String = index.dump()

    /**
     * Shared by the watch-root handler, the refresh requests and every delta computation in
     * VfsAsyncListener.
     */
    private val index = VfsWatchPathTree()

    private val pendingActionHolder = PendingActionHolder(scope)
    private val projectFileIndex = ProjectFileIndex.getInstance(project)
    /**
     * The model is looked up on every send. The validity check comes first, so an invalid file,
     * such as a deleted one, never counts as excluded and is not passed to isExcluded.
     */
    private val listener = VfsAsyncListener(
        { batch -> fileSystemModel.change.fire(RdDeltaBatch(batch)) },
        index,
        pendingActionHolder
    ) { file -> file.isValid && projectFileIndex.isExcluded(file) }

    /**
     * Resolved through project.solution on each access rather than stored.
     */
    private val fileSystemModel: FileSystemModel
        get() = project.solution.fileSystemModel

    /**
     * The file stays recorded in the index until finishRefreshRequest is called for it.
     */
    fun startRefreshRequest(file: File) {
        logger.trace("StartRefreshRequest: $file")
        index.addRequestedFile(file)
    }

    fun finishRefreshRequest(file: File) {
        logger.trace("FinishRefreshRequest: $file")
        index.removeRequestedFile(file)
    }

    /**
     * Returns once the current deferred action, if there is one, has finished, whether this call
     * runs it or waits for another caller.
     */
    suspend fun flushPendingEvents() {
        pendingActionHolder.waitOrExecute()
    }

    /**
     * The nested disposable ends with serviceLifetime, which unregisters both listener roles:
     * change events and refresh start/finish notifications.
     */
    init {
        val disposable = serviceLifetime.createNestedDisposable("VfsListener")

        VirtualFileManager.getInstance().let {
            it.addAsyncFileListenerBackgroundable(listener, disposable)
            it.addVirtualFileManagerListener(listener, disposable)
        }
    }

    /**
     * Maps the entry to a watch type: a removed entry (null) gives None, a recursive one
     * Recursive, and any other Flat. Nothing is recorded once the project is no longer open.
     */
    private fun watchRootsHandler(path: RdPath, rootInfo: RdWatchRootInfo?) {
        getApplication().assertIsDispatchThread()

        if (!project.isOpen) {
            return
        }

        val rootFile = path.toFile()

        val type = when {
            rootInfo == null -> VfsWatchRootType.None
            rootInfo.isRecursive -> VfsWatchRootType.Recursive
            else -> VfsWatchRootType.Flat
        }
        index.setWatchRoot(rootFile, type)
    }


    /**
     * Takes the before-state synchronously for each VFS change and computes the after-state deltas
     * inline or deferred. Refresh callbacks group the deltas made during a refresh into one send.
     */
    class VfsAsyncListener(
        private val onSend: (List<RdDelta>) -> Unit,
        private val index: VfsWatchPathTree,
        private val pendingActionHolder: PendingActionHolder,
        private val isExcluded: (VirtualFile)-> Boolean
    ) : AsyncFileListener, VirtualFileManagerListener {
        /**
         * Non-null only between beforeRefreshStart and afterRefreshFinish; read and written only
         * under accumulatorLocker.
         */
        private var accumulator: MutableList<RdDelta>? = null
        private val accumulatorLocker = Any()

        /**
         * The snapshot must be taken before the change is applied. The earlier change's deferred
         * action is then completed, so its deltas go out first and install later finds it
         * processed. Work runs inline when background processing is off or this thread holds write
         * access.
         */
        override fun prepareChange(events: MutableList<out VFileEvent>): AsyncFileListener.ChangeApplier {
            // snapshot the state before the change is applied
            val collectorBefore = computeBefore(events)

            pendingActionHolder.waitOrExecuteBlocking()

            val syncMode = !backgroundProcessingEnabled || getApplication().isWriteAccessAllowed
            return createApplier(collectorBefore, events, syncMode)
        }

        private fun createApplier(
            collectorBefore: VfsDeltaCollectorSnapshot,
            events: MutableList<out VFileEvent>,
            syncMode: Boolean
        ): AsyncFileListener.ChangeApplier {
            // Replays the events' after phase on a collector built from the before-snapshot, then
            // converts each collected path and change into an RdDelta.
            return object : AsyncFileListener.ChangeApplier {
                override fun afterVfsChange() {
                    val runnable: () -> Unit = {
                        val collector = collectorBefore.builder(isExcluded)
                        val bulkListener = BulkVirtualFileListenerAdapter(collector)
                        bulkListener.after(events)

                        val changes = collector.readonlyDeltas.map { RdDelta(it.key.toRdPath(), it.value) }

                        synchronized(accumulatorLocker) {
                            // While a refresh is in progress the deltas join the accumulator;
                            // otherwise they are sent at once. Holding the lock keeps this from
                            // interleaving with afterRefreshFinish.
                            accumulator?.addAll(changes) ?: send(changes)
                        }
                    }

                    // Deferred runnables may run on the background coroutine, or earlier in the
                    // next prepareChange or flushPendingEvents.
                    if (syncMode) {
                        runnable()
                    } else {
                        pendingActionHolder.install(runnable)
                    }
                }
            }
        }

        /**
         * Uses a fresh collector seeded from the index and feeds it only the before phase of the
         * events.
         */
        private fun computeBefore(events: MutableList<out VFileEvent>): VfsDeltaCollectorSnapshot {
            val collector = VfsDeltaCollector.fromIndex(index, isExcluded)

            val bulkListener = BulkVirtualFileListenerAdapter(collector)
            bulkListener.before(events)

            return collector.snapshot()
        }

        /**
         * A second start while a list exists keeps that list, so deltas from overlapping refreshes
         * land in one batch.
         */
        override fun beforeRefreshStart(asynchronous: Boolean) {
            synchronized(accumulatorLocker) {
                if (accumulator == null) {
                    accumulator = mutableListOf()
                }
            }
        }

        /**
         * The first finish sends everything gathered and clears the list, however many starts came
         * before it. Without a start the list is empty and send returns early.
         */
        override fun afterRefreshFinish(asynchronous: Boolean) {
            synchronized(accumulatorLocker) {
                val changes = accumulator ?: emptyList()
                send(changes)
                accumulator = null
            }
        }

        /**
         * Empty batches are dropped, so no empty RdDeltaBatch is ever fired.
         */
        private fun send(batchChanges: List<RdDelta>) {
            if (!batchChanges.any()) {
                return
            }
            if (logger.isTraceEnabled) {
                batchChanges.forEach { logger.trace("${it.type} '${it.path}'") }
            }
            onSend(batchChanges)
        }
    }

    /**
     * Keeps the latest deferred action in a StateFlow. A collector limited to one IO thread runs
     * each non-null value as it arrives.
     */
    class PendingActionHolder(scope: CoroutineScope) {
        private val pendingAction = MutableStateFlow<PendingAction?>(null)

        init {
            scope.launch(Dispatchers.IO.limitedParallelism(1)) {
                pendingAction.filterNotNull().collectLatest {
                    coroutineScope {
                        try {
                            it.executeOrWait()
                        } catch (t: Throwable) {
                            // Rethrows if the collecting coroutine itself was cancelled; only
                            // failures raised while it is still active are logged.
                            ensureActive()
                            if (t !is CancellationException && t !is ControlFlowException) {
                                logger.error("Unexpected exception", t)
                            } else {
                                logger.error("Unexpected cancellation", Exception(t))
                            }
                        }
                    }
                }
            }
        }

        suspend fun waitOrExecute() {
            pendingAction.value?.executeOrWait()
        }

        /**
         * Picks how to finish the action from the current thread: under write access it runs
         * directly, on the dispatch thread it runs or blocks until done, and elsewhere it runs or
         * waits inside runBlockingCancellable.
         */
        fun waitOrExecuteBlocking() {
            val action = pendingAction.value ?: return

            if (getApplication().isWriteAccessAllowed) {
                action.executeBlockingRequireWrite()
            } else if (getApplication().isDispatchThread) {
                action.executeOrWaitBlockingDispatchThreadReadRequire()
            } else {
                runBlockingCancellable { action.executeOrWait() }
            }

        }

        /**
         * Compare-and-set loop: if another thread swaps the value between the read and the set,
         * the check is repeated. Installing over an action that is still unprocessed throws.
         */
        fun install(action: () -> Unit) {
            while (true) {
                val prevValue = pendingAction.value
                if (prevValue != null && !prevValue.isProcessed) {
                    throw IllegalStateException("Previous pending action wasn't processed")
                }
                val nextValue = PendingAction(action)
                if (pendingAction.compareAndSet(prevValue, nextValue)) {
                    break
                }
            }
        }
    }

    /**
     * State machine Pending → Processing → Processed. Only the caller whose compare-and-set
     * succeeds runs the action; the others wait until the state leaves Processing.
     */
    class PendingAction(action: () -> Unit) {
        private val state = MutableStateFlow<ProcessingPendingActionState>(ProcessingPendingActionState.Pending(action))

        val isProcessed: Boolean get() = state.value == ProcessingPendingActionState.Processed

        /**
         * Here Processing is treated as an error rather than waited for.
         */
        fun executeBlockingRequireWrite() {
            ThreadingAssertions.assertWriteAccess()
            when (val action = state.value) {
                is ProcessingPendingActionState.Pending -> {
                    executeAction(action)
                    return
                }

                ProcessingPendingActionState.Processing -> {
                    throw IllegalStateException("PendingAction is already running. Unexpected under write access")
                }

                ProcessingPendingActionState.Processed -> return
            }
        }

        /**
         * If another thread won the compare-and-set, the next pass sees Processing and blocks the
         * dispatch thread until the state changes.
         */
        fun executeOrWaitBlockingDispatchThreadReadRequire() {
            ThreadingAssertions.assertEventDispatchThread()
            ThreadingAssertions.assertReadAccess()
            while (true) {
                when (val current = state.value) {
                    is ProcessingPendingActionState.Pending -> {
                        executeAction(current)
                    }

                    ProcessingPendingActionState.Processing -> {
                        runBlocking {
                            state.first { it != ProcessingPendingActionState.Processing }
                        }
                    }

                    ProcessingPendingActionState.Processed -> return
                }
            }
        }

        /**
         * executeAction asserts read access, so the action runs inside readActionUndispatched.
         * Losing callers suspend rather than block.
         */
        suspend fun executeOrWait() {
            while (true) {
                when (val action = state.value) {
                    is ProcessingPendingActionState.Pending -> {
                        readActionUndispatched {
                            executeAction(action)
                        }
                    }

                    ProcessingPendingActionState.Processing -> {
                        state.first { it != ProcessingPendingActionState.Processing }
                    }

                    ProcessingPendingActionState.Processed -> return
                }
            }
        }

        /**
         * Compare-and-set from this exact Pending instance lets only one caller run it. A caller
         * that loses returns, and its loop reads the state again. If shouldCancel is set, the
         * action is skipped but still marked Processed.
         */
        private fun executeAction(current: ProcessingPendingActionState.Pending) {
            ThreadingAssertions.assertReadAccess()
            if (!state.compareAndSet(current, ProcessingPendingActionState.Processing)) {
                return
            }

            try {
                if (!current.shouldCancel) {
                    current.action()
                }
                state.value = ProcessingPendingActionState.Processed
            } catch (t : Throwable) {
                processException(t, current)
                throw t
            }
        }

        /**
         * An ordinary exception marks the action Processed, so it is never retried. For
         * cancellation, the state goes back to Pending. If checkCanceled throws, the action stays
         * Pending for another caller. Otherwise it is flagged to skip and moved to Processed. The
         * caller rethrows in both cases.
         */
        private fun processException(t: Throwable, pending: ProcessingPendingActionState.Pending) {
            if (t !is ControlFlowException && t !is CancellationException) {
                state.value = ProcessingPendingActionState.Processed
                logger.error("Failed to process vfs action", t)
            } else {
                state.value = pending
                ProgressManager.checkCanceled()
                pending.shouldCancel = true
                logger.error("Failed to process vfs action. Unexpected control flow exception", Exception(t))
                state.compareAndSet(pending, ProcessingPendingActionState.Processed)
            }
        }
    }

    sealed class ProcessingPendingActionState {
        class Pending(
            val action: () -> Unit,
        ) : ProcessingPendingActionState() {
            /**
             * Set only in processException; it makes the next executeAction mark the action
             * Processed without running it.
             */
            var shouldCancel: Boolean = false
        }
        object Processing : ProcessingPendingActionState()
        object Processed : ProcessingPendingActionState()
    }
}

// Put feature toggles here for now
private val backgroundProcessingEnabled: Boolean
    get() = Registry.`is`("rider.vfs.listener.background.processing.enabled")
