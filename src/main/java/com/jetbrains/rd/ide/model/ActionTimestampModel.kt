package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.util.string.IPrintable

/**
 * The base of the models that name what an action was performed on, so the backend can tell a
 * stale request from a current one. Each subclass brings its own marshaller.
 */
abstract class ActionTimestampModel : IPrintable {
    companion object : IAbstractDeclaration<ActionTimestampModel>
}
