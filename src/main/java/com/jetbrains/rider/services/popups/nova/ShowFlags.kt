package com.jetbrains.rider.services.popups.nova

/** How a popup menu shows. */
enum class ShowFlags {
    /** Show nothing when the menu has no items. */
    DO_NOTHING_IF_NO_ITEMS,

    /** Show the search field from the start, not only once the user types. */
    ALWAYS_SHOW_SEARCH,
}
