/*
 * Holds a solution's shared settings as a bindable rd model with one optional reactive property,
 * the active configuration and platform. The marshaller writes the object's RdId and then the
 * property. read takes them back in that order, builds the object through the private constructor
 * and puts the id back with withId. init registers the property as a bindable child, so binding
 * the parent reaches it too. deepClone copies the property but not the id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Settings of an open solution that both sides see; until the frontend sets the active
 * configuration and platform, the backend uses its own default.
 */
class SolutionProperties private constructor(
    private val _activeConfigurationPlatform: RdOptionalProperty<RdConfigurationAndPlatform>
) : RdBindableBase() {
    //companion

    companion object : IMarshaller<SolutionProperties> {
        override val _type: KClass<SolutionProperties> = SolutionProperties::class
        override val id: RdId get() = RdId(6731938040263611946L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SolutionProperties  {
            // The id is read before the property because write puts it there first.
            val _id = RdId.read(buffer)
            val _activeConfigurationPlatform = RdOptionalProperty.read(ctx, buffer, RdConfigurationAndPlatform)
            // withId gives the rebuilt object the id it was written with, not a fresh one.
            return SolutionProperties(_activeConfigurationPlatform).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SolutionProperties)  {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._activeConfigurationPlatform)
        }
    }
    //fields
    val activeConfigurationPlatform: IOptProperty<RdConfigurationAndPlatform> get() = _activeConfigurationPlatform

    init {
        _activeConfigurationPlatform.optimizeNested = true
        // A child listed here is bound together with this object; the name is the key it is known
        // by among the children.
        bindableChildren.add("activeConfigurationPlatform" to _activeConfigurationPlatform)
    }
    //secondary constructor
    constructor() : this(
        RdOptionalProperty<RdConfigurationAndPlatform>(RdConfigurationAndPlatform)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SolutionProperties (")
        printer.indent {
            print("activeConfigurationPlatform = "); _activeConfigurationPlatform.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SolutionProperties   {
        // The clone is built without withId, so it does not carry this object's id; only the
        // property is cloned.
        return SolutionProperties(
            _activeConfigurationPlatform.deepClonePolymorphic()
        )
    }
}
