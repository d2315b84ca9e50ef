// Stand-in for the IDE platform (host): popups, what hears them open and close, and the list popup's
// type.
package com.intellij.openapi.ui.popup

interface JBPopup {
    fun addListener(listener: JBPopupListener)
    fun cancel()
    fun isVisible(): Boolean
}

interface ListPopup : JBPopup

interface JBPopupListener {
    fun beforeShown(event: LightweightWindowEvent) {}
    fun onClosed(event: LightweightWindowEvent) {}
}

class LightweightWindowEvent(val popup: JBPopup, val isOk: Boolean = false)
