package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.util.string.IPrintable

/**
 * The base of the steps a backend patch carries to the frontend. Each subclass brings its own
 * marshaller.
 */
abstract class RdPatchItem : IPrintable {
    companion object : IAbstractDeclaration<RdPatchItem>
}
