// Stand-in for the IDE platform (host): what completion items may say about their insertion, and
// the matcher of an item against the typed prefix.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.Key

object CodeCompletionHandlerBase {
    /** An item marked so is inserted at once, with no further completion round. */
    @JvmField
    val DIRECT_INSERTION = Key.create<Boolean>("CodeCompletionHandlerBase.directInsertion")
}

abstract class PrefixMatcher(val prefix: String) {
    abstract fun prefixMatches(name: String): Boolean

    fun prefixMatches(element: LookupElement): Boolean = element.allLookupStrings.any { prefixMatches(it) }
}
