package com.jetbrains.rider.intentions.altEnter

import com.jetbrains.rider.model.AltEnterMenuPreview
import com.jetbrains.rider.services.popups.nova.PopupItem

/** One source's Alt+Enter menu at a caret: its items, the change an item makes, and the item run. */
interface BulbMenuModelFactory {
    suspend fun getItems(): List<PopupItem>

    suspend fun getPreview(key: String): AltEnterMenuPreview?

    /** The document's text after the item with [key] ran; null when the item is not there. */
    suspend fun execute(key: String): String?
}
