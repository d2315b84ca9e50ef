/*
 * Models a license check as a bindable rd pair: a payload-less checkLicense signal and an
 * isLicensed property that holds true, false or null. Both are registered as named bindable
 * children in init, so they bind with the host. The marshaller writes the host's RdId, then the
 * signal, then the property, and read restores them in that order. A shared nullable Bool
 * serializer in the companion is used both when reading and when the public constructor builds the
 * default property.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The constructor is private. The public no-argument constructor and the marshaller's read method
 * are the entry points that supply the two members.
 */
class RdDotCoverLicenseHost private constructor(
    private val _checkLicense: RdSignal<Unit>,
    private val _isLicensed: RdProperty<Boolean?>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdDotCoverLicenseHost> {
        override val _type: KClass<RdDotCoverLicenseHost> = RdDotCoverLicenseHost::class
        override val id: RdId get() = RdId(1803930913879730902)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverLicenseHost  {
            val _id = RdId.read(buffer)
            val _checkLicense = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // Uses the same nullable Bool serializer as the default constructor, so a null written
            // by one side reads back as null on the other.
            val _isLicensed = RdProperty.read(ctx, buffer, __BoolNullableSerializer)
            val res = RdDotCoverLicenseHost(_checkLicense, _isLicensed)
            res.withId(_id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverLicenseHost)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._checkLicense)
            // The property goes after the signal, and read takes them in the same sequence.
            RdProperty.write(ctx, buffer, value._isLicensed)
        }
        
        /**
         * Wrapping Bool with nullable lets the property carry null alongside true and false.
         */
        private val __BoolNullableSerializer = FrameworkMarshallers.Bool.nullable()
    }
    //fields
    val checkLicense: ISignal<Unit> get() = _checkLicense
    /**
     * Exposed as a mutable IProperty, so either holder of the model can assign a Boolean or null
     * through it.
     */
    val isLicensed: IProperty<Boolean?> get() = _isLicensed
    
    init {
        _isLicensed.optimizeNested = true
        // Named children are what make binding the host also bind the signal and the property. A
        // member left out here would not be bound with the host.
        bindableChildren.add("checkLicense" to _checkLicense)
        bindableChildren.add("isLicensed" to _isLicensed)
    }
    //secondary constructor
    constructor() : this(
        RdSignal(FrameworkMarshallers.Void),
        RdProperty<Boolean?>(null, __BoolNullableSerializer)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDotCoverLicenseHost (")
        printer.indent {
            print("checkLicense = "); _checkLicense.print(printer); println()
            print("isLicensed = "); _isLicensed.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdDotCoverLicenseHost   {
        // Clones both members without carrying over the host's id; the clone gets its own identity
        // when it is bound.
        return RdDotCoverLicenseHost(
            _checkLicense.deepClonePolymorphic(),
            _isLicensed.deepClonePolymorphic()
        )
    }
}
