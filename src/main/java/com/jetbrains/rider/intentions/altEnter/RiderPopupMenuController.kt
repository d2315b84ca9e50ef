package com.jetbrains.rider.intentions.altEnter

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.rider.services.popups.nova.PopupItem
import com.jetbrains.rider.services.popups.nova.PopupViewModel
import com.jetbrains.rider.services.popups.nova.ShowFlags
import java.awt.event.InputEvent
import java.util.EnumSet

/**
 * Shows a menu of items from its sources as a list popup. Choosing an item runs it; choosing it with
 * Alt held opens its nested menu in the popup's place, when it has one.
 */
open class RiderPopupMenuController {
    /** A menu that was shown: its items' model, its popup, and the nested menu opened from it. */
    class PopupMenu(val viewModel: PopupViewModel, val popup: ListPopupImpl) {
        var nested: PopupMenu? = null
            internal set
    }

    fun showPopupMenu(project: Project,
                      editor: EditorEx,
                      handlers: List<BulbMenuModelFactory>,
                      layouter: () -> RiderAltEnterLayouter,
                      showFlags: EnumSet<ShowFlags>,
                      customization: (PopupViewModel, ListPopupImpl) -> Unit): PopupMenu? {
        val viewModel = PopupViewModel(project, editor, handlers)
        val items = runBlockingCancellable { viewModel.loadItems() }
        return showItems(viewModel, null, items, layouter, showFlags, customization)
    }

    private fun showItems(viewModel: PopupViewModel,
                          title: String?,
                          items: List<PopupItem>,
                          layouter: () -> RiderAltEnterLayouter,
                          showFlags: EnumSet<ShowFlags>,
                          customization: (PopupViewModel, ListPopupImpl) -> Unit): PopupMenu? {
        if (items.isEmpty() && ShowFlags.DO_NOTHING_IF_NO_ITEMS in showFlags) return null
        lateinit var menu: PopupMenu
        val popup = ListPopupImpl(viewModel.project, title, items, { (it as PopupItem).text }, { value, event ->
            val item = value as PopupItem
            if (event != null && event.modifiersEx and InputEvent.ALT_DOWN_MASK != 0 && item.subItems.isNotEmpty())
                menu.nested = showItems(viewModel, item.text, item.subItems, layouter, showFlags, customization)
            else runBlockingCancellable { viewModel.execute(item) }
        }, ShowFlags.ALWAYS_SHOW_SEARCH in showFlags)
        menu = PopupMenu(viewModel, popup)
        customization(viewModel, popup)
        layouter().show(popup)
        return menu
    }
}
