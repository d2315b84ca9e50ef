package com.jetbrains.rider.settings

/**
 * A settings page whose content is the backend's: the ids of the backend pages
 * it shows, and the filters (such as "EditorConfig") whose settings those pages hold.
 */
interface IRiderViewModelConfigurable {
    val reSharperPagesId: List<String>?

    val reSharperFilters: Set<String> get() = emptySet()
}
