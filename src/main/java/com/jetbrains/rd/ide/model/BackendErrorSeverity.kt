/*
 * Lists the problem severities and holds their marshaller in the companion's marshaller field,
 * which BackendError and FindSemanticErrorsArgs use to read and write a severity.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import kotlin.reflect.KClass

/**
 * How bad a problem the backend found is, worst first.
 */
enum class BackendErrorSeverity {
    Error,
    Warning,
    Suggestion,
    Hint;

    companion object {
        val marshaller = object : IMarshaller<BackendErrorSeverity> {
            override val _type: KClass<BackendErrorSeverity> = BackendErrorSeverity::class
            override val id: RdId get() = RdId(-2937751542905812330L)

            // readEnum and writeEnum carry the constant by its ordinal, so reordering or inserting
            // constants changes what existing bytes mean.
            override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BackendErrorSeverity = buffer.readEnum()
            override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BackendErrorSeverity) = buffer.writeEnum(value)
        }
    }
}
