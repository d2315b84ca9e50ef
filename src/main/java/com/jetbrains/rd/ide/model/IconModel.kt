package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.util.string.IPrintable

/**
 * An icon as the protocol names it; each kind of icon brings its own marshaller and a
 * converter on the frontend turns it into a picture.
 */
abstract class IconModel : IPrintable {
    companion object : IAbstractDeclaration<IconModel>
}
