// Stand-in for the C/C++ platform's stack frame (host): a frame of a stopped thread, with its
// source position and, when the disassembly view is open for it, its place in the disassembly.
// The debugger view asks it for its values: the frame's variables (as the process's types helper
// filters them) and then what each applicable frame-children contributor adds.
package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.util.Expirable
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XNamedValue
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.evaluation.CidrLocalValue
import kotlinx.coroutines.future.await

class CidrStackFrame(
    val process: CidrDebugProcess,
    val thread: LLThread,
    val frame: LLFrame,
    val sourcePosition: XSourcePosition?,
    val isDisasmOpened: Boolean = false
) {
    /** Where the frame's program counter is in the disassembly, which is loaded up to it. */
    val disasmPosition: XSourcePosition
        get() {
            val doc = process.disassembly
            doc.loadAddress(frame.programCounter)
            return doc.getAddressPosition(frame.programCounter) ?: throw IllegalStateException("No disassembly at 0x%x".format(frame.programCounter))
        }

    suspend fun computeValues(): List<XNamedValue> {
        val variables = process.debuggerCommandExecutor.executeCommandSuspend { it.getFrameVariables(thread, frame) }
        val shown = process.typesHelper?.filterLocalVariables(this, sourcePosition, variables, Expirable { process.currentFrame !== this })?.await() ?: variables
        val values = mutableListOf<XNamedValue>()
        shown.mapTo(values) { CidrLocalValue(it, process, sourcePosition, this) }
        for (contributor in CidrFrameChildrenContributorV2.EP_NAME.extensionList) {
            if (contributor.isApplicable(this)) values.addAll(contributor.computeChildren(this))
        }
        return values
    }
}
