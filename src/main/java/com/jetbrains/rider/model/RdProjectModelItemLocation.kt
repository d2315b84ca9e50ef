package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Where a node of the project model is on disk; each kind is its own class.
 */
abstract class RdProjectModelItemLocation : IPrintable {
    //companion
    
    /**
     * Values of this type are written with their own class's marshaller, which the project view
     * model registers.
     */
    companion object : IAbstractDeclaration<RdProjectModelItemLocation>
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
