// Stand-in for the C/C++ platform's debugger driver (host), which drives a real debugger. This one
// answers from the stopped program it is given: each frame's variables and registers, the memory
// and the code. It evaluates the small C expressions the plug-in sends: numbers, variables and
// fields (`a.b`, `a->b`, a bare field of `this`), registers (`$rbp`), + - *, casts to scalar or
// pointer types, dereferences (also through `__seg_fs` / `__seg_gs` pointers, based at the
// `fs_base` / `gs_base` registers) and a lambda `[] { return e; }()`.
package com.jetbrains.cidr.execution.debugger.backend

/**
 * Values come from the frame's maps and from the memory map, where each entry is a base address
 * and its bytes. A read must fit wholly inside one entry and is assembled little-endian; otherwise
 * it throws DebuggerCommandException. evaluate splits the text into tokens and parses it by
 * recursive descent. Any arithmetic gives a Number of type long, and a dereference needs a
 * Pointer, which only a cast with a star makes. Number.text masks the value to its type's size and
 * sign-extends it unless the type starts with unsigned. disassemble gives the whole code list when
 * one instruction sits exactly at the address.
 */
open class DebuggerDriver(private val memory: Map<Long, ByteArray> = emptyMap(), private val code: List<LLInstruction> = emptyList()) {
    enum class StandardDebuggerLanguage { C, C_PLUS_PLUS, OBJECTIVE_C, OPENCL, SWIFT }

    fun getFrameVariables(thread: LLThread, frame: LLFrame): List<LLValue> =
        frame.variables.map { (name, v) -> LLValue(name, v.type, name, LLValueData(v.value)) }

    fun evaluate(thread: LLThread, frame: LLFrame, expression: String): LLValue {
        val result = ExpressionEvaluator(frame, ::readMemory, expression).evaluate()
        return when (result) {
            is Evaluated.Variable -> LLValue(expression, result.value.type, expression, LLValueData(result.value.value))
            is Evaluated.Number -> LLValue(expression, result.type, expression, LLValueData(result.text()))
            is Evaluated.Pointer -> {
                val pointee = runCatching { Evaluated.Number(readMemory(result.absolute(frame), sizeOf(result.pointee)), result.pointee).text() }.getOrNull()
                LLValue(expression, "${result.pointee} *", expression, LLValueData("0x%x".format(result.address), pointee))
            }
        }
    }

    fun getRegisters(thread: LLThread, frame: LLFrame, names: Set<String>): List<LLValue> =
        frame.registers.filterKeys { it in names }.map { (name, v) -> LLValue(name, "unsigned long", "$$name", LLValueData("0x%016x".format(v))) }

    fun getData(value: LLValue): LLValueData = value.data

    /** The instructions of the function that holds [address]. */
    fun disassemble(address: Long): List<LLInstruction> =
        code.takeIf { c -> c.any { it.address == address } } ?: throw DebuggerCommandException("No code at 0x%x".format(address))

    private fun readMemory(address: Long, size: Int): Long {
        val (base, bytes) = memory.entries.firstOrNull { (base, bytes) -> address >= base && address + size <= base + bytes.size }
            ?: throw DebuggerCommandException("Cannot access memory at address 0x%x".format(address))
        var v = 0L
        for (i in size - 1 downTo 0) v = (v shl 8) or (bytes[(address - base).toInt() + i].toLong() and 0xFF)
        return v
    }
}

private val typeWords = setOf("unsigned", "signed", "char", "short", "int", "long", "bool", "const", "__seg_fs", "__seg_gs")

internal fun sizeOf(type: String): Int {
    val words = type.split(' ').filter { it.isNotEmpty() && it != "const" && it != "unsigned" && it != "signed" }
    return when {
        type.endsWith("*") -> 8
        words == listOf("char") || words == listOf("bool") -> 1
        words == listOf("short") -> 2
        words.isEmpty() || words == listOf("int") -> 4
        else -> 8
    }
}

