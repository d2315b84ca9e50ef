// Stand-in for the IDE platform (host): where a settings page is listed among those of its kind.
package com.intellij.psi.codeStyle

enum class DisplayPriority { GENERAL_SETTINGS, KEY_LANGUAGE_SETTINGS, LANGUAGE_SETTINGS, OTHER_SETTINGS }

interface DisplayPrioritySortable {
    fun getPriority(): DisplayPriority

    /** Orders pages of one priority: the lower first. */
    fun getWeight(): Int
}
