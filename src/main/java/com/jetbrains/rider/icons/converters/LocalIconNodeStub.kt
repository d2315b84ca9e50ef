package com.jetbrains.rider.icons.converters

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.PrettyPrinter
import javax.swing.Icon

/**
 * An icon model that holds a frontend icon as it is. It never crosses the protocol, so it has no
 * marshaller.
 */
class LocalIconNodeStub(val icon: Icon) : IconModel() {
    override fun print(printer: PrettyPrinter) {
        printer.print("LocalIconNodeStub ($icon)")
    }
}
