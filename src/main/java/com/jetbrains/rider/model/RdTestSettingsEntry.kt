/*
 * Holds one pair of key and value strings and sends it over the rd protocol as two strings. As a
 * data class it gets equals, hashCode and copy from both fields. print produces a header line, one
 * indented line for each field, and a closing parenthesis.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A setting that test maintenance sets, by key.
 * @param key The setting's key
 * @param value The value set
 */
data class RdTestSettingsEntry (
    val key: String,
    val value: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdTestSettingsEntry> {
        override val _type: KClass<RdTestSettingsEntry> = RdTestSettingsEntry::class
        override val id: RdId get() = RdId(-5336219786436720231L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTestSettingsEntry  {
            // The key is read before the value because write sends them in that order, and both
            // are plain strings. A reader with the order swapped would exchange the fields without
            // any error.
            val key = buffer.readString()
            val value = buffer.readString()
            return RdTestSettingsEntry(key, value)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTestSettingsEntry)  {
            buffer.writeString(value.key)
            buffer.writeString(value.value)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTestSettingsEntry (")
        printer.indent {
            // Each field gets its own indented line in the form "name = value", with the key
            // first.
            print("key = "); key.print(printer); println()
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
}
