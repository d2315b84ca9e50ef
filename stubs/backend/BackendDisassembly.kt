// Stand-in for the backend's disassembly support, which cannot be had here. It reads the x86-64
// instruction (Intel syntax) on a line of a disassembly document, `0x<address>  <instruction>`,
// and tells what it touches: whether a conditional jump, set or move holds under the given flags,
// which registers it reads, and which memory it accesses.
package backend

import com.jetbrains.rider.model.CollectDisassemblyViewValuesOfInterestResult
import com.jetbrains.rider.model.DisassemblyViewConditionalInstruction
import com.jetbrains.rider.model.DisassemblyViewConditionalInstructionKind
import com.jetbrains.rider.model.DisassemblyViewCpuFlags
import com.jetbrains.rider.model.DisassemblyViewCpuFlags.Carry
import com.jetbrains.rider.model.DisassemblyViewCpuFlags.Overflow
import com.jetbrains.rider.model.DisassemblyViewCpuFlags.Parity
import com.jetbrains.rider.model.DisassemblyViewCpuFlags.Sign
import com.jetbrains.rider.model.DisassemblyViewCpuFlags.Zero
import com.jetbrains.rider.model.DisassemblyViewMemoryAccess
import com.jetbrains.rider.model.DisassemblyViewMemoryAccessOfInterest
import com.jetbrains.rider.model.DisassemblyViewOperandSizes
import com.jetbrains.rider.model.DisassemblyViewRegister
import com.jetbrains.rider.model.DisassemblyViewRegisterOfInterest
import com.jetbrains.rider.model.DisassemblyViewSegmentOverrides
import java.util.EnumSet

private val linePrefix = Regex("""^\s*(0x[0-9a-fA-F]+)(?:\s*<[^>]*>)?:?\s*""")

private val registerNames: Map<String, DisassemblyViewOperandSizes> = buildMap {
    for (r in listOf("ax", "bx", "cx", "dx")) {
        put("r$r", DisassemblyViewOperandSizes.Bits64); put("e$r", DisassemblyViewOperandSizes.Bits32); put(r, DisassemblyViewOperandSizes.Bits16)
        put("${r[0]}l", DisassemblyViewOperandSizes.Bits8); put("${r[0]}h", DisassemblyViewOperandSizes.Bits8)
    }
    for (r in listOf("si", "di", "bp", "sp")) {
        put("r$r", DisassemblyViewOperandSizes.Bits64); put("e$r", DisassemblyViewOperandSizes.Bits32); put(r, DisassemblyViewOperandSizes.Bits16); put("${r}l", DisassemblyViewOperandSizes.Bits8)
    }
    for (n in 8..15) {
        put("r$n", DisassemblyViewOperandSizes.Bits64); put("r${n}d", DisassemblyViewOperandSizes.Bits32); put("r${n}w", DisassemblyViewOperandSizes.Bits16); put("r${n}b", DisassemblyViewOperandSizes.Bits8)
    }
    put("rip", DisassemblyViewOperandSizes.Bits64)
}

private val operandSizes = mapOf("byte" to DisassemblyViewOperandSizes.Bits8, "word" to DisassemblyViewOperandSizes.Bits16,
    "dword" to DisassemblyViewOperandSizes.Bits32, "qword" to DisassemblyViewOperandSizes.Bits64, "xmmword" to DisassemblyViewOperandSizes.Bits128)

/** Condition codes by their suffix, from the flags. */
private val conditions: Map<String, (Set<DisassemblyViewCpuFlags>) -> Boolean> = buildMap {
    fun cc(names: String, test: (Set<DisassemblyViewCpuFlags>) -> Boolean) = names.split(' ').forEach { put(it, test) }
    cc("o") { Overflow in it }; cc("no") { Overflow !in it }
    cc("b c nae") { Carry in it }; cc("ae nb nc") { Carry !in it }
    cc("e z") { Zero in it }; cc("ne nz") { Zero !in it }
    cc("be na") { Carry in it || Zero in it }; cc("a nbe") { Carry !in it && Zero !in it }
    cc("s") { Sign in it }; cc("ns") { Sign !in it }
    cc("p pe") { Parity in it }; cc("np po") { Parity !in it }
    cc("l nge") { (Sign in it) != (Overflow in it) }; cc("ge nl") { (Sign in it) == (Overflow in it) }
    cc("le ng") { Zero in it || (Sign in it) != (Overflow in it) }; cc("g nle") { Zero !in it && (Sign in it) == (Overflow in it) }
}

/** Instructions whose first operand is only written. */
private val writeOnlyFirst = setOf("mov", "movzx", "movsx", "movsxd", "movabs", "lea", "pop")
private val prefixes = setOf("lock", "rep", "repe", "repz", "repne", "repnz", "notrack", "bnd")

