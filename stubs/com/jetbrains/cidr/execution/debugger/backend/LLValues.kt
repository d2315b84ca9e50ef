// Stand-in for the C/C++ platform's debugger backend (host): what the debugger driver reports about
// a stopped program: threads, frames, values and their data, instructions.
package com.jetbrains.cidr.execution.debugger.backend

import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.StandardDebuggerLanguage

class DebuggerCommandException(message: String) : Exception(message)

class LLThread(val id: Long, val name: String)

/**
 * A frame of the stopped program. The stand-in driver answers from what it holds: the frame's
 * variables, in declaration order, and its registers.
 */
class LLFrame(
    val index: Int,
    val function: String,
    val programCounter: Long,
    val language: StandardDebuggerLanguage?,
    val variables: Map<String, TargetValue> = emptyMap(),
    val registers: Map<String, Long> = emptyMap()
)

/** A value in the stopped program: its type, its text and, for a structure or a pointer to one, its fields. */
class TargetValue(val type: String, val value: String, val fields: Map<String, TargetValue> = emptyMap())

/** A value the driver gave: [data] is what it read when it made the value. */
class LLValue(val name: String, val type: String, val referenceExpression: String, val data: LLValueData) : UserDataHolderBase() {
    override fun toString() = "$name: $type = ${data.value}"
}

/** A value's text; [description] is what a pointer points at. */
class LLValueData(val value: String, val description: String? = null) {
    fun intValue(): Int = (if (value.startsWith("0x")) value.drop(2).toULongOrNull(16)?.toLong() else value.toLongOrNull())?.toInt()
        ?: throw DebuggerCommandException("'$value' is not an integer")

    val presentableValue: String get() = if (description == null) value else "$value {$description}"
}

class LLInstruction(val address: Long, val text: String)
