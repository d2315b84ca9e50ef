package com.jetbrains.rider.model

import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal

/**
 * The base of the backend's options pages: each has a reset signal, fired to put the page back to
 * its saved values.
 */
abstract class OptionsPageContentBase(
    protected val _reset: RdSignal<Unit>
) : RdBindableBase() {
    //fields
    val reset: ISignal<Unit> get() = _reset
    //initializer
    init {
        bindableChildren.add("reset" to _reset)
    }
}
