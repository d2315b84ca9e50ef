/*
 * Describes the context a file is handled in, made up of an optional config name, a
 * RadLanguageKind and an Int root file id, and carries it across the rd protocol. The companion
 * marshaller writes the nullable string, then the enum, then the Int, and read takes them back in
 * that same order. equals, hashCode and print each go over the same three fields.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CppFileContext (
    val configName: String?,
    val language: RadLanguageKind,
    val rootFileId: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<CppFileContext> {
        override val _type: KClass<CppFileContext> = CppFileContext::class

        override val id: RdId get() = RdId(5027021066391614947L)

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CppFileContext  {
            // readNullable pairs with the writeNullable in write; the string is read only when the
            // value was written as present, so configName may come back null.
            val configName = buffer.readNullable { buffer.readString() }
            // write and read must both agree on RadLanguageKind's constants, or the decoded
            // language will not match the one that was sent.
            val language = buffer.readEnum<RadLanguageKind>()
            val rootFileId = buffer.readInt()
            return CppFileContext(configName, language, rootFileId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CppFileContext)  {
            buffer.writeNullable(value.configName) { buffer.writeString(it) }
            buffer.writeEnum(value.language)
            buffer.writeInt(value.rootFileId)
        }


    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CppFileContext

        // The comparison uses ==, so two null config names count as equal and null differs from
        // any string.
        if (configName != other.configName) return false
        if (language != other.language) return false
        if (rootFileId != other.rootFileId) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null configName contributes 0; for example, null config, language hash L and root id 7
        // gives (0*31+L)*31+7.
        __r = __r*31 + (configName?.hashCode() ?: 0)
        __r = __r*31 + language.hashCode()
        __r = __r*31 + rootFileId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CppFileContext (")
        printer.indent {
            print("configName = "); configName.print(printer); println()
            print("language = "); language.print(printer); println()
            print("rootFileId = "); rootFileId.print(printer); println()
        }
        printer.print(")")
    }
}
