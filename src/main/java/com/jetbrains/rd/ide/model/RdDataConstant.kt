package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.string.IPrintable

/**
 * The base of the constants the backend puts into an action's data context. Each subclass brings
 * its own marshaller.
 */
abstract class RdDataConstant : IPrintable
