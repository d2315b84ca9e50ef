// Stand-in for the IDE platform (host): which modal dialogs a piece of work belongs under; carried
// in the coroutine context. Without one, work is not modal.
package com.intellij.openapi.application

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ModalityState private constructor(private val name: String) : AbstractCoroutineContextElement(ModalityState) {
    override fun toString() = name

    companion object Key : CoroutineContext.Key<ModalityState> {
        private val NON_MODAL = ModalityState("NON_MODAL")
        private val ANY = ModalityState("ANY")

        @JvmStatic
        fun nonModal(): ModalityState = NON_MODAL

        @JvmStatic
        fun any(): ModalityState = ANY
    }
}

fun contextModality(context: CoroutineContext): ModalityState? = context[ModalityState]
