// Stand-in for the C/C++ platform's memory views (host): a document of the program's memory, one
// line per unit (for the disassembly, one instruction), each line mapped to its address. It lives
// in a memory-view file, and loads units from the debugger as they are asked for.
package com.jetbrains.cidr.execution.debugger.memory

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.cidr.execution.debugger.DebuggerCommandExecutor
import com.jetbrains.cidr.execution.debugger.backend.LLInstruction
import kotlinx.coroutines.runBlocking

class MemoryViewFile(name: String, memoryDoc: () -> CidrMemoryDoc<*>) : VirtualFile() {
    val memoryDoc: CidrMemoryDoc<*> by lazy(memoryDoc)
    override val name: String = name
    override val path: String get() = "memory://$name"
    override val isValid: Boolean get() = true
    override fun contentsToText() = ""
}

abstract class CidrMemoryDoc<T>(val project: Project, name: String) {
    val file = MemoryViewFile(name) { this }
    private val units = sortedMapOf<Long, T>()
    private var lineAddresses = listOf<Long>()

    class DocAccess(val document: Document) {
        fun <R> edit(action: DocAccess.() -> R): R = synchronized(document) { action() }
    }

    val docAccess: DocAccess by lazy { DocAccess(FileDocumentManager.getInstance().getDocument(file)!!) }

    /** The units the debugger gives around [address]. */
    protected abstract fun load(address: Long): Map<Long, T>
    protected abstract fun lineText(address: Long, unit: T): String

    /** Makes sure [address] has its line. */
    fun loadAddress(address: Long) {
        if (synchronized(units) { address in units }) return
        val loaded = load(address)
        docAccess.edit {
            synchronized(units) {
                units.putAll(loaded)
                lineAddresses = units.keys.toList()
                document.setText(units.entries.joinToString("\n") { (a, u) -> lineText(a, u) })
            }
        }
    }

    fun getAddressForLine(line: Int): Long? = synchronized(units) { lineAddresses.getOrNull(line) }

    fun getAddressPosition(address: Long): XSourcePosition? {
        val line = synchronized(units) { lineAddresses.indexOf(address) }
        return if (line < 0) null else XDebuggerUtil.getInstance().createPosition(file, line)
    }
}

/** The disassembly: a line per instruction, `0x<address>  <instruction>`. */
class CidrDisasmDoc(project: Project, private val commands: DebuggerCommandExecutor) : CidrMemoryDoc<LLInstruction>(project, "Disassembly") {
    override fun load(address: Long): Map<Long, LLInstruction> =
        runBlocking { commands.executeCommandSuspend { it.disassemble(address) } }.associateBy { it.address }

    override fun lineText(address: Long, unit: LLInstruction) = "0x%016x  %s".format(address, unit.text)
}
