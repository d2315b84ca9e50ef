// Stand-in for the thin-client layer (host): where a backend UI control puts its constants into an
// action's data context.
package com.jetbrains.rd.ui.bindable

object BeControlsConstantProvider {
    /** The data id of the list of constants. */
    const val dataId = "BeControlsConstants"
}
