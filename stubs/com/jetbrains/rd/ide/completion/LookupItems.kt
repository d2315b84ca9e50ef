// Stand-in for the thin-client layer (host): helpers that fill a lookup with protocol items.
package com.jetbrains.rd.ide.completion

import com.intellij.ide.plugins.StandInHost
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.impl.LookupImpl

/** Adds [items], each matched by [matcher], and shows those that match. */
fun LookupImpl.addItems(items: List<LookupElement>, matcher: PrefixMatcher) {
    items.forEach { addItem(it, matcher) }
    resort(true)
    StandInHost.event("Lookup items: ${this.items.joinToString { it.lookupString }}")
}

/** The text the lookup's items are matched against; empty for a lookup that keeps none. */
fun Lookup.getPrefix(): String = (this as? LookupImpl)?.prefix ?: ""