private sealed class Evaluated {
    class Variable(val value: TargetValue) : Evaluated()
    class Number(val value: Long, val type: String) : Evaluated() {
        fun text(): String {
            val bits = sizeOf(type) * 8
            val masked = if (bits == 64) value else value and ((1L shl bits) - 1)
            return when {
                type.startsWith("unsigned") -> java.lang.Long.toUnsignedString(masked)
                bits == 64 -> masked.toString()
                else -> ((masked shl (64 - bits)) shr (64 - bits)).toString()
            }
        }
    }
    class Pointer(val address: Long, val pointee: String, val segment: String?) : Evaluated() {
        fun absolute(frame: LLFrame) = address + (segment?.let { frame.registers["${it}_base"] ?: throw DebuggerCommandException("No $it base") } ?: 0)
    }
}

private class ExpressionEvaluator(private val frame: LLFrame, private val read: (Long, Int) -> Long, private val text: String) {
    private val tokens = Regex("""0x[0-9a-fA-F]+|\d+|->|\$?[A-Za-z_]\w*|\S""").findAll(text).map { it.value }.toList()
    private var pos = 0

    fun evaluate(): Evaluated = additive().also { if (pos != tokens.size) fail() }

    private fun fail(): Nothing = throw DebuggerCommandException("Cannot evaluate '$text'")
    private fun peek(ahead: Int = 0) = tokens.getOrNull(pos + ahead)
    private fun take(expected: String? = null): String {
        val t = peek() ?: fail()
        if (expected != null && t != expected) fail()
        pos++
        return t
    }

    private fun number(e: Evaluated): Long = when (e) {
        is Evaluated.Number -> e.value
        is Evaluated.Pointer -> e.address
        is Evaluated.Variable -> e.value.value.let { if (it.startsWith("0x")) it.drop(2).toULongOrNull(16)?.toLong() else it.toLongOrNull() } ?: fail()
    }

    private fun additive(): Evaluated {
        var left = multiplicative()
        while (peek() == "+" || peek() == "-") {
            val plus = take() == "+"
            val right = number(multiplicative())
            left = Evaluated.Number(if (plus) number(left) + right else number(left) - right, "long")
        }
        return left
    }

    private fun multiplicative(): Evaluated {
        var left = unary()
        while (peek() == "*") {
            take()
            left = Evaluated.Number(number(left) * number(unary()), "long")
        }
        return left
    }

    private fun unary(): Evaluated = when {
        peek() == "-" -> { take(); Evaluated.Number(-number(unary()), "long") }
        peek() == "*" -> {
            take()
            val p = unary() as? Evaluated.Pointer ?: fail()
            Evaluated.Number(read(p.absolute(frame), sizeOf(p.pointee)), p.pointee)
        }
        peek() == "(" && peek(1) in typeWords -> cast()
        else -> postfix()
    }

    private fun cast(): Evaluated {
        take("(")
        val words = mutableListOf<String>()
        while (peek() in typeWords) words.add(take())
        var stars = 0
        while (peek() == "*") { take(); stars++ }
        take(")")
        val segment = words.firstOrNull { it.startsWith("__seg_") }?.removePrefix("__seg_")
        val type = words.filter { !it.startsWith("__seg_") }.joinToString(" ")
        val operand = number(unary())
        return if (stars == 0) Evaluated.Number(operand, type) else Evaluated.Pointer(operand, type + " *".repeat(stars - 1), segment)
    }

    private fun postfix(): Evaluated {
        var e = primary()
        while (peek() == "." || peek() == "->") {
            take()
            val field = take()
            val owner = (e as? Evaluated.Variable)?.value ?: fail()
            e = Evaluated.Variable(owner.fields[field] ?: throw DebuggerCommandException("No member named '$field' in '${owner.type}'"))
        }
        return e
    }

    private fun primary(): Evaluated {
        val t = take()
        return when {
            t == "(" -> additive().also { take(")") }
            t == "[" -> {
                listOf("]", "{", "return").forEach { take(it) }
                additive().also { listOf(";", "}", "(", ")").forEach { take(it) } }
            }
            t.startsWith("0x") -> Evaluated.Number(t.drop(2).toULong(16).toLong(), "long")
            t[0].isDigit() -> Evaluated.Number(t.toLong(), "int")
            t.startsWith("$") -> Evaluated.Number(frame.registers[t.drop(1)] ?: throw DebuggerCommandException("No register $t"), "unsigned long")
            t[0].isLetter() || t[0] == '_' -> Evaluated.Variable(frame.variables[t] ?: frame.variables["this"]?.fields?.get(t)
                ?: throw DebuggerCommandException("Use of undeclared identifier '$t'"))
            else -> fail()
        }
    }
}
