/*
 * Registers a symbol module for Search Everywhere. The host calls the nested Factory, which builds
 * a new module from each search's initiating action event.
 */
package com.jetbrains.rider.globalNavigation

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorModule
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * The symbol contributor module the host makes for each search.
 */
class RiderSearchEverywhereSymbolContributorModule(initEvent: AnActionEvent) : SearchEverywhereSymbolContributorModule(initEvent) {
    class Factory : SearchEverywhereContributorModule.Factory {
        override fun create(initEvent: AnActionEvent) = RiderSearchEverywhereSymbolContributorModule(initEvent)
    }
}
