package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * What a node of the project model is: its name, where it is and whether its children come only
 * when it is expanded.
 */
abstract class RdProjectModelItemDescriptor (
    val name: String,
    val location: RdProjectModelItemLocation,
    val loadChildrenLazily: Boolean
) : IPrintable {
    //companion
    
    /**
     * Values of this type are written with their own class's marshaller, which the project view
     * model registers.
     */
    companion object : IAbstractDeclaration<RdProjectModelItemDescriptor>
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
