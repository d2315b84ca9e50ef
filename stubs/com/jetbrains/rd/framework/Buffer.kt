// Stand-in for the protocol framework's buffers: values written to and read from a growing byte
// array, in the order the serializers call them.
package com.jetbrains.rd.framework

/**
 * Ints are written as four bytes, high first, and longs as two such ints, high half first. A
 * string is its length followed by one four-byte int per UTF-16 unit. Nullables carry a leading
 * boolean, lists a leading count and enums their ordinal. ByteArrayBuffer doubles its array as it
 * fills and reads from the start, checking against the written size.
 */
abstract class AbstractBuffer {
    abstract fun writeByte(value: Byte)
    abstract fun readByte(): Byte

    fun writeInt(value: Int) {
        for (shift in 24 downTo 0 step 8) writeByte((value shr shift).toByte())
    }

    fun readInt(): Int {
        var res = 0
        repeat(4) { res = (res shl 8) or (readByte().toInt() and 0xFF) }
        return res
    }

    fun writeLong(value: Long) {
        writeInt((value ushr 32).toInt())
        writeInt(value.toInt())
    }

    fun readLong(): Long = (readInt().toLong() shl 32) or (readInt().toLong() and 0xFFFFFFFFL)

    fun writeBoolean(value: Boolean) = writeByte(if (value) 1 else 0)
    fun readBoolean(): Boolean = readByte() != 0.toByte()

    fun writeDouble(value: Double) = writeLong(value.toRawBits())
    fun readDouble(): Double = Double.fromBits(readLong())

    fun writeString(value: String) {
        writeInt(value.length)
        value.forEach { writeInt(it.code) }
    }

    fun readString(): String {
        val length = readInt()
        return buildString(length) { repeat(length) { append(readInt().toChar()) } }
    }
}

class ByteArrayBuffer(private var bytes: ByteArray = ByteArray(16), private var size: Int = 0) : AbstractBuffer() {
    private var position = 0

    override fun writeByte(value: Byte) {
        if (size == bytes.size) bytes = bytes.copyOf(bytes.size * 2)
        bytes[size++] = value
    }

    override fun readByte(): Byte {
        check(position < size) { "Read past the end of the buffer" }
        return bytes[position++]
    }

    fun toByteArray(): ByteArray = bytes.copyOf(size)

    companion object {
        fun of(bytes: ByteArray) = ByteArrayBuffer(bytes.copyOf(), bytes.size)
    }
}

fun AbstractBuffer.writeBool(value: Boolean) = writeBoolean(value)
fun AbstractBuffer.readBool(): Boolean = readBoolean()

inline fun <T> AbstractBuffer.readNullable(read: () -> T): T? = if (readBoolean()) read() else null

inline fun <T> AbstractBuffer.writeNullable(value: T?, write: (T) -> Unit) {
    writeBoolean(value != null)
    if (value != null) write(value)
}

inline fun <T> AbstractBuffer.readList(read: () -> T): List<T> = List(readInt()) { read() }

inline fun <T> AbstractBuffer.writeList(list: List<T>, write: (T) -> Unit) {
    writeInt(list.size)
    list.forEach(write)
}

inline fun <reified T : Enum<T>> AbstractBuffer.readEnum(): T = enumValues<T>()[readInt()]

fun <T : Enum<T>> AbstractBuffer.writeEnum(value: T) = writeInt(value.ordinal)

/** A set of enum values, written as a bit mask by ordinal. */
inline fun <reified T : Enum<T>> AbstractBuffer.readEnumSet(): java.util.EnumSet<T> {
    val mask = readLong()
    return java.util.EnumSet.noneOf(T::class.java).also { set -> enumValues<T>().filterTo(set) { mask and (1L shl it.ordinal) != 0L } }
}

fun <T : Enum<T>> AbstractBuffer.writeEnumSet(values: java.util.EnumSet<T>) = writeLong(values.fold(0L) { mask, v -> mask or (1L shl v.ordinal) })
