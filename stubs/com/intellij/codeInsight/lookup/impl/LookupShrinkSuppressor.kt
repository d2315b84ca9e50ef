// Stand-in for the IDE platform (host): marks that keep a lookup's popup from shrinking on its next
// re-sort.
package com.intellij.codeInsight.lookup.impl

import com.intellij.codeInsight.lookup.LookupEx

/** Keeps a lookup's popup from shrinking on its next re-sort. */
object LookupShrinkSuppressor {
    private val preventOnce = java.util.Collections.newSetFromMap(java.util.WeakHashMap<LookupEx, Boolean>())

    @JvmStatic
    fun putPreventShrinkOnce(lookup: LookupEx) {
        synchronized(preventOnce) { preventOnce.add(lookup) }
    }

    /** Whether the next re-sort must not shrink [lookup]; asking uses the mark up. */
    @JvmStatic
    fun takePreventShrink(lookup: LookupEx): Boolean = synchronized(preventOnce) { preventOnce.remove(lookup) }
}
