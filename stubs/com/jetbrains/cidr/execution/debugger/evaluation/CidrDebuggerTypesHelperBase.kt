// Stand-in for the C/C++ platform's debugger (host): what a language's types helper answers for the
// debugger: which variables to show, where a value comes from in the source, a type's size.
package com.jetbrains.cidr.execution.debugger.evaluation

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Expirable
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import java.util.concurrent.CompletableFuture

interface CidrDebuggerTypesHelperBase {
    fun filterLocalVariables(frame: CidrStackFrame, position: XSourcePosition?, vars: List<LLValue>, expirable: Expirable): CompletableFuture<List<LLValue>>

    fun computeSourcePositionAsync(position: XSourcePosition, variable: LLValue, indicator: ProgressIndicator): CompletableFuture<XSourcePosition>

    fun computeSourcePositionAsync(value: CidrMemberValue, indicator: ProgressIndicator): CompletableFuture<XSourcePosition>

    fun computeNearestUsageSourcePositionAsync(position: XSourcePosition, variable: LLValue, indicator: ProgressIndicator): CompletableFuture<XSourcePosition>

    fun getSizeOf(value: CidrPhysicalValue): Int?

    fun resolveProperty(value: CidrMemberValue, dynamicTypeName: String?): XSourcePosition?
}
