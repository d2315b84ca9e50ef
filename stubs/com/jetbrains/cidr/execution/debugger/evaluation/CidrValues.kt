// Stand-in for the C/C++ platform's debugger values (host): a value the driver gave, shown under a
// name. Its presentation is the driver's data for it, read on the command thread; its source
// position comes from the process's types helper.
package com.jetbrains.cidr.execution.debugger.evaluation

import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ex.ProgressIndicatorBase
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XNavigatable
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.backend.LLValue

open class CidrPhysicalValue(
    val `var`: LLValue,
    name: String,
    val process: CidrDebugProcess,
    val sourcePosition: XSourcePosition?,
    val frame: CidrStackFrame
) : XNamedValue(name) {
    val type: String get() = `var`.type

    /** The expression that evaluates to this value; [forDisplay] asks for the form shown to the user. */
    open fun getEvaluationExpression(forDisplay: Boolean): String = `var`.referenceExpression

    override fun computePresentation(node: XValueNode, place: XValuePlace) {
        process.debuggerCommandExecutor.postCommand { driver ->
            node.setPresentation(null, type, driver.getData(`var`).presentableValue, false)
        }
    }

    override fun computeSourcePosition(navigatable: XNavigatable) {
        val helper = process.typesHelper
        if (helper == null || sourcePosition == null) return navigatable.setSourcePosition(null)
        helper.computeSourcePositionAsync(sourcePosition, `var`, ProgressIndicatorBase())
            .whenComplete { position, _ -> navigatable.setSourcePosition(position) }
    }
}

open class CidrLocalValue(value: LLValue, process: CidrDebugProcess, sourcePosition: XSourcePosition?, frame: CidrStackFrame) :
    CidrPhysicalValue(value, value.name, process, sourcePosition, frame) {
    /** Shown beside the frame's own variables as a watch. */
    var isAdditionalWatchValue = false
}

/** A field of a structure value, evaluated as `owner.field`. */
open class CidrMemberValue(value: LLValue, name: String, process: CidrDebugProcess, sourcePosition: XSourcePosition?, frame: CidrStackFrame) :
    CidrPhysicalValue(value, name, process, sourcePosition, frame) {
    val evaluationExpression: String get() = getEvaluationExpression(false)

    override fun computeSourcePosition(navigatable: XNavigatable) {
        val helper = process.typesHelper ?: return navigatable.setSourcePosition(null)
        helper.computeSourcePositionAsync(this, ProgressIndicatorBase()).whenComplete { position, _ -> navigatable.setSourcePosition(position) }
    }
}

/** A register; its place in the disassembly, where it is shown inline, is kept on the driver's value. */
class CidrRegisterValue(process: CidrDebugProcess, frame: CidrStackFrame, value: LLValue, private val referenceExpression: String) :
    CidrPhysicalValue(value, value.name, process, null, frame) {
    override fun getEvaluationExpression(forDisplay: Boolean) = referenceExpression

    override fun computeSourcePosition(navigatable: XNavigatable) = navigatable.setSourcePosition(`var`.getUserData(INLINE_DATA_POSITION))

    companion object {
        val INLINE_DATA_POSITION = Key.create<XSourcePosition>("CidrRegisterValue.INLINE_DATA_POSITION")
    }
}
