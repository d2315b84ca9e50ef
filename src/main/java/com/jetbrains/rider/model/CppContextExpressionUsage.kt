/*
 * Carries one expression usage across the rd protocol: an Int offset plus read and write flags.
 * The companion object is the marshaller for it, and its read must consume the fields in exactly
 * the order write emits them (Int, then two Bools), because the buffer has no field tags. equals,
 * hashCode and print each walk the same three fields in the same order.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CppContextExpressionUsage (
    val offset: Int,
    val isRead: Boolean,
    val isWrite: Boolean
) : IPrintable {
    //companion

    companion object : IMarshaller<CppContextExpressionUsage> {
        override val _type: KClass<CppContextExpressionUsage> = CppContextExpressionUsage::class

        /**
         * A fixed id, returned on every access, that identifies this type to the rd framework's
         * marshaller lookup.
         */
        override val id: RdId get() = RdId(-8789060315355220758L)

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CppContextExpressionUsage  {
            // Reading must follow write's order; swapping the two Bool reads would still compile
            // but would silently exchange isRead and isWrite.
            val offset = buffer.readInt()
            val isRead = buffer.readBool()
            val isWrite = buffer.readBool()
            return CppContextExpressionUsage(offset, isRead, isWrite)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CppContextExpressionUsage)  {
            buffer.writeInt(value.offset)
            buffer.writeBool(value.isRead)
            buffer.writeBool(value.isWrite)
        }


    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        // The exact javaClass check makes an instance equal only to another
        // CppContextExpressionUsage, never to null or another type.
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CppContextExpressionUsage

        if (offset != other.offset) return false
        if (isRead != other.isRead) return false
        if (isWrite != other.isWrite) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Seeds 0 and folds each field as r*31+h; for example, offset 5, isRead true, isWrite
        // false gives ((0*31+5)*31+1231)*31+1237 = 44203.
        var __r = 0
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + isRead.hashCode()
        __r = __r*31 + isWrite.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CppContextExpressionUsage (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
            print("isRead = "); isRead.print(printer); println()
            print("isWrite = "); isWrite.print(printer); println()
        }
        printer.print(")")
    }
}
