// Stand-in for the C/C++ platform's debugger (host): its settings, its log, the frame-children
// contributors plug-ins register (`cidr.debugger.frameChildrenContributor`) and the evaluator
// helper a process uses.
package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.xdebugger.frame.XNamedValue

@Service
class CidrDebuggerSettings {
    /** Show only the variables the source declares before the stop. */
    var isValuesFilterEnabled = true
    var isShowFieldsAndGlobals = true

    companion object {
        @JvmStatic
        fun getInstance(): CidrDebuggerSettings = service()
    }
}

object CidrDebuggerLog {
    @JvmField
    val LOG = Logger.getInstance("CidrDebugger")
}

/** Adds values to a stopped frame's own. */
interface CidrFrameChildrenContributorV2 {
    suspend fun isApplicable(frame: CidrStackFrame): Boolean
    suspend fun computeChildren(frame: CidrStackFrame): List<XNamedValue>

    companion object {
        val EP_NAME = ExtensionPointName<CidrFrameChildrenContributorV2>("cidr.debugger.frameChildrenContributor")
    }
}

/** What a debug process consults when it evaluates for a language; the stand-in adds nothing of its own. */
open class CidrEvaluatorHelper
