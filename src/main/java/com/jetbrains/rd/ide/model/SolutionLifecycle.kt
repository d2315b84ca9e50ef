/*
 * A bindable part of Solution that holds one remote signal, fullStartupFinished, which carries a
 * SolutionLoadResult. Because it is bindable rather than plain data, its marshaller sends its RdId
 * ahead of the signal, so the reading side rebuilds it under the same id. Solution builds one with
 * a fresh signal through the secondary constructor, adds it as a child and clones it in deepClone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The backend's start-up of a solution: fullStartupFinished fires once it is fully loaded.
 */
class SolutionLifecycle private constructor(
    private val _fullStartupFinished: RdSignal<SolutionLoadResult>
) : RdBindableBase() {
    //companion

    companion object : IMarshaller<SolutionLifecycle> {
        override val _type: KClass<SolutionLifecycle> = SolutionLifecycle::class
        override val id: RdId get() = RdId(-3963326155312389571L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SolutionLifecycle  {
            // The id must be read first because write puts value.rdid first. withId then attaches
            // that id to the rebuilt object, so both sides refer to the same entity.
            val _id = RdId.read(buffer)
            val _fullStartupFinished = RdSignal.read(ctx, buffer, SolutionLoadResult)
            return SolutionLifecycle(_fullStartupFinished).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SolutionLifecycle)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._fullStartupFinished)
        }
    }
    //fields
    val fullStartupFinished: ISignal<SolutionLoadResult> get() = _fullStartupFinished

    init {
        // Registering the signal under this name as a bindable child means it binds along with
        // this object, so a value fired on one side reaches the other.
        bindableChildren.add("fullStartupFinished" to _fullStartupFinished)
    }
    //secondary constructor
    constructor() : this(
        RdSignal<SolutionLoadResult>(SolutionLoadResult)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SolutionLifecycle (")
        printer.indent {
            print("fullStartupFinished = "); _fullStartupFinished.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SolutionLifecycle   {
        return SolutionLifecycle(
            _fullStartupFinished.deepClonePolymorphic()
        )
    }
}
