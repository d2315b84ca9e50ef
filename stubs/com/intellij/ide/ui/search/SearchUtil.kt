// Stand-in for the IDE platform (host): the settings tree laid flat.
package com.intellij.ide.ui.search

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup

object SearchUtil {
    /** Every page of the groups, each before its children, in tree order. */
    @JvmStatic
    fun expand(groups: Array<ConfigurableGroup>): List<Configurable> {
        val pages = mutableListOf<Configurable>()
        fun add(page: Configurable) {
            pages.add(page)
            (page as? Configurable.Composite)?.configurables?.forEach(::add)
        }
        groups.forEach { group -> group.configurables.forEach(::add) }
        return pages
    }
}
