package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * What the backend is asked to check: the file at a path. Each kind of check is a subclass with
 * its own marshaller, which the error checker model registers.
 */
abstract class FindErrorsArgs (
    val path: String
) : IPrintable {
    //companion

    companion object : IAbstractDeclaration<FindErrorsArgs>

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
