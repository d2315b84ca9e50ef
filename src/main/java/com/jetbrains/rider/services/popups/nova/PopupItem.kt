package com.jetbrains.rider.services.popups.nova

/** An item of a popup menu: the key its source knows it by, its text, and the items of its nested menu. */
class PopupItem(val key: String, val text: String, val subItems: List<PopupItem>) {
    override fun toString() = text
}
