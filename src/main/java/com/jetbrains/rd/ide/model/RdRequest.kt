package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.util.string.IPrintable

/**
 * The base of the requests the frontend sends the backend one after another. Each subclass
 * brings its own marshaller.
 */
abstract class RdRequest : IPrintable {
    companion object : IAbstractDeclaration<RdRequest>
}
