/*
 * Marshals a path as two strings, the context id first and the path within that context second,
 * and pretty-prints both. Equality, hashing and toString come from the data class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A path in an environment: the id of the environment's context and the path there.
 */
data class RdPath (
    val contextId: String,
    val value: String
) : IPrintable {
    //companion

    companion object : IMarshaller<RdPath> {
        override val _type: KClass<RdPath> = RdPath::class
        override val id: RdId get() = RdId(4582181225192935624L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPath  {
            val contextId = buffer.readString()
            val value = buffer.readString()
            return RdPath(contextId, value)
        }

        /**
         * The parameter and the field are both named value, so value.value is the path string.
         * value.contextId is written first and must be read first.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPath)  {
            buffer.writeString(value.contextId)
            buffer.writeString(value.value)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPath (")
        printer.indent {
            print("contextId = "); contextId.print(printer); println()
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
}
