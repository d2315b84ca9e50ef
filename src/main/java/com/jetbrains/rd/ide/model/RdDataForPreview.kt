package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * What a preview is asked for: a file of a project or a symbol. Each kind is a subclass with its
 * own marshaller, which the preview ranges model registers.
 */
abstract class RdDataForPreview : IPrintable {
    //companion

    companion object : IAbstractDeclaration<RdDataForPreview>

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
