// Stand-in for the backend process, editor side: it takes the frontend's patches and requests and
// notes and prints each, answers the shell's ping from its main thread once what was queued there
// before has run, hears the power save mode, and asks the frontend to show lookups. Asked to
// complete (`CodeCompletion`), it completes the word before the last caret it was told of: the
// keywords it knows (of the kind Keywords) and the document's other words (of no kind), in a
// completion session it opens with those kinds, then shows them in a lookup. The document is the
// shared editor's: in this process the backend's copy of it is the frontend's.
package backend

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ide.model.CompletionItemsData
import com.jetbrains.rd.ide.model.CompletionSession
import com.jetbrains.rd.ide.model.CompletionSessionId
import com.jetbrains.rd.ide.model.CompletionSessionKind
import com.jetbrains.rd.ide.model.FilterKindInfo
import com.jetbrains.rd.ide.model.FocusDegreeModel
import com.jetbrains.rd.ide.model.RdCaretMove
import com.jetbrains.rd.ide.model.RdExecuteActionRequest
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RiderLookupCreateStep
import com.jetbrains.rd.ide.model.ShellIconModel
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.patchEngineModel
import com.jetbrains.rider.model.powerSaveModeModel
import com.jetbrains.rdclient.editors.toEditorOrNull
import com.jetbrains.rider.model.rdShellModel
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

private val keywords = listOf("bool", "class", "else", "false", "for", "foreach", "if", "int", "namespace", "new", "null", "private",
    "public", "return", "static", "string", "true", "using", "var", "void", "while")
private val keywordsKind = FilterKindInfo(1, "Keywords", 1, ShellIconModel(".cs"))

class BackendEditorSide(private val protocol: IProtocol, solution: Solution) {
    /** What reached the editor side, one line each. */
    val received = mutableListOf<String>()

    private val mainThread = Executors.newSingleThreadExecutor { Thread(it, "backend main thread").apply { isDaemon = true } }
    private val engine = protocol.patchEngineModel

    init {
        val shell = protocol.rdShellModel
        shell.ping.set { _, _ -> RdTask<Unit>().also { task -> mainThread.execute { task.set(Unit) } } }
        shell.initialized.set(true)
        engine.request.set { request ->
            note("request $request")
            if (request is RdExecuteActionRequest && request.actionId == "CodeCompletion") lastCaret?.let(::complete)
        }
        engine.patch.advise(protocol.lifetime) { patch ->
            note("patch $patch")
            patch.caretMoves.lastOrNull()?.let { lastCaret = it }
        }
        solution.powerSaveModeModel.isPowerSaveMode.advise(protocol.lifetime) { note("power save mode $it") }
        protocol.lifetime.onTermination { mainThread.shutdownNow() }
    }

    /** Queues [work] on the backend's main thread; a ping waits for it. */
    fun runOnMainThread(work: Runnable) = mainThread.execute(work)

    /** Sends the frontend a step of a backend patch, such as a lookup to show. */
    fun sendPatchItem(item: RdPatchItem) = engine.patchItem.fire(item)

    @Volatile
    private var lastCaret: RdCaretMove? = null
    private val nextCompletionId = AtomicInteger()

    private fun complete(caret: RdCaretMove) {
        val text = caret.editorId.toEditorOrNull()?.document?.text ?: return
        val offset = caret.offset.coerceIn(0, text.length)
        val prefix = text.substring(0, offset).takeLastWhile { it.isLetterOrDigit() || it == '_' }
        val words = Regex("""[A-Za-z_]\w*""").findAll(text).map { it.value }.filter { it !in keywords && it != prefix }
        val id = nextCompletionId.incrementAndGet()
        val items = (keywords.map { it to keywordsKind.kind } + words.map { it to 0 }).distinct().filter { it.first.startsWith(prefix) }
            .mapIndexed { index, (word, mask) -> CompletionItem(index, word, mask) }
        val kinds = if (items.any { it.filterMask == keywordsKind.kind }) listOf(keywordsKind) else emptyList()
        val session = CompletionSession(CompletionSessionId(id, CompletionSessionKind.Basic))
        engine.completionSession.fire(session)
        session.lightCompletionItems.fire(CompletionItemsData(kinds))
        session.fullCompletionItems.fire(CompletionItemsData(kinds))
        sendPatchItem(RiderLookupCreateStep(id, caret.editorId, items, FocusDegreeModel.FOCUSED))
    }

    private fun note(line: String) {
        synchronized(received) { received.add(line) }
        println("[backend] $line")
    }
}
