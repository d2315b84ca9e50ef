/*
 * Wraps a GotoKind constant in a data class so it can serve as a key with value equality. Its
 * companion marshaller sends the constant by ordinal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A goto kind as a key of a goto session.
 */
data class GotoKindEnumKey (
    val kind: GotoKind
) : IPrintable {
    //companion

    companion object : IMarshaller<GotoKindEnumKey> {
        override val _type: KClass<GotoKindEnumKey> = GotoKindEnumKey::class
        override val id: RdId get() = RdId(-2303214785312688069L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GotoKindEnumKey  {
            // GotoKind has a single constant, so the only ordinal written is 0. A new constant
            // added before it would change what existing bytes mean.
            val kind = buffer.readEnum<GotoKind>()
            return GotoKindEnumKey(kind)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GotoKindEnumKey)  {
            buffer.writeEnum(value.kind)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GotoKindEnumKey (")
        printer.indent {
            print("kind = "); kind.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Overrides the data class toString so the key shows in the same layout print uses, on one
     * line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
