// Stand-in for the thin-client layer's patch engine (host): it records what the frontend changes
// in its editors (text edits and caret moves) into accumulating sessions, builds a patch of them,
// and sends each finished patch to the backend. A change made with no session open is sent at
// once as a patch of its own.
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.PatchEngineModel
import com.jetbrains.rd.ide.model.RdCaretMove
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdTextChange
import com.jetbrains.rd.ide.model.TextControlId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class PatchEngine(private val model: PatchEngineModel) {
    private val sessions = ArrayDeque<AccumulatingSession>()
    private val depth = MutableStateFlow(0)

    val hasActivePatch: Boolean get() = synchronized(sessions) { sessions.isNotEmpty() }

    /** Logs [message] as an error when a patch is being recorded. */
    fun softAssertThereIsNoActivePatch(message: String) {
        if (hasActivePatch) logger.error(message)
    }

    /** Opens a session that collects the changes from now on; with [sendOnClose] what is left in it is sent when it closes. */
    fun openAccumulatingSession(sendOnClose: Boolean, description: String): AccumulatingSessionToken {
        val session = AccumulatingSession(description)
        synchronized(sessions) { sessions.addLast(session); depth.value = sessions.size }
        return AccumulatingSessionToken(this, session, sendOnClose)
    }

    /** Closes the innermost open session, dropping what it collected. */
    fun closeCurrentSession(reason: String) {
        synchronized(sessions) { sessions.removeLastOrNull(); depth.value = sessions.size }
        logger.info("Session closed: $reason")
    }

    /** Records the changes [block] makes and sends them as one patch. */
    fun recordChanges(description: String, block: () -> Unit) {
        openAccumulatingSession(true, description).use { token -> token.session.changeScope(block) }
    }

    /** Suspends until no session is open. */
    suspend fun awaitNoActivePatch() {
        depth.first { it == 0 }
    }

    internal fun close(token: AccumulatingSessionToken) {
        val closed = synchronized(sessions) {
            sessions.remove(token.session).also { depth.value = sessions.size }
        }
        if (closed && token.sendOnClose) send(token.session.buildPatchAndClear())
    }

    fun textChanged(editorId: TextControlId, startOffset: Int, oldText: String, newText: String) {
        val change = RdTextChange(editorId, startOffset, oldText, newText)
        val session = synchronized(sessions) { sessions.lastOrNull()?.also { it.textChanges.add(change) } }
        if (session == null) send(RdPatch("change", listOf(change), emptyList()))
    }

    fun caretMoved(editorId: TextControlId, offset: Int) {
        val move = RdCaretMove(editorId, offset)
        val session = synchronized(sessions) { sessions.lastOrNull()?.also { it.caretMoves.add(move) } }
        if (session == null) send(RdPatch("caret", emptyList(), listOf(move)))
    }

    private fun send(patch: RdPatch) {
        if (patch.textChanges.isEmpty() && patch.caretMoves.isEmpty()) return
        model.patch.fire(patch)
    }

    class AccumulatingSession(val description: String) {
        internal val textChanges = mutableListOf<RdTextChange>()
        internal val caretMoves = mutableListOf<RdCaretMove>()

        /** Runs [block]; the changes it makes are collected in this session. */
        fun changeScope(block: () -> Unit) = block()

        /** A patch of what was collected; the session starts empty again. */
        fun buildPatchAndClear(): RdPatch =
            RdPatch(description, textChanges.toList(), caretMoves.toList()).also { textChanges.clear(); caretMoves.clear() }
    }

    class AccumulatingSessionToken internal constructor(private val engine: PatchEngine, val session: AccumulatingSession, val sendOnClose: Boolean) : AutoCloseable {
        override fun close() = engine.close(this)
    }

    companion object {
        private val logger = Logger.getInstance(PatchEngine::class.java)
    }
}
