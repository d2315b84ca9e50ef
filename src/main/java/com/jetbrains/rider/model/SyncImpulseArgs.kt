/*
 * Wraps a single flag that tells whether to wait for all documents to be committed. Its companion
 * marshaller serializes the flag as one boolean, and its print method renders it for debug output.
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

/**
 * @param waitForCommitDocuments Whether should wait for rider to commit all documents
 */
data class SyncImpulseArgs (
    val waitForCommitDocuments: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SyncImpulseArgs> {
        override val _type: KClass<SyncImpulseArgs> = SyncImpulseArgs::class
        override val id: RdId get() = RdId(-2611875281724635836L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SyncImpulseArgs  {
            // The whole payload is this one boolean, so read and write stay symmetric with a
            // single readBool and writeBool.
            val waitForCommitDocuments = buffer.readBool()
            return SyncImpulseArgs(waitForCommitDocuments)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SyncImpulseArgs)  {
            buffer.writeBool(value.waitForCommitDocuments)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output has the form "SyncImpulseArgs (", then an indented "waitForCommitDocuments =
        // value" line, then a closing parenthesis.
        printer.println("SyncImpulseArgs (")
        printer.indent {
            print("waitForCommitDocuments = "); waitForCommitDocuments.print(printer); println()
        }
        printer.print(")")
    }
}