fun collectValuesOfInterest(text: String, offset: Int, flags: EnumSet<DisassemblyViewCpuFlags>): CollectDisassemblyViewValuesOfInterestResult {
    val lines = text.split('\n')
    val lineNumber = text.take(offset.coerceIn(0, text.length)).count { it == '\n' }
    val instruction = lines.getOrElse(lineNumber) { "" }.replace(linePrefix, "").trim()
    val nextAddress = lines.getOrNull(lineNumber + 1)?.let { linePrefix.find(it) }?.groupValues?.get(1)?.drop(2)?.toLong(16)

    val words = instruction.split(Regex("\\s+"), limit = 2).toMutableList()
    while (words.size > 1 && words[0] in prefixes) words.apply { val rest = this[1].split(Regex("\\s+"), limit = 2); clear(); addAll(rest) }
    val mnemonic = words[0].lowercase()
    val operands = splitOperands(words.getOrElse(1) { "" })

    val conditional = listOf("j" to DisassemblyViewConditionalInstructionKind.Branch, "set" to DisassemblyViewConditionalInstructionKind.Test,
        "cmov" to DisassemblyViewConditionalInstructionKind.Other)
        .firstNotNullOfOrNull { (prefix, kind) -> conditions[mnemonic.removePrefix(prefix)]?.takeIf { mnemonic.startsWith(prefix) }?.let { kind to it } }
        ?.let { (kind, test) -> DisassemblyViewConditionalInstruction(kind, mnemonic, test(flags)) }

    val read = LinkedHashSet<String>()
    val accesses = mutableListOf<DisassemblyViewMemoryAccessOfInterest>()
    operands.forEachIndexed { i, operand ->
        val memory = parseMemoryOperand(operand, nextAddress)
        if (memory == null) {
            val register = operand.lowercase()
            if (register in registerNames && (i > 0 || mnemonic !in writeOnlyFirst && !mnemonic.startsWith("set"))) read.add(register)
            return@forEachIndexed
        }
        listOfNotNull(memory.base, memory.index).forEach { read.add(it.name) }
        if (mnemonic == "lea" || mnemonic == "nop") return@forEachIndexed
        val size = operandSizes[operand.lowercase().substringBefore(" ptr", "").trim()]
            ?: operands.firstNotNullOfOrNull { registerNames[it.lowercase()] } ?: DisassemblyViewOperandSizes.Bits8
        accesses.add(DisassemblyViewMemoryAccessOfInterest(memory, size, lineNumber))
    }
    return CollectDisassemblyViewValuesOfInterestResult(lineNumber, conditional,
        read.map { DisassemblyViewRegisterOfInterest(DisassemblyViewRegister(it), lineNumber) }, accesses)
}

private fun splitOperands(text: String): List<String> {
    val result = mutableListOf<String>()
    var depth = 0
    var start = 0
    text.forEachIndexed { i, c ->
        if (c == '[') depth++
        if (c == ']') depth--
        if (c == ',' && depth == 0) { result.add(text.substring(start, i).trim()); start = i + 1 }
    }
    text.substring(start).trim().takeIf { it.isNotEmpty() }?.let(result::add)
    return result
}

/** `[size ptr] [seg:][base + index*scale +/- disp]`; a `rip`-relative address is made absolute from the next instruction's address. */
private fun parseMemoryOperand(operand: String, nextAddress: Long?): DisassemblyViewMemoryAccess? {
    val open = operand.indexOf('[')
    if (open < 0) return null
    val lower = operand.lowercase()
    val segment = when {
        Regex("""\bfs:""").containsMatchIn(lower) -> DisassemblyViewSegmentOverrides.fs
        Regex("""\bgs:""").containsMatchIn(lower) -> DisassemblyViewSegmentOverrides.gs
        else -> DisassemblyViewSegmentOverrides.none
    }
    var base: String? = null
    var index: String? = null
    var scale = 1
    var displacement = 0L
    for (term in Regex("""([+-]?)\s*([^+\-\s]+)""").findAll(lower.substring(open + 1, lower.indexOf(']', open).let { if (it < 0) lower.length else it }))) {
        val negative = term.groupValues[1] == "-"
        val value = term.groupValues[2]
        when {
            "*" in value -> { index = value.substringBefore('*'); scale = value.substringAfter('*').toInt() }
            value in registerNames -> if (base == null) base = value else index = value
            else -> {
                val number = if (value.startsWith("0x")) value.drop(2).toLong(16) else value.toLong()
                displacement += if (negative) -number else number
            }
        }
    }
    if (base == "rip" && nextAddress != null) {
        base = null
        displacement += nextAddress
    }
    return DisassemblyViewMemoryAccess(segment, base?.let(::DisassemblyViewRegister), index?.let(::DisassemblyViewRegister), scale, displacement)
}
