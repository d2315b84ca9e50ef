/*
 * Holds a success flag, an output string and an optional error message, and turns them to and from
 * rd buffer bytes through its companion marshaller. read and write handle the fields in one fixed
 * order: isSuccess, output, then errorMessage. print shows the same fields as an indented,
 * multi-line block.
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

data class DotTraceSdkResult (
    val isSuccess: Boolean,
    val output: String,
    val errorMessage: String?
) : IPrintable {
    
    companion object : IMarshaller<DotTraceSdkResult> {
        override val _type: KClass<DotTraceSdkResult> = DotTraceSdkResult::class
        /**
         * A getter, so a new RdId is built from the same constant on every access.
         */
        override val id: RdId get() = RdId(3204543827889786632L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DotTraceSdkResult  {
            // Fields are read in the order write emits them; reordering only one side would
            // misalign every later field.
            val isSuccess = buffer.readBool()
            val output = buffer.readString()
            // A false flag means null and no string follows.
            val errorMessage = if (buffer.readBoolean()) buffer.readString() else null
            return DotTraceSdkResult(isSuccess, output, errorMessage)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DotTraceSdkResult)  {
            buffer.writeBool(value.isSuccess)
            buffer.writeString(value.output)
            // Writes true and then the string, or only false when errorMessage is null, so read
            // knows whether a string follows.
            value.errorMessage.let {if (it != null) {buffer.writeBoolean(true); buffer.writeString(it)} else {buffer.writeBoolean(false);} }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("DotTraceSdkResult (")
        printer.indent {
            print("isSuccess = "); isSuccess.print(printer); println()
            print("output = "); output.print(printer); println()
            print("errorMessage = "); errorMessage.print(printer); println()
        }
        printer.print(")")
    }
}
