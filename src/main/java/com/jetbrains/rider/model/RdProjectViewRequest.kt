package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * A change of the project model that the backend asks the frontend to make; each kind is its own
 * class.
 */
abstract class RdProjectViewRequest : IPrintable {
    //companion
    
    /**
     * Values of this type are written with their own class's marshaller, which the project view
     * model registers.
     */
    companion object : IAbstractDeclaration<RdProjectViewRequest>
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
