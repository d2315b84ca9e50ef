// Stand-in for the IDE platform (host): a list cell renderer that shows each item as a text.
package com.intellij.ui.dsl.listCellRenderer

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

/** Shows an item as [textExtractor] gives it, and no item as [nullValue]. */
fun <T> textListCellRenderer(nullValue: String = "", textExtractor: (T) -> String?): ListCellRenderer<T?> = object : ListCellRenderer<T?> {
    private val delegate = DefaultListCellRenderer()

    override fun getListCellRendererComponent(list: JList<out T?>?, value: T?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
        delegate.getListCellRendererComponent(list, value?.let(textExtractor) ?: nullValue, index, isSelected, cellHasFocus)
}
